/*
 * Placeholder animator that ignores its arguments and reports completion on the first call without
 * drawing anything.
 */
package aiai.gui.animations;

import java.awt.image.BufferedImage;

public class None implements Animator {

    public None(final int width, final int height, final int time) {
    }

    @Override
    public boolean drawNextstep(final BufferedImage img) {
        return false;
    }
}
