/*
 * Draws the board through AbstractGameDrawer and decides which image may be dragged from a cell.
 * getDraggableImage offers an image only when the game isn't over and some generated action starts
 * at the clicked cell. It then takes the image of the first drawable on that cell from the
 * inherited imageSets.
 */
package game.cooperj.homeworlds;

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

public class HomeworldsGameDrawer extends AbstractGameDrawer {
    public HomeworldsGameDrawer(Game game, int w, int h, EnumSet<DisplayFlag> flags) {
        super(game, w, h, flags);
    }

    @Override
    public ImageSet getDraggableImage(ViewerType viewerType, int viewer, Domain domain, Controller controller, int cell, int clickX, int clickY, boolean isFlip) {
        try {
            if( domain.isTerminal() ) {
                return null;
            }
            // Only the first action whose fromCell matches is used. If no drawable sits on that
            // cell, the method returns null without trying later actions.
            for( ActionInstance ai : domain.generateActions() ) {
                int from = ai.fromCell(domain);
                if( from == cell ) {
                    List<DrawableItem> items = ((Game) domain).drawables(viewerType, viewer, this);
                    for (int i = 0; i < items.size(); i++) {
                        DrawableItem d = items.get(i);
                        if (d.cellId != cell) {
                            continue;
                        }
                        ImageSet image = imageSets.get(d.key);
                        if (isFlip) {
                            // Flipped views get the image turned 180 degrees, keeping the stored
                            // offsets.
                            return new ImageSet(image.getOffset().x, image.getOffset().y, 16,
                                    ImageProcessing.rotate180(image.getImage()));
                        }
                        return image;
                    }
                    return null;
                }
            }
        }
        catch (Exception ex) {
            // Any failure while generating actions or drawables is printed and treated as nothing
            // to drag.
            ex.printStackTrace();
        }
        return null;
    }
}
