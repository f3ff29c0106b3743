/*
 * Runs a hidden-tile strategy game on a six-direction board. Each player deals tiles from a
 * private pool into a hand of four, places them face-down, and flips them to trigger abilities or
 * to reach a goal: a line of five, surrounding an enemy, or a connection across the board. Board
 * state lives in per-player bitboards, a per-cell tile-type array and a face-down mask, and every
 * change goes through small helpers that also update the incremental XOR hash. A turn is a state
 * machine keyed on SleepersTurnType: generateActions builds the moves for the current step;
 * applyAction performs one, sets follow-up counters or a special step, then checks for wins and
 * eliminations; advp decides whether the mover continues, draws, or play passes on. Drawing is a
 * random turn weighted by the pool counts, and rendering hides face-down tiles from viewers who
 * may not see their owner.
 */
package game.st.sleepers;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.domain.TurnType;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ToolTipGenerator;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

/**
 * Tooltip text for the ToolTipGenerator role comes from textForCell, which answers only for the
 * hand cells laid out past the board.
 */
public final class SleepersGame extends BaseGame implements ToolTipGenerator {
    // Displayed tile types:
    static final int SCIENTIST = 1;
    static final int MILITIA = 2;
    static final int SABOTEUR = 3;
    static final int POLICE = 4;
    static final int RINGLEADER = 5;
    static final int RECRUITER = 6;
    static final int INFORMANT = 7;
    static final int IMMIGRATION = 8;
    static final int DOUBLE_AGENT = 9;
    static final int DIVERSION = 10;
    static final int MASTER_OF_DISGUISE = 11;
    /**
     * Lists every real tile type; 0 is left out because a tileTypes entry of 0 marks an empty
     * cell.
     */
    private final static int[] TILE_TYPES = {SCIENTIST, MILITIA, SABOTEUR, POLICE, RINGLEADER, RECRUITER, INFORMANT, IMMIGRATION, DOUBLE_AGENT, DIVERSION, MASTER_OF_DISGUISE};

    /**
     * Starting pool for each player, indexed by tile type with index 0 unused; the counts add up
     * to 30 tiles per player.
     */
    private final static int[] OFF_COUNTS;

    static {
        OFF_COUNTS = new int[12];
        OFF_COUNTS[SCIENTIST] = 8;
        OFF_COUNTS[MILITIA] = 5;
        OFF_COUNTS[SABOTEUR] = 1;
        OFF_COUNTS[POLICE] = 2;
        OFF_COUNTS[RINGLEADER] = 2;
        OFF_COUNTS[RECRUITER] = 2;
        OFF_COUNTS[INFORMANT] = 2;
        OFF_COUNTS[IMMIGRATION] = 2;
        OFF_COUNTS[DOUBLE_AGENT] = 2;
        OFF_COUNTS[DIVERSION] = 2;
        OFF_COUNTS[MASTER_OF_DISGUISE] = 2;
    }

    /**
     * Display names indexed by tile type, sized 12 so the constants 1 to 11 index it directly.
     */
    final static String[] TILE_NAMES;

    static {
        TILE_NAMES = new String[12];
        TILE_NAMES[SCIENTIST] = "Scientist";
        TILE_NAMES[MILITIA] = "Militia";
        TILE_NAMES[SABOTEUR] = "Saboteur";
        TILE_NAMES[POLICE] = "Police";
        TILE_NAMES[RINGLEADER] = "Ringleader";
        TILE_NAMES[RECRUITER] = "Recruiter";
        TILE_NAMES[INFORMANT] = "Informant";
        TILE_NAMES[IMMIGRATION] = "Immigration";
        TILE_NAMES[DOUBLE_AGENT] = "Double Agent";
        TILE_NAMES[DIVERSION] = "Diversion";
        TILE_NAMES[MASTER_OF_DISGUISE] = "Master of Disguise";
    }

    // Action ids beyond the tile types:
    static final int FLIP_ACT_ID = MASTER_OF_DISGUISE + 1;
    static final int DRAW_ACT_ID = FLIP_ACT_ID + 1;

    /**
     * Ids run from FLIP 12 through DRAW 13, ADD 14, BOUNCE 15, INFORM 16, SWAP 17 and DIVERT 18 to
     * POL 19, so they never clash with the tile-type ids 1 to 11, which applyAction also switches
     * on for activation actions.
     */
    static final int ADD_ACT_ID = DRAW_ACT_ID + 1;
    static final int BOUNCE_ACT_ID = ADD_ACT_ID + 1;
    static final int INFORM_ACT_ID = BOUNCE_ACT_ID + 1;
    static final int SWAP_ACT_ID = INFORM_ACT_ID + 1;
    static final int DIVERT_ACT_ID = SWAP_ACT_ID + 1;
    static final int POL_ACT_ID = DIVERT_ACT_ID + 1;

    /**
     * checkLoser eliminates a player once this many of their tiles have been destroyed.
     */
    private static final int LOSS_THRESHHOLD = 10;
    private Context2D context;
    /**
     * One board per player, indexed 1 to numPlayers; slot 0 is allocated but no tile is ever set
     * in it.
     */
    private IBitBoard2D[] owners;
    /**
     * Live cells holding no tile, kept in step with tileTypes entries of 0 by every placing and
     * removing helper.
     */
    private IBitBoard2D empties;
    /**
     * Face-down tiles: set when a tile is added, cleared when it is flipped. Face-down tiles count
     * for no goal and are drawn hidden for viewers who may not see their owner.
     */
    private IBitBoard2D morphed;
    private int[][] offCounts; /* The number of each tile not yet drawn. */
    private int[][] hand; /* The number of tiles held in a player's hand. */
    /**
     * Total tiles in each hand; advp keeps the mover drawing until this is back to 4.
     */
    private int[] handSize;
    private SleepersTurnType turnType;
    /**
     * Tile type on each cell, with 0 for an empty cell.
     */
    private int[] tileTypes;
    /**
     * Steps left in the current turn; advp ends the turn only when all three are zero.
     */
    private int flipsRemaining;
    private int addsRemaining;
    private int bouncesRemaining;
    private int[] losses; // indexed on owner
    private boolean[] isActive; // indexed on player
    /**
     * Cell of the Police or Double Agent whose follow-up step is pending, or -1 for none.
     */
    private int activeCell;
    // Pairs of opposite board sides, one pair per axis.
    private IBitBoard2D[][] oppositeSides;
    /**
     * Zobrist-style tables: hand and pool hashes are indexed [player][type][count], so a count of
     * 10 or more would fall outside them; the other tables are indexed by counter value, turn-type
     * ordinal or cell.
     */
    private long[][][] hhashes;
    private long[][][] offhashes;
    private long[] turnhashes;
    private long[][] tilehashes;
    private long[] frhashes;
    private long[] arhashes;
    private long[] brhashes;
    private long[] mhashes;
    /**
     * Per-player outcome text shown by stateDescription once the game ends; slot 0 holds the
     * reason when no player is left active.
     */
    private String[] reason;

