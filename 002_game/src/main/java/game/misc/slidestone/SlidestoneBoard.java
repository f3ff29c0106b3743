/*
 * Lays out and draws a hexagonal board for slidestone. prepare() turns the panel size into a
 * half-odd cell spacing, even per-step offsets dX and dY, an origin and six frame vertices.
 * pixel() maps a row and column to a pixel through those offsets. createPositions(), drawBoard()
 * and drawLabels() each call prepare() first, so the shared fields always match the size being
 * drawn. init() reads the two board colours from JSON, with mglDefaults() supplying the fallback
 * values.
 */
package game.misc.slidestone;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import world.board.skin.BaseBoardSkin;
import world.board.skin.components.Labels;

/**
 * Slidestone skin code.
 *
 */
public class SlidestoneBoard extends BaseBoardSkin {
    protected int spacing;          // spacing between cells
    protected int dX, dY;           // offsets for each step of triangle pattern
    protected Point origin;         // origin of board triangle
    protected Point[] frame;        // points defining the frame outline
    protected Color boardHi = new Color(225, 220, 85);
    protected Color boardLo = new Color(215, 200, 80);

    //------------------------------------------------------------------------

    @Override
    public void init(Object resolver, Object json) {
        super.init(resolver, json);

        // reload, this time overriding defaults by MGL
        Map<String, Object> defaults = mglDefaults();
        int temp;

        // The colours are read again after super.init() so that a JSON value overrides the
        // defaults; new Color(int) ignores the alpha bits, so the result is always opaque.
        temp = JSONUtilities.findInt(json, "boardBackgroundHi", defaults);
        boardHi = new Color(temp);

        temp = JSONUtilities.findInt(json, "boardBackgroundLo", defaults);
        boardLo = new Color(temp);
    }

    @Override
    public Map<String, Object> mglDefaults() {
        // The defaults equal the field initialisers, so a skin with no colour keys looks the same
        // before and after init().
        Map<String, Object> defaults = super.mglDefaults();

        Color lo = new Color(215, 200, 80);
        Color hi = new Color(225, 220, 85);
        defaults.put("boardBackgroundHi", hi.getRGB());
        defaults.put("boardBackgroundLo", lo.getRGB());

        return defaults;
    }

    // Origin is at grid point <0,0>
    protected static final Point pixel(final int dX, final int dY, final Point origin,
                                       final int row, final int col) {
        // note that increasing row means moving up the board, not down
        final int x = origin.x + col * dX + row * dX / 2;
        // Each row shifts half a column right and dY up, which gives the hex slant. Example:
        // dX=20, dY=16, origin (100,200), row 2, col 3 gives x=100+60+20=180 and y=200-32=168.
        // row*dX is divided after the multiply, so an even dX keeps it exact.
        final int y = origin.y - row * dY;
        return new Point(x, y);
    }

    protected void prepare(int width, int height) {
        int outline = Math.min(width, height);      // draw square offscreen
        int outlineMargin = outline / 12;           // margin between offscreen and drawing
        outline -= 2 * outlineMargin;

        // Dividing by 2 and multiplying by 2 makes the value even, and the +1 then makes it odd.
        // Example: outline 400 and cols 9 give 400/9.5=42.1, then 42, then 43.
        spacing = (int) (outline / (cols + 0.5)) / 2 * 2 + 1;

        int fradius = rows;

        Point mid = new Point(width / 2, height / 2);

        // determine pixels displacement from one cell to the next
        // ensure all even, so we stay within the cells
        int u = (int) (0.75 * outline / (fradius + 2)) / 2 * 2;
        // u is made even first, and so are dX and dY, which keeps half-steps such as dX/2 whole.
        // Example: outline 400 with rows 9 gives u=26, dX=44 (from 45.03) and dY=38 (from 39).
        this.dX = (int) (u * Math.sqrt(3)) / 2 * 2;
        this.dY = u * 3 / 2 / 2 * 2;

        // offset from the middle is half the width of the whole pattern
        final int steps = 3 * (2 * cellsPerSide - 2);
        final int frameSize = (steps * dX) / 2;

        int oX = mid.x - frameSize / 2;
        // The origin sits (cellsPerSide-1) rows below the middle, so row cellsPerSide-1 falls on
        // mid.y.
        int oY = mid.y + (cellsPerSide - 1) * dY;

        origin = new Point(oX, oY);

        // the six vertices of the board frame as pixel coordinates
        frame = new Point[6];
        // Each vertex uses row or column -1 or rows, which puts the frame one grid step outside
        // the outermost cells; the order runs around the hexagon so the path closes without
        // crossing itself.
        frame[0] = pixel(dX, dY, origin, rows, -1);
        frame[1] = pixel(dX, dY, origin, rows, cellsPerSide - 1);
        frame[2] = pixel(dX, dY, origin, cellsPerSide - 1, 2 * cellsPerSide - 1);
        frame[3] = pixel(dX, dY, origin, -1, 2 * cellsPerSide - 1);
        frame[4] = pixel(dX, dY, origin, -1, cellsPerSide - 1);
        frame[5] = pixel(dX, dY, origin, cellsPerSide - 1, -1);
    }

