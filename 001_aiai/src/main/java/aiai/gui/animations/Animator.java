/*
 * Contract for an animation that draws one frame into an image per call and returns true while it
 * wants more frames.
 */
package aiai.gui.animations;

import java.awt.image.BufferedImage;

public interface Animator {

    boolean drawNextstep(BufferedImage img);
}