    /**
     * Leaves every field null; init must run before the game can be used.
     */
    public SleepersGame() {
    }

    /**
     * Mutable state is copied so the copy can be played on without touching the source.
     */
    public SleepersGame(SleepersGame that) {
        super(that);
        this.context = that.context;

        this.owners = new IBitBoard2D[that.owners.length];
        for (int who = 0; who < owners.length; ++who) {
            if (that.owners[who] != null)
                this.owners[who] = that.owners[who].deepCopy();
        }

        this.empties = that.empties.deepCopy();
        this.morphed = that.morphed.deepCopy();
        this.tileTypes = that.tileTypes.clone();
        this.offCounts = new int[that.offCounts.length][];
        this.hand = new int[that.hand.length][];
        // Only rows 1 to numPlayers are copied; row 0 of offCounts and hand stays null in the
        // copy.
        for (int who = 1; who <= this.numPlayers; ++who) {
            this.offCounts[who] = that.offCounts[who].clone();
            this.hand[who] = that.hand[who].clone();
        }
        this.handSize = that.handSize.clone();
        this.flipsRemaining = that.flipsRemaining;
        this.addsRemaining = that.addsRemaining;
        this.bouncesRemaining = that.bouncesRemaining;
        this.activeCell = that.activeCell;
        this.losses = that.losses.clone();
        this.isActive = that.isActive.clone();
        // oppositeSides and the hash tables are shared by reference, since no shown code writes
        // them after init or initHashes.
        this.oppositeSides = that.oppositeSides;
        this.reason = that.reason.clone();
        this.turnType = that.turnType;
        this.hhashes = that.hhashes;
        this.offhashes = that.offhashes;
        this.turnhashes = that.turnhashes;
        this.tilehashes = that.tilehashes;
        this.frhashes = that.frhashes;
        this.arhashes = that.arhashes;
        this.brhashes = that.brhashes;
        this.mhashes = that.mhashes;
    }

    @Override
    public final SleepersGame deepCopy() {
        return new SleepersGame(this);
    }

    @Override
    public final void init(Object resolver, Object json) throws FactoryException {
        // addToHand reads offhashes and hhashes while the hands are dealt below, so initHashes
        // must have filled those tables before this runs.
        super.init(resolver, json);

        this.context = new Context2D(topology.dimensions());
        this.owners = new IBitBoard2D[numPlayers + 1];
        for (int who = 0; who < owners.length; ++who)
            owners[who] = context.createBitBoard2D();
        this.empties = context.createBitBoard2D();
        this.morphed = context.createBitBoard2D();
        // Every live cell starts empty; cells outside liveCells never enter empties, so no add or
        // divert can target them.
        for (int cell : topology.liveCells()) {
            empties.set(cell);
        }
        this.offCounts = new int[numPlayers + 1][];
        // Hand rows are sized by OFF_COUNTS.length (12), so they can be indexed directly by tile
        // type.
        this.hand = new int[numPlayers + 1][OFF_COUNTS.length];
        this.handSize = new int[numPlayers + 1];
        this.losses = new int[numPlayers + 1];
        this.isActive = new boolean[numPlayers + 1];
        this.tileTypes = new int[topology.cellCount()];

        // Dealing uses the game seed, so the same seed always gives the same opening hands.
        Random r = new Random(seed);
        for (int who = 1; who <= numPlayers; ++who) {
            isActive[who] = true;
            offCounts[who] = OFF_COUNTS.clone();
            // Each player draws four tiles, weighted by what remains in their own pool, before
            // play starts.
            for(int hidx = 0; hidx < 4; ++hidx) {
                addToHand(who, chooseFrom(offCounts[who], r));
            }
            System.out.println("hand[" + who + "]: " + Arrays.toString(hand[who]));
            System.out.println("offCounts[" + who + "]: " + Arrays.toString(offCounts[who]));
        }

        this.oppositeSides = new IBitBoard2D[][]{{context.createBitBoard2D(), context.createBitBoard2D()},{context.createBitBoard2D(), context.createBitBoard2D()},{context.createBitBoard2D(), context.createBitBoard2D()}};

        // A cell joins a side when two neighbouring directions i and i+1 lead off the board; the
        // partner side of the pair uses directions i+3 and i+4, the opposite pair. For example, a
        // cell with adj[0] and adj[1] both -1 goes into [0][0], and one with adj[3] and adj[4]
        // both -1 goes into [0][1].
        for (int cell : topology.liveCells()) {
            int[] adj = topology.adjacencies()[cell];
            if (adj[0] == -1 && adj[1] == -1) {
                oppositeSides[0][0].set(cell);
            }
            if (adj[1] == -1 && adj[2] == -1) {
                oppositeSides[1][0].set(cell);
            }
            if (adj[2] == -1 && adj[3] == -1) {
                oppositeSides[2][0].set(cell);
            }
            if (adj[3] == -1 && adj[4] == -1) {
                oppositeSides[0][1].set(cell);
            }
            if (adj[4] == -1 && adj[5] == -1) {
                oppositeSides[1][1].set(cell);
            }
            if (adj[5] == -1 && adj[0] == -1) {
                oppositeSides[2][1].set(cell);
            }
        }

        // Play opens with the first player choosing to add or flip, with no follow-up steps
        // pending and no active cell.
        turnType = SleepersTurnType.START;
        activeCell = -1;
        flipsRemaining = 0;
        addsRemaining = 0;
        bouncesRemaining = 0;
        this.reason = new String[numPlayers + 1];
    }