    @Override
    public int cellSize(Topology topology, int width, int height) {
        int outline = Math.min(width, height);
        int outlineMargin = outline / 12;
        // This repeats prepare()'s u but keeps it as a double before scaling by 1.65. Example: 400
        // gives a margin of 33 and 334*0.75/11=22.77 with rows 9; 1.65 times that rounds to 38,
        // which is already even.
        double u = 0.75 * (outline - 2 * outlineMargin) / (rows + 2);
        int sz2 = (int) Math.round(1.65 * u);
        // keep the size even
        return sz2 / 2 * 2;
    }

    @Override
    public void drawBoard(Graphics2D g2dBoard, Topology topology,
                          int width, int height, Color lo, Color hi) {
        // prepare() must run before frame and spacing are read below.
        prepare(width, height);

        GeneralPath corner;
        corner = new GeneralPath();
        for (int f = 0; f < 6; ++f) {
            if (f == 0) {
                corner.moveTo(frame[0].x, frame[0].y);
            } else {
                corner.lineTo(frame[f].x, frame[f].y);
            }
        }
        corner.closePath();

        g2dBoard.setColor(boardHi);
        g2dBoard.fill(corner);
        g2dBoard.setColor(boardLo);
        // The frame is filled with boardHi and then outlined with boardLo.
        g2dBoard.draw(corner);

        for (int cell : topology.liveCells()) {
            final XYZ cellPos = this.posns.get(cell);

            // draw the links to neighbouring cells
            for (int d = 0; d < 3; ++d) {
                // Only directions 0 to 2 are followed; a negative id means there is no neighbour,
                // and a cell without a position is skipped.
                int ncell = topology.adjacencies()[cell][d];
                if (ncell < 0) continue;

                final XYZ nPos = this.posns.get(ncell);
                if (nPos == null) continue;

                g2dBoard.setColor(Color.WHITE);
                // The white line offset up-left, the black line offset down-right and the grey
                // line over both give each link a raised look.
                g2dBoard.drawLine(cellPos.x - 1, cellPos.y - 1, nPos.x - 1, nPos.y - 1);

                g2dBoard.setColor(Color.BLACK);
                g2dBoard.drawLine(cellPos.x + 1, cellPos.y + 1, nPos.x + 1, nPos.y + 1);

                g2dBoard.setColor(Color.GRAY);
                g2dBoard.drawLine(cellPos.x, cellPos.y, nPos.x, nPos.y);
            }
        }

        // mark each cell, the centre in red
        int r = spacing / 10;
        for (int cell : topology.liveCells()) {
            final XYZ cellPos = this.posns.get(cell);
            // cellCount()/2 is the same cell that SlidestoneGame treats as the winning
            // destination.
            g2dBoard.setColor(cell == topology.cellCount() / 2 ? Color.RED : Color.BLACK);
            g2dBoard.fillOval(cellPos.x - r, cellPos.y - r, 2 * r, 2 * r);
        }
    }

    @Override
    protected void drawAdjacencies(Graphics2D g2dBoard, Topology topology,
                                   int width, int height, Color lo, Color hi) {
        // no grid here
    }

