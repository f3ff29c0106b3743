/*
 * Bounces the rendered text around the screen at 20 pixels per frame on each axis. Its hue
 * advances each tick and completes a cycle every 180 ticks. A translucent fill leaves fading
 * trails behind it, and the animation runs until endtime.
 */
package aiai.gui.animations;

import aiai.Context;
import aiai.core.graphics.Colours;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ScrollingText extends BaseAnimator {

    final int width;
    final int height;

    final long timestamp = System.currentTimeMillis();

    int tick = 0;
    int x, y;
    int dx, dy;
    final long endtime;

    final String result;

    public ScrollingText(final int width, final int height, final int time) {
        super();
        this.width = width;
        this.height = height;
        this.dx = 20;
        this.dy = 20;

        this.endtime = System.currentTimeMillis() + time * 1000;
        this.result = Context.getDomainWrapper().stateDescription();

        // The text is rendered here only to measure it, so that the starting position centres it
        // on the screen.
        final BufferedImage renderedText = renderText(Colours.BLACK.getColour(), width / 2, height / 3);
        this.x = (width >> 1) - renderedText.getWidth() / 2;
        this.y = (height >> 1) - renderedText.getHeight() / 2;
    }

    @Override
    public boolean drawNextstep(final BufferedImage img) {
        final Graphics2D g2d = img.createGraphics();
        g2d.setColor(new Color(0, 0, 0, 10));
        g2d.fillRect(0, 0, width, height);

        final Color color = Color.getHSBColor((tick++) / 180.0f, 1f, 1f);

        final BufferedImage renderedText = renderText(color, width / 2, height / 3);
        // Each axis reverses before the move when the next step would cross an edge. With width
        // 800, a text 400 wide, x 380 and dx 20, the sum 380 + 400 + 20 = 800 flips dx, so x
        // becomes 360.
        if (x + renderedText.getWidth() + dx >= width) {
            dx = -dx;
        } else if ((x + dx) < 0) {
            dx = -dx;
        }
        if (y + renderedText.getHeight() + dy >= height) {
            dy = -dy;
        } else if ((y + dy) < 0) {
            dy = -dy;
        }
        x += dx;
        y += dy;
        g2d.drawImage(renderedText, x, y, null);

        g2d.dispose();

        if (System.currentTimeMillis() < endtime) {
            return true;
        }
        return false;
    }
}
