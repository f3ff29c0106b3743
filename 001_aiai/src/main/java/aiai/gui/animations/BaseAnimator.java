package aiai.gui.animations;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.FontUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Base of the end-of-game animations: renders the result of the game as text.
 */
public abstract class BaseAnimator implements Animator {

    private static final String FONT_NAME = "SansSerif";

    /** The result text, fixed when the animation starts */
    protected final String text;

    protected BaseAnimator() {
        DomainWrapper dw = Context.getDomainWrapper();
        String s = dw == null ? "" : dw.stateDescription();
        // The text is fixed here, so a later change of state does not alter a running animation.
        // Newlines become spaces because drawString draws one line only; a missing or blank
        // description becomes a single space.
        this.text = s == null || s.isBlank() ? " " : s.replace('\n', ' ').trim();
    }

    /** The result text in the largest font that fits maxW x maxH, on a transparent image just big enough */
    protected BufferedImage renderText(Color c, int maxW, int maxH) {
        // This 1x1 image only supplies a Graphics2D for measuring, since the real image size
        // depends on the font chosen.
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        // The bounds are kept at 1 or more, so a zero or negative area still gets a font size.
        Font font = new Font(FONT_NAME, Font.PLAIN, FontUtilities.findBestFontSize(probe, FONT_NAME, Font.PLAIN, text, Math.max(1, maxW), Math.max(1, maxH)));
        FontMetrics fm = probe.getFontMetrics(font);
        probe.dispose();
        // BufferedImage rejects a width or height of zero, hence the floor of 1.
        BufferedImage img = new BufferedImage(Math.max(1, fm.stringWidth(text)), Math.max(1, fm.getHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(c);
        // The baseline sits at the ascent, so the top of the text touches the top of the image.
        g.drawString(text, 0, fm.getAscent());
        g.dispose();
        return img;
    }

    /** Draws the result text centred in a width x height area, as large as fits */
    protected void renderText(Graphics2D g, Color c, int width, int height) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int size = FontUtilities.findBestFontSize(g, FONT_NAME, Font.PLAIN, text, width, height);
        g.setFont(new Font(FONT_NAME, Font.PLAIN, size));
        FontMetrics fm = g.getFontMetrics();
        int x = (width - fm.stringWidth(text)) / 2;
        // Centres the line box. For example, height 100, font height 20 and ascent 15 give a
        // baseline at 40 + 15 = 55.
        int y = (height - fm.getHeight()) / 2 + fm.getAscent();
        g.setColor(c);
        g.drawString(text, x, y);
    }
}
