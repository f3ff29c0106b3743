/*
 * Renders a six-pointed star board of hexagonal cells and supplies the screen centre of each cell.
 * prepare derives the even-valued displacements dX and dY and the lattice origin from the view
 * size and the inherited row and column counts. pixel maps a (row, col) pair through those values.
 * cellSize, drawGrid and createPositions each call prepare first, but drawBoard reads dX, dY and
 * origin as they were left, so one of the others must run before it. drawBoard paints wood cut to
 * the star outline over a blurred shadow and then bevels the rim; drawGrid traces the cell
 * outlines twice in two colours, and createPositions lists cell centres in row-major order.
 */
package world.board.skin;

import aiai.core.graphics.Filters;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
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

public class StarHexBoard extends BaseBoardSkin {

    // Dimensions
    // All positions are relative to the origin
    private int dX;//Displacement for move East
    private int dY;//Displacement for move North
    /**
     * Screen pixel of lattice cell (row 0, col 0); higher rows have smaller y, so they sit higher
     * on screen.
     */
    private Point origin;

    /**
     * Skewed hex lattice: each column step moves dX right, and each row step moves dY up and dX/2
     * right, with (row * dX) / 2 done in integer arithmetic. Example: dX = 38, dY = 32, origin
     * (100, 600), row 2, col 3 gives x = 100 + 114 + 38 = 252 and y = 600 - 64 = 536.
     */
    private static final Point pixel(int dX, int dY, Point origin, int row, int col) {
        int x = origin.x + col * dX + row * dX / 2;
        int y = origin.y - row * dY;
        return new Point(x, y);
    }

    /**
     * Recomputes the shared geometry on every call. Example with width 800, height 600 and rows
     * 17: maxFit 600, margin 50, 0.875 * 500 / 19 = 23.03, so u = 22 after rounding down to even.
     * Then dX = (int)(22 * sqrt 3) = 38, and dY = 33 rounded down to 32.
     */
    protected void prepare(Topology t, int width, int height) {
        Point mid = new Point();
        System.out.printf("StarHexBoard.At createGraphics().\n");
        int maxFit = Math.min(width, height);
        int marginOuter = maxFit / 12;
        mid.setLocation(width / 2, height / 2);

        //Leave a space border of uSize around the larger scale.
        int u = (int) ((0.875d * (maxFit - 2 * marginOuter)) / (rows + 2)) / 2 * 2;
        dX = (int) (u * Math.sqrt(3)) / 2 * 2;
        dY = ((u * 3) / 2) / 2 * 2;
        // The origin sits 3 * cellsPerSide columns left of and 2 * cellsPerSide rows below the
        // view centre; the y offset is added because rows grow upward.
        int oX = mid.x - (cellsPerSide * 3) * dX;
        int oY = mid.y + (cellsPerSide * 2) * dY;
        origin = new Point(oX, oY);
    }

    @Override
    public int cellSize(Topology t, int width, int height) {
        // Called for its side effect of refreshing dX, dY and origin for this size, which
        // drawBoard later relies on.
        prepare(t, width, height);
        int maxFit = Math.min(width, height);
        int marginOuter = maxFit / 12;
        int u = (int) ((0.875d * (maxFit - 2 * marginOuter)) / (rows + 2)) / 2 * 2;
        // The size is 1.65 u rounded down to even plus 2, so it is always even; u = 22 gives 36 +
        // 2 = 38.
        int sz2 = (int) (1.65 * u) / 2 * 2 + 2;
        return sz2;
    }


