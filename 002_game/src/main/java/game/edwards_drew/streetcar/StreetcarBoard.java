/*
 * Draws a board of pointy-top hexagons on a dark background, labels columns with letters and rows
 * with numbers, and lists screen positions for every cell, then one for each hex edge. prepare
 * derives the spacing and origin from the pixel size, and every drawing or position method calls
 * it first because they read its fields. createPositions also fills extras.
 */
package game.edwards_drew.streetcar;

import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import world.board.skin.BaseBoardSkin;
import world.board.skin.components.Labels;
import world.topology.ExtendedHexHex;

public class StreetcarBoard extends BaseBoardSkin {

    /**
     * sz, dX, dY and origin hold values only after prepare has run for the current size.
     */
    private int sz;
    private int dX;
    private int dY;
    private Point origin;

    /**
     * Maps each edge to its index in the list createPositions returns; a later call replaces the
     * value for the same edge.
     */
    Map<ExtendedHexHex.Edge, Integer> extras = new HashMap<>();

    /**
     * Each row moves up by dY and right by half a column, which gives the hex stagger: dX 76, dY
     * 66, row 2, col 1 puts the cell 152 right of and 132 above origin.
     */
    private static final Point pixel(final int dX, final int dY, final Point origin, final int row, final int col) {
        int x = origin.x + col * dX + row * dX / 2;
        int y = origin.y - row * dY;
        return new Point(x, y);
    }

    private void prepare(int width, int height) {
        int maxFit = Math.min(width * 9 / 10, height);
        int marginOuter = maxFit / 12;
        sz = maxFit - 2 * marginOuter;
        int spacing = (int) (sz / (cols + 0.5)) / 2 * 2 + 1;
        sz = spacing * cols + spacing / 2;
        Point mid = new Point();
        mid.setLocation(width / 2, height / 2);
        // u is the hex radius, rounded down to even so that halves stay whole. maxFit 800 with 9
        // rows gives an inner size of 668, then 501/11 = 45, then 44.
        int u = (int) ((0.75 * (maxFit - 2 * marginOuter)) / (rows + 2)) / 2 * 2;
        // dX is the centre spacing along a row, u*sqrt(3) rounded to even, and dY the spacing
        // between rows, 1.5u rounded to even; u 44 gives 76 and 66.
        dX = (int) (u * Math.sqrt(3)) / 2 * 2;
        dY = u * 3 / 2 / 2 * 2;
        // The origin sits left of centre by about half the staggered width and below it by half
        // the rows, so row 0 is the bottom row.
        int oX = mid.x - ( (cols + rows / 2) / 2) * dX + spacing / 4;
        int oY = mid.y + rows / 2 * dY - spacing / 2;
        origin = new Point(oX, oY);
    }


    @Override
    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
        prepare(width, height);
        g2dBoard.setColor(Colours.GRAPHITE.getColour());
        g2dBoard.fillRect(0, 0, width, height);
        // cY is about u and cX about u*sqrt(3)/2, so the six corners make a regular hexagon with a
        // vertex at the top.
        int cX = dX/2;
        int cY = dY*2/3;
        Point[] cell = new Point[6];
        cell[0] = new Point(0, -cY);
        cell[1] = new Point(cX, -cY/2);
        cell[2] = new Point(cX, cY/2);
        cell[3] = new Point(0, cY);
        cell[4] = new Point(-cX, cY/2);
        cell[5] = new Point(-cX, -cY/2);

        Color c = Colours.BANANA.getColour().darker();
        Random r = ThreadLocalRandom.current();

