/*
 * Plays a board game in which, on each turn, a player either places a stone on an empty cell or
 * jumps the ball over an unbroken line of stones, removing the stones it jumps. Player 1 aims
 * north and player 2 aims south. init builds the goal rows (sides) and the per-cell forward cones
 * once, and copies share them; only pieces, ballPos and turnType change during play.
 * generateActions fills the cached action list from the current state, and applyAction changes
 * that state while keeping the hash in step by XORing each changed component out and back in.
 * After a jump, turnType stays JUMP while further jumps exist, so the same mover can chain jumps
 * or pass. calcHeuristics and recommendedMoveOrder give the minimax search per-player scores and a
 * pruned, jumps-first move order.
 */
package game.conway.john.phutball;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.SwapSides;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.GoStoneSkin;

public final class PhilosophersFootball extends BaseGame implements MinimaxGame {

    //region fields ==============================================================

    private final static int ADD = 0;
    /**
     * Values of turnType, which also index hashes[0], so the hash tells a fresh turn apart from a
     * jump continuation.
     */
    private final static int JUMP = 1;

    // directions: 0 NW, 1 N, 2 NE, 3 E, 4 SE, 5 S, 6 SW, 7 W
    private final static int[][] BACKWARDS = new int[3][];
    /**
     * Indexed by player number, with row 0 never filled: FORWARDS[who] holds the three directions
     * toward who's goal row, and BACKWARDS[who] holds the two sideways directions plus the three
     * directions away from that goal.
     */
    private final static int[][] FORWARDS = new int[3][];

    static {
        BACKWARDS[1] = new int[] { 3, 4, 5, 6, 7 };
        BACKWARDS[2] = new int[] { 3, 2, 1, 0, 7 };

        FORWARDS[1] = new int[] { 0, 1, 2 };
        FORWARDS[2] = new int[] { 4, 5, 6 };
    }

    private Context2D context;
    // the non-ball pieces on the board
    private IBitBoard2D pieces;
    /**
     * sides[who] is player who's goal row: the cells with no north neighbour for player 1 and no
     * south neighbour for player 2.
     */
    private IBitBoard2D[] sides;
    // 0 is all forwards of both players
    private IBitBoard2D[][] cones;
    // is -1 if the ball is in a goal
    private int ballPos;
    // ADD at the start of a turn, JUMP while a jump sequence may be continued
    private int turnType;

    // heuristic params ---------------------------------------------------------
    private int rankWt;
    /**
     * ladderWt scales, in calcHeuristics, how far the chain of reachable stones extends toward
     * each goal.
     */
    private int ladderWt;
    private int coneWt;
    /**
     * reachableConeWt scores each stone in the forward chain that also lies in the ball's forward
     * cone.
     */
    private int reachableConeWt;

    //endregion

    //region init ================================================================

    public PhilosophersFootball() { }

    @Override
    public final PhilosophersFootball deepCopy() {
        return new PhilosophersFootball(this);
    }

    /**
     * Used by deepCopy. pieces gets its own deepCopy because applyAction mutates it, while
     * context, sides and cones are shared references because only init writes them.
     */
    public PhilosophersFootball(final PhilosophersFootball that) {
        super(that);
        this.context = that.context;
        this.pieces = that.pieces.deepCopy();
        this.ballPos = that.ballPos;
        this.turnType = that.turnType;
        this.rankWt = that.rankWt;
        this.ladderWt = that.ladderWt;
        this.coneWt = that.coneWt;
        this.reachableConeWt = that.reachableConeWt;
        this.sides = that.sides;
        this.cones = that.cones;
    }