    /**
     * Moves one tile of type val from the pool to the hand. Because the hashes are keyed on
     * counts, the old and new pool counts and the old and new hand counts are each XORed, swapping
     * one count's key for the other.
     */
    private void addToHand(int who, int val) {
        hash ^= offhashes[who][val][offCounts[who][val]];
        offCounts[who][val] -= 1;
        hash ^= offhashes[who][val][offCounts[who][val]];
        hash ^= hhashes[who][val][hand[who][val]];
        hand[who][val] += 1;
        handSize[who] += 1;
        hash ^= hhashes[who][val][hand[who][val]];
    }

    /**
     * Weighted draw: picks an index with probability proportional to its count. With the full pool
     * (sum 30) and target 10, index 0 leaves 10, SCIENTIST leaves 10-8=2, and MILITIA takes it to
     * -3, so MILITIA (2) is returned.
     */
    private static int chooseFrom(int[] counts, Random r) {
        int sum = 0;
        for (int ct : counts)
            sum += ct;

        // If every count is zero, target is 0 and the loop returns index 0 at once.
        int target = sum > 0 ? r.nextInt(sum) + 1 : 0;
        for (int cidx = 0; cidx < counts.length; ++cidx) {
            target -= counts[cidx];
            if (target <= 0)
                return cidx;
        }

        throw new UnsupportedOperationException("Fencepost error; can't get here!");
    }

    @Override
    public final List<ActionInstance> generateActions() {
        // The action list is cached until it is cleared elsewhere, so repeated calls in one state
        // build it only once.
        if (!actions.isEmpty()) {
            return actions;
        }

        switch (turnType) {
            // At the start of a turn, the mover may either add a tile from hand or flip a
            // face-down tile; the choice fixes the counters in applyAction.
            case START:
                generateAdds();
                generateFlips();
                break;
            // Only the first non-zero counter offers moves, so pending bounces block adds and
            // flips until they are used or passed.
            case CONTINUATION:
                // Bounces come before adds, adds before flips.
            if (bouncesRemaining > 0)
                generateBounces();
            else if (addsRemaining > 0) {
                generateAdds();
            } else if (flipsRemaining > 0) {
                generateFlips();
            }
                // Passing is always allowed mid-turn; applyAction then drops every remaining
                // counter.
                actions.add(new VoluntaryPass());
                break;
            case DRAW:
                // One Draw per tile type still in the mover's pool; the chance weights come from
                // randomActionWeights.
                for (int i = 1; i < 12; i++) {
                    if (offCounts[mover][i] > 0) {
                        actions.add(new Draw(i));
                    }
                }
                break;
            // Special steps follow a Police, Informant, Double Agent or Diversion activation and
            // are answered by the same mover.
            case TT_POLICE:
                generateJumps();
                break;
            case TT_INFORMANT:
                generateInforms();
                break;
            case TT_DOUBLE_AGENT:
                generateSwaps();
                break;
            case TT_DIVERSION:
                generateDiversions();
                break;
        }

        // When a step has no legal target, a forced pass is the only move, which ends the turn's
        // remaining steps.
        if (actions.isEmpty()) {
            actions.add(new ForcedPass());
        }

        return actions;
    }

    @Override
    public double[] randomActionWeights() {
        switch (turnType) {
            case DRAW:
                // Draw weights come straight from the mover's pool counts, in tile-type order.
                return FastMaths.weightedDistribution(true, offCounts[mover]);
            default:
                return FastMaths.flatDistribution(numActions());
        }
    }

    @Override
    public String actionDescription(int n) {
        // Builds the list first so an index can be described even before any caller has generated
        // actions.
        generateActions();
        return actions.get(n).notation(this);
    }

    @Override
    public TurnType getTurnType() {
        switch (turnType) {
            case START:
            case CONTINUATION:
            case TT_POLICE:
            case TT_INFORMANT:
            case TT_DOUBLE_AGENT:
            case TT_DIVERSION:
                return TurnType.CHOICE;
            // Drawing is the only chance step, so search code treats it as a random node rather
            // than a player choice.
            case DRAW:
                return TurnType.RANDOM;
            default:
                return TurnType.CHOICE;
        }
    }

    /**
     * Offers every hand tile type on every empty cell; with 3 types in hand and 40 empty cells
     * that is 120 Add actions.
     */
    private void generateAdds() {
        for (int tileType : TILE_TYPES) {
            if (hand[mover][tileType] > 0)
                for (int cell = empties.nextSetBit(0); cell >= 0; cell = empties.nextSetBit(cell + 1))
                    actions.add(new Add(tileType, cell));
        }
    }

    private void generateJumps() {
        // Enemies are every player's tiles except the mover's; recurseJumps removes and restores
        // tiles in this board as it explores.
        IBitBoard2D enemies = context.createBitBoard2D();
        for (int who = 1; who <= numPlayers; ++who) {
            if (who != mover)
                enemies.or(owners[who]);
        }
        recurseJumps(activeCell, enemies, new int[0], new int[0]);
    }

    /**
     * Depth-first search over jump chains that starts from the Police at activeCell, carrying the
     * jumped cells and landing cells so far.
     */
    private void recurseJumps(int pos, IBitBoard2D enemies, int[] hops, int[] ends) {
        for (int[] ray : topology.radials()[pos]) {
            // A jump needs an enemy on the first cell of a ray and a landing cell just past it
            // that is empty or is the Police's own starting cell, which the move will vacate.
            if (ray.length > 1 && enemies.get(ray[0]) && (ray[1] == activeCell || isEmpty(ray[1]))) {
                int[] newHops = extend(hops, ray[0]);
                int[] newEnds = extend(ends, ray[1]);
                // Every prefix of a chain is its own action. For example, jumping e1 to l1 and
                // then e2 to l2 gives one action with hops [e1] and ends [l1], and another with
                // hops [e1, e2] and ends [l1, l2].
                actions.add(new JumpCapture(activeCell, newHops, newEnds));
                // The jumped enemy is removed only while deeper jumps are searched, so no chain
                // jumps the same tile twice but sibling branches still see it.
                enemies.clear(ray[0]);
                recurseJumps(ray[1], enemies, newHops, newEnds);
                enemies.set(ray[0]);
            }
        }
    }

