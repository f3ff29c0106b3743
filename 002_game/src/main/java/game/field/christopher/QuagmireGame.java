/*
 * Runs a board game for players 1 and 2 on bitboards. A river board holds every live cell that has
 * not yet been occupied or vacated, and each player's board holds that player's pieces. For the
 * first four actions generateActions offers only placements on river cells. After that, a turn is
 * either one Jump or one Walk, which may be followed by a second Walk from the cell just reached;
 * lastCell remembers that first Walk. applyAction updates the boards, lastCell and the incremental
 * hash together, and a player left without actions loses through a forced pass.
 */
package game.field.christopher;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public final class QuagmireGame extends BaseGame {

    /**
     * These are row indexes into hashes. H_RIVER also indexes the river board, and H_LAST keys the
     * cell held in lastCell.
     */
    private static final int H_RIVER = 0, H_LAST = 1;

    private Context2D context;
    private IBitBoard2D[] board;
    /**
     * Holds the cell reached by this turn's first Walk, or -1 when no Walk has been made. A set
     * value limits the next action to a second Walk or a pass.
     */
    private int lastCell;

    public QuagmireGame() {}

    @Override
    public final QuagmireGame deepCopy() {
        return new QuagmireGame(this);
    }

    public QuagmireGame(QuagmireGame that) {
        super(that);
        // Each bitboard is deep copied, so moves made on the copy leave this game's boards
        // unchanged.
        this.board = new IBitBoard2D[that.board.length];
        for (int i = 0; i < this.board.length; ++i) {
            board[i] = that.board[i].deepCopy();
        }
        this.lastCell = that.lastCell;
    }

    @Override
    public final void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        this.context = new Context2D(topology.dimensions());
        // Slot 0 is the river, and the mover's number selects that player's board.
        this.board = new IBitBoard2D[numPlayers + 2];
        for (int i = 0; i < board.length; ++i) {
            board[i] = context.createBitBoard2D();
        }
        for (int cell : topology.liveCells()) {
            board[H_RIVER].set(cell);
        }
        this.lastCell = -1;
    }

    @Override
    public final List<ActionInstance> generateActions() {

        // The list already built for this position is returned unchanged until it is empty again.
        if (!actions.isEmpty()) {
            return actions;
        }

        // placement of 2 meeples at start

        if (histCount < 4) {
            // Any river cell may take a placement, and applyAction removes the placed cell from
            // the river.
            for (int cell : topology.liveCells()) {
                if (board[H_RIVER].get(cell)) {
                    actions.add(new Add(cell));
                }
            }
            return actions;
        }

        // the following game play

        if (lastCell >= 0) {

            // After a first Walk, only the same piece may walk again, onto a neighbouring river
            // cell, or the player may pass. The pass keeps this list from ever being empty.
            for (int to : topology.neighbours()[lastCell]) {
                if (board[H_RIVER].get(to)) {
                    actions.add(new Walk(lastCell, to));
                }
            }
            actions.add(new VoluntaryPass());

        } else {

            for (int from = board[mover].nextSetBit(0); from >= 0; from = board[mover].nextSetBit(from + 1)) {
                for (int to : topology.neighbours()[from]) {
                    if (board[H_RIVER].get(to)) {
                        actions.add(new Walk(from, to));
                    }
                }
            }

            for (int from = board[mover].nextSetBit(0); from >= 0; from = board[mover].nextSetBit(from + 1)) {
                // A Jump moves two cells along a ray. The first cell must hold neither player's
                // piece and the second must be a river cell; rays one cell long are skipped.
                for (int[] ray : topology.radials()[from]) {
                    if (ray.length > 1) {
                        int via = ray[0];
                        int to = ray[1];
                        if (!board[1].get(via) && !board[2].get(via) && board[0].get(to)) {
                            actions.add(new Jump(from, to));
                        }
                    }
                }
            }

        }

        if (actions.isEmpty()) {
            actions.add(new ForcedPass());
        }

        return actions;
    }

    @Override
    public final void applyAction(ActionInstance ai) {
        // The mover key and any lastCell key are removed here and added back at the end, so the
        // hash reflects the new mover and lastCell.
        hash ^= phashes[mover];
        if (lastCell >= 0) {
            hash ^= hashes[H_LAST][lastCell];
        }
        if (ai instanceof ForcedPass) {
            // XOR with 3 maps player 1 to 2 and 2 to 1, so the player who has no actions loses.
            winner = mover ^ 3;
            hash ^= chashes[3];
        }else if (ai instanceof VoluntaryPass) {
            lastCell = -1;
            advancePlayer();
        }else if (ai instanceof Add) {
            int to = ai.toCell(this);
            hash ^= hashes[mover][to];
            board[mover].set(to);
            board[H_RIVER].clear(to);
            // The turn passes only after the adds made at histCount 0 and 2. At 1 and 3 the same
            // player adds again.
            if (histCount == 0 || histCount == 2) {
                advancePlayer();
            }
        }else if (ai instanceof Walk) {
            int from = ai.fromCell(this);
            int to = ai.toCell(this);
            hash ^= hashes[mover][from];
            board[mover].clear(from);
            // The vacated cell becomes neither river nor piece and is drawn as water. Its H_RIVER
            // key marks that state in the hash.
            hash ^= hashes[H_RIVER][from];
            hash ^= hashes[mover][to];
            board[mover].set(to);
            board[H_RIVER].clear(to);
            // A first Walk keeps the turn and records where the piece now stands. A second Walk
            // clears that record and ends the turn.
            if (lastCell < 0) {
                lastCell = to;
            } else {
                lastCell = -1;
                advancePlayer();
            }
        }else if (ai instanceof Jump) {
            int from = ai.fromCell(this);
            int to = ai.toCell(this);
            hash ^= hashes[mover][from];
            board[mover].clear(from);
            hash ^= hashes[H_RIVER][from];
            hash ^= hashes[mover][to];
            board[mover].set(to);
            board[H_RIVER].clear(to);
            // A Jump always ends the turn immediately.
            advancePlayer();
        }
        if (lastCell >= 0) {
            hash ^= hashes[H_LAST][lastCell];
        }
        hash ^= phashes[mover];
    }

    @Override
    public final List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new QuagmireSkin());
        skins.add(new WaterSkin());
        return skins;
    }

    @Override
    public String stateDescription(ViewerType viewerType, int who) {
        return super.stateDescription();
    }

    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);

        for (int cell : topology.liveCells()) {
            // River cells get no item. An empty non-river cell is drawn as water, and an occupied
            // cell as its owner's meeple.
            if (!board[0].get(cell)) {
                if (board[1].get(cell)) {
                    drawables.add(new DrawableItem(cell, QuagmireSkin.key(1)));
                } else if (board[2].get(cell)) {
                    drawables.add(new DrawableItem(cell, QuagmireSkin.key(2)));
                } else {
                    drawables.add(new DrawableItem(cell, WaterSkin.key()));
                }
            }
        }

        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        return super.countPieces(new int[0]);
    }

    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim) {

        Random r = HashGenerator.classRng(getClass());

        hashes = HashGenerator.hashArray2D(r, pieceDim + 2, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        // With playerDim 2, chashes has 4 entries, so index 3, which a forced pass uses, exists.
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }
}
