/*
 * Draws one blue hexagon with a black outline, sized a sixth larger than the cell, and stores it
 * centred on the cell under the class's simple name. The game's drawables use that key to mark
 * empty non-river cells.
 */
package game.field.christopher;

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

public class WaterSkin extends BasePieceSkin {

    @Override
    public int createGraphics(Topology t, int cellWidth, int cellHeight, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        int width = cellWidth * 7 / 6;
        int height = cellHeight * 7 / 6;
        int cw = width / 2, ch = height / 2;
        // dw is half the width of a regular point-topped hexagon of this height. For a 60 by 60
        // cell, width and height are 70, cw is 35 and dw is 30, which gives corners from (5,17) to
        // (35,70).
        int dw = (int) (height * Math.sqrt(3) / 4);

        final int[][] points = {
        	{ cw - dw, height / 4 },
        	{ cw,      0 },
        	{ cw + dw, height / 4 },
        	{ cw + dw, 3 * height / 4 },
        	{ cw,      height },
        	{ cw - dw, 3 * height / 4 }
        };

        BufferedImage imgMaster = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) imgMaster.createGraphics();
        GeneralPath path = new GeneralPath();

        path.moveTo(points[0][0], points[0][1]);
        for (int i = 1; i < points.length; ++i) {
            path.lineTo(points[i][0], points[i][1]);
        }
        path.closePath();

        g2d.setColor(Colours.BLUE.getColour());
        g2d.fill(path);
        g2d.setColor(Colours.BLACK.getColour());
        g2d.draw(path);
        
        ImageSet imgSet = new ImageSet(-cw, -ch, 16, imgMaster);
        imageSets.put(key(), imgSet);

        // Returns -1 in place of the spacing that QuagmireSkin returns.
        return -1;
    }

    public static String key() {
        return WaterSkin.class.getSimpleName();
    }
}