    /**
     * Returns a new array one longer than src with val at the end; src is left unchanged, so
     * parent chains stay valid.
     */
    private static int[] extend(int[] src, int val) {
        int[] dest = Arrays.copyOf(src, src.length + 1);
        dest[dest.length - 1] = val;
        return dest;
    }

    private boolean isEmpty(int cell) {
        if (tileTypes[cell] == 0)
            return true;
        return false;
    }

    /**
     * Covers every tile of players 1 and 2, the mover's own included.
     */
    private void generateBounces() {
        IBitBoard2D bounces = owners[1].deepCopy();
        bounces.or(owners[2]);
        for (int cell = bounces.nextSetBit(0); cell >= 0; cell = bounces.nextSetBit(cell + 1))
            actions.add(new Bounce(cell));
    }

    private void generateInforms() {
        IBitBoard2D informs = owners[1].deepCopy();
        informs.or(owners[2]);
        for (int cell = informs.nextSetBit(0); cell >= 0; cell = informs.nextSetBit(cell + 1))
            actions.add(new Inform(cell));
    }

    private void generateDiversions() {
        IBitBoard2D informs = owners[1].deepCopy();
        informs.or(owners[2]);
        // Pairs every tile of players 1 and 2 with every empty cell, so the count is tiles times
        // empties.
        for (int from = informs.nextSetBit(0); from >= 0; from = informs.nextSetBit(from + 1)) {
            for (int to = empties.nextSetBit(0); to >= 0; to = empties.nextSetBit(to + 1))
                actions.add(new Divert(from, to));
        }
    }

    private void generateSwaps() {
        IBitBoard2D swaps = owners[1].deepCopy();
        swaps.or(owners[2]);
        for (int cell = swaps.nextSetBit(0); cell >= 0; cell = swaps.nextSetBit(cell + 1)) {
            // The Double Agent may swap with any other tile of players 1 or 2, but not with
            // itself.
            if (cell != activeCell)
                actions.add(new Swap(activeCell, cell));
        }
    }

    private void generateFlips() {
        // Only the mover's face-down tiles can be flipped; what each flip does depends on its tile
        // type.
        for (int cell = owners[mover].nextSetBit(0); cell >= 0; cell = owners[mover].nextSetBit(cell + 1)) {
            if (morphed.get(cell)) {
                final int tt = this.tileTypes[cell];
                addFlipAction(tt, cell);
            }
        }
    }

    /**
     * Maps a tile type to the action that flips and activates it at cell. Scientist and Militia
     * have no ability and both use a plain Flip.
     */
    private void addFlipAction(final int tt_, final int cell) {
        switch (tt_) {
            case SCIENTIST:
                actions.add(new Flip(cell));
                break;
            case MILITIA:
                actions.add(new Flip(cell));
                break;
            case SABOTEUR:
                actions.add(new Sabotage(cell));
                break;
            case POLICE:
                actions.add(new Police(cell));
                break;
            case RINGLEADER:
                actions.add(new Ringleader(cell));
                break;
            case RECRUITER:
                actions.add(new Recruit(cell));
                break;
            case INFORMANT:
                actions.add(new Informant(cell));
                break;
            case IMMIGRATION:
                actions.add(new Immigration(cell));
                break;
            case DOUBLE_AGENT:
                actions.add(new DoubleAgent(cell));
                break;
            case DIVERSION:
                actions.add(new Diversion(cell));
                break;
            case MASTER_OF_DISGUISE: {
                // Builds a bit mask of the tile types of face-up neighbours of any owner. With
                // face-up Police (4) and Militia (2) neighbours, the mask is 16|4 = 20, which
                // offers Police and Flip at this cell.
                int possible = 0;
                for (int ncell : topology.neighbours()[cell]) {
                    // Only face-up neighbours lend their ability.
                    if (!morphed.get(ncell)) {
                        possible |= 1 << tileTypes[ncell];
                    }
                }

                // A Master of Disguise neighbour is skipped so the recursion always ends. Bit 0
                // from empty neighbours is ignored because 0 is not in TILE_TYPES.
                for (int tt : TILE_TYPES) {
                    if (tt != MASTER_OF_DISGUISE && (possible & (1 << tt)) != 0)
                        addFlipAction(tt, cell);
                }
            }
            break;
        }
    }

