/*
 * Builds three hexagonal tile images, one for each index 0 to 2 with its own fill and outline
 * colour, and stores each in the shared image map under key(index). VergeGame.drawables looks
 * these images up by the same key, so keys on both sides must come from key().
 */
package game.amundsen.verge;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class TileSkin extends BasePieceSkin
{
    @Override
    public int createGraphics(Topology t, int cellWidth, int cellHeight, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
    {
        // Fills and edges are parallel arrays indexed by who, so index 1 is an ivory tile with a
        // white outline and index 2 a dark brown tile with a black outline.
        Colours[] fills = new Colours[]{Colours.SILVER, Colours.IVORY, Colours.FORD_DARK_BROWN};
        Colours[] edges = new Colours[]{Colours.SILVER, Colours.WHITE, Colours.BLACK};
        for (int who = 0; who <= 2; ++who)
        {
            //  Create a hex image for this piece with a blank background
            int width = cellWidth;
            int height = cellHeight;
            int cw = width / 2;
            int ch = height / 2;
            // Half-width of a regular point-up hexagon whose corner-to-corner height is height,
            // which is height times root 3 over 4; a 40 pixel cell gives 17.
            int dw = (int) (height * Math.sqrt(3) / 4.);

            int[][] corners =
                    {new int[]{cw - dw, height / 4},
                            new int[]{cw, 0},
                            new int[]{cw + dw, height / 4},
                            new int[]{cw + dw, 3 * height / 4},
                            new int[]{cw, height},
                            new int[]{cw - dw, 3 * height / 4}};

            BufferedImage imgMaster = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2d = imgMaster.createGraphics();

            GeneralPath path = new GeneralPath();
            path.moveTo(corners[0][0], corners[0][1]);
            for (int i = 1; i < corners.length; ++i)
                path.lineTo(corners[i][0], corners[i][1]);
            path.closePath();
            g2d.setColor(fills[who].getColour());
            g2d.fill(path);
            g2d.setColor(edges[who].getColour());
            g2d.draw(path);

            // The offset of minus half the width and minus half the height centres the tile on the
            // cell's position.
            ImageSet imgSet = new ImageSet(-cw, -ch, 16, imgMaster);
            imageSets.put(key(who), imgSet);
        }

        return -1;
    }

    public static String key(int who)
    {
        return TileSkin.class.getSimpleName() + "#" + who;
    }
}
