package game.CantStop;

/**
 * One way to use a roll: the four dice ordered so that the first pair is dice[0]+dice[1] and the
 * second pair dice[2]+dice[3]. Type 1 climbs by the first pair only, 2 by the second only, 3 by
 * both.
 */
public class LegalPermutation
    {
    /**
     * Held as given, not copied: a later change to the caller's array changes this permutation
     * too.
     */
    final int[] dice;
    final int type;

    public LegalPermutation(final int[] dice, final int type)
        {
        this.dice = dice;
        this.type = type;
        }
    }
