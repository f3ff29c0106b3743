package aiai.core.graphics.drawable;

import aiai.core.skin.Skin;

import java.util.List;

/**
 * 
 * Drawable objects interface. 
 * All objects in the domain are generally drawn via this interface
 * 
 */
public interface Drawable
{
    /**
     * Skins that supply the images named by DrawableItem keys.
     */
    List<Skin> skins();
    
    /**
     * @return list of drawables for this player
     */
    List<DrawableItem> drawables(
            ViewerType viewer,
            int playerToMove, 
            Object data); 
}
