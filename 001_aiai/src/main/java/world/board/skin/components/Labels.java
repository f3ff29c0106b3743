/*
 * Draws text labels into cells laid out in a regular line, each label placed by a start corner
 * plus i times a step, then aligned within its cell. Two-pass variants give a shadow by drawing in
 * a dark colour at a one-pixel offset under the main colour. The square-grid labeller builds
 * letter names for columns and numbers for rows, picks a fitting font for each list, and places
 * them on whichever sides the DRAW flags select.
 */
package world.board.skin.components;

import aiai.core.graphics.FontUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

/**
 * Board labels generator.
 */
public final class Labels {
    /**
     * Alignment bits share a flags word with the DRAW bits from 0x10 up; centre is zero, so it is
     * simply the absence of any alignment bit.
     */
    public static final int ALIGN_CENTRE = 0; // text centred in cell
    public static final int ALIGN_LEFT = 1; // text aligned to left of cell
    public static final int ALIGN_RIGHT = 2; // text aligned to right of cell
    public static final int ALIGN_TOP = 4; // text aligned to top of cell
    public static final int ALIGN_BOTTOM = 8; // text aligned to bottom of cell
    public static final int ALIGN_MIDDLE = ALIGN_CENTRE; // text centred in cell

    /**
     * Used only by labelSquareGrid, to choose which board sides get labels.
     */
    public static final int DRAW_LEFT = 0x10;
    public static final int DRAW_RIGHT = 0x20;
    public static final int DRAW_TOP = 0x40;
    public static final int DRAW_BOTTOM = 0x80;
    public static final int DRAW_ALL = DRAW_LEFT | DRAW_RIGHT | DRAW_TOP | DRAW_BOTTOM;

    private Labels() {
    }

    /**
     * Draws labels[startAt] to labels[endAt - 1]; label i sits in a cell whose corner is tlX +
     * dX*i, tlY + dY*i, so negative steps walk up or left.
     */
    public static void createLabels(final Graphics2D g2d, final Color colour,
            final Font font, final int cellWidth, final int cellHeight,
            final int tlX, final int tlY, final double dX, final double dY,
            final int flags, final int startAt, final int endAt, final String... labels) {
        g2d.setColor(colour);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setFont(font);
        FontMetrics fm = g2d.getFontMetrics();

        for (int i = startAt; i < endAt; ++i) {
            final String s = labels[i];
            final Rectangle2D rect = fm.getStringBounds(s, g2d);

            double x;
            // LEFT wins if both horizontal bits are set, as does TOP over BOTTOM below; with
            // neither, the text is centred by its measured width.
            if ((flags & Labels.ALIGN_LEFT) != 0) {
                x = tlX + dX * i;
            } else if ((flags & Labels.ALIGN_RIGHT) != 0) {
                x = tlX + dX * i + cellWidth - rect.getWidth();
            } else {
                x = tlX + dX * i + (double) cellWidth / 2 - rect.getWidth() / 2;
            }

            double y;
            // The value is passed to drawString as a baseline, so positions are measured in
            // baseline terms rather than from the text's top.
            if ((flags & Labels.ALIGN_TOP) != 0) {
                y = tlY + dY * i;
            } else if ((flags & Labels.ALIGN_BOTTOM) != 0) {
                y = tlY + dY * i + cellHeight - rect.getHeight();
            } else {
                y = tlY + dY * i + (double) cellHeight / 2 - rect.getHeight() / 2;
            }

            g2d.drawString(s, (int) x, (int) y);
        }
    }

    /**
     * The low colour goes first, shifted one pixel left and down, and the high colour is drawn
     * over it at the true place.
     */
    public static void createShadowedLabels(final Graphics2D g2d,
            final Color colourHi, final Color colourLo, final Font font, final int cellWidth,
            final int cellHeight, final int tlX, final int tlY, final double dX,
            final double dY, final int flags, final int startAt, final int endAt,
            final String... labels) {
        Labels.createLabels(g2d, colourLo, font, cellWidth, cellHeight,
                tlX - 1, tlY + 1, dX, dY, flags, startAt, endAt, labels);
        Labels.createLabels(g2d, colourHi, font, cellWidth, cellHeight,
                tlX, tlY, dX, dY, flags, startAt, endAt, labels);
    }