    @Override
    public final void applyAction(ActionInstance ai) {
        // Any pass drops all remaining adds, flips and bounces, so a pass forced during a special
        // step also ends the rest of that turn.
        if (ai.isPass()) {
            // Passing as the first move of a turn takes the mover out of the game.
            if (turnType == SleepersTurnType.START) {
                isActive[mover] = false;
                checkLoser();
            }
            setAdds(0);
            setFlips(0);
            setBounces(0);
            advp();
            return;
        }

        int from = ai.fromCell(this);
        int to = ai.toCell(this);

        // The first action of a turn decides whether it continues with an add or with flips.
        if (turnType == SleepersTurnType.START) {
            // Adding first allows exactly that one tile: adds becomes 1 and doAdd's step takes it
            // to 0. Flipping first allows two flips: flips becomes 2, the first doFlip takes it to
            // 1, and one more flip remains.
            if (ai.idx() == ADD_ACT_ID) {
                setAdds(1);
            } else {
                setFlips(2);
            }
        }

        switch (ai.idx()) {
            // A plain flip only reveals the tile, and its new face-up state may complete a goal.
            case FLIP_ACT_ID: // Scientist, Militia
                doFlip(to);
                checkGeometricWin(to);
                break;
            case ADD_ACT_ID: {
                Add aa = (Add) ai;
                doAdd(aa.tileType, to);
                setAdds(addsRemaining - 1);
            }
            break;
            case DRAW_ACT_ID: {
                Draw aa = (Draw) ai;
                addToHand(mover, aa.tileType);
            }
            break;
            case BOUNCE_ACT_ID:
                bounce(from);
                setBounces(bouncesRemaining - 1);
                break;
            // The Saboteur is flipped and then destroyed along with every neighbouring tile; each
            // destroyed tile, the Saboteur included, adds to its owner's losses.
            case SABOTEUR:
                doFlip(from);
                destroy(from);
                for (int ncell : topology.neighbours()[from]) {
                    destroy(ncell);
                }
                break;
            // Returns early, skipping checkLoser and advp, so the same mover stays on for the jump
            // step, with activeCell marking the Police.
            case POLICE:
                doFlip(to);
                setActiveCell(to);
                setTurnType(SleepersTurnType.TT_POLICE);
                return;
            // Captured tiles are destroyed before the Police moves, so its path and landing cell
            // are clear.
            case POL_ACT_ID: {
                JumpCapture jc = (JumpCapture) ai;
                for (int cap : jc.captures) {
                    destroy(cap);
                }
                doMove(from, to);
                checkGeometricWin(to);
            }
            break;
            // Ringleader adds two flips and its own flip uses one. Opening a turn with it gives 2
            // + 2 - 1 = 3 flips left.
            case RINGLEADER:
                setFlips(flipsRemaining + 2);
                doFlip(to);
                checkGeometricWin(to);
                break;
            case RECRUITER:
                setAdds(addsRemaining + 1);
                doFlip(to);
                checkGeometricWin(to);
                break;
            // Turns a tile over either way without activating it and without spending a flip.
            case INFORM_ACT_ID:
                doInvert(to);
                checkGeometricWin(to);
                break;
            // Returns early so the same mover picks the tile to invert in the TT_INFORMANT step.
            case INFORMANT:
                doFlip(to);
                setTurnType(SleepersTurnType.TT_INFORMANT);
                checkGeometricWin(to);
                return;
            case IMMIGRATION:
                setBounces(bouncesRemaining + 2);
                doFlip(to);
                checkGeometricWin(to);
                break;
            // Returns early with activeCell on the Double Agent, which generateSwaps uses as one
            // end of each swap.
            case DOUBLE_AGENT:
                doFlip(to);
                setActiveCell(to);
                setTurnType(SleepersTurnType.TT_DOUBLE_AGENT);
                return;
            case SWAP_ACT_ID:
                doSwap(from, to);
                checkGeometricWin(to);
                checkGeometricWin(from);
                break;
            case DIVERSION:
                doFlip(to);
                setTurnType(SleepersTurnType.TT_DIVERSION);
                return;
            case DIVERT_ACT_ID:
                doMove(from, to);
                checkGeometricWin(to);
                break;
            default:
                break;
        }

        // Eliminations from losses are checked before advp picks the next step, so a finished game
        // is marked before the turn moves on.
        checkLoser();
        advp();
    }

    /**
     * Exchanges ownership, tile type and face-down state of two occupied cells. Both cells stay
     * occupied, so empties needs no change.
     */
    private void doSwap(int from, int to) {
        final int fromOwner = who(from);
        final int toOwner = who(to);

        // When both cells have the same owner, the four ownership XORs cancel, matching the
        // unchanged ownership.
        hash ^= hashes[fromOwner][from];
        hash ^= hashes[toOwner][to];
        owners[fromOwner].clear(from);
        owners[toOwner].clear(to);
        owners[fromOwner].set(to);
        owners[toOwner].set(from);
        hash ^= hashes[fromOwner][to];
        hash ^= hashes[toOwner][from];

        final int fromTT = tileTypes[from];
        final int toTT = tileTypes[to];

        hash ^= tilehashes[from][fromTT];
        hash ^= tilehashes[to][toTT];

        tileTypes[from] = toTT;
        tileTypes[to] = fromTT;

        hash ^= tilehashes[to][fromTT];
        hash ^= tilehashes[from][toTT];

        final boolean fromMorphed = morphed.get(from);
        final boolean toMorphed = morphed.get(to);
        // The face-down state only needs moving when the two cells differ; if they match, swapping
        // leaves the mask as it was.
        if (fromMorphed != toMorphed) {
            if (fromMorphed) {
                morphed.clear(from);
                hash ^= mhashes[from];
                morphed.set(to);
                hash ^= mhashes[to];
            } else {
                morphed.set(from);
                hash ^= mhashes[from];
                morphed.clear(to);
                hash ^= mhashes[to];
            }
        }
    }

    /**
     * Owner of a cell, found by scanning the player boards in order, or 0 if no player owns it.
     */
    private int who(int cell) {
        for (int who = 1; who <= numPlayers; ++who) {
            if (owners[who].get(cell))
                return who;
        }
        return 0;
    }

    /**
     * Moves a tile with its owner, type and face-down state from one cell to another; the target
     * must be empty. If from equals to, each clear is followed by a set of the same cell and each
     * hash pair cancels, so the tile stays put.
     */
    private void doMove(int from, int to) {
        for (int who = 1; who <= numPlayers; ++who) {
            if (owners[who].get(from)) {
                hash ^= hashes[who][from];
                owners[who].clear(from);
                hash ^= hashes[who][to];
                owners[who].set(to);
            }
        }
        empties.set(from);
        empties.clear(to);

        final int tt = tileTypes[from];
        hash ^= tilehashes[from][tt];
        tileTypes[from] = 0;
        tileTypes[to] = tt;
        hash ^= tilehashes[to][tt];
        if (morphed.get(from)) {
            morphed.clear(from);
            hash ^= mhashes[from];
            morphed.set(to);
            hash ^= mhashes[to];
        }
    }

    /**
     * The active cell is hashed through row 0 of hashes, which no piece's ownership uses; -1
     * contributes nothing.
     */
    private void setActiveCell(int to) {
        if (activeCell >= 0)
            hash ^= hashes[0][activeCell];
        activeCell = to;
        if (activeCell >= 0)
            hash ^= hashes[0][activeCell];
    }

