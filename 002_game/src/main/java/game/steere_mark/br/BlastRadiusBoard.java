/*
 * Draws a hex board in a slanted axial layout. prepare turns the window size into an odd spacing,
 * even step sizes dX and dY, an origin and six frame corners, and pixel maps a row and column to
 * screen coordinates from those. drawBoard, drawGrid, drawLabels and createPositions each call
 * prepare first, so the shared fields are rebuilt from the current width and height before use.
 * drawBoard paints a white surface masked to the frame hexagon, drawGrid draws the frame and cell
 * outlines in two offset colours, drawLabels places letters and numbers around the edges, and
 * createPositions lists cell centres.
 */
package game.steere_mark.br;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import world.board.skin.BaseBoardSkin;
import world.board.skin.components.Labels;

/*******************************************************************************
 * A hex board.
 */
public class BlastRadiusBoard extends BaseBoardSkin
{
    /**
     * Layout state written by prepare and read by the drawing methods: spacing is kept odd, dX and
     * dY even, and frame holds the six hexagon corners in drawing order.
     */
    protected int   spacing;
    protected int   dX;
    protected int   dY;
    protected Point origin;
    protected Point frame[];

    /**
     * Starting colours equal those in mglDefaults, so the fields hold values before init replaces
     * them.
     */
    protected Color boardHi = new Color(225, 220, 85);
    protected Color boardLo = new Color(215, 200, 80);

    @Override
    public void init(final Object resolver, final Object json)
    {
        super.init(resolver, json);
        final Map<String, Object> defaults = mglDefaults();

        // The value is used as packed RGB, and new Color(int) drops any top alpha byte.
        int temp = JSONUtilities.findInt(json, "boardBackgroundHi", defaults);
        boardHi = new Color(temp);
        temp = JSONUtilities.findInt(json, "boardBackgroundLo", defaults);
        boardLo = new Color(temp);
    }

    @Override
    public Map<String, Object> mglDefaults()
    {
        // Both background colours are stored as getRGB ints, the form init turns back into colours
        // with new Color(int).
        final Map<String, Object> defaults = super.mglDefaults();
        final Color lo = new Color(215, 200, 80);
        final Color hi = new Color(225, 220, 85);
        defaults.put("boardBackgroundHi", hi.getRGB());
        defaults.put("boardBackgroundLo", lo.getRGB());

        return defaults;
    }

    /**
     * Each row moves the point half a column right and one dY up. For example, with dX 44, dY 38
     * and origin (36, 392), row 2 and column 1 give x = 36 + 44 + 44 = 124 and y = 392 - 76 = 316.
     */
    protected static final Point pixel(final int dX, final int dY, final Point origin, final int row, final int col)
    {
        final int x = origin.x + col * dX + ((row * dX) / 2);
        final int y = origin.y - row * dY;

        return new Point(x, y);
    }

    /**
     * Standardise the page layout to ensure everything is consistent across
     * different rendering boxes.
     *
     * @param width  = drawing space available
     * @param height = drawing space available
     */
    protected void prepare(final int width, final int height)
    {
        // Layout uses the smaller side and leaves a twelfth of it as margin on each side. For
        // example, 600 by 480 gives maxFit 480, margin 40 and sz 400.
        final int maxFit = Math.min(width, height);

        final int marginOuter = maxFit / 12;
        final int sz = maxFit - 2 * marginOuter;

        // With cols 9, 400 / 9.5 = 42.1 is truncated to 42, then 2 * 21 + 1 = 43.
        spacing = (int) (sz / (cols + 0.5));
        spacing = 2 * (spacing / 2) + 1;  // make odd

        final Point mid = new Point(width / 2, height / 2);

        // With rows 9, u = 300 / 11 = 27.27 is truncated to 27 and evened to 26; dX = 45.03
        // becomes 45 and then 44, and dY = 39 becomes 38. An even u makes u * 3 / 2 exact, and an
        // even dX makes the half-column steps in pixel exact.
        int u = (int) ((0.75 * sz) / (rows + 2)); // tiling factor
        u = (u / 2) * 2;
        dX = (int) (u * Math.sqrt(3));
        dX = (dX / 2) * 2;
        dY = u * 3 / 2;
        dY = (dY / 2) * 2;  // make even

        // frameSize is the horizontal span used to centre the board, and the origin is the pixel
        // of row 0, column 0, set cellsPerSide - 1 row steps below the middle. With cellsPerSide 5
        // and dX 44 this gives 3 * 8 * 44 / 2 = 528, oX = 300 - 264 = 36 and oY = 240 + 4 * 38 =
        // 392.
        final int frameSize = 3 * (cellsPerSide * 2 - 2) * dX / 2;
        final int oX = mid.x - frameSize / 2;
        final int oY = mid.y + (cellsPerSide - 1) * dY;
        origin = new Point(oX, oY);

        // corners of the hexagonal frame, just outside the playing cells
        frame = new Point[6];
        frame[0] = pixel(dX, dY, origin, rows, -1); // just outside of top LH corner
        // The other corners likewise use index -1 or values past the edge cells. They are listed
        // in order around the hexagon, so drawBoard can join them into a path and drawGrid can
        // draw lines between neighbouring corners.
        frame[1] = pixel(dX, dY, origin, rows, cellsPerSide - 1);
        frame[2] = pixel(dX, dY, origin, cellsPerSide - 1, 2 * cellsPerSide - 1);
        frame[3] = pixel(dX, dY, origin, -1, 2 * cellsPerSide - 1);
        frame[4] = pixel(dX, dY, origin, -1, cellsPerSide - 1);
        frame[5] = pixel(dX, dY, origin, cellsPerSide - 1, -1);
    }

