/*
 * A Pass with idx 5; priority stays at 100, as in Pass.
 */
package aiai.core.action.hashless;

public class VoluntaryPass extends Pass
{
    public VoluntaryPass()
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

    /**
     * One shared instance is enough, because neither this class nor its parents hold instance
     * fields.
     */
    public final static VoluntaryPass CONST = new VoluntaryPass();

    public static final int IDX = 5;
}