    @Override
    public void drawGrid(Graphics2D g2dBoard, Topology topology, int width, int height, Color lo, Color hi) {
        // cells are drawn in drawBoard()
    }

    @Override
    public void drawLabels(Graphics2D g2dBoard, Topology topology, int width, int height, Color lo, Color hi) {
        // prepare() is repeated here because labels can be drawn without drawBoard() having run
        // for this size.
        prepare(width, height);

        Point tl = pixel(dX, dY, origin, rows, -1);
        Point br = pixel(dX, dY, origin, -1, cols);
        Point bl = pixel(dX, dY, origin, -1, 0);

        final int cX = dX / 2;
        // Example: dX=44 and dY=38 give cX=22 and cY=25.
        final int cY = dY * 2 / 3;

        // column labels
        String[] labelsX = new String[cols];
        for (int x = 0; x < cols; x++) {
            // Letters run up from 'a'; with more than 26 columns the labels go on into the
            // characters that follow 'z'.
            labelsX[x] = Character.toString((char) ('a' + x));
        }

        Font font =
                FontUtilities.findBestFontForLabelList(g2dBoard,
                        "Ariel", Font.PLAIN, cX * 2, cY * 2, labelsX);

        // Each label set is drawn twice, in hi and then in lo one pixel up-left, which makes a
        // shadow.
        Labels.createLabels(g2dBoard, hi, font,
                cX * 2, cY * 2, bl.x - cX / 2, bl.y + cY / 2, cX * 2, 0.0,
                4, cellsPerSide - 1, labelsX.length, labelsX);
        Labels.createLabels(g2dBoard, lo, font,
                cX * 2, cY * 2, bl.x - cX / 2 - 1, bl.y + cY / 2 - 1, cX * 2, 0.0,
                4, cellsPerSide - 1, labelsX.length, labelsX);

        Labels.createLabels(g2dBoard, hi, font,
                cX * 2, cY * 2, tl.x + cX / 2, tl.y + cY / 2, cX * 2, 0.0,
                8, 0, cellsPerSide, labelsX);
        Labels.createLabels(g2dBoard, lo, font,
                cX * 2, cY * 2, tl.x + cX / 2 - 1, tl.y + cY / 2 - 1, cX * 2, 0.0,
                8, 0, cellsPerSide, labelsX);

        // row labels
        String[] labelsY = new String[rows];
        for (int y = 0; y < rows; y++) {
            labelsY[y] = Integer.toString(y + 1);
        }

        font =
                FontUtilities.findBestFontForLabelList(g2dBoard,
                        "Ariel", Font.PLAIN, cX * 2, cY * 2, labelsY);

        // cX and -dY are the shift pixel() makes per row, so the row numbers follow the slanted
        // left and right edges.
        Labels.createLabels(g2dBoard, hi, font,
                cX * 2, cY * 2, bl.x - 2 * cX - 2, bl.y - cY, cX, -dY,
                2, cellsPerSide - 1, labelsY.length, labelsY);
        Labels.createLabels(g2dBoard, lo, font,
                cX * 2, cY * 2, bl.x - 2 * cX - 2 - 1, bl.y - cY - 1, cX, -dY,
                2, cellsPerSide - 1, labelsY.length, labelsY);

        Labels.createLabels(g2dBoard, hi, font,
                cX * 2, cY * 2, br.x + 3, br.y - cY, cX, -dY,
                1, 0, cellsPerSide, labelsY);
        Labels.createLabels(g2dBoard, lo, font,
                cX * 2, cY * 2, br.x + 3 - 1, br.y - cY - 1, cX, -dY,
                1, 0, cellsPerSide, labelsY);
    }

    @Override
    public List<XYZ> createPositions(Topology topology, int width, int height) {
        prepare(width, height);

        List<XYZ> positions = new ArrayList<>();

        // calculate cell positions based on row and column
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Positions are added row by row, so the entry at index row*cols+col belongs to
                // that grid point.
                final Point pixel = pixel(dX, dY, origin, row, col);
                positions.add(new XYZ(pixel.x, pixel.y));
            }
        }

        return positions;
    }

}