        g2dBoard.setPaint(hi);
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col<cols; ++col) {
                if (!t.onBoard(col, row)) continue;
                Point pixel = pixel(dX, dY, origin, row, col);
                int pX = pixel.x+1;
                int pY = pixel.y-1;

                GeneralPath path = new GeneralPath();
                path.moveTo(pX+cell[4].x,pY+ cell[4].y);
                path.lineTo(pX+cell[5].x,pY+ cell[5].y);
                path.lineTo(pX+cell[0].x,pY+ cell[0].y);
                path.lineTo(pX+cell[1].x,pY+ cell[1].y);
                path.lineTo(pX+cell[2].x,pY+ cell[2].y);
                path.lineTo(pX+cell[3].x,pY+ cell[3].y);
                path.closePath();
                // Each channel varies by -5 to +5 around the base colour, so the cells differ
                // slightly in shade.
                g2dBoard.setColor(new Color(c.getRed()+r.nextInt(11)-5, c.getGreen()+r.nextInt(11)-5, c.getBlue()+r.nextInt(11)-5));
                g2dBoard.fill(path);
                g2dBoard.setColor(Color.WHITE);
                g2dBoard.draw(path);
            }
        }
    }

    @Override
    public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
    }

    @Override
    public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color colorDk, Color colorLt) {
        prepare(width, height);
        int cX = dX/2;
        int cY = dY*2/3;
        // Anchors lie one step past the grid: tl is above the top row and left of column 0, br
        // below row 0 and right of the last column, bl below column 0.
        Point tl = pixel(dX, dY, origin, rows, -1);
        Point br = pixel(dX, dY, origin, -1, cols);
        Point bl = pixel(dX, dY, origin, -1, 0);
        String[] labelsX = new String[cols];
        for (int x = 0; x < cols; ++x) {
            labelsX[x] = Character.toString((char) ('a' + x));
        }
        Font font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, cX * 2, cY * 2, labelsX);

        // Each label set is drawn light, then dark one pixel up and left, for a shadowed look;
        // column letters step by dX.
        Labels.createLabels(g2dBoard, colorLt, font, cX * 2, cY * 2, bl.x - cX/2, bl.y + cY/2, cX * 2, 0, 4, labelsX);
        Labels.createLabels(g2dBoard, colorDk, font, cX * 2, cY * 2, bl.x - cX/2 - 1, bl.y + cY/2 - 1, cX * 2, 0, 4, labelsX);
        Labels.createLabels(g2dBoard, colorLt, font, cX * 2, cY * 2, tl.x + cX/2, tl.y + cY/2, cX * 2, 0, 8, labelsX);
        Labels.createLabels(g2dBoard, colorDk, font, cX * 2, cY * 2, tl.x + cX/2 - 1, tl.y + cY/2 - 1, cX * 2, 0, 8, labelsX);

        String[] labelsY = new String[rows];
        for (int y = 0; y < rows; ++y) {
            labelsY[y] = Integer.toString(y+1);
        }
        font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, cX * 2, cY * 2, labelsY);
        // Row numbers step up by dY and right by half a column, following the stagger of the rows.
        Labels.createLabels(g2dBoard, colorLt, font, cX * 2, cY * 2, bl.x - 2*cX - 2, bl.y - cY, cX, -dY, 2, labelsY);
        Labels.createLabels(g2dBoard, colorDk, font, cX * 2, cY * 2, bl.x - 2*cX - 2 - 1, bl.y - cY - 1, cX, -dY, 2, labelsY);
        Labels.createLabels(g2dBoard, colorLt, font, cX * 2, cY * 2, br.x + 3, br.y - cY, cX, -dY, 1, labelsY);
        Labels.createLabels(g2dBoard, colorDk, font, cX * 2, cY * 2, br.x + 3 - 1, br.y - cY - 1, cX, -dY, 1, labelsY);
    }

    @Override
    public void drawHandicaps(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {

    }

    @Override
    public void drawSides(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {

    }

    @Override
    public List<XYZ> createPositions(Topology topology, int width, int height) {
        prepare(width, height);
        List<XYZ> positions = new ArrayList<>();

        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                Point pixel = pixel(dX, dY, origin, row, col);
                positions.add(new XYZ(pixel.x, pixel.y));
            }
        }
        // The first rows*cols entries are indexed row*cols+col, and positions.get(cell) relies on
        // cell numbers following that order.
        ExtendedHexHex t = (ExtendedHexHex) topology;
        // extra positions at edge midpoints: directions 0-2 of every live cell, plus any edge with no neighbour
        for (int cell : t.liveCells()) {
            int x, y;
            XYZ p1 = positions.get(cell);
            for (int d = 0; d < 6; ++d) {
                final int cell2 = t.adjacencies()[cell][d];
                if (d < 3 || cell2 < 0) {
                    x = p1.x;
                    y = p1.y;
                    switch (d) {
                        case 0:
                            // Each offset is half the vector to that neighbour's centre, which is
                            // the midpoint of the shared edge. With dX 76 and dY 66, direction 0
                            // gives (-19, -33), 1 gives (19, -33), 2 gives (38, 0), and 3-5 give
                            // the negatives.
                            x += (-dX + dX / 2) / 2;
                            y += -dY / 2;
                            break;
                        case 1:
                            x += dX / 4;
                            y += -dY / 2;
                            break;
                        case 2:
                            x += dX / 2;
                            y += 0;
                            break;
                        case 3:
                            x -= (-dX + dX / 2) / 2;
                            y -= -dY / 2;
                            break;
                        case 4:
                            x -= dX / 4;
                            y -= -dY / 2;
                            break;
                        case 5:
                            x -= dX / 2;
                            y += 0;
                            break;
                    }
                    extras.put(t.cellAndDirectionToEdge[cell][d], positions.size());
                    positions.add(new XYZ(x, y));
                }
            }
        }
        return positions;
    }

    @Override
    public int cellSize(Topology topology, int width, int height) {
        // Uses prepare's radius formula with rows taken from the topology but width limited to two
        // thirds, and returns 1.65 times that radius: width 1000, height 800 and 9 rows give u 36
        // and a result of 59.
        int r = topology.dimensions()[1];
        int maxFit = Math.min(width * 2 / 3, height);
        int marginOuter = maxFit / 12;
        int u = (int) ((0.75 * (maxFit - 2 * marginOuter)) / (r + 2)) / 2 * 2;
        return (int)(1.65*u);
    }
}
