/*
 * Draws the Mandelbrot set in two time-sliced phases, each bounded to a few milliseconds per call.
 * The first phase fills the dwell map. It starts at the middle row and moves up to row 0, traces
 * each new contour once, fills the cells inside it from the row run, and mirrors every row into
 * the lower half. The second phase plots random escape orbits and colours each pixel by how often
 * orbits visit it. dvells, counts, contY and contD carry the progress from one drawNextstep call
 * to the next, and drawNextstep returns true until endtime.
 */
package aiai.gui.animations;

import aiai.core.graphics.Colours;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.concurrent.ThreadLocalRandom;

public class Buddhabrot extends BaseAnimator {

    /**
     * MaxIts caps the iterations per point, and HUGE is the squared escape radius, since |z|² >= 4
     * means |z| >= 2.
     */
    private static final int MaxIts = 100;
    private static final int HUGE = 4;

    /**
     * Heading that scan starts and must end with, so that a contour walk is complete.
     */
    private static final int START_DX = 0;
    private static final int START_DY = -1;

    final int width;
    final int height;
    final long endtime;

    /**
     * The longer image side spans 4 units of the complex plane; for an 800-pixel-wide image each
     * pixel is 0.005.
     */
    final double pixSize;

    /**
     * Dwell per pixel: 0 means not yet computed, a negative value means computed but not yet
     * traced, and Integer.MAX_VALUE means the point is treated as inside the set.
     */
    final int[][] dvells;
    /**
     * Orbit hit count per pixel, used only by buddha.
     */
    final int[][] counts;

    int tick = 0;
    int dx = 1;
    int dy = 0;
    boolean drawComplete = false;
    /**
     * Starts above zero, so the first drawNextstep runs boundaryScan, which sets the real starting
     * row while tick is 0.
     */
    int contY = Integer.MAX_VALUE;
    int contD;

    public Buddhabrot(final int width, final int height, final int time) {
        super();
        this.width = width;
        this.height = height;
        this.endtime = System.currentTimeMillis() + time * 1000;
        this.dvells = new int[width][height];
        this.counts = new int [width][height];
        this.pixSize = 4.0 / Math.max(width,height);
    }

    /**
     * Iterates z = z² + c and returns the step at which |z|² reaches 4, or Integer.MAX_VALUE when
     * MaxIts is reached or a cycle is found. For c = 1 the values run z1 = 1, then z2 = 2 with
     * |z|² = 4, so the dwell is 2.
     */
    private int calcDwell(final int x, final int y) {
        final double cx = calcX(x);
        final double cy = calcY(y);
        double xx = 0.0;
        double yy = 0.0;
        int its = 0;
        double zx = 0;
        double zy = 0;
        double xtest = 0;
        double ytest = 0;
        int testIts = 1;
        while (its < MaxIts && xx + yy < HUGE) {
            // Together with the next line this gives zy = 2·zx·zy + cy, using the zx from the
            // previous step.
            zy = zx * zy;
            zy += zy + cy;
            zx = xx - yy + cx;
            xx = zx * zx;
            yy = zy * zy;
            its++;

            // Cycle check: z is saved at iterations 1, 2, 4, 8 and so on, and an exact repeat of
            // the saved value marks a periodic orbit, which never escapes.
            if (zx == xtest && zy == ytest) {
                return Integer.MAX_VALUE;
            }
            if (testIts == its) {
                xtest = zx;
                ytest = zy;
                testIts <<= 1; // *2;
            }
        }

        if (its < MaxIts) {
            return its;
        }
        return Integer.MAX_VALUE;
    }

    private double calcX(final int x) {
        // Maps a pixel column to the real axis with the image centre at 0; with width 800, column
        // 0 gives -2.0.
        return (x - width / 2) * pixSize;
    }

    private double calcY(final int y) {
        return (y - height / 2) * pixSize;
    }

    /**
     * Opaque black RGBA sample; the static block sets alpha to 255.
     */
    private final static int[] BLACK = new int[4];

    static {
        BLACK[3] = 255;
    }

    /**
     * Rotates the heading by 90°: (dx,dy) becomes (-dy,dx). right is the inverse, so four calls of
     * either return to the start.
     */
    private void left() {
        final int temp = dy;
        dy = dx;
        dx = -temp;
    }

    private void right() {
        final int temp = dx;
        dx = dy;
        dy = -temp;
    }

    /**
     * Stores the signed dwell, and the colour uses the absolute value as hue with a cycle of 100
     * iterations, so a negative mark draws the same colour as its final value.
     */
    private void setDwell(final WritableRaster raster, final int x, final int y, final int dwell) {
        dvells[x][y] = dwell;
        if (dwell == 0 || dwell == Integer.MAX_VALUE) {
            raster.setPixel(x, y, BLACK);
            return;
        }
        final Color c = Color.getHSBColor(Math.abs(dwell) / 100.0f, 1f, 1f);
        final int[] pix = new int[] { c.getRed(), c.getGreen(), c.getBlue(), 255 };
        raster.setPixel(x, y, pix);
    }

