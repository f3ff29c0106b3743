/*
 * Draws white, gray and black stone images for colour codes 1 to 3, storing each under key(who)
 * with a shrimpify variant under key(who)+"x".
 */
package game.projectgipf.zertz;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.StoneImage;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class ZertzBallSkin extends BasePieceSkin 
{
    @Override
    public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
    {       
        // Degenerate sizes add no images and report a width of 1.
        if (width <= 1 || height <= 1) return 1;
                
        // MAKE AN IMAGE
        final Color[] colours = new Color[4];
        colours[1] = Colours.WHITE.getColour();
        colours[2] = Colours.GRAY.getColour();
        colours[3] = Colours.BLACK.getColour();

        for (int who=1; who<colours.length; who++) 
        {
            String key = key(who);
            // Existing entries are kept, so a later call does not replace images already in the
            // map.
            if (!imageSets.containsKey(key))
            {
                BufferedImage imgBall = new StoneImage(width,colours[who]);
                imageSets.put(key, new ImageSet(-imgBall.getWidth()/2,-imgBall.getHeight()/2,16,imgBall)); 
                BufferedImage newImg = ImageProcessing.shrimpify(imgBall, 50);
                // The variant is anchored at a quarter of the requested size, not at half of its
                // own image size.
                imageSets.put(key+"x",  new ImageSet(-width/4,-height/4,16,newImg));
            }            
        }
        return width;
    }
    
    public static String key(int who) { return ZertzBallSkin.class.getSimpleName() + "#" + who; }
}
