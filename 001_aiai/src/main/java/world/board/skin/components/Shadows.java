/*
 * Paints a soft drop shadow onto an existing image: a dark rectangle the size of the inner area is
 * drawn slightly offset onto a transparent layer, blurred in two Gaussian passes, and then drawn
 * over the target at its origin.
 */
package world.board.skin.components;

import aiai.core.graphics.Filters;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Skin shadow generator.
 */
public class Shadows {
    private Shadows() {
    }

    public static void addShadows(final BufferedImage img, final int xoff, final int yoff,
                                  final int width, final int height,
                                  final int innerW, final int innerH) {
        // Shadow.
        BufferedImage imgShadow = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2dShadow = (Graphics2D) imgShadow.getGraphics();
        g2dShadow.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2dShadow.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

        final Color colorShadow = new Color(25, 25, 0, 255);
        g2dShadow.setPaint(colorShadow);
        // Offset and blur both scale with innerW: width 400 gives a 2-pixel offset and a 20-pixel
        // blur, and the blur never drops below 1.
        final int offShadow = innerW / 200;
        g2dShadow.fillRect(xoff + offShadow, yoff + offShadow, innerW, innerH);
        final int blurAmountShadow = Math.max(1, (int) (innerW * 0.05));
        // The filter runs twice, once with each flag value, and each pass uses the output of the
        // last.
        imgShadow = Filters.gaussianBlurFilter(blurAmountShadow, true).filter(
                imgShadow, null);
        imgShadow = Filters.gaussianBlurFilter(blurAmountShadow, false).filter(
                imgShadow, null);

        Graphics2D g2dBoard = img.createGraphics();
        // The layer is drawn at 0,0, so its width and height are in the target image's
        // coordinates.
        g2dBoard.drawImage(imgShadow, 0, 0, null);
    }
}
