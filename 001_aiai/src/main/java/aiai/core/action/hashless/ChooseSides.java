/*
 * An Option with its own idx of 6; choice, notation and all other behaviour come from Option.
 */
package aiai.core.action.hashless;

public final class ChooseSides extends Option
{
    public ChooseSides(int choice, String notation)
    {
        super(choice, notation);
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    public static final int IDX = 6;
}