    /**
     * Checks the line, capture and connection goals around a cell that just changed.
     *
     * @param cell Cell that changed.
     */
    private void checkGeometricWin(int cell) {
        boolean winners[] = new boolean[numPlayers + 1];
        int ct;
        // All goal checks are made from the viewpoint of the owner of the changed cell.
        final int who = who(cell);

        // Is this a liberation win?
        if (winner == 0 && countsAsScientist(cell)) {
            // Each of the three axes pairs ray d with its opposite ray d+3, and the run counts
            // this cell plus unbroken face-up scientists of the same owner both ways.
            for (int d = 0; d < 3; ++d) {
                ct = 1;
                for (int rcell : topology.radials()[cell][d]) {
                    if (!countsAsScientist(rcell))
                        break;
                    if (who(rcell) != who)
                        break;
                    ++ct;
                }
                for (int rcell : topology.radials()[cell][d + 3]) {
                    if (!countsAsScientist(rcell))
                        break;
                    if (who(rcell) != who)
                        break;
                    ++ct;
                }

                // Two matching cells on one side and two on the other give 1 + 2 + 2 = 5, which
                // wins.
                if (ct >= 5) {
                    reason[who] = "Line of 5 scientists.";
                    winners[who] = true;
                    break;
                }
            }
        }

        // Is this a capture situation?
        if (winner == 0 && !winners[who] && countsAsMilitia(cell)) {
            // A surrounded enemy is only marked inactive here; checkLoser later turns a single
            // remaining active player into the winner.
            for (int ncell : topology.neighbours()[cell]) {
                if (tileTypes[ncell] != 0 && who(ncell) != who && isSurrounded(who, ncell)) {
                    int nwho = who(ncell);
                    reason[nwho] = "Lost (surrounded).";
                    isActive[nwho] = false;
                }
            }
        }

        // Was this agent itself just surrounded?
        if (!winners[who] && winner == 0) {
            // Surrounding needs every neighbour to be the attacker's militia, so the owner of the
            // first neighbour is the only possible attacker. An empty first neighbour gives owner
            // 0 and fails the tile-type test in isSurrounded.
            int nwho = who(topology.neighbours()[cell][0]);
            if (who != nwho && isSurrounded(nwho, cell)) {
                reason[who] = "Lost (surrounded).";
                isActive[who] = false;
            }
        }

        //  Is this a connection situation?
        if (!winners[who] && winner == 0 && !morphed.get(cell)) {
            // Face-down tiles cannot join a connection, so the check only runs for a face-up cell.
            checkConnections(winners, who, cell);
        }

        // The mover wins outright; otherwise a single active winner takes it and several give -1.
        if (winners[mover])
            winner = mover;
        else {
            int winnerCt = 0;
            int lastWinner = -1;
            for (int p = 1; p <= numPlayers; ++p) {
                if (isActive[p] && winners[p]) {
                    ++winnerCt;
                    lastWinner = p;
                }
            }
            if (winnerCt == 1)
                winner = lastWinner;
            else if (winnerCt > 1)
                winner = -1;
        }
    }

    /**
     * Grows an island from cell through the owner's face-up tiles with accreteHex; a win needs
     * that island to touch both sides of one opposite pair.
     */
    private void checkConnections(boolean[] winners, int who, int cell) {
        IBitBoard2D active = owners[who].deepCopy();
        active.andNot(morphed);
        IBitBoard2D island = context.createBitBoard2D(cell);
        BitBoard2DUtils.accreteHex(context, island, active);
        for (IBitBoard2D[] testSet : oppositeSides) {
            if (testSet[0].intersects(island) && testSet[1].intersects(island)) {
                reason[who] = "Connection win.";
                winners[who] = true;
                return;
            }
        }
    }

    /**
     * A face-up Scientist counts, and so does a face-up Master of Disguise, which serves for both
     * goals.
     */
    private boolean countsAsScientist(int cell) {
        if (!morphed.get(cell) && (tileTypes[cell] == SCIENTIST || tileTypes[cell] == MASTER_OF_DISGUISE))
            return true;
        return false;
    }

    private boolean countsAsMilitia(int cell) {
        if (!morphed.get(cell) && (tileTypes[cell] == MILITIA || tileTypes[cell] == MASTER_OF_DISGUISE))
            return true;
        return false;
    }

    /**
     * True only when every neighbour of cell is a face-up Militia or Master of Disguise owned by
     * attacker; any other neighbour fails at once.
     */
    private boolean isSurrounded(int attacker, int cell) {
        for (int ncell : topology.neighbours()[cell]) {
            if (tileTypes[ncell] != MILITIA && tileTypes[ncell] != MASTER_OF_DISGUISE)
                return false;
            if (who(ncell) != attacker)
                return false;
            if (morphed.get(ncell))
                return false;
        }
        return true;
    }

    /**
     * A game already won is left alone. Otherwise, no active player left is a draw (-1), and
     * exactly one left wins by elimination.
     */
    private void checkLoser() {
        if (winner != 0)
            return;

        int activeCount = 0;
        int lastActive = -1;
        for (int who = 1; who <= numPlayers; ++who) {
            if (losses[who] >= LOSS_THRESHHOLD) {
                reason[who] = "Lost (elimination)";
                isActive[who] = false;
            }
            if (isActive[who]) {
                ++activeCount;
                lastActive = who;
            }
        }
        if (activeCount == 0) {
            reason[0] = "No more active players.";
            winner = -1;
        } else if (activeCount == 1) {
            reason[lastActive] = "Win by elimination.";
            winner = lastActive;
        }
    }

    /**
     * Knock out an agent.  Could be a saboteur or a police attack.
     *
     * @param to Cell where attack occurs.
     */
    private void destroy(int to) {
        // Don't destroy empty cells!
        if (tileTypes[to] == 0)
            return;

        // Each destroyed tile counts toward its owner's losses, which checkLoser compares with
        // LOSS_THRESHHOLD.
        for (int who = 1; who <= numPlayers; ++who) {
            if (owners[who].get(to)) {
                hash ^= hashes[who][to];
                owners[who].clear(to);
                ++losses[who];
            }
        }
        empties.set(to);

        hash ^= tilehashes[to][tileTypes[to]];
        tileTypes[to] = 0;
        if (morphed.get(to)) {
            morphed.clear(to);
            hash ^= mhashes[to];
        }
    }

    /**
     * Returns a tile to its owner's hand and clears the cell without destroying it, so losses are
     * unchanged; hand size can go back above four.
     */
    private void bounce(int cell) {
        int val = tileTypes[cell];
        for (int who = 1; who <= numPlayers; ++who) {
            if (owners[who].get(cell)) {
                hash ^= hashes[who][cell];
                owners[who].clear(cell);
                hash ^= hhashes[who][val][hand[who][val]];
                hand[who][val] += 1;
                handSize[who] += 1;
                hash ^= hhashes[who][val][hand[who][val]];
            }
        }
        empties.set(cell);
        hash ^= tilehashes[cell][val];
        tileTypes[cell] = 0;
        if (morphed.get(cell)) {
            morphed.clear(cell);
            hash ^= mhashes[cell];
        }
    }

