/*
 * Runs a two-player territory game on bitboards. Each player's queens start on one edge row and
 * move like chess queens along rays of free cells, and every square a queen leaves becomes neutral
 * and permanently blocked. applyAction updates the boards, the per-turn move counter and the
 * incremental hash together. The first turn has one move and later turns have two. When every
 * player has passed in a row, each side is scored by the neutral cells on or next to its queens.
 */
package game.st.sterritory;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

public final class SimpleTerritoryGame extends BaseGame {
    /**
     * Board indices: board[0] holds neutral (vacated) cells, board[1] and board[2] hold the two
     * players' queens, and board[3] holds the cells still free to move into.
     */
    private static final int NEUTRALS = 0;
    private static final int EMPTIES = 3;

    private Context2D context;
    private IBitBoard2D[] board;
    private int turnCount;
    /**
     * Hash keys for the turn counter values 0, 1 and 2.
     */
    private long[] tcHashes;

    public SimpleTerritoryGame() {}

    public final SimpleTerritoryGame deepCopy() { return new SimpleTerritoryGame(this); }

    public SimpleTerritoryGame(SimpleTerritoryGame that) {
        super(that);
        this.context = that.context;    // reference copy okay (immutable)
        this.board = new IBitBoard2D[that.board.length];
        for (int i = 0; i < this.board.length; ++i) {
            this.board[i] = that.board[i].deepCopy();
        }
        this.turnCount = that.turnCount;
        this.tcHashes = that.tcHashes;    // reference copy okay (immutable)
    }