    /**
     * Builds the board in layers: wood masked to the star, then a blurred star-shaped shadow
     * beneath it, then one-pixel rim lines. It does not call prepare, so it uses whatever dX, dY
     * and origin the last prepare call left.
     */
    @Override
    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
        BufferedImage imgWood = new WoodTexture(width, height, lo, hi);
        Graphics2D g2d = (Graphics2D) imgWood.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Transparent and opaque white: the mask image only matters through its alpha channel.
        Color clrOff = new Color(0f, 0f, 0f, 0f);
        Color clrOn = new Color(1f, 1f, 1f, 1f);
        //Define frame as a series of points, clockwise from the bottom point.
        Point frame[] = new Point[12];
        // Vertices are given as lattice (row, col) positions, so the frame scales with dX and dY;
        // the rows and columns used run from -2 to 18.
        frame[0] = pixel(dX, dY, origin, -2, 13);
        frame[1] = pixel(dX, dY, origin, 3, 8);
        frame[2] = pixel(dX, dY, origin, 3, 3);
        frame[3] = pixel(dX, dY, origin, 8, 3);
        frame[4] = pixel(dX, dY, origin, 13, -2);
        frame[5] = pixel(dX, dY, origin, 13, 3);
        frame[6] = pixel(dX, dY, origin, 18, 3);
        frame[7] = pixel(dX, dY, origin, 13, 8);
        frame[8] = pixel(dX, dY, origin, 13, 13);
        frame[9] = pixel(dX, dY, origin, 8, 13);
        frame[10] = pixel(dX, dY, origin, 3, 18);
        frame[11] = pixel(dX, dY, origin, 3, 13);
        GeneralPath path = new GeneralPath();
        //Outline the frame.
        for (int f = 0; f < 12; f++) {
            if (f == 0)
                path.moveTo(frame[0].x, frame[0].y);
            else
                path.lineTo(frame[f].x, frame[f].y);
        }
        path.closePath();
        // Mask image: transparent except where the star path is filled opaque.
        BufferedImage imgClip = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2dClip = (Graphics2D) imgClip.getGraphics();
        g2dClip.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dClip.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2dClip.setPaint(clrOff);
        g2dClip.fillRect(0, 0, width, width);
        g2dClip.setPaint(clrOn);
        g2dClip.fill(path);
        // DST_IN scales each wood pixel by the mask's alpha, so the wood survives only inside the
        // star, with antialiased edges.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1.0F));
        g2d.drawImage(imgClip, 0, 0, null);
        BufferedImage imgShadow = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2dShadow = (Graphics2D) imgShadow.getGraphics();
        g2dShadow.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dShadow.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // The shadow is the star shape in a dark opaque colour, blurred so it spreads past the
        // wood edge. It is drawn at the same position, not offset.
        Color colorShadow = new Color(25, 25, 0, 255);
        g2dShadow.setPaint(colorShadow);
        g2dShadow.fill(path);
        // Blur strength scales with cell width and is at least 1; dX = 38 gives 9.
        int blurAmountShadow = Math.max(1, (int) (dX * 0.25d));
        // The blur filter is applied twice, once with each flag value, and each pass feeds the
        // next.
        imgShadow = Filters.gaussianBlurFilter(blurAmountShadow, true).filter(imgShadow, null);
        imgShadow = Filters.gaussianBlurFilter(blurAmountShadow, false).filter(imgShadow, null);
        // The shadow goes down first, so the wood covers its centre and only the blurred fringe
        // shows.
        g2dBoard.drawImage(imgShadow, 0, 0, null);
        g2dBoard.drawImage(imgWood, 0, 0, null);
        //----------------Edges----------------------
        Stroke stroke = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2dBoard.setStroke(stroke);
        //Highlights
        g2dBoard.setPaint(hi);
        g2dBoard.drawLine(frame[2].x, frame[2].y, frame[3].x, frame[3].y);
        g2dBoard.drawLine(frame[4].x, frame[4].y, frame[5].x, frame[5].y);
        g2dBoard.drawLine(frame[5].x, frame[5].y, frame[6].x, frame[6].y);
        g2dBoard.drawLine(frame[6].x, frame[6].y, frame[7].x, frame[7].y);
        g2dBoard.drawLine(frame[7].x, frame[7].y, frame[8].x, frame[8].y);
        g2dBoard.drawLine(frame[9].x, frame[9].y, frame[10].x, frame[10].y);
        //Shadows
        g2dBoard.setPaint(lo);
        g2dBoard.drawLine(frame[0].x, frame[0].y, frame[1].x, frame[1].y);
        g2dBoard.drawLine(frame[1].x, frame[1].y, frame[2].x, frame[2].y);
        g2dBoard.drawLine(frame[3].x, frame[3].y, frame[4].x, frame[4].y);
        g2dBoard.drawLine(frame[8].x, frame[8].y, frame[9].x, frame[9].y);
        g2dBoard.drawLine(frame[10].x, frame[10].y, frame[11].x, frame[11].y);
        g2dBoard.drawLine(frame[11].x, frame[11].y, frame[0].x, frame[0].y);
    }


    /**
     * Calls prepare, then draws every on-board cell's hexagon twice. The first pass is in hi,
     * shifted one pixel right and one up; the second is in lo, shifted two pixels up, which gives
     * a doubled, embossed line.
     */
    @Override
    public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {

        prepare(t, width, height);
        // Half-width cX and vertex radius cY of each hexagon; dX = 38 and dY = 32 give cX = 19 and
        // cY = 21, so the side vertices sit 10 pixels above and below the centre.
        int cX = dX / 2;
        int cY = (dY * 2) / 3;
        Point cell[] = new Point[6];
        // Pointy-top vertices, listed clockwise on screen from the top point: 0 top, 1 upper
        // right, 2 lower right, 3 bottom, 4 lower left, 5 upper left.
        cell[0] = new Point(0, -cY);
        cell[1] = new Point(cX, -cY / 2);
        cell[2] = new Point(cX, cY / 2);
        cell[3] = new Point(0, cY);
        cell[4] = new Point(-cX, cY / 2);
        cell[5] = new Point(-cX, -cY / 2);
        //Highlights
        g2dBoard.setPaint(hi);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (t.onBoard(col, row)) {
                    Point pixel = pixel(dX, dY, origin, row, col);
                    int pX = pixel.x + 1;
                    int pY = pixel.y - 1;
                    // The left, upper-left, upper-right and right edges are always drawn.
                    g2dBoard.drawLine(pX + cell[4].x, pY + cell[4].y, pX + cell[5].x, pY + cell[5].y);
                    g2dBoard.drawLine(pX + cell[5].x, pY + cell[5].y, pX + cell[0].x, pY + cell[0].y);
                    g2dBoard.drawLine(pX + cell[0].x, pY + cell[0].y, pX + cell[1].x, pY + cell[1].y);
                    g2dBoard.drawLine(pX + cell[1].x, pY + cell[1].y, pX + cell[2].x, pY + cell[2].y);
                    // (col + 1, row - 1) is the lower-right neighbour, which draws this shared
                    // edge as its own upper-left edge. The lower-right edge is therefore drawn
                    // here only when that neighbour is off board.
                    if (!t.onBoard(col + 1, row - 1)) {
                        g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);
                    }
                    // Likewise, (col, row - 1) is the lower-left neighbour, and its upper-right
                    // edge covers this one. At row 0, both checks ask about row -1.
                    if (!t.onBoard(col, row - 1)) {
                        g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);
                    }
                }
            }
        }
        //Shadows
        g2dBoard.setPaint(lo);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (t.onBoard(col, row)) {
                    Point pixel = pixel(dX, dY, origin, row, col);
                    int pX = pixel.x;
                    // Same outline as the highlight pass, placed one pixel left of and one pixel
                    // above it.
                    int pY = pixel.y - 2;
                    g2dBoard.drawLine(pX + cell[4].x, pY + cell[4].y, pX + cell[5].x, pY + cell[5].y);
                    g2dBoard.drawLine(pX + cell[5].x, pY + cell[5].y, pX + cell[0].x, pY + cell[0].y);
                    g2dBoard.drawLine(pX + cell[0].x, pY + cell[0].y, pX + cell[1].x, pY + cell[1].y);
                    g2dBoard.drawLine(pX + cell[1].x, pY + cell[1].y, pX + cell[2].x, pY + cell[2].y);
                    if (!t.onBoard(col + 1, row - 1)) {
                        g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);
                    }
                    if (!t.onBoard(col, row - 1)) {
                        g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);
                    }
                }
            }
        }
    }

    @Override
    public void drawLabels(Graphics2D g2dBoard, Topology t, int viewWidth, int viewHeight, Color lo, Color hi) {
    }

    /**
     * Returns one entry per grid slot in row-major order, so slot row * cols + col holds that
     * cell's centre, or null when the topology puts it off board. Calling prepare first keeps the
     * centres in step with drawGrid for the same size.
     */
    @Override
    public List<XYZ> createPositions(Topology t, int width, int height) {
        List<XYZ> positions = new ArrayList<>();
        prepare(t, width, height);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (t.onBoard(col, row)) {
                    Point pixel = pixel(dX, dY, origin, row, col);
                    positions.add(new XYZ(pixel.x, pixel.y));

                } else {
                    positions.add(null);
                }
            }
        }
        return positions;
    }

}
