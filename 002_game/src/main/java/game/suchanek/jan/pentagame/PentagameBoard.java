/*
 * Lays out and paints the spaces of a circular board. createPositions returns 132 screen points:
 * 20 ring points, 5 inner corners, 60 points on lines from ring to corners and 15 on the
 * corner-to-corner edges, in the same order PentagameTopology numbers its 100 cells, then 20 star
 * points and 12 centre points. drawBoard paints the first 100 of them, sizing and colouring each
 * by its index through isStartSpace and isEndSpace.
 */
package game.suchanek.jan.pentagame;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.BaseBoardSkin;

public class PentagameBoard extends BaseBoardSkin {

    private static final double SCALE_FACTOR = 0.9;

    @Override
    protected List<XYZ> createPositions(Topology t, int width, int height) {
        List<XYZ> positions = new ArrayList<>();

        double cx = width / 2.0;
        double cy = height / 2.0;
        double r = Math.min(cx, cy) * SCALE_FACTOR;
        // On a 400x400 canvas r = 180 and rinner is about 69.2; drawBoard uses the same r, so its
        // circle passes through the ring points.
        double rinner = r / 2.6;
        double start = Math.PI / 2;
        // These are 18-degree steps starting from the top; because y is cy minus the sine, each
        // next index moves to the left on screen.
        double da = Math.PI / 10.0;

        // Clockwise ring:
        for (int i = 0; i < 20; ++i) {
            double x = cx + r * Math.cos(start + da * i);
            double y = cy - r * Math.sin(start + da * i);
            positions.add(new XYZ((int) x, (int) y));
        }

        // Inner pentagon:
        start = -Math.PI / 2;
        da = Math.PI * 2 / 5;
        // Indices 20 to 24 sit 72 degrees apart; with the flipped y, index 20 lies straight below
        // the centre.
        for (int i = 0; i < 5; ++i) {
            double x = cx + rinner * Math.cos(start + da * i);
            double y = cy - rinner * Math.sin(start + da * i);
            positions.add(new XYZ((int) x, (int) y));
        }

        // Outer-to-inner lines:
        for (int oidx = 0; oidx < 5; ++oidx) {
            // Ring point oidx*4 joins the corners two and three steps on, e.g. 0 joins 22 and 23,
            // giving ids 25 to 84.
            XYZ p1 = positions.get(oidx * 4);
            for (int offset = 2; offset <= 3; ++offset) {
                XYZ p2 = positions.get(20 + (oidx + offset) % 5);
                double dx = (p2.x - p1.x) / 8.5;
                double dy = (p2.y - p1.y) / 8.5;
                // Points sit 1.87 to 6.87 of 8.5 steps along, about 22% to 81% of the way, so
                // neither endpoint is repeated.
                for (int pt = 0; pt < 6; ++pt) {
                    double x = p1.x + dx * (pt + 1.87);
                    double y = p1.y + dy * (pt + 1.87);

                    positions.add(new XYZ((int) x, (int) y));

                }
            }
        }

        // Inner pentagon lines:
        for (int oidx = 0; oidx < 5; ++oidx) {
            // Corner 20+oidx joins the next corner, wrapping 24 to 20; points at 1.75, 2.75 and
            // 3.75 of 5.5 steps give ids 85 to 99.
            XYZ p1 = positions.get(20 + oidx);
            XYZ p2 = positions.get(20 + (oidx + 1) % 5);
            double dx = (p2.x - p1.x) / 5.5;
            double dy = (p2.y - p1.y) / 5.5;
            for (int pt = 0; pt < 3; ++pt) {
                double x = p1.x + dx * (pt + 1.75);
                double y = p1.y + dy * (pt + 1.75);

                positions.add(new XYZ((int) x, (int) y));
            }
        }

        // Stars:
        double startR = Math.min(width, height) / 20.0;
        double midR = startR * 0.3;
        start = Math.PI / 2;
        da = Math.PI / 10.0;
        // Four points startR/1.5 above, left, below and right of each ring point 0, 4, ..., 16
        // give indices 100 to 119.
        for (int i = 0; i < 20; i += 4) {
            double x = cx + r * Math.cos(start + da * i);
            double y = cy - r * Math.sin(start + da * i);

            for (int o = 0; o < 4; ++o) {
                double a = Math.PI / 2 + o * 2 * Math.PI / 4.0;
                double xx = x + startR * Math.cos(a) / 1.5;
                double yy = y - startR * Math.sin(a) / 1.5;
                positions.add(new XYZ((int) xx, (int) yy));
            }
        }

        // Middle points (for cross)
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 3; ++col) {
                // These are indices 120 to 131; on 400x400 midR is 6, so the columns fall at x
                // 188, 200 and 212, and row 0 is lowest, at y 218.
                double x = cx + midR * (col - 1) * 2.0;
                double y = cy - midR * (row - 1.5) * 2.0;
                positions.add(new XYZ((int) x, (int) y));
            }
        }
        return positions;
    }

    @Override
    protected void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi) {
        g2d.setColor(Colours.BLACK_BROWN.getColour());
        g2d.fillRect(0, 0, width, height);

        double cx = width / 2.0;
        double cy = height / 2.0;
        double r = Math.min(cx, cy) * SCALE_FACTOR;


        // Draw outer ring
        g2d.setColor(Colours.SILVER.getColour());
        ImageProcessing.drawWithGlowingOutline(g2d, Colours.SILVER.getColour(), new Ellipse2D.Double(cx - r, cy - r, 2.0 * r, 2.0 * r), 1, 7, 2);

        // On 400x400 start spaces get radius 20, end spaces 16 and the rest 7.
        double startR = Math.min(width, height) / 20.0;
        double endR = startR * 0.8;
        double midR = startR * 0.35;

        List<XYZ> positions = getPositions();
        for (int i = 0; i < 100; ++i) {
            XYZ pos = positions.get(i);
            double radius = midR;
            boolean invert = false;
            Color colour = Colours.GRAPHITE.getColour();
            // Reset on each pass so the 4-pixel stroke of a start space does not stay set.
            g2d.setStroke(new BasicStroke(1));
            if (isStartSpace(i)) {
                g2d.setStroke(new BasicStroke(4));
                radius = startR;
                invert = true;
            }
            if (isEndSpace(i)) {
                radius = endR;
            }

            // Start space 4k and end space 20+k share a colour, e.g. 8 and 22 are red; other
            // spaces stay graphite.
            switch (i) {
                // Start and end markers
                case 0:
                case 20:
                    colour = Colours.IVORY.getColour();
                    break;
                case 4:
                case 21:
                    colour = Colours.CYAN.getColour();
                    break;
                case 8:
                case 22:
                    colour = Colours.RED.getColour();
                    break;
                case 12:
                case 23:
                    colour = Colours.YELLOW.getColour();
                    break;
                case 16:
                case 24:
                    colour = Colours.GREEN.getColour();
                    break;

            }
            // Start spaces are hollow, a graphite disc with a coloured ring; all other spaces are
            // solid.
            if (invert) {
                g2d.setColor(Colours.GRAPHITE.getColour());
                g2d.fillOval((int) (pos.x - radius), (int) (pos.y - radius), (int) (2 * radius), (int) (2 * radius));
                g2d.setColor(colour);
                g2d.drawOval((int) (pos.x - radius), (int) (pos.y - radius), (int) (2 * radius), (int) (2 * radius));
            } else {
                g2d.setColor(colour);
                g2d.fillOval((int) (pos.x - radius), (int) (pos.y - radius), (int) (2 * radius), (int) (2 * radius));
            }
        }
    }

    @Override
    protected void drawGrid(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi) {

    }

    @Override
    protected void drawLabels(Graphics2D g2d, Topology t, int width, int height, Color colorDk, Color colorLt) {

    }

    public static boolean isEndSpace(int cell) {
        if (cell >= 20 && cell < 25) return true;
        return false;
    }

    /**
     * (cell & 3) == 0 keeps multiples of 4, so this picks ids 0, 4, 8, 12 and 16.
     */
    public static boolean isStartSpace(int cell) {
        if (cell < 20 && (cell & 3) == 0) return true;
        return false;
    }

}
