/*
 * Draws a round wooden board whose cells are black dots spaced evenly around a ring, one dot per
 * topology cell. init reads the board size, margin and background colours from topology parameters
 * and skin data. drawBoard and createPositions both derive their geometry from the shorter of
 * width and height, so the dots drawBoard paints sit at the points createPositions returns. Grid
 * and labels are drawn as nothing.
 */
package game.st.claustrophobia;

import aiai.core.domain.game.Game;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import world.board.skin.BaseBoardSkin;

public class ClaustrophobiaBoard extends BaseBoardSkin {

    @Override
    public void init(Object gameOrWorld, Object skinData) {
        Map<String, Object> m = mglDefaults();
        Topology t = gameOrWorld instanceof Game ? ((Game) gameOrWorld).topology() : (Topology) gameOrWorld;
        // The size parameter falls back to mglDefaults when the topology lacks it; the board is
        // treated as square, so rows and columns both take this value.
        cellsPerSide = (int) JSONUtilities.findLong(t.parameters(), "size", mglDefaults());
        rows = cols = cellsPerSide;
        // An integer margin is read as pixels and a decimal one as a fraction; anything else,
        // including an absent key, gives a 12% margin.
        Object o = JSONUtilities.searchValueForKey(skinData, "skinMargin");
        if (o instanceof Integer) {
            marginPx = (Integer) o;
        } else if (o instanceof Double) {
            marginPct = (Double) o;
        } else {
            marginPct = 0.12;
        }
        int temp;
        // Each colour is a packed RGB integer, with mglDefaults supplying any key the skin data
        // lacks.
        temp = JSONUtilities.findInt(skinData, "skinBackgroundHi", m);
        bgHi = new Color(temp);
        temp = JSONUtilities.findInt(skinData, "skinBackgroundLo", m);
        bgLo = new Color(temp);
        temp = JSONUtilities.findInt(skinData, "boardBackgroundHi", m);
        woodHi = new Color(temp);
        temp = JSONUtilities.findInt(skinData, "boardBackgroundLo", m);
        woodLo = new Color(temp);
    }

    @Override
    public int cellSize(Topology m, int width, int height) {
        // Cell size is one thirteenth of the shorter side, e.g. 50 for a 650-pixel board.
        return pieceRadius(width, height);
    }

    @Override
    public void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi) {
        List<XYZ> positions = createPositions(t, width, height);
        int radius = pieceRadius(width, height);
        int ro = outerRadius(width, height) * 2;
        int ri = innerRadius(width, height) * 2;
        int xo = (width - ro) / 2;
        int yo = (height - ro) / 2;
        int xi = (width - ri) / 2;
        int yi = (height - ri) / 2;
        int halfRadius = radius/2;
        BufferedImage imgWoodLt = new WoodTexture(ri, ri, new Color(215,200,80), new Color(225,220,85));
        BufferedImage imgWoodDk = new WoodTexture(ro, ro, new Color(180,140,0), new Color(200,160,0));
        // Clipping to the outer circle paints dark wood, then clipping to the inner circle paints
        // light wood over its middle, leaving a dark ring between 36% and 46% of the shorter side;
        // clearing the clip afterwards lets the dots draw unclipped.
        g2d.setClip(new Ellipse2D.Float(xo, yo, ro, ro));
        g2d.drawImage(imgWoodDk, xo, yo, null);
        g2d.setClip(new Ellipse2D.Float(xi, yi, ri, ri));
        g2d.drawImage(imgWoodLt, xi, yi, null);
        g2d.setClip(null);

        g2d.setColor(Color.BLACK);
        for (int cell=0; cell<t.cellCount(); cell++) {
            XYZ pos = positions.get(cell);
            // The oval is pieceRadius pixels across, centred on the cell position.
            g2d.fillOval(pos.x - halfRadius, pos.y - halfRadius, radius, radius);
        }
    }

    private static int pieceRadius(int width, int height) {
        return Math.min(width, height) / 13;
    }

    @Override
    public List<XYZ> createPositions(Topology t, int width, int height) {
        List<XYZ> positions = new ArrayList<>();
        int rOuter = outerRadius(width, height);
        int rInner = innerRadius(width, height);
        int rMiddle = (rInner + rOuter) / 2;
        // Cells are spaced evenly on the circle midway through the ring, starting at PI/2, which
        // is straight below the centre because screen y grows downward; e.g. on a 1000-pixel
        // square with 8 cells, rMiddle is 410 and cell 0 lands at (500, 910), with each next cell
        // 45 degrees further clockwise.
        double angle = 2 * Math.PI / t.cellCount();
        double angleStart = Math.PI / 2;
        for (int p = 0; p < t.cellCount(); p++) {
            double theta = angleStart + p * angle;
            int px = (int) (width / 2 + rMiddle * Math.cos(theta));
            int py = (int) (height / 2 + rMiddle * Math.sin(theta));
            XYZ xyz = new XYZ(px, py);
            positions.add(xyz);
            // Each computed position is also printed to standard output.
            System.out.println("#" + p + ": Angle:" + theta + ", px=" + xyz.x + ", y=" + xyz.y);
        }
        return positions;
    }

    private static int innerRadius(int width, int height) {
        // Multiplying before dividing keeps integer precision: 1000 gives 360, whereas dividing 36
        // by 100 first would give 0.
        return Math.min(width, height) * 36 / 100;
    }

    private static int outerRadius(int width, int height) {
        return Math.min(width, height) * 46 / 100;
    }

    /**
     * Empty override: this board draws no grid.
     */
    @Override
    protected void drawGrid(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi) {
    }

    /**
     * Empty override: no cell labels are drawn.
     */
    @Override
    protected void drawLabels(Graphics2D g2d, Topology t, int width, int height, Color colorDk, Color colorLt) {
    }

}
