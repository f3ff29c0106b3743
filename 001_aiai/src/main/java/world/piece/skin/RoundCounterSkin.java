/*
 * Builds numbered counter discs for player indices 1 up to numPlayers, or the last AgentColour
 * index. For each player one base disc is made, then copied once per count from 0 to 29 and once
 * more for an unknown count. Each copy has its number, or "?", drawn over it in the player's
 * foreground colour. Every image goes into the caller's image map under key(count, who), with a
 * copy shrimpified at 50 under that key plus "x", and the unknown count uses -1.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class RoundCounterSkin extends BasePieceSkin {

    /**
     * Counts run from 0 to 29; no image is made for a count of 30 or more.
     */
    private static final int MAX_COUNT = 30;

    @Override
    public int createGraphics(Topology t,
            int width,
            int height,
            Map<String, ImageSet> imageSets,
            int numPlayers,
            EnumSet<DisplayFlag> flags) {
        final AgentColour[] agents = AgentColour.values();
        final int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;
        for (int who = 1; who <= maxAgents; who++) {
            // One base disc per player is reused for all its counts; who + 2 is passed as
            // DiscImage's second argument.
            BufferedImage bi = new DiscImage(width, who + 2);
            for (int ct = 0; ct < MAX_COUNT; ++ct) {
                {
                    // Drawing on a copy keeps each number off the base disc, so the image for
                    // count 12 shows no digits drawn for earlier counts.
                    final BufferedImage imgSquare = ImageProcessing.deepCopy(bi);
                    Graphics2D g2d = (Graphics2D) imgSquare.getGraphics();
                    g2d.setRenderingHint(
                            RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    g2d.setRenderingHint(
                            RenderingHints.KEY_RENDERING,
                            RenderingHints.VALUE_RENDER_QUALITY);

                    final BufferedImage number = FontUtilities.
                            createTextImage("" + ct, 0.90, agents[who].fgColour(), width, height);
                    g2d.drawImage(number, 0, 0, null);

                    final ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, imgSquare);
                    imageSets.put(key(ct, who), imgSetA);
                    final ImageSet imgSetB = new ImageSet(-width / 2, -height / 2, 16,
                            ImageProcessing.shrimpify(imgSquare, 50));
                    imageSets.put(key(ct, who) + "x", imgSetB);
                }
            }

            // A count value of -1 means UNKNOWN
            {
                final BufferedImage imgSquare = ImageProcessing.deepCopy(bi);
                Graphics2D g2d = (Graphics2D) imgSquare.getGraphics();
                g2d.setRenderingHint(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(
                        RenderingHints.KEY_RENDERING,
                        RenderingHints.VALUE_RENDER_QUALITY);

                final BufferedImage number = FontUtilities.createTextImage("?", 0.90,
                        agents[who].fgColour(), width, height);
                g2d.drawImage(number, 0, 0, null);

                final ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, imgSquare);
                // Same layout as the numbered entries, with -1 as the count.
                imageSets.put(key(-1, who), imgSetA);
                final ImageSet imgSetB = new ImageSet(-width / 2, -height / 2, 16,
                        ImageProcessing.shrimpify(imgSquare, 50));
                imageSets.put(key(-1, who) + "x", imgSetB);
            }
        }
        return width;
    }

    public static String key(int countValue, int who) {
        // The player comes first in the string even though it is the second argument: key(7, 2)
        // gives "RoundCounterSkin#2@7".
        return RoundCounterSkin.class.getSimpleName() + "#" + who + "@" + countValue;
    }
}