    @Override
    public final void init(final Object resolver, final Object json) throws FactoryException {
        super.init(resolver, json);

        context = new Context2D(topology.dimensions());
        // Sized numPlayers + 1 so it can be indexed by player number; sides[0] stays null.
        sides = new IBitBoard2D[numPlayers + 1];
        for (int who = 1; who < sides.length; ++who) {
            sides[who] = context.createBitBoard2D();
        }
        pieces = context.createBitBoard2D();

        // ball starts on centre-spot
        ballPos = topology.cellCount() / 2;

        // define the goals and the cones
        cones = new IBitBoard2D[numPlayers + 1][topology.cellCount()];
        // Each live cell gets its goal-row membership and its cones. A dy of +1 grows toward rank
        // rows - 1, which is north, matching the scoring test in generateActions.
        for (int cell : topology.liveCells()) {
            if (topology.adjacencies()[cell][1] < 0) {
                sides[1].set(cell);
            }
            if (topology.adjacencies()[cell][5] < 0) {
                sides[2].set(cell);
            }

            cones[1][cell] = context.createBitBoard2D(cell);
            growCone(cones[1][cell], cell, 1);
            cones[2][cell] = context.createBitBoard2D(cell);
            growCone(cones[2][cell], cell, -1);

            // cones[0] is built on a copy so that the or does not change cones[1].
            cones[0][cell] = cones[1][cell].deepCopy();
            cones[0][cell].or(cones[2][cell]);
        }

        // heuristics
        rankWt = JSONUtilities.findInt(json, "rankWt", 100);
        ladderWt = JSONUtilities.findInt(json, "ladderWt", 10);
        coneWt = JSONUtilities.findInt(json, "coneWt", 0);
        reachableConeWt = JSONUtilities.findInt(json, "reachableConeWt", 1);
    }

    /**
     * Sets cell, then on each further rank in direction dy up to the board edge sets a span one
     * column wider on each side than the last. Example: column 5, rank 4, dy = +1 sets columns
     * 4..6 on rank 5, 3..7 on rank 6, and so on.
     */
    private void growCone(final IBitBoard2D cone, final int cell, final int dy) {
        final int[] coords = topology.getCell(cell).gridPos;
        final int rows = topology.dimensions()[1];
        final int cols = topology.dimensions()[0];

        int xmin = coords[0] - 1;
        int xmax = coords[0] + 1;
        int rank = coords[1] + dy;
        cone.set(cell);
        while (rank >= 0 && rank < rows) {
            // The span keeps widening past the edges, so clipping to 0 and cols keeps calcCellId
            // on the board.
            for (int column = Math.max(0, xmin); column <= xmax && column < cols; ++column) {
                cone.set(topology.calcCellId(column, rank));
            }
            rank += dy;
            --xmin;
            ++xmax;
        }
    }

    //endregion

    //region actions and rules ===================================================

    @Override
    public final List<ActionInstance> generateActions() {
        // The inherited list is reused while it is non-empty, so a state is expanded only once.
        if (!actions.isEmpty()) {
            return actions;
        }
        // ballPos -1 means a goal was scored, so there are no moves.
        if (ballPos == -1) {
            return actions;
        }

        final IBitBoard2D empties = calcEmpties();

        // passing and adding are mutually exclusive
        if (turnType == ADD) {
            // pieces can only be added at the start of a turn
            for (int cell = empties.nextSetBit(0); cell >= 0; cell = empties.nextSetBit(cell + 1)) {
                actions.add(new Add(cell));
            }
        }

        // for each direction, check to see if moving the ball results in a jump
        for (int dirn = 0; dirn < topology.numDirections(); ++dirn) {
            // The code treats ray as the cells in a straight line outward from the ball, nearest
            // first.
            final int[] ray = topology.radials()[ballPos][dirn];
            // no cells in this direction, no move
            if (ray.length == 0) {
                continue;
            }
            // A jump needs a stone directly next to the ball; the ball lands on the first empty
            // cell past the run of stones. Example: stones on ray[0] and ray[1] with ray[2] empty
            // give a jump to ray[2].
            if (pieces.get(ray[0])) {
                boolean found = false;
                for (int cell : ray) {
                    if (!pieces.get(cell)) {
                        actions.add(new JumpCapture(ballPos, cell, dirn, ray));
                        found = true;
                        break;
                    }
                }
                // If every cell on the ray holds a stone, the ball can only leave the board. That
                // is a goal when the ray ends on the north rank going NW/N/NE or on the south rank
                // going SW/S/SE, and -1 marks it.
                if (!found) {
                    // are we at the end of the topology?
                    final int rank = topology.getCell(ray[ray.length - 1]).gridPos[1];
                    if ((rank == topology.dimensions()[1] - 1 && (dirn == 0 || dirn == 1 || dirn == 2))
                            || (rank == 0 && (dirn == 6 || dirn == 5 || dirn == 4))) {
                        // this means we scored!
                        actions.add(new JumpCapture(ballPos, -1, dirn, ray));
                    }
                }
            }
        }
        // Only during a jump continuation may the mover stop by passing.
        if (turnType == JUMP) {
            actions.add(new VoluntaryPass());
        }
        // When histCount is 1, the next player may swap, taking over the first set bit of pieces.
        if (histCount == 1) {
            actions.add(new SwapSides(pieces.nextSetBit(0)));
        }

        return actions;
    }

