/*
 * Draws a board of triangular cells, each addressed by grid coordinates (col, row, orientation),
 * where orientation is UP or DOWN. prepare sets the spacing, the column and row displacements and
 * the origin from the view size. pixel places a cell's centre from those values, and drawGrid and
 * createPositions both call prepare before using it. drawGrid builds each cell's outline from its
 * neighbours' centres and fills it with an orientation colour. createPositions lists centres by
 * cell index, drawAdjacencies draws links between stored positions, and the board background
 * colours come from the JSON settings.
 */
package world.board.skin;

import aiai.core.geometry.Line;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import world.topology.Triangle;

public class TriangleBoard extends BaseBoardSkin {

    protected static final int UP = 0;
    protected static final int DOWN = 1;

    /**
     * Lattice edge length in pixels, set by prepare.
     */
    protected int spacing;

    protected Point dX;//Displacement for adjacent column.
    protected Point dY;//Displacement for adjacent row.
    protected Point origin;

    protected Color boardHi= new Color(0xe1,0xdc,0x55);
    protected Color boardLo = new Color(0xd7,0xc8,0x50);

    /**
     * Reads the two board background colours by key, passing mglDefaults() as the defaults map.
     * new Color(int) keeps the low 24 RGB bits and makes the colour opaque.
     */
    @Override
    public void init(Object resolver, Object json) {
        super.init(resolver, json);
        Map<String,Object> defaults = mglDefaults();
        int temp = JSONUtilities.findInt(json,"boardBackgroundHi", defaults);
        boardHi = new Color(temp);
        temp = JSONUtilities.findInt(json,"boardBackgroundLo", defaults);
        boardLo = new Color(temp);
    }

    /**
     * Extends the parent defaults with the same two colours the fields start with, stored as
     * packed ARGB ints from getRGB.
     */
    @Override
    public Map<String,Object> mglDefaults() {
        Map<String,Object> defaults = super.mglDefaults();
        Color lo = new Color(0xd7,0xc8,0x50);
        Color hi = new Color(0xe1,0xdc,0x55);
        defaults.put("boardBackgroundHi", hi.getRGB());
        defaults.put("boardBackgroundLo", lo.getRGB());
        return defaults;
    }


    /**
     * The lattice point is origin + col * dX + row * dY, with y subtracted so rows climb the
     * screen; orientation then nudges it. Example: spacing 40 gives dX (40, 0) and dY (20, 34).
     * Col 2, row 1 and origin (100, 500) give (200, 466), which UP moves to (190, 471) and DOWN
     * moves to (210, 461). Any other orientation value gets no nudge.
     */
    protected Point pixel(int col, int row, int orientation) {
        int x = origin.x + col * dX.x + row * dY.x;
        int y = origin.y - row * dY.y - col * dX.y;
        switch (orientation) {
            case UP:
                y += dY.y / 6;
                x -= dX.x / 4;
                break;
            case DOWN:
                y -= dY.y / 6;
                x += dX.x / 4;
                break;
        }
        return new Point(x, y);
    }

    protected Point pixel(int[] coords) {
        return pixel(coords[0], coords[1], coords[2]);
    }

    protected Point pixel(Topology t, int cell) {
        int[] coords = t.getCell(cell).gridPos;
        return pixel(coords);
    }

    /**
     * width * 23 / 25 is computed in integer arithmetic before widening, and rows / 2 is also an
     * integer division. The width divisor counts the columns plus half a column per row, because
     * each row shifts by dY.x. Example at 800 x 600 with cols 8 and rows 8: w = 736 / 12 = 61.3
     * and h = 552 / 6.93 = 79.7, so spacing is 61, dY is (30, 52) and origin is (81, 478).
     */
    protected void prepare(int width, int height) {
        double w = width * 23 / 25;
        double h = height * 23 / 25;
        w = w / (cols + rows / 2);
        h = h / ((double)rows * Math.sqrt(3d) / 2d);
        spacing = (int) Math.min(w, h);
        Point mid = new Point();
        mid.setLocation(width / 2, height / 2);

        dX = new Point(spacing, 0);
        dY = new Point((int) (spacing * 0.5d), (int) ((double)spacing * Math.sqrt(3d) / 2d));

        origin = new Point(
                (spacing * 3 / 4) + mid.x - ((cols * dX.x + rows * dY.x) / 2),
                (height - ((spacing / 2) + mid.y - ((cols * dX.y + rows * dY.y) / 2))));
    }

    /**
     * Repeats prepare's spacing formula without touching the fields and returns half of it; the
     * example above gives 30.
     */
    @Override
    public int cellSize(Topology topology, int width, int height) {
        double w = width * 23 / 25;
        double h = height * 23 / 25;
        w /= (cols + rows / 2);
        h /= rows * Math.sqrt(3.0d) / 2.0d;
        int spacing = (int) Math.min(w, h);
        return spacing / 2;
    }

