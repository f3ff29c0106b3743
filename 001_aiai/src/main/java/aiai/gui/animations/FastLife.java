/*
 * Runs Conway's Life on a bit-packed grid, where each row is an array of longs and cell w of a row
 * is bit w & 63 of word w / 64. screen holds two generations. advance computes the next one from
 * buffer tick & 1 into the other buffer, and display draws that other buffer, so incrementing tick
 * swaps their roles. Cells beyond the grid's edges count as dead. Each frame fades the old image
 * with translucent black, draws the live cells and overlays a text image that was rendered once.
 */
package aiai.gui.animations;

import aiai.core.graphics.Colours;
import aiai.core.utility.FastMaths;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.ThreadLocalRandom;

public class FastLife extends BaseAnimator {

    /**
     * Screen pixels per cell; the grid is the screen size divided by it.
     */
    int CELL_SIZE = 1;

    final int width;
    final int height;

    /**
     * Indexed as [buffer][row][word].
     */
    final long[][][] screen;
    final long endtime;

    int tick = 0;
    boolean drawComplete = false;
    int contY = Integer.MAX_VALUE;
    int contD;

    private BufferedImage timg;

    public FastLife(final int swidth, final int sheight, final int time, final int size) {
        super();
        this.CELL_SIZE = size;
        this.width = swidth / CELL_SIZE;
        this.height = sheight / CELL_SIZE;
        this.endtime = System.currentTimeMillis() + time * 1000;

        // One more word than needed for the width: width 100 gives (163/64)+1 = 3 words, or 192
        // bits, and columns from width upward are never drawn.
        screen = new long[2][height][(63 + width) / 64 + 1];
        for (int h = 0; h < height; h++) {
            for (int w = 0; w < screen[0][h].length; w++) {
                screen[0][h][w] = FastMaths.nextLong(ThreadLocalRandom.current());
            }
        }

        final int w = swidth / 2;
        final int h = sheight / 3;
        // The text is rendered once at half the screen width and a third of its height, then
        // reused every frame.
        this.timg = super.renderText(Colours.WHITE.getColour(), w, h);
    }

    /**
     * Computes one generation for all 64 cells of each word at once, taking the eight neighbouring
     * words around it.
     */
    private void advance() {
        final int t = tick & 1;
        final int u = t ^ 1;
        final int maxW = screen[0][0].length;
        // calculate screen[u] based on screen[t]
        for (int r = 0; r < height; r++) {
            for (int c = 0; c < maxW; c++) {
                // Missing neighbours at the top, bottom, left or right edge are supplied as 0,
                // meaning dead cells.
                final long cUL = r == 0 || c == 0 ? 0 : screen[t][r - 1][c - 1];
                final long cUM = r == 0 ? 0 : screen[t][r - 1][c];
                final long cUR = r == 0 || c == maxW - 1 ? 0 : screen[t][r - 1][c + 1];

                final long cML = c == 0 ? 0 : screen[t][r][c - 1];
                final long cMM = screen[t][r][c];
                final long cMR = c == maxW - 1 ? 0 : screen[t][r][c + 1];

                final long cBL = r == height - 1 || c == 0 ? 0 : screen[t][r + 1][c - 1];
                final long cBM = r == height - 1 ? 0 : screen[t][r + 1][c];
                final long cBR = r == height - 1 || c == maxW - 1 ? 0 : screen[t][r + 1][c + 1];

                screen[u][r][c] = adder(cUL, cUM, cUR, cML, cMM, cMR, cBL, cBM, cBR);
            }
        }
    }