    @Override
    public final void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        this.context  = new Context2D(topology.dimensions());
        // One board per player plus the neutral and free planes; with two players that is exactly
        // indices 0 to 3.
        this.board = new IBitBoard2D[numPlayers + 2];
        for(int i = 0; i < this.board.length; ++i) {
            this.board[i] = context.createBitBoard2D();
        }
        for (int cell : topology.liveCells()) {
            int[] coords = topology.getCell(cell).gridPos;
            if (coords[1] == 0)
                this.board[1].set(cell);    // setTop
            else if (coords[1] + 1 == topology.dimensions()[1])
                this.board[2].set(cell);  //setBottom
            else
                this.board[NEUTRALS+EMPTIES].set(cell);  //setOnes , keeps count of neutral/empty spaces.
        }
        // The very first turn has a single move; afterwards applyAction resets the counter to 2 at
        // the end of each turn.
        this.turnCount = 1;
    }

    @Override
    public final List<ActionInstance> generateActions() {
        // Moves are built once per position and cached in actions.
        if (!actions.isEmpty())
            return actions;
        // For each of the mover's queens, every ray is walked outward, and each free square before
        // the first blocked one becomes a Translate.
        for (int cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell+1)) {
            for (int[] ray : topology.radials()[cell]) {
                for (int square : ray) {
                    if (!board[EMPTIES].get(square))   // stop at the first occupied square along the ray
                        break;
                    actions.add(new Translate(cell, square));
                }
            }
        }
        if (actions.isEmpty())
            actions.add(new ForcedPass());
        return actions;
    }

    @Override
    public final void applyAction(ActionInstance ai) {
        // The old pass count and turn counter are XORed out here and the new values back in at the
        // end, so the hash always reflects both.
        this.hash ^= this.chashes[consecutivePasses];
        this.hash ^= tcHashes[turnCount];
        if (ai.isPass()) {
            // A pass forfeits the rest of the turn: a turnCount of 0 makes the block below hand
            // over to the next player.
            turnCount = 0;
            if (++this.consecutivePasses >= this.numPlayers)
                calcWinner();
        } else {
            int to = ai.toCell(this);
            int from = ai.fromCell(this);
            // The vacated cell is not returned to board[3], so no queen can ever move there again.
            this.hash ^= this.hashes[this.mover][from];
            this.board[this.mover].clear(from);
            this.board[NEUTRALS].set(from); // vacated square becomes neutral
            this.hash ^= this.hashes[NEUTRALS][from];

            this.board[this.mover].set(to);
            this.board[EMPTIES].clear(to); // to is now occupied by the mover
            this.hash ^= this.hashes[this.mover][to];
            this.consecutivePasses = 0;
            // Example: with turnCount 2 the first move leaves 1 and the same player moves again;
            // the second move leaves 0 and ends the turn.
            turnCount--;
        }
        if (turnCount==0) {     //end turn...
            advancePlayer();    //advance player
            turnCount=2;
        }
        this.hash ^= this.tcHashes[turnCount];  //XOR turn count.
        this.hash ^= this.chashes[this.consecutivePasses];
    }

    private void calcWinner() {
        // Only players 1 and 2 are compared; equal scores give winner -1, and the hash takes
        // phashes[0].
        int[] scores = calcScores();
        if (scores[1] > scores[2]) {
            this.winner = 1;
            this.hash ^= this.phashes[this.winner];
        } else if (scores[2] > scores[1]) {
            this.winner = 2;
            this.hash ^= this.phashes[this.winner];
        } else {
            this.winner = -1;
            this.hash ^= this.phashes[0];
        }
    }

    private final int [] calcScores(){
        int scores[] = new int[this.numPlayers+1];
        for (int who=1; who<=this.numPlayers; who++){
            // Six directions means a hex grid, so hex adjacency is used. The inclusive
            // neighbourhood of a player's queens, masked to neutral cells, is that player's score,
            // so a neutral cell touching both sides counts for both.
            IBitBoard2D pieces = (this.topology.numDirections()==6) ? this.board[who].allHexAdjacentInclusive(this.context) : this.board[who].allAdjacentInclusive(this.context);
            pieces.and(this.board[NEUTRALS]);
            scores[who] = pieces.cardinality();
        }
        return scores;
    }
    @Override
    public final List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        skins.add(new QueenPiece());
        return skins;
    }

    @Override
    public String stateDescription() {
        int scores[] = calcScores();
        // turnCount is how many moves the mover still has in the current turn.
        return super.stateDescription()+"\nMoves remaining: "+this.turnCount + "\nWhite: "+scores[1]+"pts, Black: "+scores[2]+"pts";
    }

    @Override
    public final List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);
        if (isTerminal()) {
            IBitBoard2D[] ds = new IBitBoard2D[3];
            // Each side's scoring area is built as in calcScores; then cells claimed by both sides
            // are removed from both, so they draw as contested.
            ds[1] = (this.topology.numDirections()==6) ? this.board[1].allHexAdjacentInclusive(this.context) : this.board[1].allAdjacentInclusive(this.context);
            ds[2] = (this.topology.numDirections()==6) ? this.board[2].allHexAdjacentInclusive(this.context) : this.board[2].allAdjacentInclusive(this.context);
            IBitBoard2D[] pieces = ds;
            pieces[1].and(this.board[NEUTRALS]);
            pieces[2].and(this.board[NEUTRALS]);
            IBitBoard2D intersection = pieces[1].deepCopy();
            intersection.and(pieces[2]);
            pieces[1].andNot(intersection);
            pieces[2].andNot(intersection);
            // Queens take precedence, then each side's uncontested neutral cells as that side's
            // stone; every other live cell, free or contested, gets the shrunken key 0 stone.
            for (int cell : topology.liveCells()) {
                if (this.board[1].get(cell)) {
                    drawables.add(new DrawableItem(cell, QueenPiece.key(1)));
                } else if (this.board[2].get(cell)) {
                    drawables.add(new DrawableItem(cell, QueenPiece.key(2)));
                } else if (pieces[1].get(cell)) {
                    drawables.add(new DrawableItem(cell, GoStoneSkin.key(1)));
                } else if (pieces[2].get(cell)) {
                    drawables.add(new DrawableItem(cell, GoStoneSkin.key(2)));
                } else {
                    drawables.add(new DrawableItem(cell, GoStoneSkin.key(NEUTRALS) + "x"));
                }
            }
            return drawables;
        } else {
            // During play, neutral cells use stone key 0 and each player's queens use the queen
            // key.
            for (int who = 0; who <= this.numPlayers; ++who) {
                for (int cell = this.board[who].nextSetBit(0); cell >= 0; cell = this.board[who].nextSetBit(cell + 1)) {
                    drawables.add(new DrawableItem(cell, who == NEUTRALS ? GoStoneSkin.key(who) : QueenPiece.key(who)));
                }
            }
        }
        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Counts per board index, so index 3 is the number of free cells.
        int[] counts = new int[board.length];
        for(int i = 0; i < board.length; ++i){
	    if(board[i] != null) {
            	counts[i] = board[i].cardinality();
	    }
        }
        return counts;
    }

    @Override
    public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
        Random r = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        // chashes is indexed by consecutivePasses and tcHashes by turnCount, which ranges from 0
        // to 2.
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
        tcHashes = HashGenerator.hashArray1D(r, 3);
    }

    @Override
    public void nullMove() { defaultNullMove(); }
}
