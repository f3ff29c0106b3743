/*
 * Renders black outlined chords between two ring cells as small images cached in a GameDrawer
 * under a key built from the two cell indices, so each key is rendered only once. createGraphics
 * prepares nothing and just returns the width.
 */
package game.st.claustrophobia;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import game.GameDrawer;
import world.piece.skin.BasePieceSkin;

public class LineSkin extends BasePieceSkin {

    @Override
    public int createGraphics(Topology t, int width, int height,
            Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> optimiseForMobile) {
        return width;
    }

    public static void addLine(GameDrawer d, Topology t, int p1, int p2) {
        String k = key(p1, p2);
        if (d.containsKey(k)) return;
        System.out.println("Rendering "+p1+","+p2+" at size "+d.boardSize());
        // 41% lies midway between the 36% and 46% ring radii of the board, where the cells sit;
        // the stroke width is a two-hundredth of the board size, capped at 5.
        int r = d.boardSize() * 41 / 100;
        int lineW = Math.min(d.boardSize()/200,5);
        double angle = 2 * Math.PI / t.cellCount();
        double angleStart = Math.PI /2;
        double p1x = r * Math.cos(angleStart + p1 * angle);
        double p1y = r * Math.sin(angleStart + p1 * angle);
        double p2x = r * Math.cos(angleStart + p2 * angle);
        double p2y = r * Math.sin(angleStart + p2 * angle);
        // Shifting so the smaller x and smaller y become 0 turns the endpoints into coordinates
        // inside their bounding box; e.g. with 4 cells, cells 0 and 1 sit at about (0, r) and (-r,
        // 0), which become (r, r) and (0, 0).
        if (p1x<p2x) {
            p2x -= p1x;
            p1x=0;
        } else {
            p1x -= p2x;
            p2x=0;
        }
        if (p1y<p2y) {
            p2y -= p1y;
            p1y = 0;
        } else {
            p1y -= p2y;
            p2y = 0;
        }
        int w = (int) Math.ceil(Math.abs(p1x - p2x));
        int h = (int) Math.ceil(Math.abs(p1y - p2y));
        Line2D line = new Line2D.Double(lineW + p1x, lineW + p1y, lineW + p2x, lineW + p2y);
        // The image is padded by the stroke width on every side so the line and its outline are
        // not cut off at the box edges.
        BufferedImage img = new BufferedImage(w + 2 * lineW, h + 2 * lineW, BufferedImage.TYPE_INT_ARGB);
        ImageProcessing.drawWithGlowingOutline(img.createGraphics(), Colours.BLACK.getColour(), line,1, lineW, 2);
        ImageSet imageSet = new ImageSet((int)(p2x-img.getWidth()), (int)(p2y-img.getHeight()), 15, img);
        d.add(k, imageSet);
    }

    /**
     * The key depends on argument order, so (1,2) and (2,1) are cached separately.
     */
    public static String key(int p1, int p2) {
        return LineSkin.class.getSimpleName() + "#(" + p1 + "-" + p2 + ")";
    }
}