    /**
     * The shifts line up, in each bit position, the eight neighbours of that cell: r00 holds the
     * upper cell one column to the right, and its bit 63 comes from bit 0 of the next word. The
     * result applies B3/S23: a cell lives with exactly 3 neighbours, or with 2 if it is already
     * alive.
     */
    private static long adder(final long cUL, final long cUM, final long cUR, //
            final long cML, final long cMM, final long cMR, //
            final long cBL, final long cBM, final long cBR) {
        // Calculate the nine parallel shifts
        final long r00 = (cUM >>> 1) | (cUR << 63);
        final long r10 = cUM;
        final long r20 = (cUM << 1) | (cUL >>> 63);

        final long r01 = (cMM >>> 1) | (cMR << 63);
        final long r11 = cMM;
        final long r21 = (cMM << 1) | (cML >>> 63);

        final long r02 = (cBM >>> 1) | (cBR << 63);
        final long r12 = cBM;
        final long r22 = (cBM << 1) | (cBL >>> 63);

        // Sum them up
        long topBit = r00;
        // Bit-sliced counter: topBit is the count's 1s bit, bottomBit its 2s bit, and overflow is
        // set once the count carries past 3. For a count of 3 both bits are set and overflow is
        // clear, so the cell is born or survives.
        long bottomBit = r01 & topBit;
        topBit ^= r01;
        bottomBit ^= r02 & topBit;
        topBit ^= r02;
        long carry1 = r10 & topBit;
        long overflow = carry1 & bottomBit;
        bottomBit ^= carry1;
        topBit ^= r10;
        carry1 = r12 & topBit;
        long carry2 = carry1 & bottomBit;
        overflow |= carry2;
        bottomBit ^= carry1;
        topBit ^= r12;
        carry1 = r20 & topBit;
        carry2 = carry1 & bottomBit;
        overflow |= carry2;
        bottomBit ^= carry1;
        topBit ^= r20;
        carry1 = r21 & topBit;
        carry2 = carry1 & bottomBit;
        overflow |= carry2;
        bottomBit ^= carry1;
        topBit ^= r21;
        carry1 = r22 & topBit;
        carry2 = carry1 & bottomBit;
        overflow |= carry2;
        bottomBit ^= carry1;
        topBit ^= r22;

        // Check from Birth, Survival, Death...
        return (r11 | topBit) & bottomBit & ~overflow;
    }

    /**
     * Reads buffer u, the generation just produced by advance, and draws each live cell as a
     * filled square.
     */
    private void display(final BufferedImage img) {
        final Graphics2D g2d = img.createGraphics();
        final int t = tick & 1;
        final int u = t ^ 1;

        // An alpha of 20 only darkens earlier frames, which leaves fading trails.
        g2d.setColor(new Color(0, 0, 0, 20));
        g2d.fillRect(0, 0, img.getWidth(), img.getHeight());

        final Color c = Color.getHSBColor(tick / 1000.0f, 1f, 1f);
        g2d.setColor(c);
        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                final int idx = w / 64;
                final long flag = 1L << (w & 63);
                if ((screen[u][h][idx] & flag) != 0) {
                    // Sizes 1 and 2 fill the whole cell, while sizes 3 and 4 draw 2 and 3 pixels
                    // so that a one-pixel gap shows the grid.
                    final int blockSize = CELL_SIZE <= 2 ? CELL_SIZE : CELL_SIZE - 1;
                    g2d.fillRect(w * CELL_SIZE, h * CELL_SIZE, blockSize, blockSize);
                }
            }
        }

        g2d.dispose();
    }

    /**
     * Advances and redraws for about 10 ms, then increments tick so that the next frame uses the
     * other buffer as its source, and returns true until endtime.
     */
    @Override
    public boolean drawNextstep(final BufferedImage img) {
        final long start = System.currentTimeMillis();
        while ((System.currentTimeMillis() - start) < 10) {
            advance();
            display(img);
        }
        tick++;
        if (timg != null) {
            final Graphics2D g2d = img.createGraphics();
            // Centres the text on the area covered by the cell grid, which may be a few pixels
            // smaller than the image.
            g2d.drawImage(timg, (width * CELL_SIZE - timg.getWidth()) / 2, //
                    (height * CELL_SIZE - timg.getHeight()) / 2, null);
            g2d.dispose();
        }

        if (System.currentTimeMillis() < endtime) {
            return true;
        }
        return false;
    }
}