    /**
     * The set of all empty cells, excluding the ball-position.
     */
    private IBitBoard2D calcEmpties() {
        // flip turns every stone into an empty cell and every empty cell into a stone cell. The
        // ball's cell is then cleared because the ball occupies it without being in pieces.
        final IBitBoard2D empties = pieces.deepCopy();
        empties.flip(context);
        empties.clear(ballPos);
        return empties;
    }

    /**
     * Runs the same ray scan as generateActions but returns at the first legal jump; applyAction
     * uses it after each jump to decide whether the mover continues.
     */
    private boolean jumpsPossible() {
        if (ballPos < 0)
            return false;

        for (int dirn = 0; dirn < topology.numDirections(); ++dirn) {
            final int[] ray = topology.radials()[ballPos][dirn];
            // no cells in this direction, no move
            if (ray.length == 0) {
                continue;
            }
            if (pieces.get(ray[0])) {
                for (int cell : ray) {
                    if (!pieces.get(cell)) {
                        return true;
                    }
                }
                // are we at the end of the topology?
                final int rank = topology.getCell(ray[ray.length - 1]).gridPos[1];
                if ((rank == topology.dimensions()[1] - 1 && (dirn == 0 || dirn == 1 || dirn == 2))
                        || (rank == 0 && (dirn == 6 || dirn == 5 || dirn == 4))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void applyAction(final ActionInstance ai) {
        // Mover and turn type may both change below, so they are XORed out here and back in at the
        // end. hashes[1] keys the ball cell and hashes[2] keys the stones.
        hash ^= phashes[mover];
        hash ^= hashes[0][turnType];

        final int to = ai.toCell(this);
        switch (ai.idx()) {
            // Places a stone at to and ends the turn.
            case 0:
                hash ^= hashes[2][to];
                pieces.set(to);
                turnType = ADD;
                advancePlayer();
                break;

            case 1:
                final JumpCapture j = (JumpCapture) ai;
                // Off-board jump: NW/N/NE crosses the north edge and wins for player 1, any other
                // direction wins for player 2. The ball's hash term is removed before ballPos
                // becomes -1.
                if (to == -1) {
                    winner = j.dirn == 0 || j.dirn == 1 || j.dirn == 2 ? 1 : 2;
                    hash ^= hashes[1][ballPos];
                    ballPos = -1;
                }
                else {
                    hash ^= hashes[1][ballPos];
                    ballPos = to;
                    hash ^= hashes[1][ballPos];
                    // Landing on the mover's own goal row wins at once.
                    if (sides[mover].get(ballPos)) {
                        winner = mover;
                    }
                }
                // Clears the jumped stones by walking the ray up to the landing cell; when to is
                // -1 no cell matches, so the whole ray is cleared.
                for (int cell : j.via) {
                    if (cell != to) {
                        hash ^= hashes[2][cell];
                        pieces.clear(cell);
                    }
                    else {
                        break;
                    }
                }
                // The mover keeps the turn while another jump exists. Otherwise play passes on,
                // and the new mover wins if the ball already sits on their goal row.
                if (jumpsPossible()) {
                    turnType = JUMP;
                }
                else {
                    turnType = ADD;
                    advancePlayer();
                    if (winner == 0 && ballPos != -1 && sides[mover].get(ballPos)) {
                        winner = mover;
                    }
                }
                break;

            case 3: // the swap move
                // this is interpreted as the second player taking the location given in <to>, switching sides
                hash ^= hashes[2][to];
                pieces.clear(to);

                // Mirrors through the board centre: (x, y) goes to (cols - 1 - x, rows - 1 - y).
                // Example: on a 15x19 board, (2,3) becomes (12,15).
                final int[] grid = topology.getCell(to).gridPos;
                final int newCell = topology.calcCellId(topology.dimensions()[0] - grid[0] - 1,
                        topology.dimensions()[1] - grid[1] - 1);
                hash ^= hashes[2][newCell];
                pieces.set(newCell);

                turnType = ADD;
                advancePlayer();
                break;

            // Ends the turn without touching the board, then applies the same goal-row check as
            // after a final jump.
            case 5:
                turnType = ADD;
                advancePlayer();
                if (ballPos >= 0 && sides[mover].get(ballPos)) {
                    winner = mover;
                }
                break;

            default:
                break;
        }
        hash ^= hashes[0][turnType];
        hash ^= phashes[mover];
    }

    @Override
    public String getPlayerName(final int who) {
        // Player 1 scores on the north edge, player 2 on the south edge.
        return who == 1 ? "North" : "South";
    }

    @Override
    public final List<Skin> skins() {
        final List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
    }

    @Override
    public final String stateDescription() {
        return super.stateDescription();
    }

    @Override
    public final List<DrawableItem> drawables(final Object resolver) {
        final List<DrawableItem> drawables = super.drawables(resolver);
        for (int cell = pieces.nextSetBit(0); cell >= 0; cell = pieces.nextSetBit(cell + 1)) {
            // Stones are drawn with key 2 and the ball with key 1.
            drawables.add(new DrawableItem(cell, GoStoneSkin.key(2)));
        }

        if (ballPos >= 0) {
            drawables.add(new DrawableItem(ballPos, GoStoneSkin.key(1)));
        }

        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        final int[] counts = new int[numPlayers + 1];
        // Stones and the ball belong to nobody, so all of them are counted under index 0 and the
        // per-player counts stay zero.
        counts[0] = pieces.cardinality()  + (ballPos >= 0 ? 1 : 0);
        return counts;
    }

    //endregion

    //region flow ================================================================

    @Override
    public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
        // applyAction reads rows 0 to 2 of hashes (turn type, ball cell, stones), so pieceDim must
        // be at least 3 and boardDim must cover every cell id.
        final Random r = HashGenerator.classRng(getClass());
        this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        this.phashes = HashGenerator.hashArray1D(r, playerDim);
        this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }

    //endregion

    //region parameters ==========================================================

    @Override
    public boolean isStable() {
        return true;
    }

    @Override
    public boolean isHeuristic() {
        return true;
    }
    
    //endregion

    //region heuristics ==========================================================

    @Override
    public int[] calcHeuristics() {
        // Scores are indexed by player, and each side gains rankWt for every rank the ball has
        // advanced toward its goal. Example: with 19 rows, the ball on rank 12 and rankWt 100,
        // player 1 gets 1200 and player 2 gets 600.
        final int rows = topology.dimensions()[1];
        final int rank = topology.getCell(ballPos).gridPos[1];
        final int[] scores = new int[3];
        // prioritise moving the ball forwards
        scores[1] = rank * rankWt;
        scores[2] = (rows - 1 - rank) * rankWt;

        // determine whether there are any jumps "forward" available, calculate the number of pieces threatened
        for (int who = 1; who <= numPlayers; ++who) {
            // Seeds the chain with the stones one step forward of the ball.
            IBitBoard2D reachable = shiftFwd(context.createBitBoard2D(ballPos), who);
            reachable.and(pieces);
            boolean changed = true;
            // Each pass extends the chain by up to two forward steps, kept to stones. shiftFwd
            // keeps its input, so the set only grows and the loop stops at the first pass that
            // adds nothing.
            while (changed) {
                IBitBoard2D extended = shiftFwd(reachable, who);
                extended = shiftFwd(extended, who);
                // these are the only cells we can remove
                extended.and(pieces);
                changed = !extended.equals(reachable);
                reachable = extended;
            }
            // Keeps only the chain stones inside the ball's forward cone and scores each one.
            reachable.and(cones[who][ballPos]);
            scores[who] += reachable.cardinality() * reachableConeWt;

            // Ladder term: player 1 takes the rank of the highest-numbered reachable cell and
            // player 2 the rank of the lowest. If none is reachable, or trailingZeros gives no
            // valid cell id, the ball's own rank is used.
            final int highest = reachable.highestBitPos();
            final int lowest = reachable.trailingZeros();
            // bit hacky
            scores[who] += who == 1
                ? topology.getCell(highest < 0 ? ballPos : highest).gridPos[1] * ladderWt
                : (rows - 1 - topology.getCell(lowest >= 0 && lowest < topology.cellCount() ? lowest : ballPos).gridPos[1]) * ladderWt;
        }

        return scores;
    }

    @Override
    public int[] recommendedMoveOrder(final int searchPlayer, final int maxDepth, final int currentDepth, final int numVisits) {
        // With fewer than two actions, or in the middle of a jump, every action is kept in random
        // order.
        if (numActions() < 2 || turnType == JUMP) {
            return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
        }
        // Otherwise, in a random order: jumps are swapped to the front, and actions whose target
        // lies in subset1 or subset2 stay where they are. Any other action is dropped by copying
        // the last remaining candidate over it and shrinking end. pos does not advance then, so
        // the moved entry is checked next.
        final int[] order = FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
        int pos = 0;
        int end = order.length;
        int end2 = order.length;
        // all the jumps move to the front of the array - moves outside both subsets are dropped
        int jpos = 0;

        // around the ball
        IBitBoard2D subset1 = pieces.deepCopy();
        // subset1 holds the cells within two steps of any stone or the ball, limited to the
        // mover's forward cone from the ball.
        subset1.set(ballPos);
        subset1 = subset1.allAdjacentInclusive(context);
        subset1 = subset1.allAdjacentInclusive(context);
        subset1.and(cones[mover][ballPos]);
        // behind us
        IBitBoard2D subset2 = pieces.deepCopy();
        // mover ^ 3 maps 1 to 2 and 2 to 1, so subset2 starts as the stones in the opponent's
        // forward cone, behind the mover, and shiftBack then adds their neighbours.
        subset2.and(cones[mover ^ 3][ballPos]);
        subset2.or(shiftBack(subset2));

        while (pos < end2 && pos < end) {
            final int oidx = order[pos];
            final ActionInstance ai = actions.get(oidx);
            if (ai instanceof JumpCapture) {
                final int temp = order[jpos];
                order[jpos] = order[pos];
                order[pos] = temp;
                ++jpos;
                ++pos;
                continue;
            }
            if (subset1.get(ai.toCell(null))) {
                ++pos;
                continue;
            }
            if (subset2.get(ai.toCell(null))) {
                ++pos;
                continue;
            }
            --end;
            order[pos] = order[end];
            --end2;
        }
        // Returns only the kept prefix; when end is 0, the full-length array is returned instead.
        return end == 0 ? order : Arrays.copyOf(order, end);
    }

    /**
     * Unions the set with copies shifted one cell in each direction of BACKWARDS[mover ^ 3]. For
     * mover 1 those directions are E, NE, N, NW and W.
     */
    private IBitBoard2D shiftBack(final IBitBoard2D subset2) {
        final IBitBoard2D copy = subset2.deepCopy();
        for (int d : BACKWARDS[mover ^ 3]) {
            final IBitBoard2D shift = subset2.deepCopy();
            switch (d) {
                case 0: shift.shiftNorthWest(context); break;
                case 1: shift.shiftNorth(context); break;
                case 2: shift.shiftNorthEast(context); break;
                case 3: shift.shiftEast(context); break;
                case 4: shift.shiftSouthEast(context); break;
                case 5: shift.shiftSouth(context); break;
                case 6: shift.shiftSouthWest(context); break;
                case 7: shift.shiftWest(context); break;
            }
            copy.or(shift);
        }

        return copy;
    }

    /**
     * Unions start with its one-cell shifts in who's three forward directions, so each call
     * reaches one rank further toward who's goal while keeping the original cells.
     */
    private IBitBoard2D shiftFwd(final IBitBoard2D start, final int who) {
        final IBitBoard2D finish = start.deepCopy();
        for (int d : FORWARDS[who]) {
            final IBitBoard2D shift = start.deepCopy();
            switch (d) {
                case 0: shift.shiftNorthWest(context); break;
                case 1: shift.shiftNorth(context); break;
                case 2: shift.shiftNorthEast(context); break;
                case 3: shift.shiftEast(context); break;
                case 4: shift.shiftSouthEast(context); break;
                case 5: shift.shiftSouth(context); break;
                case 6: shift.shiftSouthWest(context); break;
                case 7: shift.shiftWest(context); break;
            }
            finish.or(shift);
        }
        return finish;
    }

    //endregion
}
