/*
 * Play loops through three phases. A ROLL turn is random, with one action for each distinct roll,
 * weighted by its chance. The roll's usable pairings become the CHOOSE actions, or the turn ends
 * at once when there are none. After climbing, DECIDE offers Stop, which banks the climbers as
 * anchors and may claim columns, or Roll, which goes back to ROLL. Columns are indexed 2..12
 * directly by their dice sum, so index 0 and 1 of each column array go unused. The hash is rebuilt
 * from the whole state after every action.
 */
package game.CantStop;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Option;
import aiai.core.domain.TurnType;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Can't Stop: roll four dice, pair them up and move temporary climbers up the columns of the two
 * sums. Keep rolling and risk losing the turn's progress when no pairing can be used, or stop and
 * bring your anchors up to the climbers. Reaching the top of a column claims it; three claimed
 * columns win. The topology names track cells "col/row" (row 0 is the start), display cells
 * "perm&lt;n&gt;/1..4", and the cells "stop" and "roll".
 */
public class CantStopGame extends BaseGame
    {
    /**
     * ROLL is the only random phase; CHOOSE and DECIDE are the mover's choices.
     */
    static final int ROLL = 0, CHOOSE = 1, DECIDE = 2;
    static final int MAX_CLIMBERS = 3, COLUMNS_TO_WIN = 3;

    /** The 126 distinct rolls of four dice (sorted), each with its chance */
    static final RollTable rollTable = new RollTable();

    int[][] anchors;     // [player][column] row reached at the end of earlier turns
    int[] climbers;      // [column] row of this turn's climber, 0 = none
    int[] owner;         // [column] player who claimed it, 0 = open
    int phase = ROLL;
    /**
     * Index into rollTable.rolls of the roll being used this turn, or -1 when none is pending;
     * while set it adds its key to the hash.
     */
    int rollIdx = -1;
    private List<LegalPermutation> perms = new ArrayList<>();
    /**
     * Filled in init from the topology's "col/row" cells for rows 0..height(col), so every anchor
     * or climber row maps to a drawable, hashable cell.
     */
    private int[][] cellOf; // [column][row]
    /**
     * One key per roll index, XORed into the hash while that roll is pending.
     */
    private long[] rollHashes;

    public CantStopGame() {}

    public CantStopGame(final CantStopGame that)
        {
        super(that);
        // Anchors are written as turns end, so each player's row is cloned; cellOf and rollHashes
        // below are only read after init and are shared.
        anchors = new int[that.anchors.length][];
        for (int p=0; p<anchors.length; ++p)
            anchors[p] = that.anchors[p].clone();
        climbers = that.climbers.clone();
        owner = that.owner.clone();
        phase = that.phase;
        rollIdx = that.rollIdx;
        perms = that.perms; // never changed in place
        cellOf = that.cellOf;
        rollHashes = that.rollHashes;
        }

    @Override
    public CantStopGame deepCopy()
        {
        return new CantStopGame(this);
        }

    @Override
    public void init(final Object resolver, final Object json) throws FactoryException
        {
        super.init(resolver, json);
        // numPlayers+1 rows so players index from 1; 13 columns so a sum indexes its column
        // directly.
        anchors = new int[numPlayers+1][13];
        climbers = new int[13];
        owner = new int[13];
        cellOf = new int[13][];
        for (int col=2; col<=12; ++col)
            {
            cellOf[col] = new int[height(col)+1];
            for (int row=0; row<=height(col); ++row)
                cellOf[col][row] = topology.descriptionToCell(col+"/"+row).cellId;
            }
        rollHashes = HashGenerator.hashArray1D(new Random(HashGenerator.classRng(getClass()).nextLong()), rollTable.rolls.length);
        phase = ROLL;
        rollIdx = -1;
        perms = new ArrayList<>();
        rehash();
        }

    /** Number of steps in a column: 3 for 2 and 12, rising by two to 13 for 7 */
    static int height(final int col)
        {
        // E.g. column 2 gives 3, column 7 gives 13, column 8 gives 27-16 = 11, column 12 gives 3.
        return col<=7 ? 2*col-1 : 27-2*col;
        }

    public List<LegalPermutation> legalPermutations()
        {
        return perms;
        }

    private int position(final int col)
        {
        // A column climbed this turn continues from its climber; otherwise the climb starts from
        // the mover's banked anchor.
        return climbers[col]>0 ? climbers[col] : anchors[mover][col];
        }

    private int climbersUsed()
        {
        int n = 0;
        for (final int c : climbers)
            if (c>0) ++n;
        return n;
        }

    /** Can the mover climb steps in this column, needing newClimbers more climbers overall? */
    private boolean canClimb(final int col, final int steps, final int newClimbers)
        {
        // All three must hold: the column is unclaimed, the climb stays within its height, and the
        // climbers in use plus the new ones needed stay within three.
        return owner[col]==0 && position(col)+steps<=height(col) && climbersUsed()+newClimbers<=MAX_CLIMBERS;
        }

    /** The ways the dice can be used: for each pairing both sums if possible, else each usable sum alone */
    List<LegalPermutation> permutationsFor(final int[] d)
        {
        // The three ways to split four dice into two pairs: {0,1}{2,3}, {0,2}{1,3}, {0,3}{1,2}.
        final int[][] pairings = {{d[0],d[1],d[2],d[3]},{d[0],d[2],d[1],d[3]},{d[0],d[3],d[1],d[2]}};
        final List<LegalPermutation> result = new ArrayList<>();
        final Set<String> seen = new HashSet<>();
        for (final int[] p : pairings)
            {
            final int a = p[0]+p[1], b = p[2]+p[3];
            // 1 when the column has no climber yet, so using it costs a new climber.
            final int newA = climbers[a]>0 ? 0 : 1, newB = climbers[b]>0 ? 0 : 1;
            // Equal sums climb one column twice with at most one new climber; different sums check
            // b against the new climbers of both.
            final boolean both = a==b ? canClimb(a, 2, newA) : canClimb(a, 1, newA) && canClimb(b, 1, newA+newB);
            if (both)
                {
                // The key merges pairings with the same sums: for roll 1,1,2,2 the pairings give
                // 2+4, 3+3 and 3+3, and the second 3+3 is dropped.
                if (seen.add(Math.min(a,b)+"+"+Math.max(a,b)))
                    result.add(new LegalPermutation(p, 3));
                // When both sums fit, that pairing offers no single-sum choice.
                continue;
                }
            // Only when both cannot be used together is each sum offered alone, keyed by the sum
            // so a column already offered singly is not offered again.
            if (canClimb(a, 1, newA) && seen.add(""+a))
                result.add(new LegalPermutation(p, 1));
            if (canClimb(b, 1, newB) && seen.add(""+b))
                result.add(new LegalPermutation(p, 2));
            }
        return result;
        }

    @Override
    public List<ActionInstance> generateActions()
        {
        // Actions are built once per position; a finished game gets no new ones.
        if (!actions.isEmpty() || winner!=0)
            return actions;
        switch (phase)
            {
            case ROLL:
                for (int r=0; r<rollTable.rolls.length; ++r)
                    actions.add(new RollPossibility(r));
                break;
            case CHOOSE:
                for (int p=0; p<perms.size(); ++p)
                    actions.add(new ApplyRollAction(p));
                break;
            default:
                // Choice 0 and 1 are matched in applyAction as Stop and Roll.
                actions.add(new Option(0, "Stop"));
                actions.add(new Option(1, "Roll"));
            }
        return actions;
        }

    @Override
    protected void applyAction(final ActionInstance ai)
        {
        if (ai instanceof RollPossibility rp)
            {
            rollIdx = rp.roll;
            // An empty list is a bust: the turn ends and the climbers are lost.
            perms = permutationsFor(rollTable.rolls[rollIdx].dice);
            if (perms.isEmpty())
                endTurn(false); // bust: the climbers fall back
            else
                phase = CHOOSE;
            }
        else if (ai instanceof ApplyRollAction ar)
            {
            final LegalPermutation p = perms.get(ar.pidx);
            // Bit 1 climbs the first pair's sum, bit 2 the second's; with equal sums the same
            // column climbs twice, matching the two steps canClimb allowed.
            if ((p.type & 1)!=0)
                climb(p.dice[0]+p.dice[1]);
            if ((p.type & 2)!=0)
                climb(p.dice[2]+p.dice[3]);
            phase = DECIDE;
            }
        else if (((Option) ai).choice()==0)
            endTurn(true);
        else
            phase = ROLL;
        rehash();
        }

    private void climb(final int col)
        {
        // The first climb in a column puts the climber one row above the anchor.
        climbers[col] = position(col)+1;
        }

    private void endTurn(final boolean keep)
        {
        if (keep)
            {
            int claimed = 0;
            // claimed counts every column the mover owns, including ones claimed on earlier turns.
            for (int col=2; col<=12; ++col)
                {
                if (climbers[col]>0)
                    {
                    anchors[mover][col] = climbers[col];
                    // A climber at the top row claims the column for the mover.
                    if (climbers[col]==height(col))
                        owner[col] = mover;
                    }
                if (owner[col]==mover)
                    ++claimed;
                }
            if (claimed>=COLUMNS_TO_WIN)
                winner = mover;
            }
        // Runs for both a stop and a bust; on a bust the climbers are simply discarded.
        Arrays.fill(climbers, 0);
        perms = new ArrayList<>();
        rollIdx = -1;
        phase = ROLL;
        // After a win the mover is not advanced, so the winner stays the mover.
        if (winner==0)
            advancePlayer();
        }

    private void rehash()
        {
        // Mover and phase keys, then each player's anchor cell under that player's key table and
        // each climber under table 0; row-0 anchors are hashed too.
        long h = phashes[mover] ^ chashes[phase];
        for (int col=2; col<=12; ++col)
            {
            for (int p=1; p<=numPlayers; ++p)
                h ^= hashes[p][cellOf[col][anchors[p][col]]];
            if (climbers[col]>0)
                h ^= hashes[0][cellOf[col][climbers[col]]];
            }
        if (rollIdx>=0)
            h ^= rollHashes[rollIdx];
        if (winner>0)
            h ^= chashes[numPlayers+1+winner%2];
        hash = h;
        }

    @Override
    public void nullMove()
        {
        // A pass counts as a bust: progress is lost and the next player moves.
        endTurn(false);
        rehash();
        histCount++;
        resetActions();
        }

    @Override
    public TurnType getTurnType()
        {
        return phase==ROLL ? TurnType.RANDOM : TurnType.CHOICE;
        }

    @Override
    public String getTurnTypeDescription()
        {
        return phase==ROLL ? "Roll the dice" : phase==CHOOSE ? "Choose how to climb" : "Stop or roll again";
        }

    @Override
    public double[] randomActionWeights()
        {
        // Only rolls have unequal chances; other phases use the default weights.
        if (phase!=ROLL)
            return super.randomActionWeights();
        final double[] w = new double[rollTable.rolls.length];
        for (int r=0; r<w.length; ++r)
            w[r] = rollTable.rolls[r].chance;
        return w;
        }

    @Override
    public String stateDescription()
        {
        if (isTerminal())
            return super.stateDescription();
        return getOwnerName()+": "+getTurnTypeDescription();
        }

    @Override
    public int[] getOwnedPieceCounts()
        {
        final int[] counts = new int[numPlayers+1];
        // Owner 0 means open, so counts[0] is the number of unclaimed columns.
        for (int col=2; col<=12; ++col)
            counts[owner[col]]++;
        return counts;
        }

    @Override
    public List<Skin> skins()
        {
        final List<Skin> skins = super.skins();
        skins.add(new AnchorSkin());
        skins.add(new ClimberSkin());
        return skins;
        }

    @Override
    protected List<DrawableItem> drawables(final Object resolver)
        {
        final List<DrawableItem> results = super.drawables(resolver);
        final Drawer drawer = (Drawer) resolver;
        for (int col=2; col<=12; ++col)
            {
            if (owner[col]!=0)
                {
                // A claimed column shows only its owner's anchor at the top.
                results.add(new DrawableItem(cellOf[col][height(col)], AnchorSkin.key(owner[col])));
                continue;
                }
            for (int p=1; p<=numPlayers; ++p)
                results.add(new DrawableItem(cellOf[col][anchors[p][col]], AnchorSkin.key(p)+(anchors[p][col]==0 ? "x" : "")));
            if (climbers[col]>0)
                results.add(new DrawableItem(cellOf[col][climbers[col]], ClimberSkin.key(mover)));
            }
        // Dice show only while choosing, in display cells "perm<n>/<d>" numbered from 1; used dice
        // are white and unused ones grey.
        for (int p=0; p<perms.size() && phase==CHOOSE; ++p)
            for (int d=0; d<4; ++d)
                {
                final int cell = topology.descriptionToCell("perm"+(p+1)+"/"+(d+1)).cellId;
                final boolean used = (perms.get(p).type & (d<2 ? 1 : 2))!=0;
                drawText(results, drawer, ""+perms.get(p).dice[d], cell, used ? Color.WHITE : Color.GRAY);
                }
        if (phase==DECIDE)
            {
            drawText(results, drawer, "Stop", topology.descriptionToCell("stop").cellId, Color.WHITE);
            drawText(results, drawer, "Roll", topology.descriptionToCell("roll").cellId, Color.WHITE);
            }
        return results;
        }

    /** All distinct rolls of four dice with their chances */
    static final class RollTable
        {
        final Roll[] rolls;

        RollTable()
            {
            final List<Roll> list = new ArrayList<>();
            // Nondecreasing a<=b<=c<=d lists each multiset of four dice once, 126 in all.
            for (int a=1; a<=6; ++a)
                for (int b=a; b<=6; ++b)
                    for (int c=b; c<=6; ++c)
                        for (int d=c; d<=6; ++d)
                            list.add(new Roll(new int[]{a,b,c,d}));
            rolls = list.toArray(new Roll[0]);
            }
        }

    static final class Roll
        {
        final int[] dice;
        final double chance;

        Roll(final int[] dice)
            {
            this.dice = dice;
            // orderings of the multiset: 4! over the factorials of the repeat counts
            final int[] counts = new int[7];
            for (final int d : dice)
                counts[d]++;
            // Starting from 4! = 24 and dividing by the factorial of each repeat count: {1,1,2,3}
            // gives 24/2 = 12 orders, {5,5,5,5} gives 24/24 = 1.
            int orders = 24;
            for (final int n : counts)
                for (int k=2; k<=n; ++k)
                    orders /= k;
            // Over all 126 rolls the orders add up to 6^4 = 1296, so the chances sum to 1.
            chance = orders/1296.0;
            }
        }
    }
