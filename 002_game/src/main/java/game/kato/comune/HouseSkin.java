/*
 * Builds one piece image for each player and orientation from two quadrilaterals that share the
 * diameter at the orientation's angle. One is filled in the player's colour and the other darker.
 * Each image is registered under key(who, dirn), and a shrunk copy is registered under the same
 * key plus x. ComuneGame.drawables looks up these images by the same keys.
 */
package game.kato.comune;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class HouseSkin extends BasePieceSkin {

    @Override
    public int createGraphics(final Topology topology, final int width, final int height, final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags) {
        // The radius is half the image width; both width and height are halved to find the centre.
        final int r = width / 2;
        for (int who = 1; who <= numPlayers; ++who) {
            for (int dirn = 1; dirn <= 3; ++dirn) {
                BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                final Graphics2D g2d = bi.createGraphics();

                // Orientations 1, 2 and 3 give 60, 180 and 300 degrees, a third of a turn apart.
                // Image y grows downward, so these angles run clockwise on screen.
                double baseAngle = Math.PI / 3 + (dirn - 1) * 2 * Math.PI / 3;
                // Each quadrilateral joins the two ends of the diameter at baseAngle to one rim
                // point 30 degrees beyond each end, which gives a slanted half-shape.
                final double delta = Math.PI / 6.0;

                GeneralPath p = new GeneralPath();
                p.moveTo(
                        (width / 2) + r * Math.cos(baseAngle - delta - Math.PI),
                        (height / 2) + r * Math.sin(baseAngle - delta - Math.PI));
                p.lineTo(
                        (width / 2) + r * Math.cos(baseAngle - Math.PI),
                        (height / 2) + r * Math.sin(baseAngle - Math.PI));
                p.lineTo(
                        (width / 2) + r * Math.cos(baseAngle),
                        (height / 2) + r * Math.sin(baseAngle));
                p.lineTo(
                        (width / 2) + r * Math.cos(baseAngle + delta),
                        (height / 2) + r * Math.sin(baseAngle + delta));
                p.closePath();

                g2d.setColor(who == 1 ? Colours.IVORY.getColour() : Colours.CHOCOLATE.getColour());
                g2d.fill(p);
                
                // outline
                g2d.setColor(Colours.BLACK.getColour());
                g2d.draw(p);

                // This mirror half puts its rim points on the other side of the diameter, so the
                // two halves form a point-symmetric shape split along the orientation line.
                p = new GeneralPath();
                p.moveTo(
                        (width / 2) + r * Math.cos(baseAngle - delta),
                        (height / 2) + r * Math.sin(baseAngle - delta));
                p.lineTo(
                        (width / 2) + r * Math.cos(baseAngle),
                        (height / 2) + r * Math.sin(baseAngle));
                p.lineTo(
                        (width / 2) + r * Math.cos(baseAngle + Math.PI),
                        (height / 2) + r * Math.sin(baseAngle + Math.PI));
                p.lineTo(
                        (width / 2) + r * Math.cos(baseAngle + delta + Math.PI),
                        (height / 2) + r * Math.sin(baseAngle + delta + Math.PI));
                p.closePath();

                g2d.setColor(who == 1 ? Colours.IVORY.getColour().darker() : Colours.CHOCOLATE.getColour().darker());
                g2d.fill(p);
                
                // outline
                g2d.setColor(Colours.BLACK.getColour());
                g2d.draw(p);

                ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, bi);
                imageSets.put(key(who, dirn), imgSetA);

                // variant for houses outside the largest group
                ImageSet imgSetB = new ImageSet(-width / 2, -height / 2, 16, ImageProcessing.shrimpify(bi, 75));
                imageSets.put(key(who, dirn) + "x", imgSetB);
            }
        }

        return width;
    }
    
    /**
     * This key is shared with ComuneGame.drawables; for example, HouseSkin#2@3 is player 2 with
     * orientation 3.
     */
    public static String key(final int who, final int dirn) {
        return HouseSkin.class.getSimpleName() + "#" + who + "@" + dirn;
    }

}
