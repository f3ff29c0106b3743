/*
 * Draws a board of pentagonal cells laid out on a square grid, as in a Cairo tiling. prepare sizes
 * the grid to the window, setting spacing, dX, dY and origin, and must run before any pixel call,
 * since pixel reads those fields. pixel turns a grid position (column, row, orientation) into a
 * screen centre. drawGrid builds each live cell's pentagon from its five neighbours' centres and
 * fills it by orientation. createPositions supplies the centres that drawAdjacencies later reads
 * back through posns; drawBoard and drawLabels draw nothing.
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

import world.topology.Cairo;

public class CairoBoard
        extends BaseBoardSkin
{
    /**
     * Fraction of one spacing by which a cell centre moves off its grid point; cellSize also
     * scales by it.
     */
    protected static final double CELL_EXPANSION_FACTOR = 0.36787944117144233;

    /**
     * N, S, E and W are the orientation codes pixel accepts and also the indices into CELL_COLS.
     */
    protected static final int N = 0;

    protected static final int S = 1;

    protected static final int E = 2;

    protected static final int W = 3;

    /**
     * Pixels per grid step, set by prepare.
     */
    protected int spacing;

    protected Point dX;

    protected Point dY;

    /**
     * Screen point of grid column 0, row 0 before any orientation shift; its y lies near the
     * bottom because rows grow upward.
     */
    protected Point origin;

    protected Color boardHi = new Color(225, 220, 85);

    protected Color boardLo = new Color(215, 200, 80);

    @Override
    public void init(Object resolver, Object json)
    {
        super.init(resolver, json);
        // Each colour falls back to the default below when the JSON lacks its key.
        Map<String, Object> defaults = mglDefaults();
        int temp = JSONUtilities.findInt(json, "boardBackgroundHi", defaults);
        boardHi = new Color(temp);
        temp = JSONUtilities.findInt(json, "boardBackgroundLo", defaults);
        boardLo = new Color(temp);
    }

    @Override
    public Map<String, Object> mglDefaults()
    {
        Map<String, Object> defaults = super.mglDefaults();
        Color lo = new Color(215, 200, 80);
        Color hi = new Color(225, 220, 85);
        // Colours are stored as RGB ints so init can read them back with findInt.
        defaults.put("boardBackgroundHi", hi.getRGB());
        defaults.put("boardBackgroundLo", lo.getRGB());
        return defaults;
    }

    /******************************************************************************/
    protected Point pixel(int col, int row, int orientation)
    {
        // Rows move up the screen, so y subtracts; with origin (100,500), spacing 40, column 2 and
        // row 1, the point is (180,460), and orientation N lifts it to y = (int)(460 - 40*0.3679)
        // = 445.
        int x = origin.x + col * dX.x + row * dY.x;
        int y = origin.y - row * dY.y - col * dX.y;
        // Shift the centre towards the side the pentagon points at
        switch (orientation)
        {
        case N:
            y = (int) (y - (dY.y) * CELL_EXPANSION_FACTOR);
            break;
        case S:
            y = (int) (y + (dY.y) * CELL_EXPANSION_FACTOR);
            break;
        case E:
            x = (int) (x + (dX.x) * CELL_EXPANSION_FACTOR);
            break;
        case W:
            x = (int) (x - (dX.x) * CELL_EXPANSION_FACTOR);
            break;
        }
        return new Point(x, y);
    }

    protected Point pixel(int[] coords)
    {
        // Cells whose column and row share parity point vertically and the others horizontally, so
        // orientations alternate in a checkerboard; (3,5) with coords[2] == N becomes S.
        if ((coords[0] & 0x01) == (coords[1] & 0x01)) return pixel(coords[0], coords[1],
                (coords[2] == N) ? S : N);
        return pixel(coords[0], coords[1], (coords[2] == N) ? W : E);
    }

    protected Point pixel(Topology t, int cell)
    {
        int[] coords = t.getCell(cell).gridPos;
        return pixel(coords);
    }

    /******************************************************************************/
    protected void prepare(int width, int height)
    {
        // Leaves a margin of 1/25 of the shorter side on each side; only cols sets the spacing,
        // and cols of zero would throw on the division.
        int maxFit = Math.min(width, height);
        int marginOuter = maxFit / 25;
        int sz = maxFit - 2 * marginOuter;
        spacing = sz / cols;
        Point mid = new Point();
        mid.setLocation(width / 2, (height) / 2);
        dX = new Point(spacing, 0);
        dY = new Point(0, spacing);
        // Centres the grid in the window and flips y so row 0 sits at the bottom; for an 800x600
        // window with 8 columns and 8 rows, spacing is 69 and origin is (158,542).
        origin = new Point((spacing / 2) + mid.x - (cols * dX.x + rows * dY.x) / 2,
                (height) - ((spacing / 2) + mid.y - (cols * dX.y + rows * dY.y) / 2));
    }

    /******************************************************************************/
    @Override
    public int cellSize(Topology topology, int width, int height)
    {
        int maxFit = Math.min(width, height);
        int marginOuter = maxFit / 25;
        // Same spacing as prepare, so the size matches the drawn grid: spacing 69 gives
        // (int)(2*69*0.3679) = 50.
        int sz = (maxFit - 2 * marginOuter) / cols;
        return (int) (2 * sz * CELL_EXPANSION_FACTOR);
    }

    /******************************************************************************/
    @Override
    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
    {
        return;
    }

    /******************************************************************************/
    protected static final Color[] CELL_COLS =
            { new Color(255, 194, 122), new Color(205, 68, 0), new Color(237, 117, 22), new Color(253, 161, 67) };

    /**
     * Only orientations 0 to 3 are valid; any other index throws.
     */
    protected Color getColourForCell(int orientation)
    {
        return CELL_COLS[orientation];
    }

    /******************************************************************************/
    @Override
    public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
    {
        // Recomputes the layout for this window size before any pixel call.
        prepare(width, height);

        // Base stroke thickness around tile perimeter
        float thickness = 3f;
        Stroke stroke = new BasicStroke(thickness);

        for (int cell : t.liveCells())
        {
            int[] coords = t.getCell(cell).gridPos;
            Point o = pixel(t, cell);
            GeneralPath path = new GeneralPath();
            Line[] rays = new Line[5];
            Point[] intersections = new Point[5];
            // The pentagon's corners are where bisectors of neighbouring rays meet
            for (int dirn = 0; dirn<5; dirn++ )
            {
                // The neighbour's centre comes from its grid position alone, so it is found even
                // when that neighbour is not a live cell.
                int[] ncoords = Cairo.nextGridPos(coords, dirn);
                Point p = pixel(ncoords);
                rays[dirn] = new Line(o, p);
            }
            for (int k = 0; k<5; k++){
                // Wraps to 0 so the fifth corner joins the last ray to the first.
                int nextK = (k+1) % 5;
                Line rayA = rays[k].getBisector();
                Line rayB = rays[nextK].getBisector();
                // Corner k lies where the bisectors of rays k and k+1 cross, midway between this
                // cell and each of the two neighbours.
                intersections[k] = rayA.getIntersection(rayB);
            }
            path.moveTo(intersections[0].x, intersections[0].y);
            for (int dirn = 1; dirn<5; dirn++ )
            {
                path.lineTo(intersections[dirn].x,intersections[dirn].y);
            }
            path.closePath();
            Color c = null;
            // Uses the same parity rule as pixel(int[]), so each fill colour matches the
            // orientation used to place the centre.
            if ((coords[0] & 0x1) == (coords[1] & 0x1)) {
                c = (coords[2] == N) ? getColourForCell(S) : getColourForCell(N);
            }
            else {
                c = (coords[2] == N) ? getColourForCell(W) : getColourForCell(E);
            }
            g2dBoard.setColor(c);
            g2dBoard.fill(path);
            // The outline is drawn after the fill so the border stays on top.
            g2dBoard.setStroke(stroke);
            g2dBoard.setColor(Color.BLACK);
            g2dBoard.draw(path);
        }
    }

    /**
     * No labels are drawn on this board.
     */
    @Override
    public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
    {
        return;
    }

    /**
     * Create the screen positions of the cells; dead cells get null.
     * @param t the topology to use as a basis for the posns
     * @param width the width of the screen
     * @param height the height of the screen.
     */
    @Override
    public List<XYZ> createPositions(Topology t, int width, int height)
    {
        prepare(width, height);
        List<XYZ> positions = new ArrayList<>();
        // Adds one entry for every cell index, dead ones included, so list index equals cell
        // number for posns.get.
        for (int cell = 0;cell<t.cellCount();cell++)
        {
            if (!t.deadCells()[cell]) {
                Point pixel = pixel(t, cell);
                positions.add(new XYZ(pixel.x, pixel.y));
            }
            else {
                positions.add(null);
            }
        }
        return positions;
    }

    /******************************************************************************/
    @Override
    protected void drawAdjacencies(Graphics2D g2dBoard, Topology t, int width,
            int height, Color lo, Color hi)
    {
        for (int cell : t.liveCells())
        {
            // Reads posns, which must already hold this window's centres from createPositions.
            XYZ cellPos = posns.get(cell);
            for (int ncell : t.neighbours()[cell] )
            {
                XYZ nPos = posns.get(ncell);
                // Dead neighbours have null positions and get no line.
                if (nPos != null)
                {
                    int sX = cellPos.x;
                    int sY = cellPos.y;
                    int eX = nPos.x;
                    int eY = nPos.y;
                    // A white line offset up-left and a black one offset down-right, with grey
                    // between, give each link a raised look.
                    g2dBoard.setColor(Color.WHITE);
                    g2dBoard.drawLine(sX-1, sY-1, eX-1, eY-1);
                    g2dBoard.setColor(Color.BLACK);
                    g2dBoard.drawLine(sX+1, sY+1, eX+1, eY+1);
                    g2dBoard.setColor(Color.GRAY);
                    g2dBoard.drawLine(sX, sY, eX, eY);
                }
            }
        }
    }
}
