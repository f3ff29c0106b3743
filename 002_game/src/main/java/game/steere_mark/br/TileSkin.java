package game.steere_mark.br;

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

public class TileSkin extends BasePieceSkin {

    @Override
    public int createGraphics(Topology t, int cellWidth, int cellHeight, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        // Neutral (graphite), then one colour per player.
        Colours[] fills = new Colours[]{Colours.GRAPHITE, Colours.RED, Colours.BLUE};
        
        // Builds one image per index of fills: 0 is neutral, 1 and 2 are the players, each stored
        // under key(who).
        for (int who = 0; who <= 2; ++who) {            
            // width of the generated image
            // make it a bit wider and taller than the cell
            int width = (cellWidth * 6) / 5;
            int height = (cellHeight * 6) / 5;

            // width of center of shape (half of image)
            int cw = width/2;
            // height of center of shape (half of image)
            int ch = height/2;
            
            // width of diamond tip
            int dw = (int) ((height * Math.sqrt(3)) / 4);            
            // Six corners of a hexagon with flat left and right sides, starting at the upper-left
            // corner and going clockwise; the top and bottom tips touch the image edges.
            int[][] points = {{cw-dw, height/4},{cw, 0},{cw+dw, height/4},{cw+dw,  (3*height)/4},{cw, height},{cw-dw,  (3*height)/4}};
            BufferedImage imgMaster = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = imgMaster.createGraphics();
            GeneralPath path = new GeneralPath();
            path.moveTo(points[0][0], points[0][1]);
            for (int i = 1; i < points.length; ++i) {
                path.lineTo(points[i][0], points[i][1]);
            }
            path.closePath();
            g2d.setColor(fills[who].getColour(80));
            g2d.fill(path);
            // The outline is drawn after the fill in a darker shade of the same colour, so it
            // stays visible over the fill's edge.
            g2d.setColor(fills[who].getColour(80).darker());
            g2d.draw(path);            
            // offset so the image is centred on the cell
            ImageSet imgSet = new ImageSet(-cw, -ch, 16, imgMaster);
            imageSets.put(key(who), imgSet);
        }

        return -1;
    }

    /**
     * Image keys look like "TileSkin#1"; callers must build keys with this method so lookups match
     * what createGraphics stored.
     */
    public static String key(int who) { return TileSkin.class.getSimpleName() + "#" + who; }
}
