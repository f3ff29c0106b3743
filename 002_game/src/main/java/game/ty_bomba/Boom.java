package game.ty_bomba;

import aiai.core.action.hashless.Capture;

/**
 * Lowers the target stack by one; index 1.
 */
public class Boom extends Capture {

    public Boom(int targetCell) {
        super(targetCell);
    }

    @Override
    public int idx() {
        // Index 1 sets it apart from BearOff's 2.
        return 1;
    }
}
