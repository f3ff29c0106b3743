/*
 * Builds the Animator named by the "animation" setting in Context, sized to the given width and
 * height and running for "animationTime" seconds. When no setting is present it returns a None
 * instance. RANDOM is first replaced by one of the concrete animations before the switch.
 */
package aiai.gui.animations;

import aiai.Context;

import java.util.concurrent.ThreadLocalRandom;

public final class AnimationFactory {
    static final String LIFE_S = "Life (small)";
    static final String LIFE_M = "Life (medium)";
    static final String LIFE_L = "Life (large)";
    static final String LIFE_H = "Life (huge)";
    static final String FIREWORKS = "Fireworks";
    static final String SCROLLING_TEXT = "Scolling Text";
    static final String MANDELBROT = "Mandelbrot";
    static final String RANDOM = "Random";
    static final String NONE = "None";
    /**
     * The order matters: RANDOM and NONE must stay the last two entries, because the random choice
     * draws an index below length - 2, which gives 0 to 6 for these nine names.
     */
    public static final String[] ANIMATIONS = {FIREWORKS,LIFE_S,LIFE_M,LIFE_L,LIFE_H,SCROLLING_TEXT,MANDELBROT,RANDOM,NONE};

    private AnimationFactory() {
    }

    public final static Animator getAnimation(final int width,final int height) {
        String mode = (String) Context.get("animation");
        if (mode == null) {
            return new None(width,height,0);
        }
        // Duration in seconds, with a default of 3 when the setting is absent.
        int time = Context.get("animationTime", 3);
        if (mode.equals(RANDOM)) {
            // pick any entry except the trailing RANDOM and NONE
            mode = ANIMATIONS[ThreadLocalRandom.current().nextInt(ANIMATIONS.length - 2)];
        }
        switch (mode) {
            case FIREWORKS:
                return new Fireworks(width,height,time);
            case MANDELBROT:
                return new Buddhabrot(width,height,time);
            case SCROLLING_TEXT:
                return new ScrollingText(width, height, time);
            case LIFE_S:
                // The last argument is the Life cell size in screen pixels, so the sizes run from
                // 1 to 4.
                return new FastLife(width, height, time, 1);
            case LIFE_M:
                return new FastLife(width, height, time, 2);
            case LIFE_L:
                return new FastLife(width, height, time, 3);
            case LIFE_H:
                return new FastLife(width, height, time, 4);
            // NONE and any unrecognised name end here and return null, unlike the None object
            // returned when the setting is missing.
            default:
                break;
        }
        return null;
    }
}