    /**
     * The counter is clamped at 0, and its hash slot is swapped; values must stay below 10, the
     * size of frhashes.
     */
    private void setFlips(int newFlips) {
        hash ^= frhashes[flipsRemaining];
        flipsRemaining = Math.max(0, newFlips);
        hash ^= frhashes[flipsRemaining];
    }

    private void setBounces(int newBounces) {
        hash ^= brhashes[bouncesRemaining];
        bouncesRemaining = Math.max(0, newBounces);
        hash ^= brhashes[bouncesRemaining];
    }

    private void setAdds(int newAdds) {
        hash ^= arhashes[addsRemaining];
        addsRemaining = Math.max(0, newAdds);
        hash ^= arhashes[addsRemaining];
    }

    /**
     * Reveals one tile and spends one flip. The mask XOR is unconditional, so it matches the bit
     * only when the tile was face-down, which generateFlips ensures.
     */
    private void doFlip(int to) {
        morphed.clear(to);
        hash ^= mhashes[to];
        setFlips(flipsRemaining - 1);
    }

    /**
     * Toggles the face-down state and its hash without spending a flip, as an Informant's target
     * is not activated.
     */
    private void doInvert(int to) {
        if (morphed.get(to)) {
            morphed.clear(to);
        } else {
            morphed.set(to);
        }
        hash ^= mhashes[to];
    }

    /**
     * Places a face-down tile of the mover on an empty cell and takes it out of the hand, updating
     * the hand-count hash as in addToHand.
     */
    private void doAdd(int ttype, int to) {
        hash ^= hashes[mover][to];
        owners[mover].set(to);
        empties.clear(to);
        tileTypes[to] = ttype;
        hash ^= tilehashes[to][tileTypes[to]];
        morphed.set(to);
        hash ^= mhashes[to];

        hash ^= hhashes[mover][ttype][hand[mover][ttype]];
        hand[mover][ttype] -= 1;
        handSize[mover] -= 1;
        hash ^= hhashes[mover][ttype][hand[mover][ttype]];
    }

    /**
     * Any non-zero counter keeps the turn going as CONTINUATION. Only when all are spent does the
     * hand size decide between a draw and a new turn.
     */
    private void advp() {
        if (addsRemaining <= 0 && bouncesRemaining <= 0 && flipsRemaining <= 0) {
            // The turn passes only when the hand is back to four tiles or the pool is empty.
            // Otherwise the same mover draws, and each draw returns here until the hand is full.
            if (handSize[mover] < 4 && !poolEmpty(mover))
                setTurnType(SleepersTurnType.DRAW);
            else {
                // The player-to-move hash is swapped around advancePlayer so it tracks whichever
                // player now moves.
                hash ^= phashes[mover];
                advancePlayer();
                hash ^= phashes[mover];
                setTurnType(SleepersTurnType.START);
            }
        } else
            setTurnType(SleepersTurnType.CONTINUATION);
    }

    private boolean poolEmpty(int who) {
        for (int ct : offCounts[who])
            if (ct > 0)
                return false;
        return true;
    }

    /**
     * Keyed by ordinal into turnhashes, which has 20 slots for the 7 turn types.
     */
    private void setTurnType(SleepersTurnType tt) {
        hash ^= turnhashes[turnType.ordinal()];
        turnType = tt;
        hash ^= turnhashes[turnType.ordinal()];
    }