    /**
     * Size a cell to suit the topology in the window.
     *
     * @param topology Topology to be presented on this board
     * @param width    Presentation width for over-laid tokens
     * @param height   Presentation height for over-laid tokens
     */
    @Override
    public int cellSize(final Topology topology, final int width, final int height)
    {
        // Repeats the tiling factor of prepare without truncating or evening it, then sizes tokens
        // at about 1.65 u, rounded and made even. For example, u 27.27 gives 44.99, which rounds
        // to 45 and is evened to 44.
        final int maxFit = Math.min(width, height);

        final int marginOuter = maxFit / 12;

        final double u = (0.75 * (maxFit - 2 * marginOuter)) / (rows + 2); // tiling factor

        final int size = (int) Math.round(1.65 * u);

        return (size / 2) * 2;
    }

    /*************************************************************************
     * Draws the board background clipped to the hexagonal frame.
     *
     * @param g2dBoard  in which to render
     * @param topology  to be drawn
     * @param width     available for drawing
     * @param height    available for drawing
     * @param lo        colour
     * @param hi        colour
     */
    @Override
    public void drawBoard(final Graphics2D g2dBoard, final Topology topology, final int width, final int height, final Color lo, final Color hi)
    {
        prepare(width, height);

        // imgWood is the board surface. It starts white and opaque and is masked by imgClip before
        // being copied.
        final BufferedImage imgWood = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) imgWood.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, width, height);

        // Fully transparent and fully opaque paints; only their alpha matters to the mask.
        final Color clrOff = new Color(0.0f, 0.0f, 0.0f, 0.0f);
        final Color clrOn = new Color(1.0f, 1.0f, 1.0f, 1.0f);

        final GeneralPath path = new GeneralPath();

        // Moves to the first corner and draws lines to the rest, closing a hexagon.
        for(int f = 0; f < 6; f++)
        {
            if(f == 0)
                path.moveTo(frame[f].x, frame[f].y);
            else
                path.lineTo(frame[f].x, frame[f].y);
        }
        path.closePath();

        final BufferedImage imgClip = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2dClip = (Graphics2D) imgClip.getGraphics();

        g2dClip.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dClip.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // The mask stays transparent everywhere except the filled hexagon.
        g2dClip.setPaint(clrOff);
        g2dClip.fillRect(0, 0, width, width);
        g2dClip.setPaint(clrOn);
        g2dClip.fill(path);

        // DST_IN scales each destination pixel by the mask alpha, so the white surface survives
        // only inside the hexagon and is transparent outside it.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1f));
        g2d.drawImage(imgClip, 0, 0, null);

        g2dBoard.drawImage(imgWood, 0, 0, null);

    }

    /**
     * Draws the frame and the cell outlines in two shifted layers.
     *
     * @param g2dBoard  in which to write grid
     * @param topology  to be drawn
     * @param width     available for drawing
     * @param height    available for drawing
     * @param lo        colour
     * @param hi        colour
     */
    @Override
    public void drawGrid(final Graphics2D g2dBoard, final Topology topology, final int width, final int height, final Color lo, final Color hi)
    {
        prepare(width, height);
        // cX is half a cell width and cY the distance from centre to the top vertex, two thirds of
        // the row step. With dX 44 and dY 38 these are 22 and 25, and the side vertices sit cY / 2
        // = 12 above and below the centre.
        final int cX = dX / 2;
        final int cY = dY * 2 / 3;

        final Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2dBoard.setStroke(stroke);

        // Frame edges 4-5-0-1 take hi and edges 1-2-3-4 take lo, shading the two halves of the
        // hexagon differently.
        g2dBoard.setPaint(hi);
        // top
        g2dBoard.drawLine(frame[4].x, frame[4].y, frame[5].x, frame[5].y);

        g2dBoard.drawLine(frame[5].x, frame[5].y, frame[0].x, frame[0].y);

        g2dBoard.drawLine(frame[0].x, frame[0].y, frame[1].x, frame[1].y);

        g2dBoard.setPaint(lo);
        // bottom
        g2dBoard.drawLine(frame[1].x, frame[1].y, frame[2].x, frame[2].y);

        g2dBoard.drawLine(frame[2].x, frame[2].y, frame[3].x, frame[3].y);

        g2dBoard.drawLine(frame[3].x, frame[3].y, frame[4].x, frame[4].y);

        // Vertex offsets of a pointy-topped hexagon, clockwise from the top, with y growing
        // downwards.
        final Point[] cell = new Point[6];
        cell[0] = new Point(0, -cY);
        cell[1] = new Point(cX, -cY / 2);
        cell[2] = new Point(cX, cY / 2);
        cell[3] = new Point(0, cY);
        cell[4] = new Point(-cX, cY / 2);
        cell[5] = new Point(-cX, -cY / 2);

        g2dBoard.setPaint(hi);

        // Each on-board cell draws its left, upper and right edges. The lower-right edge 2-3 and
        // lower-left edge 3-4 are drawn only when the cell below on that side, (col + 1, row - 1)
        // or (col, row - 1), is off the board, because otherwise that neighbour already draws them
        // as its own upper edges. onBoard takes the column first.
        for (int row = 0; row < rows; row++)
        {
            for (int col = 0; col < cols; col++)
            {

                if(topology.onBoard(col, row))
                {
                    final Point pixel = pixel(dX, dY, origin, row, col);
                    // The hi pass is offset by (+1, -1) and the lo pass by (0, -2), so each lo
                    // line sits one pixel left of and above its hi line, doubling the outline.
                    final int pX = pixel.x + 1;
                    final int pY = pixel.y - 1;
                    g2dBoard.drawLine(pX + cell[4].x, pY + cell[4].y, pX + cell[5].x, pY + cell[5].y);
                    g2dBoard.drawLine(pX + cell[5].x, pY + cell[5].y, pX + cell[0].x, pY + cell[0].y);
                    g2dBoard.drawLine(pX + cell[0].x, pY + cell[0].y, pX + cell[1].x, pY + cell[1].y);
                    g2dBoard.drawLine(pX + cell[1].x, pY + cell[1].y, pX + cell[2].x, pY + cell[2].y);

                    if(!topology.onBoard(col + 1, row - 1))
                        g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);

                    if(!topology.onBoard(col, row - 1))
                        g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);

                }
            }
        }

        // This pass repeats the same edge rules in lo, drawn over the hi lines.
        g2dBoard.setPaint(lo);

        for (int row = 0; row < rows; row++)
        {
            for (int col = 0; col < cols; col++)
            {

                if(topology.onBoard(col, row))
                {
                    final Point pixel = pixel(dX, dY, origin, row, col);
                    final int pX = pixel.x;
                    final int pY = pixel.y - 2;
                    g2dBoard.drawLine(pX + cell[4].x, pY + cell[4].y, pX + cell[5].x, pY + cell[5].y);
                    g2dBoard.drawLine(pX + cell[5].x, pY + cell[5].y, pX + cell[0].x, pY + cell[0].y);
                    g2dBoard.drawLine(pX + cell[0].x, pY + cell[0].y, pX + cell[1].x, pY + cell[1].y);
                    g2dBoard.drawLine(pX + cell[1].x, pY + cell[1].y, pX + cell[2].x, pY + cell[2].y);

                    if(!topology.onBoard(col + 1, row - 1))
                        g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);

                    if(!topology.onBoard(col, row - 1))
                        g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);

                }
            }
        }

    }

    /**
     * Draws the column letters and row numbers around the board.
     *
     * @param g2dBoard  in which to write labels (uses two layers - normal and reverse)
     * @param topology  to be drawn
     * @param width     available for drawing
     * @param height    available for drawing
     * @param lo        colour
     * @param hi        colour
     */
    @Override
    public void drawLabels(final Graphics2D g2dBoard, final Topology topology, final int width, final int height, final Color lo, final Color hi)
    {
        prepare(width, height);
        // tl, br and bl are pixels one step outside the cells at the top-left, bottom-right and
        // bottom-left, and they anchor the label rows.
        final Point tl = pixel(dX, dY, origin, rows, -1);
        final Point br = pixel(dX, dY, origin, -1, cols);
        final Point bl = pixel(dX, dY, origin, -1, 0);

        final int cX = dX / 2;
        final int cY = dY * 2 / 3;

        // Column labels are consecutive lowercase letters from 'a'. The font is chosen for the
        // whole list to fit a box of 2 * cX by 2 * cY.
        String[] labelsX = new String[cols];
        for (int x = 0; x < cols; x++)
            labelsX[x] = Character.toString((char) ('a' + x));

        Font font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", 0, cX * 2, cY * 2, labelsX);
        // Each label set is drawn twice, first in hi and then in lo shifted one pixel up and left,
        // to form a shadow. The step (cX * 2, 0) equals one column of pixel because dX is even.
        Labels.createLabels(g2dBoard, hi, font, cX * 2, cY * 2, bl.x - cX / 2, bl.y + cY / 2, cX * 2, 0, 4, cellsPerSide - 1, labelsX.length, labelsX);
        Labels.createLabels(g2dBoard, lo, font, cX * 2, cY * 2, bl.x - cX / 2 - 1, bl.y + cY / 2 - 1, cX * 2, 0, 4, cellsPerSide - 1, labelsX.length, labelsX);
        Labels.createLabels(g2dBoard, hi, font, cX * 2, cY * 2, tl.x + cX / 2, tl.y + cY / 2, cX * 2, 0, 8, 0, cellsPerSide, labelsX);
        Labels.createLabels(g2dBoard, lo, font, cX * 2, cY * 2, tl.x + cX / 2 - 1, tl.y + cY / 2 - 1, cX * 2, 0, 8, 0, cellsPerSide, labelsX);

        // Row labels are 1-based numbers. Their step (cX, -dY) matches one row of pixel, half a
        // column right and dY up, so they follow the slanted sides from bl and br.
        String[] labelsY = new String[rows];
        for (int y = 0; y < rows; y++)
            labelsY[y] = Integer.toString(y + 1);

        font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", 0, cX * 2, cY * 2, labelsY);
        Labels.createLabels(g2dBoard, hi, font, cX * 2, cY * 2, bl.x - 2 * cX - 2, bl.y - cY, cX, -dY, 2, cellsPerSide - 1, labelsY.length, labelsY);
        Labels.createLabels(g2dBoard, lo, font, cX * 2, cY * 2, bl.x - 2 * cX - 2 - 1, bl.y - cY - 1, cX, -dY, 2, cellsPerSide - 1, labelsY.length, labelsY);
        Labels.createLabels(g2dBoard, hi, font, cX * 2, cY * 2, br.x + 3, br.y - cY, cX, -dY, 1, 0, cellsPerSide, labelsY);
        Labels.createLabels(g2dBoard, lo, font, cX * 2, cY * 2, br.x + 3 - 1, br.y - cY - 1, cX, -dY, 1, 0, cellsPerSide, labelsY);

    }

    @Override
    public List<XYZ> createPositions(Topology topology, int width, int height)
    {
        prepare(width, height);
        // Adds one centre for each row and column in row-major order, whether or not the cell is
        // on the board, so index row * cols + col holds that cell's position.
        final List<XYZ> positions = new ArrayList<>();
        for (int row = 0; row < rows; row++)
        {
            for (int col = 0; col < cols; col++)
            {
                final Point pixel = pixel(dX, dY, origin, row, col);
                positions.add(new XYZ(pixel.x, pixel.y));
            }
        }
        return positions;
    }
}
