/*
 * Holds a stone-placing game with white, black and red stones on bitboards. board 0 tracks empty
 * cells, and offcount tracks the stones of each colour still off the board. init reads a mode from
 * the JSON that picks between a draw turn type and free play. In free play, any colour with stones
 * left may be placed on any empty cell. Red can also push a white stone, and black a red one, into
 * an empty neighbour. Stones are drawn by colour with GoStoneSkin keys.
 */
package game.st.stones;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public final class StonesGame extends BaseGame {
    private static final int COLOUR_WHITE = 1;
    private static final int COLOUR_BLACK = 2;
    private static final int COLOUR_RED   = 3;
    /**
     * Order in which colours are visited for move generation and drawing.
     */
    private static final int[] COLOURS = { COLOUR_WHITE, COLOUR_BLACK, COLOUR_RED };

    private static final int TT_DRAW = 0;
    private static final int TT_FREE_PLAY = 1;

    private Context2D context;
    private IBitBoard2D board[];    // board[n] is a bitboard of colour n, board[0] holds the empty cells
    /**
     * One row of four counts per player, plus row 0.
     */
    private int [][] scores;
    private int [] offcount;        // offcount[n] is the pieces of colour n that are not on the board

    private String mode;
    private int turnType;           // one of TT_DRAW, TT_FREE_PLAY
    private long [] tthashes;

    public StonesGame() {}

    public final StonesGame deepCopy() { return new StonesGame(this); }

    public StonesGame(StonesGame that) {
        super(that);
        // The context and tthashes are shared between copies, while boards, scores and off-board
        // counts are duplicated so that moves on the copy leave this game unchanged.
        this.context = that.context;
        this.board = new IBitBoard2D[that.board.length];
        for(int i = 0; i < this.board.length; ++i) {
            if (that.board[i] != null) {
                this.board[i] = that.board[i].deepCopy();
            }
        }
        this.scores = new int[that.scores.length][];
        for (int i=0; i<this.scores.length; i++){
            if (that.scores[i] != null) {
                this.scores[i] = that.scores[i].clone();
            }
        }
        this.offcount = that.offcount.clone();

        this.turnType = that.turnType;
        this.tthashes = that.tthashes;

    }

    @Override
    public final void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        this.context  = new Context2D(topology.dimensions());

        this.scores = new int[numPlayers + 1][4];
        // Each colour starts with as many stones off the board as there are cells, so no colour
        // runs out before the board is full; slot 0 belongs to the empty board.
        this.offcount = new int[] { 0, topology.cellCount(), topology.cellCount(), topology.cellCount() };
        this.board = new IBitBoard2D[4];
        for(int i = 0; i < this.board.length; ++i) {
            this.board[i] = context.createBitBoard2D();
        }
        for (int cell : topology.liveCells()) {
            // Every live cell starts empty.
            this.board[0].set(cell);
        }

        // The mode defaults to "choice". "random" selects draw turns and "choice" free play; any
        // other value leaves turnType at its default of 0, TT_DRAW.
        this.mode = JSONUtilities.findString(json,"mode", "choice");

        switch (this.mode) {
            case "random":
                setTurnType(TT_DRAW);
                break;
            case "choice":
                setTurnType(TT_FREE_PLAY);
                break;
            default:
        }
    }

    private void setTurnType(int newType) {
        // The old type's key is XORed out before the new one's is XORed in, so tthashes must
        // already be filled by initHashes when this runs.
        this.hash ^= this.tthashes[this.turnType];
        this.turnType = newType;
        this.hash ^= this.tthashes[this.turnType];
    }

    @Override
    public String name() {
        return super.defaultName();
    }

    @Override
    public String getInitialStateDescription() { return super.getInitialStateDescription(); }

    @Override
    public final List<ActionInstance> generateActions() {
        if (!actions.isEmpty())
            return actions;
        // Only free play generates moves; in a draw turn the list stays empty and a single forced
        // pass is returned.
        if (this.turnType == TT_FREE_PLAY) {
            for (int col : COLOURS) {
                if (this.offcount[col]>0) {
                    // Adds one placement per empty cell for this colour.
                    for (int cell = this.board[0].nextSetBit(0); cell >= 0; cell = this.board[0].nextSetBit(cell + 1)) {
                        actions.add(new Add(col, cell));
                    }
                    // Red pushes white stones and black pushes red stones; white has no push.
                    if (col==COLOUR_RED) { // add translation moves:
                        genPushes(col, COLOUR_WHITE);
                    }
                    if (col==COLOUR_BLACK) { // add translation moves:
                        genPushes(col, COLOUR_RED);
                    }
                }
            }
        }
        if (actions.isEmpty()) {
            actions.add(new ForcedPass());
        }
        return actions;
    }

    /**
     * For every stone of pushedColour and each of its empty neighbours, records a Translate that
     * moves that stone into the neighbour as a move of newColour.
     */
    private void genPushes(int newColour, int pushedColour) {
        IBitBoard2D plane = this.board[pushedColour];
        for (int cell = plane.nextSetBit(0); cell >= 0; cell = plane.nextSetBit(cell+1)) {
            for (int ncell : this.topology.neighbours()[cell]) {
                if (this.board[0].get(ncell)) {
                    actions.add(new Translate(newColour, pushedColour, cell, ncell));
                }
            }
        }
    }

    @Override
    public final void applyAction(ActionInstance ai) {
    }

    @Override
    public final List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
    }

    @Override
    public String stateDescription(ViewerType viewerType, int who) {
        return super.stateDescription();
    }

    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);
        // Each colour's stones use the stone key for that colour, so colour 3 draws as the red
        // stone.
        for (int col : COLOURS) {
            for (int cell = this.board[col].nextSetBit(0); cell >= 0; cell = this.board[col].nextSetBit(cell + 1)) {
                drawables.add(new DrawableItem(cell, GoStoneSkin.key(col)));
            }
        }
        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Index 0 counts empty cells, and 1 to 3 count the stones of each colour on the board.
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
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
        // tthashes holds one key per turn type value.
        tthashes = HashGenerator.hashArray1D(r, 3);
    }

    @Override
    public void nullMove() { defaultNullMove(); }
}
