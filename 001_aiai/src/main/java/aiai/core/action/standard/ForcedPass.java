/*
 * A Pass with its own IDX of 4; its priority of 100 is the same as Pass's.
 */
package aiai.core.action.standard;

public class ForcedPass extends Pass {

    public static final int IDX=4;

    public ForcedPass(long relativeHash){
        super(relativeHash);
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