    /**
     * Integer-step form that labels the whole array, from index 0 to labels.length.
     */
    public static void createLabels(final Graphics2D g2d, final Color colour,
            final Font font, final int cellWidth, final int cellHeight,
            final int tlX, final int tlY, final int dX, final int dY,
            final int flags, final String... labels) {
        Labels.createLabels(g2d, colour, font, cellWidth, cellHeight, tlX, tlY, dX, dY,
                flags, 0, labels.length, labels);
    }

    /**
     * Columns get letters and rows get numbers from 1. Each chosen side is drawn twice, in light
     * and then dark at a one-pixel offset, and tlX, tlY, brX, brY bound the board.
     */
    public static void labelSquareGrid(final Graphics2D g2d, final int cellWidth, final int cellHeight, final int cols,
        final int rows, final int flags, final int tlX, final int tlY, final int brX, final int brY) {

        final Color colorLt = new Color(250, 245, 100);
        final Color colorDk = new Color(20, 0, 0);

        final String[] labelsX = new String[cols];
        for (int x = 0; x < cols; ++x) {
            labelsX[x] = Labels.generateCellDescription(x);
        }
        Font font = FontUtilities.findBestFontForLabelList(g2d, "Ariel", Font.PLAIN, cellWidth, cellHeight, labelsX);
        // Bottom labels hang just below brY, and top labels sit just above tlY with bottom
        // alignment.
        if ((flags & Labels.DRAW_BOTTOM) != 0) {
            Labels.createLabels(g2d, colorLt, font, cellWidth, cellHeight, tlX + 1, brY + 5, cellWidth, 0,
                Labels.ALIGN_TOP, labelsX);
            Labels.createLabels(g2d, colorDk, font, cellWidth, cellHeight, tlX, brY + 4, cellWidth, 0,
                Labels.ALIGN_TOP, labelsX);
        }
        if ((flags & Labels.DRAW_TOP) != 0) {
            Labels.createLabels(g2d, colorLt, font, cellWidth, cellHeight, tlX, tlY - 5, cellWidth, 0,
                Labels.ALIGN_BOTTOM, labelsX);
            Labels.createLabels(g2d, colorDk, font, cellWidth, cellHeight, tlX - 1, tlY - 6, cellWidth, 0,
                Labels.ALIGN_BOTTOM, labelsX);
        }

        final String[] labelsY = new String[rows];
        for (int y = 0; y < rows; ++y) {
            labelsY[y] = Integer.toString(y + 1);
        }
        font = FontUtilities.findBestFontForLabelList(g2d, "Ariel", Font.PLAIN, cellWidth, cellHeight, labelsY);
        // Row steps are -cellHeight from the cell just above brY, so row 1 is lowest; left labels
        // sit right-aligned in the cell before tlX.
        if ((flags & Labels.DRAW_LEFT) != 0) {
            Labels.createLabels(g2d, colorLt, font, cellWidth, cellHeight, tlX - cellWidth - 4,
                    brY - cellHeight + 6,
                    0, -cellHeight, Labels.ALIGN_RIGHT, labelsY);
            Labels.createLabels(g2d, colorDk, font, cellWidth, cellHeight, tlX - cellWidth - 5,
                    brY - cellHeight + 5, 0,
                    -cellHeight, Labels.ALIGN_RIGHT, labelsY);
        }
        if ((flags & Labels.DRAW_RIGHT) != 0) {
            Labels.createLabels(g2d, colorLt, font, cellWidth, cellHeight, brX + 5, brY - cellHeight + 5, 0,
                    -cellHeight, Labels.ALIGN_LEFT, labelsY);
            Labels.createLabels(g2d, colorDk, font, cellWidth, cellHeight, brX + 4, brY - cellHeight + 4, 0,
                    -cellHeight, Labels.ALIGN_LEFT, labelsY);
        }
    }

    /**
     * Gives one letter for 0 to 25 and two letters after that: 26 is "aa", 27 is "ab", 52 is "ba".
     */
    private static String generateCellDescription(final int x) {
        if (x < 26) { // 'a' - 'z'
            return Character.toString((char) ('a' + x));
        } else {
            return Character.toString((char) ('a' + x / 26 - 1))
                    + Character.toString((char) ('a' + x % 26));
        }
    }
}
