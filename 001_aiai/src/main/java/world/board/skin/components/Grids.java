/*
 * Draws board backgrounds with Java2D: line grids, optionally trimmed to a diamond, and checkered
 * boards whose squares are cut from two full-size source images. The public grid method layers up
 * to three one-pixel passes to give lines a highlight and shadow. The checkered methods build
 * their two source images, either as wood textures or flat colours, and hand them to one shared
 * generator that composes a new ARGB image.
 */
package world.board.skin.components;

import aiai.core.graphics.WoodTexture;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

/**
 * Grid generator.
 */
public final class Grids {
    private Grids() {
    }

    /**
     * Nulls skip passes: the top-left pass goes down first, then the bottom-right one, then the
     * main colour on top. The result is a line with an edge one pixel to either side.
     */
    public static void rectangleGrid(final Graphics2D g2d, final int imageW,
            final int imageH, final int xoff, final int yoff, final int cols,
            final int rows, final int cellW, final int cellH,
            final Color tlGridColor, final Color gridColor, final Color brGridColor,
            final boolean diamond) {
        if (tlGridColor != null) {
            rectangleGrid(g2d, xoff - 1, yoff - 1, cols, rows, cellW, cellH,
                    tlGridColor, diamond);
        }
        if (brGridColor != null) {
            rectangleGrid(g2d, xoff + 1, yoff + 1, cols, rows, cellW, cellH,
                    brGridColor, diamond);
        }
        if (gridColor != null) {
            rectangleGrid(g2d, xoff, yoff, cols, rows, cellW, cellH, gridColor,
                    diamond);
        }
    }

    /**
     * Draws cols+1 vertical and rows+1 horizontal one-pixel lines over a cols by rows block of
     * cells whose top-left corner is at minX, minY.
     */
    private static void rectangleGrid(final Graphics2D g2d, final int minX,
            final int minY, final int cols, final int rows, final int cellW,
            final int cellH,
            final Color gridColor, final boolean diamond) {
        final Stroke stroke = new BasicStroke(1, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);
        g2d.setStroke(stroke);
        g2d.setPaint(gridColor);

        final int maxX = minX + cols * cellW;
        final int maxY = minY + rows * cellH;

        // Only diamond grids trim their lines; maxTrim is how many cells the outermost lines lose
        // at each end.
        final int maxTrim = diamond ? (cols - 1) / 2 : 0;
        for (int n = 0; n < cols + 1; ++n) {
            final int lineX = minX + n * cellW;
            final int trim = n < maxTrim ? (maxTrim - n) : ((n + maxTrim >= cols) ? (maxTrim - (cols - (n))) : 0);
            g2d.drawLine(lineX, minY + trim * cellH, lineX, maxY - trim * cellH);
        }
        for (int n = 0; n < rows + 1; ++n) {
            final int lineY = minY + n * cellH;
            // Rows use the same maxTrim, which comes from the column count, so the diamond is
            // shaped by cols.
            final int trim = n < maxTrim ? (maxTrim - n) : ((n + maxTrim >= rows) ? (maxTrim - (rows - (n))) : 0);
            g2d.drawLine(minX + trim * cellW, lineY, maxX - trim * cellW, lineY);
        }
    }

    /**
     * The output takes its size from texture1, and each cell copies the same rectangle from a
     * texture to the same place. The pattern therefore stays aligned with the whole texture, and
     * texture2 must also cover the grid area.
     */
    public static BufferedImage checkeredGenerator(final BufferedImage texture1,
            final BufferedImage texture2, final Color colorLt,
            final Color colorDk, final int offX, final int offY, final int cols,
            final int rows, final int cellW, final int cellH,
            final boolean drawBorders) {
        final int width = texture1.getWidth();
        final int height = texture1.getHeight();
        final BufferedImage combined = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d = (Graphics2D) combined.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        // With borders the whole image starts as texture1; without, everything outside the cells
        // stays transparent.
        if (drawBorders) {
            g2d.drawImage(texture1, 0, 0, null);
        }

        final Stroke stroke = new BasicStroke(1, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);
        g2d.setStroke(stroke);

        if (colorLt != null) {
            g2d.setPaint(colorLt);
            // This light outline sits one pixel down and right of the dark one drawn after the
            // cells, so its right and bottom edges show just outside the board.
            g2d.drawRect(offX + 1, offY + 1, cols * cellW, rows * cellH);

            if (drawBorders) {
                g2d.drawLine(0, 0, width, 0);
            }
            if (drawBorders) {
                g2d.drawLine(0, 0, 0, height);
            }
        }

        for (int j = 0; j < rows; ++j) {
            for (int i = 0; i < cols; ++i) {
                final int x = offX + i * cellW;
                final int y = offY + j * cellH;
                // Parity is counted from the bottom row, so the bottom-left cell (i 0, j rows-1)
                // always takes texture2, whatever the row count.
                if ((i + rows - j - 1) % 2 == 0) {
                    g2d.drawImage(texture2, x, y, x + cellW, y + cellH, x, y,
                            x + cellW, y + cellH, null);
                } else {
                    g2d.drawImage(texture1, x, y, x + cellW, y + cellH, x, y,
                            x + cellW, y + cellH, null);
                }
            }
        }

        // Drawn last so the dark outline stays on top of the cell edges.
        if (colorDk != null) {
            g2d.setPaint(colorDk);
            g2d.drawRect(offX, offY, cols * cellW, rows * cellH);
        }

        return combined;
    }

    /**
     * Builds a wood board: two full-size wood textures for light and dark squares, a pale outline
     * and a semi-transparent dark outline (alpha 100).
     */
    public static BufferedImage checkeredBoard(final int offX, final int offY,
            final int width, final int height, final int cols, final int rows,
            final int cellW,
            final int cellH) {
        final BufferedImage imgWoodLt = new WoodTexture(width, height,
                new Color(215, 200, 80), new Color(225, 220, 85));
        final BufferedImage imgWoodDk = new WoodTexture(width, height,
                new Color(180, 140, 0), new Color(200, 160, 0));
        final Color colorLt = new Color(250, 245, 100);
        final Color colorDk = new Color(20, 0, 0, 100);

        return checkeredGenerator(imgWoodLt, imgWoodDk, colorLt, colorDk, offX,
                offY, cols, rows, cellW, cellH, true);
    }

    /**
     * Fills two full-size images with flat colours and checkers them with white outlines and no
     * border background, so the area outside the grid stays transparent.
     */
    public static BufferedImage colouredChecks(final Color col1, final Color col2,
            final int offX, final int offY, final int width, final int height,
            final int cols, final int rows, final int cellW,
            final int cellH) {
        BufferedImage image1 = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g1 = image1.createGraphics();
        g1.setPaint(col1);
        g1.fillRect(0, 0, width, height);

        BufferedImage image2 = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image2.createGraphics();
        g2.setPaint(col2);
        g2.fillRect(0, 0, width, height);

        return Grids.checkeredGenerator(image1, image2, Color.WHITE, Color.WHITE,
            offX, offY, cols, rows, cellW, cellH, false);
    }
}
