/*
 * Draws a hexagon-shaped board of hexagonal cells on a wood background and reports the pixel
 * centre of each cell. Each drawing entry point first calls prepare with the client size, which
 * recomputes the shared fields dX, dY, origin and frame. The static pixel method then maps a (row,
 * col) pair to a screen point from those fields. drawBoard cuts a wood texture to the outline held
 * in frame, drawGrid strokes that outline and every on-board cell, and createPositions lists the
 * cell centres in row-major order.
 */
package world.board.skin;

import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HexHexVBoard extends BaseBoardSkin {
    // values used to generate board shape
    protected int spacing; // spacing between cells
    protected int sz; // size of the board
    protected int dX; // horizontal step between cell centers
    protected int dY; // vertical step between cell centers
    /**
     * Set by prepare below the vertical middle of the client area, because pixel moves upward as
     * row and col grow.
     */
    protected Point origin; // pixel position of (logical) cell (0,0)
    /**
     * Filled by prepare in a fixed corner order; drawGrid relies on that order to split the
     * outline into three highlight edges and three shadow edges.
     */
    protected Point[] frame; // corners of the hexagonal board outline

    public HexHexVBoard() { }


    //******************************************************************************************************
    //
    //   Attributes
    //

    // board background colors
    protected Color boardHi = new Color(225,220,85);
    protected Color boardLo = new Color(215,200,80);


    //******************************************************************************************************
    //
    //   Overrides
    //

    @Override
    public void init(Object resolver, Object json) {
        super.init(resolver,json);

        Map<String,Object> defaults = mglDefaults();
        int temp;

        // The defaults map is passed as the fallback source. new Color(int) ignores the alpha byte
        // that getRGB stored, so both colours come out opaque.
        temp = JSONUtilities.findInt(json,"boardBackgroundHi", defaults);
        boardHi = new Color(temp);
        temp = JSONUtilities.findInt(json,"boardBackgroundLo", defaults);
        boardLo = new Color(temp);
    }

    @Override
    public Map<String,Object> mglDefaults() {
        // Adds the two background shades to the parent's defaults as packed RGB ints, the form
        // init reads back with findInt.
        Map<String,Object> defaults = super.mglDefaults();
        Color lo = new Color(215,200,80);  // Dark parchment
        Color hi = new Color(225,220,85);  // Light parchment
        defaults.put("boardBackgroundHi", hi.getRGB());
        defaults.put("boardBackgroundLo", lo.getRGB());
        return defaults;
    }


    //******************************************************************************************************
    //
    //   Class Interface
    //

    protected static final Point pixel(int dX, int dY, Point origin, int row, int col) {
        // Each col step moves straight up by dY, and each row step moves right by dX and up by
        // half of dY. Example: origin (100,500), dX 54, dY 62, row 2, col 1 gives x = 100+108 =
        // 208 and y = 500-62-62 = 376.
        int y = origin.y - col*dY + -row*dY/2;
        int x = origin.x + row*dX;
        return new Point(x,y);
    }

    // Given the size of the client area, derive board size
    protected void prepare(int width, int height) {

        // Example: an 800x600 client area gives maxFit 600, marginOuter 30 and sz 540. With rows
        // 9, spacing is 540/9.5 → 56 → 57, since the step keeps it odd, and sz becomes 57*9+28 =
        // 541.
        int maxFit = Math.min(width,height);
        int marginOuter = maxFit/20;

        sz      =   maxFit - 2*marginOuter;
        spacing = ((int) ((double) sz / (rows+.5))) / 2 * 2 + 1;
        sz      =   spacing*rows + spacing/2;

        // ****************************************************************************

        Point  mid = new Point();          // Middle of array
        mid.setLocation(width/2, height/2);

        // ----------------------------------------------------------------------------
        // Base unit for cell spacing
        int u = (int) (.75 * ((double) (maxFit - 2*marginOuter)) / (double) (rows+2)) / 2 * 2;

        // Cell steps, rounded down to even values
        dY  = ((int) (u * Math.sqrt(3.0))) / 2 * 2;
        // With the same sizes, u = (int)(0.75*540/11) = 36. Then dY = (int)(36*1.732) = 62 and dX
        // = 36*3/2 = 54, and both are kept even.
        dX  = ((int) (u * 3 / 2)) / 2 * 2;

        // Center the board vertically
        int frameSize = (3 * ((2*cellsPerSide)-2) * dY / 2);
        // Example: with cellsPerSide 5 and dY 62, frameSize is 3*8*62/2 = 744, so oY = 300+372 =
        // 672 and oX = 400-4*54 = 184.
        int oY = mid.y + (frameSize/2);
        int oX = mid.x - ((cellsPerSide-1) * dX);

        origin = new Point(oX,oY);

        // Each corner is the pixel of a logical cell one step beyond the outermost cells (index
        // -1, rows or 2*cellsPerSide-1), so the outline encloses the whole cell area.
        frame = new Point[6];
        frame[0] = pixel(dX, dY, origin, rows,-1);
        frame[1] = pixel(dX, dY, origin, rows,cellsPerSide-1);
        frame[2] = pixel(dX, dY, origin, cellsPerSide-1,2*cellsPerSide-1);
        frame[3] = pixel(dX, dY, origin, -1,2*cellsPerSide-1);
        frame[4] = pixel(dX, dY, origin, -1,cellsPerSide-1);
        frame[5] = pixel(dX, dY, origin, cellsPerSide-1,-1);
    }


    //******************************************************************************************************
    //
    //   Interfaces
    //

    @Override
    public int cellSize(Topology topology, int width, int height) {
        // Uses a larger margin (maxFit/12) than prepare does, and returns 1.65 times the base
        // unit. Example: 800x600 gives maxFit 600, margin 50, u = (int)(0.75*500/11) = 34 and a
        // result of 56.
        int maxFit = Math.min(width,height);
        int marginOuter = maxFit/12;
        // Base unit for cell spacing
        int u = (int) (.75 * ((double) (maxFit - 2*marginOuter)) / (double) (rows+2)) / 2 * 2;
        int sz = (int) (1.65 * u);
        return sz;
    }


    @Override
    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {

        // Must run first, because frame depends on the current width and height.
        prepare(width, height);

        // wood
        BufferedImage imgWood = new WoodTexture(width, height, lo, hi);
        Graphics2D g2d = (Graphics2D) imgWood.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // constants
        Color clrOff = new Color(0f, 0f, 0f, 0f);  // fully transparent
        Color clrOn  = new Color(1f, 1f, 1f, 1f);  // opaque white


        // clip: step I: create a path from the board shape
        GeneralPath path = new GeneralPath();
        // Builds a closed polygon through the six frame corners in order.
        for (int f=0; f<6; f++)
            if (f==0)
                path.moveTo(frame[f].x,frame[f].y);
            else
                path.lineTo(frame[f].x,frame[f].y);
        path.closePath();

        // clip: step II: render the border to an transparent image
        BufferedImage imgClip = new BufferedImage(
                width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2dClip = (Graphics2D) imgClip.getGraphics();
        g2dClip.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dClip.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2dClip.setPaint(clrOff);
        // Starts the mask fully transparent, then paints the board polygon opaque white.
        g2dClip.fillRect(0, 0, width, width);
        g2dClip.setPaint(clrOn);
        g2dClip.fill(path);

        // clip: step III: clip the context
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1.0f));
        g2d.drawImage(imgClip, 0, 0, null);

        // board
        g2dBoard.drawImage(imgWood, 0, 0, null);
    }

    @Override
    public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
        prepare(width,height);

        // Grid visual parameters
        Stroke stroke = new BasicStroke(1F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2dBoard.setStroke(stroke);

        // Draw board outline
        g2dBoard.setPaint(hi);
        g2dBoard.drawLine(frame[4].x,frame[4].y, frame[5].x,frame[5].y);
        g2dBoard.drawLine(frame[5].x,frame[5].y, frame[0].x,frame[0].y);
        g2dBoard.drawLine(frame[0].x,frame[0].y, frame[1].x,frame[1].y);

        g2dBoard.setPaint(lo);
        g2dBoard.drawLine(frame[1].x,frame[1].y, frame[2].x,frame[2].y);
        g2dBoard.drawLine(frame[2].x,frame[2].y, frame[3].x,frame[3].y);
        g2dBoard.drawLine(frame[3].x,frame[3].y, frame[4].x,frame[4].y);

        // parameters
        int cY = dY/2;
        int cX = dX*2/3;
        Point[] cell = new Point[6];
        cell[0] = new Point(  -cX, 0);
        cell[1] = new Point(-cX/2, cY);
        cell[2] = new Point( cX/2, cY);
        cell[3] = new Point(   cX, 0);
        cell[4] = new Point( cX/2,-cY);
        cell[5] = new Point(-cX/2,-cY);

        // cell outlines (highlight, offset)
        g2dBoard.setPaint(hi);
        // The highlight pass shifts each hexagon one pixel right and one pixel up. Edges facing a
        // neighbour that is not on the board are drawn a second time.
        for (int row = 0; row < rows; row++) for (int col = 0; col < cols; col++) if (t.onBoard(col,row)) {
            Point pixel = pixel(dX, dY, origin, row, col);  // offset for background
            int pX = pixel.x+1;
            int pY = pixel.y-1;
            g2dBoard.drawLine(pX + cell[4].x, pY + cell[4].y, pX + cell[5].x, pY + cell[5].y);
            g2dBoard.drawLine(pX + cell[5].x, pY + cell[5].y, pX + cell[0].x, pY + cell[0].y);
            g2dBoard.drawLine(pX + cell[0].x, pY + cell[0].y, pX + cell[1].x, pY + cell[1].y);
            g2dBoard.drawLine(pX + cell[1].x, pY + cell[1].y, pX + cell[2].x, pY + cell[2].y);
            g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);
            g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);

            if (!t.onBoard(col+1,row-1))
                g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);
            if (!t.onBoard(col  ,row-1))
                g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);
        }

        // cell outlines
        g2dBoard.setPaint(lo);
        // The shadow pass is drawn afterwards, two pixels up, so it lies over the highlight and
        // leaves a thin hi-coloured offset showing.
        for (int row = 0; row < rows; row++) for (int col = 0; col < cols; col++) if (t.onBoard(col,row)) {
                Point pixel = pixel(dX, dY, origin, row, col);
                int pX = pixel.x;
                int pY = pixel.y-2;
                g2dBoard.drawLine(pX + cell[4].x, pY + cell[4].y, pX + cell[5].x, pY + cell[5].y);
                g2dBoard.drawLine(pX + cell[5].x, pY + cell[5].y, pX + cell[0].x, pY + cell[0].y);
                g2dBoard.drawLine(pX + cell[0].x, pY + cell[0].y, pX + cell[1].x, pY + cell[1].y);
                g2dBoard.drawLine(pX + cell[1].x, pY + cell[1].y, pX + cell[2].x, pY + cell[2].y);
                g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);
                g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);
        }
    }
    @Override
    public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
    }

    @Override
    public List<XYZ> createPositions(Topology t, int width, int height) {
        prepare(width,height);
        List<XYZ> positions = new ArrayList<XYZ>();
        // Adds exactly one entry per (row, col), with null for cells that are not on the board, so
        // the entry at index row*cols+col always belongs to that cell.
        for (int row = 0; row < rows; row++) for (int col = 0; col < cols; col++) {
            if (t.onBoard(col,row)) {
                Point pixel = pixel(dX, dY, origin, row, col);
                positions.add(new XYZ(pixel.x, pixel.y));
            } else
                positions.add(null);
        }
        return positions;
    }
}
