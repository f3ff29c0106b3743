/*
 * Game drawer with drag support: for a clicked cell it checks whether any legal move starts there
 * and, if one does, returns the image of the item drawn on that cell. The image is rotated 180
 * degrees when the board is flipped. Any exception, including a domain that is not a Game, gives
 * null.
 */
package game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;

import java.util.EnumSet;
import java.util.List;

public class BottomFirstGameDrawer extends AbstractGameDrawer {

    public BottomFirstGameDrawer(Game game, int w, int h, EnumSet<DisplayFlag> flags) {
        super(game, w, h, flags);
    }

    public ImageSet getDraggableImage(ViewerType viewerType, int viewer, Domain domain, Controller controller, int cell, int clickX, int clickY, boolean isFlip) {
        try {
            if (domain.isTerminal()) {
                return null;
            }

            // Only the first action starting at the cell matters; it triggers the lookup, and if
            // no drawable sits on that cell the method returns null.
            for (ActionInstance ai : domain.generateActions()) {
                int from = ai.fromCell(domain);
                if (from == cell) {
                    List<DrawableItem> items = ((Game) domain).drawables(viewerType, viewer, this);
                    for (int index = 0; index < items.size(); index++) {
                        DrawableItem d = items.get(index);
                        if (d.cellId == cell) {
                            // A key missing from imageSets gives null here; the flip branch then
                            // throws inside the try, and the method returns null.
                            ImageSet is = imageSets.get(d.key);
                            if (isFlip) {
                                return new ImageSet(is.getOffset().x, is.getOffset().y, 16, ImageProcessing.rotate180(is.getImage()));
                            }
                            return is;
                        }
                    }
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
