/*
 * Draws bevelled square pieces at three sizes, 60, 80 and 98 percent of the cell, for player
 * indices 1 up to numPlayers or the last AgentColour index. Each image is a rectangle in the main
 * colour with a lighter triangle from the top edge to the centre and a darker one from the bottom
 * edge to the centre. The left and right triangles are left in the main colour. Images go into the
 * caller's image map with no shrimpified copy.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class ObeliskSkin extends BasePieceSkin {

    @Override
    public int createGraphics(Topology t, int w, int h, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        final AgentColour[] agents = AgentColour.values();

        double[] scales = {0.60, 0.80, 0.98};
        for (int i = 0; i < scales.length; i++) {
            // A 50 by 50 cell gives images of 30, 40 and 49 pixels per side.
            int width = (int) (w * scales[i]);
            int height = (int) (h * scales[i]);

            // Unset elements stay 0, so the top triangle is (0, 0), (width, 0), (width/2,
            // height/2).
            final int[] triTopX = new int[3];
            triTopX[1] = width;
            triTopX[2] = width / 2;
            final int[] triTopY = new int[3];
            triTopY[2] = height / 2;

            final int[] triBotX = new int[3];
            triBotX[1] = width;
            triBotX[2] = width / 2;
            // The bottom triangle is (0, height), (width, height), (width/2, height/2).
            final int[] triBotY = new int[]{height, height, height / 2};

            final int numAgents = numPlayers > 0 ? numPlayers : agents.length - 1;

            // Index 0 is skipped, so no image is made for it.
            for (int who = 1; who <= numAgents; ++who) {
                final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                final Graphics2D g2d = img.createGraphics();

                final Color highlight, main, lowlight;
                // Player 1 uses white shades in place of its AgentColour entry.
                if (who == 1) {
                    highlight = Color.WHITE;
                    main = Color.WHITE.darker();
                    lowlight = Color.WHITE.darker().darker();
                } else {
                    main = agents[who].pieceColour;
                    highlight = main.brighter();
                    lowlight = main.darker();
                }

                g2d.setColor(main);
                g2d.fillRect(0, 0, width, height);

                // TOP TRIANGLE:
                g2d.setColor(highlight);
                g2d.fillPolygon(triTopX, triTopY, 3);

                // BOTTOM TRIANGLE
                g2d.setColor(lowlight);
                g2d.fillPolygon(triBotX, triBotY, 3);

                final ImageSet man = new ImageSet(-width / 2, -height / 2, 16, img);
                // The scale index comes first in the key: scale 0 for player 2 gives
                // "ObeliskSkin#0/2".
                imageSets.put(key(i, who), man);
            }
        }

        return w;
    }

    public static String key(int who, int height) {
        return ObeliskSkin.class.getSimpleName() + "#" + who + "/" + height;
    }
}
