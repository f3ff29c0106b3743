/*
 * Particle fireworks. Each frame fades the image with translucent black and steps every Spark. A
 * spark's step returns the sparks for the next frame: the spark itself while it flies, its burst
 * fragments when its age runs out, or nothing when a spark of size 1 expires. When the list
 * empties before endtime a new rocket is launched, so drawNextstep returns false only once
 * everything has burned out after endtime.
 */
package aiai.gui.animations;

import aiai.core.graphics.Colours;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class Fireworks extends BaseAnimator {

    /**
     * One particle with its position and velocity in pixels per frame.
     */
    public static final class Spark {

        public double x;
        public double y;
        public double dx;
        public double dy;
        /**
         * Steps before bursting, from 3 to 9.
         */
        public int age = ThreadLocalRandom.current().nextInt(7) + 3;
        public int size;
        public int type;

        public Spark(final int x, final int y, final double dx, final double dy, final int maxSize) {
            this.size = ThreadLocalRandom.current().nextInt(maxSize) + 1;
            this.x = x;
            this.y = y;
            this.dx = dx;
            this.dy = dy;
            this.type = ThreadLocalRandom.current().nextInt(2);
        }

        /**
         * Moves by one velocity step and draws either a dot of the spark's size or a line from its
         * previous position, in a random hue.
         */
        public List<Spark> step(final Graphics2D g2d) {
            final List<Spark> children = new ArrayList<>();
            final int startX = (int) x;
            final int startY = (int) y;
            x += dx;
            y += dy;

            final int rgb = Color.HSBtoRGB(ThreadLocalRandom.current().nextFloat(), 1f, 1f);
            g2d.setColor(new Color(rgb));
            switch (type) {
            case 0:
                g2d.fillOval((int) x, (int) y, size, size);
                break;
            case 1:
            default:
                g2d.drawLine(startX, startY, (int) x, (int) y);
                break;
            }
            age--;
            if (age <= 0) {
                if (size <= 1) {
                    return children;
                }
                // Bursts into 5 to 10 fragments spaced evenly around a random start angle, each
                // with speed 2 × size and a maximum size one smaller. For size 5 and 8 pieces the
                // fragments are 45° apart, move 10 pixels per step and have sizes 1 to 4.
                final int nPieces = ThreadLocalRandom.current().nextInt(6) + 5;
                final int initialAngle = ThreadLocalRandom.current().nextInt(360);
                final double dA = 360.0 / nPieces;
                for (int n = 0; n < nPieces; n++) {
                    final double angle = initialAngle + n * dA;
                    final double newDx = Math.cos(Math.toRadians(angle)) * size * 2.0;
                    final double newDy = Math.sin(Math.toRadians(angle)) * size * 2.0;
                    children.add(new Spark((int) x, (int) y, newDx, newDy, size - 1));
                }
            }
            // Fragments replace the spark; otherwise it continues into the next frame.
            if (children.isEmpty()) {
                children.add(this);
            }
            return children;
        }
    }

    private List<Spark> sparks = new ArrayList<>();
    final int width;
    final int height;

    final long endtime;

    public Fireworks(final int width, final int height, final int time) {
        super();
        // The first rocket starts in the central half of the screen, moving (10,10) per frame,
        // with a size of up to 20.
        sparks.add(new Spark(ThreadLocalRandom.current().nextInt(width / 2) + width / 4, //
                ThreadLocalRandom.current().nextInt(height / 2) + height / 4, 10, 10, 20));
        this.width = width;
        this.height = height;

        this.endtime = System.currentTimeMillis() + time * 1000;
    }

    @Override
    public boolean drawNextstep(final BufferedImage img) {
        final Graphics2D g2d = img.createGraphics();
        g2d.setColor(new Color(0, 0, 0, 10));
        g2d.fillRect(0, 0, width, height);
        final List<Spark> nextPass = new ArrayList<>();
        for (final Spark s : sparks) {
            nextPass.addAll(s.step(g2d));
        }
        renderText(g2d, Colours.WHITE.getColour(), width, height);
        sparks = nextPass;
        // A new rocket is launched only after every spark is gone.
        if (sparks.isEmpty() && System.currentTimeMillis() < endtime) {
            sparks.add(new Spark(ThreadLocalRandom.current().nextInt(width / 2) + width / 4, //
                    ThreadLocalRandom.current().nextInt(height / 2) + height / 4, 10, 10, 20));
        }
        return !sparks.isEmpty();
    }
}
