/*
 * A Pass with its own idx of 4; priority stays at 100, as in Pass.
 */
package aiai.core.action.hashless;

public class ForcedPass extends Pass
{
    public ForcedPass()
    {
        super();
    }

    @Override
    public int priority()
    {
        return 100;
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    public static final int IDX = 4;
}