    /**
     * Returns true only when the neighbour lies in the image and has the target dwell, computing
     * its dwell on first touch. A neighbour that does not match is stored negated, so boundaryScan
     * later traces it as the start of another contour.
     */
    boolean peek(final WritableRaster raster, final int x, final int y, final int dwell) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return false;
        }

        int current = Math.abs(dvells[x][y]);
        if (current == 0) {
            current = calcDwell(x, y);
        }

        if (current == dwell) {
            setDwell(raster, x, y, current);
            return true;
        }
        setDwell(raster, x, y, -current);

        return false;
    }

    /**
     * Wall-following contour walk. After a step onto a matching cell it turns right, otherwise it
     * turns left. It stops once back at the start cell with the start heading, so that every cell
     * on the region's edge gets its positive dwell.
     */
    int scan(final WritableRaster raster, final int testX, final int testY) {
        int current = Math.abs(dvells[testX][testY]);
        setDwell(raster, testX, testY, current);
        int x = testX;
        int y = testY;
        dx = START_DX;
        dy = START_DY;
        do {
            if (peek(raster, x + dx, y + dy, current)) {
                x += dx;
                y += dy;
                right();
            } else {
                left();
            }
        } while (x != testX || y != testY || dx != START_DX || dy != START_DY);

        return current;
    }

    /**
     * Sweeps rows from contY down to 0 for about 10 ms per call, carrying contD along each row. A
     * negative cell starts a trace, a positive cell updates contD, and a zero cell, which lies
     * inside a traced region, takes the last contD.
     */
    void boundaryScan(final WritableRaster raster) {
        long start = System.currentTimeMillis();
        if (tick == 0) {
            contY = height / 2;
            contD = calcDwell(0, height / 2);
            setDwell(raster, 0, height / 2, -contD);
        }

        while (contY >= 0 && (System.currentTimeMillis() - start) < 10) {
            final int mirrorY = height - contY;

            for (int contX = 0; contX < width; contX++) {
                int current = dvells[contX][contY];

                if (current < 0) {
                    contD = scan(raster, contX, contY);
                } else if (current > 0) {
                    contD = current;
                }

                setDwell(raster, contX, contY, contD);

                // The set is symmetric about the real axis, so row y is copied to row height - y.
                // With height 600, row 300 is its own mirror, row 299 maps to 301, and row 0 maps
                // to 600, which is skipped as out of range.
                if (contY != mirrorY && mirrorY < height) {
                    setDwell(raster, contX, mirrorY, dvells[contX][contY]);
                }
            }
            contY--;
        }
    }

    /**
     * For about 20 ms it samples c uniformly in [-2,2)² and follows each orbit, raising the hit
     * count of every visited pixel and colouring it by that count.
     */
    void buddha(final WritableRaster raster) {
        long start = System.currentTimeMillis();
        while ((System.currentTimeMillis() - start) < 20) {
            final double cx = ThreadLocalRandom.current().nextDouble() * 4.0 - 2.0;
            final double cy = ThreadLocalRandom.current().nextDouble() * 4.0 - 2.0;
            int newX = (int) (cx / pixSize) + width / 2;
            int newY = (int) (cy / pixSize) + height / 2;
            // Points off the image or marked inside are skipped, since their orbits would run the
            // full MaxIts.
            if (newX < 0 || newY < 0 || newX >= width || newY >= height || dvells[newX][newY] == Integer.MAX_VALUE) {
                continue;
            }

            double zx = 0, zy = 0;
            double xx = 0.0, yy = 0.0;
            int count = 0;
            do {
                zy = 2 * zx * zy + cy;
                zx = xx - yy + cx;
                xx = zx * zx;
                yy = zy * zy;

                newX = (int) (zx / pixSize) + width / 2;
                newY = (int) (zy / pixSize) + height / 2;
                count++;
                // In a do-while, continue jumps to the loop test, so off-image points still count
                // toward escape or MaxIts.
                if (newX < 0 || newY < 0 || newX >= width || newY >= height) {
                    continue;
                }

                final int val = ++counts[newX][newY];

                final boolean isOutside = (Math.abs(dvells[newX][newY]) != Integer.MAX_VALUE);
                // Hue cycles every 1000 hits; pixels outside the set are drawn at brightness 0.3
                // so that the set's interior stands out.
                final Color c = Color.getHSBColor(val / 1000.0f, 1f, isOutside?0.3f:1f);
                final int[] pix = new int[] { c.getRed(), c.getGreen(), c.getBlue(), 255 };
                raster.setPixel(newX, newY, pix);

            } while (xx + yy < HUGE && count < MaxIts);
        }
    }

    @Override
    public boolean drawNextstep(final BufferedImage img) {
        final long start = System.currentTimeMillis();
        // The boundary phase runs until contY reaches 0, and every later call plots orbits.
        while ((System.currentTimeMillis() - start) < 10) {
            if (contY > 0) {
                boundaryScan(img.getRaster());
            } else {
                buddha(img.getRaster());
            }
        }

        tick++;
        final Graphics2D g2d = img.createGraphics();
        renderText(g2d, Colours.WHITE.getColour(), width, height);
        g2d.dispose();

        // Both phases stop at endtime, even if the boundary scan is unfinished.
        if (System.currentTimeMillis() < endtime) {
            return true;
        }
        return false;
    }
}
