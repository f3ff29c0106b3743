/*
 * A Pass with its own IDX of 5; its priority of 100 is the same as Pass's, so only idx sets it
 * apart from Pass and ForcedPass.
 */
package aiai.core.action.standard;

public class VoluntaryPass extends Pass {

    public static final int IDX=5;

    public VoluntaryPass(long relativeHash){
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