    @Override
    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
    }

    /**
     * drawGrid passes the cell's orientation as the index, so orientation 0 uses the first entry
     * and orientation 1 the second.
     */
    protected static final Color[] CELL_COLS = { new Color(0xFF, 0xc2, 0x7a), new Color(0xcd, 0x44, 0x00), new Color(0xed, 0x75, 0x16), new Color(0xfd, 0xa1, 0x43) };

    protected Color getColourForCell(int orientation) {
        return CELL_COLS[orientation];
    }

    /**
     * Neighbour direction indices examined per orientation: 0, 2, 4 for orientation 0, and 1, 3, 5
     * for orientation 1.
     */
    private static final int[][] ORIENTATION_DIRECTIONS = { { 0, 2, 4 }, { 1, 3, 5 } };

    /**
     * Requires t to be a Triangle, since direction vectors are read through a cast. For each live
     * cell, it takes rays to three neighbour centres, intersects the getBisector lines of
     * consecutive rays, and joins the three intersection points into the cell outline.
     */
    @Override
    public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
        prepare(width, height);

        Stroke stroke = new BasicStroke(3.0F);
        for (int cell : t.liveCells()) {
            int[] coords = t.getCell(cell).gridPos;
            Point o = pixel(t, cell);
            GeneralPath path = new GeneralPath();
            Point p;
            Line rays[] = new Line[3];
            Point intersections[] = new Point[3];
            int count = 0;
            for (int dirn : ORIENTATION_DIRECTIONS[coords[2]]) {
                // Neighbour coordinates are computed arithmetically and passed to pixel without an
                // on-board check, so cells on the edge still get three rays.
                int[] ncoords = new int[3];
                int vector[] = ((Triangle) t).directions[dirn].vector;
                for (int k = 0; k < ncoords.length; k++)
                    ncoords[k] = coords[k] + vector[k];
                p = pixel(ncoords);
                rays[count++] = new Line(o, p);
            }
            //Project each vector into a "bisector", and intersect with the next.
            for (int r = 0; r < rays.length; r++) {
                // Wraps around so the third ray pairs with the first, closing the outline.
                int next = (r + 1) % 3;
                Line bisector0 = rays[r].getBisector();
                Line bisector1 = rays[next].getBisector();
                intersections[r] = bisector0.getIntersection(bisector1);
            }
            //Join the intersections.
            path.moveTo(intersections[0].x, intersections[0].y);
            for (int dirn = 1; dirn < intersections.length; dirn++) {
                path.lineTo(intersections[dirn].x, intersections[dirn].y);
            }
            path.closePath();

            Color c = getColourForCell(coords[2]);
            drawShape(g2dBoard, stroke, path, c);
        }
    }

    /**
     * Fills first and strokes the black outline second, so the outline stays visible over the
     * fill.
     */
    protected void drawShape(Graphics2D g2dBoard, Stroke stroke, GeneralPath path, Color colour) {
        g2dBoard.setColor(colour);
        g2dBoard.fill(path);
        g2dBoard.setStroke(stroke);
        g2dBoard.setColor(Color.BLACK);
        g2dBoard.draw(path);
    }

    @Override
    public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
    }



    /**
     * The list index equals the cell index; dead cells get null so the indices stay aligned.
     */
    @Override
    public List<XYZ> createPositions(Topology t, int width, int height) {
        prepare(width, height);
        List<XYZ> positions = new ArrayList<>();
        for (int cell = 0; cell < t.cellCount(); cell++) {
            if (!t.deadCells()[cell]) {
                Point pixel = pixel(t,cell);
                positions.add(
                        new XYZ(pixel.x, pixel.y)
                );
            } else {
                positions.add(null);
            }
        }
        return positions;
    }

    /**
     * Reads positions from posns by cell index and skips any neighbour whose position is null.
     * Each link is a gray line with a white copy one pixel up-left and a black copy one pixel
     * down-right.
     */
    @Override
    protected void drawAdjacencies(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
        for (int cell : t.liveCells()) {
            XYZ cellPos = posns.get(cell);
            for (int ncell : t.neighbours()[cell]) {
                XYZ nPos = posns.get(ncell);
                if (nPos != null) {
                    int sX = cellPos.x;
                    int sY = cellPos.y;
                    int eX = nPos.x;
                    int eY = nPos.y;
                    g2dBoard.setColor(Color.WHITE);
                    g2dBoard.drawLine(sX - 1, sY - 1, eX - 1, eY - 1);
                    g2dBoard.setColor(Color.BLACK);
                    g2dBoard.drawLine(sX + 1, sY + 1, eX + 1, eY + 1);
                    g2dBoard.setColor(Color.GRAY);
                    g2dBoard.drawLine(sX, sY, eX, eY);
                }
            }
        }
    }
}
