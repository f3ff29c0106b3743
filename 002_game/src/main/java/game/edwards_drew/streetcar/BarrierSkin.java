/*
 * Builds twelve barrier images, one for each player 1 or 2 and each hex direction 0-5. Each is a
 * thick line through the cell centre, red for player 1 and purple for player 2, stored under
 * key(who, d) and anchored at the image centre.
 */
package game.edwards_drew.streetcar;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class BarrierSkin extends BasePieceSkin {
    @Override
    public int createGraphics(Topology t, int cellW, int cellH, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        int spacing = Math.min(cellW, cellH);
        for (int who = 1; who <= 2; ++who) {
            for (int d = 0; d < 6; ++d) {
                BufferedImage img = new BufferedImage(cellW, cellH, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = img.createGraphics();
                g2d.setStroke(new BasicStroke(10));
                g2d.setColor(who==1?Colours.RED.getColour():Colours.PURPLE.getColour());
                // Half-length h is sqrt(3)/6 of the cell height, so the line spans about 0.58
                // cellH; cellH 60 gives h of about 17.3. The angle steps by 60 degrees from -30 at
                // d 0, so d 2 is vertical.
                double h = (Math.sqrt(3)*cellH)/6;
                double angle = Math.PI/6*(-1+2*d);
                double dx = h*Math.cos(angle);
                double dy = h*Math.sin(angle);
                g2d.drawLine((int)(cellW/2-dx), (int)(cellH/2-dy), (int)(cellW/2+dx), (int)(cellH/2+dy));
                imageSets.put(key(who, d), new ImageSet(-cellW / 2, -cellH / 2, 16, img));
            }
        }
        return spacing;
    }

    public static String key(int who, int dirn) {
        return BarrierSkin.class.getSimpleName() + "#" + who + "/" + dirn;
    }
}