    @Override
    public final List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new AgentSkins());
        return skins;
    }

    /**
     * In a finished game, lists each player's outcome text; otherwise shows losses, any pending
     * counters and a prompt for the current step.
     */
    @Override
    public String stateDescription(ViewerType viewerType, int who) {
        StringBuilder sb = new StringBuilder();
        if (isTerminal()) {
            for (int p = 1; p <= numPlayers; ++p) {
                if (reason[p] != null)
                    sb.append("\n" + getPlayerName(p) + ": " + reason[p]);
            }
            return super.stateDescription() + sb.toString();
        }

        sb.append("Captured:\n");
        for (int p = 1; p <= numPlayers; ++p) {
            sb.append("  ").append(getPlayerName(p)).append(":").append(losses[p]).append("\n");
        }
        if (addsRemaining > 0)
            sb.append("+:").append(addsRemaining).append(",");
        if (bouncesRemaining > 0)
            sb.append("-:").append(bouncesRemaining).append(",");
        if (flipsRemaining > 0)
            sb.append("flip:").append(flipsRemaining);

        switch (turnType) {
            case START:
                return getOwnerName() + " to add or flip a tile\n" + sb.toString();
            case CONTINUATION:
                if (bouncesRemaining > 0)
                    return getOwnerName() + " to bounce a tile, or pass\n" + sb.toString();
                if (addsRemaining > 0)
                    return getOwnerName() + " to add a tile or pass\n" + sb.toString();
                if (flipsRemaining > 0)
                    return getOwnerName() + " to flip a tile or pass\n" + sb.toString();
                // A mid-turn state with every counter at zero has no prompt and falls back to the
                // base description.
                break;
            case DRAW:
                return getOwnerName() + " to draw a tile\n" + sb.toString();
            case TT_POLICE:
                return getOwnerName() + " to capture one or more tiles\n" + sb.toString();
            case TT_INFORMANT:
                return getOwnerName() + " to flip any tile (no activation)\n" + sb.toString();
            case TT_DOUBLE_AGENT:
                return getOwnerName() + " to swap with another tile\n" + sb.toString();
            case TT_DIVERSION:
                return getOwnerName() + " to move a tile\n" + sb.toString();
        }

        return super.stateDescription();
    }

    /**
     * Help text per tile type, shown as the tooltip of that type's hand cell.
     */
    private static final String[] HELPTEXT;

    static {
        HELPTEXT = new String[12];
        HELPTEXT[SCIENTIST] = "<strong>Scientist</strong><p>If at any time you have a straight, unbroken row of five active Scientists (liberation goal), you win.</p>";
        HELPTEXT[MILITIA] = "<strong>Militia</strong><p>If at any time you surround an opponent's agent with militia and/or the edge of the board, that player is eliminated (capture goal).</p>";
        HELPTEXT[SABOTEUR] = "<strong>Saboteur</strong><p>When activated, kill this agent and all adjacent tiles. Saboteurs count as a killed agents.</p>";
        HELPTEXT[POLICE] = "<strong>Police</strong><p>When activated, kills opposing agents by jumping them like a draughtsman (multiple jumps allowed).</p>";
        HELPTEXT[RINGLEADER] = "<strong>Ringleader</strong><p>When activated, activate up to two more friendly sleeper agents.</p>";
        HELPTEXT[RECRUITER] = "<strong>Recruiter</strong><p>When activated, place another sleeper agent on the board.</p>";
        HELPTEXT[INFORMANT] = "<strong>Informant</strong><p>When activated, flip any agent belonging to any player. Do not activate that agent, even if it is flipped face-up.</p>";
        HELPTEXT[IMMIGRATION] = "<strong>Immigration</strong><p>When activated, return up to two other agents to their owner(s) hand(s). Bounced sleeper agents are not revealed.</p>";
        HELPTEXT[DOUBLE_AGENT] = "<strong>Double agent</strong><p>When activated, swap this agent with any other tile in play.</p>";
        HELPTEXT[DIVERSION] = "<strong>Diversion</strong><p>When activated, move any agent to an empty space.</p>";
        HELPTEXT[MASTER_OF_DISGUISE] = "<strong>Master of Disguise</strong><p>When activated, may use the activation ability of one adjacent active agent (any owner). While face up, counts for both the liberation and capture goals.</p>";
    }

    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
        // Viewers allowed to see an owner get true types; others see that owner's face-down tiles
        // as type 0 and its face-up tiles as they are.
        List<DrawableItem> drawables = super.drawables(resolver);

        for (int who = 1; who <= numPlayers; ++who) {
            if (canView(viewerType, viewer, who)) {
                for (int cell = owners[who].nextSetBit(0); cell >= 0; cell = owners[who].nextSetBit(cell + 1))
                    drawables.add(new DrawableItem(cell, AgentSkins.key(who, tileTypes[cell], !morphed.get(cell))));
            } else {
                for (int cell = owners[who].nextSetBit(0); cell >= 0; cell = owners[who].nextSetBit(cell + 1)) {
                    if (morphed.get(cell))
                        drawables.add(new DrawableItem(cell, AgentSkins.key(who, 0, true)));
                    else
                        drawables.add(new DrawableItem(cell, AgentSkins.key(who, tileTypes[cell], !morphed.get(cell))));
                }
            }

        }

        // Every tile type gets a hand cell for the mover, with pool counts drawn 11 cells before
        // it and hand counts 11 cells after, only for viewers who may see the mover.
        for (int type = 1; type < offCounts[mover].length; ++type) {
            int cell = handCell(type);
            drawables.add(new DrawableItem(cell, AgentSkins.key(mover, type, true)));
            if (offCounts[mover][type] > 0 && canView(viewerType, viewer, mover))
                drawText(drawables, (Drawer) resolver, Integer.toString(offCounts[mover][type]), cell - 11, Colours.GOLD.getColour());
            if (hand[mover][type] > 0 && canView(viewerType, viewer, mover))
                drawText(drawables, (Drawer) resolver, Integer.toString(hand[mover][type]), cell + 11, Colours.GOLD.getColour());
        }

        return drawables;
    }

    /**
     * A human sees only their own tiles; an omniscient viewer sees every tile.
     */
    private static boolean canView(ViewerType viewerType, int viewer, int who) {
        if ((viewerType == ViewerType.HUMAN && who == viewer) || viewerType == ViewerType.OMNISCIENT)
            return true;
        return false;
    }

    @Override
    protected void drawText(List<DrawableItem> result, Drawer drawer, String text, int cell, Color colour) {
        // Images are cached in the drawer by text and colour, so each distinct label is rendered
        // only once.
        String key = text + "#" + colour.getRGB();

        if (!drawer.containsKey(key)) {
            BufferedImage bi = FontUtilities.createShadowedText(text, 1.0, colour, drawer.cellSize() / 2, drawer.cellSize() / 2);
            drawer.add(key, new ImageSet(-bi.getWidth() / 2, -bi.getHeight() / 2, 16, bi));
        }
        result.add(new DrawableItem(cell, key));
    }

    @Override
    public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags) {
        return new SleepersDrawer(this, width, height, flags);
    }

    // Tiles in hand are shown in cells past the end of the board.
    int handCell(int type) {
        // Type 1 maps to cellCount + 11; its pool count is drawn at cellCount and its hand count
        // at cellCount + 22.
        return topology.cellCount() + 11 + type - 1;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Slot 0 is included in the result but is always 0, as no tile is ever set on owners[0].
        int[] counts = new int[owners.length];
        for (int who = 0; who < owners.length; ++who) {
            if (owners[who] != null)
                counts[who] = owners[who].cardinality();
        }
        return counts;
    }

    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim) {
        // Tables come from a generator seeded per class, so hashes stay stable from run to run.
        Random r = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        // Indexed [cell][tileType] with 12 types, so type 0 also has a slot.
        tilehashes = HashGenerator.hashArray2D(r, boardDim, 12);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
        // Assumes fewer than 10 of any tile:
        hhashes = HashGenerator.hashArray3D(r, playerDim + 1, 13, 10);
        offhashes = HashGenerator.hashArray3D(r, playerDim + 1, 13, 10);
        // Counters up to 9 fit; advp and the setters index these tables directly by counter value.
        frhashes = HashGenerator.hashArray1D(r, 10);
        arhashes = HashGenerator.hashArray1D(r, 10);
        brhashes = HashGenerator.hashArray1D(r, 10);
        turnhashes = HashGenerator.hashArray1D(r, 20);
        mhashes = HashGenerator.hashArray1D(r, boardDim);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }

    @Override
    public String textForCell(ViewerType viewerType, int who, int cell) {
        // Inverts handCell: cellCount + 11 gives type 1. Board cells and the pool-count row give
        // type 0 or less, and return null.
        int type = cell - topology.cellCount() - 11 + 1;
        if (type > 0 && type < HELPTEXT.length)
            return HELPTEXT[type];
        return null;
    }

    @Override
    public boolean isFogOfWar() {
        return true;
    }

    /**
     * The constant order sets the ordinals that index turnhashes, so reordering changes every
     * state hash.
     */
    private enum SleepersTurnType {START, CONTINUATION, DRAW, TT_POLICE, TT_INFORMANT, TT_DOUBLE_AGENT,
        TT_DIVERSION}
}
