/*
 * Holds and updates the state of a two-player board game in which each board cell holds -1 (dead),
 * 0 (empty), a white (1) or black (2) man, or one of five gods (3 plus its index). A turn
 * alternates between two phases. In the selection phase, the mover picks a god whose bit in
 * activatedGods is still clear. In the activation phase, the god on lastEndCell is resolved
 * through Gods.activate. generateActions fills and caches the action list for the current phase,
 * and isTerminal and stateDescription read that phase. applyAction changes the board, the phase
 * fields and the incremental hash together; the priest and activated-set hash terms are removed
 * before any change and added back afterwards.
 */
package game.st.geniusloci;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;

import game.BaseGame;
import game.st.geniusloci.img.Charybdis;
import game.st.geniusloci.img.HighPriest;
import game.st.geniusloci.img.Man;
import game.st.geniusloci.img.Pulsor;
import game.st.geniusloci.img.Saltator;
import game.st.geniusloci.img.Scylla;
import game.st.geniusloci.img.Tractor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GeniusLociGame extends BaseGame
{
    /**
     * Passed to the rules defaults under the key "size" by mglDefaults.
     */
    private static final int SIZE = 4;

    /**
     * -1 is dead, 1 is white, 2 is black,
     * the gods are 3+index
     */
    private static final int DEAD = -1;
    /**
     * Indexed by topology cell; cells not marked dead start as 0, the Java default.
     */
    protected int[] board;
    /**
     * Bit mask with bit i set once god i has been chosen this turn, so it ranges from 0 to 31.
     */
    protected int activatedGods;
    /**
     * Cell of each god, indexed by god index; updated whenever a god is moved during selection.
     */
    int []godCells;
    /**
     * -1 when no priest is on the board; otherwise the destination of the last activation move.
     */
    int priestCell;
    int lastEndCell;
    /**
     * Indexed by the activatedGods mask; the copy constructor shares this array rather than
     * duplicating it.
     */
    long []activatedGodHashes;

    // Default constructor
    public GeniusLociGame() {
    }

    @Override
    public void init(Object resolver, Object state) throws FactoryException {
        super.init(resolver, state);
        int numCells = topology.cellCount();

        board = new int[numCells];
        for (int cell = 0; cell < numCells; cell++) {
            if (topology.deadCells()[cell]) { board[cell] = DEAD; }}

        priestCell = -1;
        activatedGods = 0x0;
        lastEndCell = -1;
        godCells = new int[]{12,17,22,32,37};
        // A seeded Random makes the shuffle of god placements repeat for the same seed.
        Random rand = new Random(seed);
        FastMaths.scramble(rand, godCells);
        for (Gods god : Gods.values()) {
            int pos = godCells[god.index];
            // For example, the god with index 2 is written as value 5 on whichever cell the
            // shuffle put at godCells[2].
            board[pos] = 3 + god.index;
        }

        int[] blackCells = { 3,5,10,13,15,18,23,24,26,27,28,31,36,39,42,44 };
        int[] whiteCells = { 4,6,9,11,16,19,20,21,25,29,30,33,35,38,43,45 };
        // None of these cells is one of the five god cells, so placing men never overwrites a god.
        for (int cell : blackCells) { board[cell] = 2; }
        for (int cell : whiteCells) { board[cell] = 1; }
    }

    public GeniusLociGame(GeniusLociGame that) {
        super(that);
        // The arrays are copied so that moves applied to the copy leave the source state
        // unchanged.
        this.board = Arrays.copyOf(that.board, that.board.length);
        this.godCells = Arrays.copyOf(that.godCells, that.godCells.length);
        this.activatedGods = that.activatedGods;
        this.priestCell = that.priestCell;
        this.lastEndCell = that.lastEndCell;
        this.activatedGodHashes = that.activatedGodHashes;  // no need to copy static data.
    }

    @Override
    public GeniusLociGame deepCopy() {
        return new GeniusLociGame(this);
    }

    @Override
    public Map<String,Object> mglDefaults()
    {
        var ld = super.mglDefaults();
        ld.put("size", SIZE);
        return ld;
    }

    @Override
    public boolean isTerminal() {
        // The action list is built before winner is read; in this class winner is set only when a
        // pass is made with no god activated.
        generateActions();
        if (winner != 0) { return true; }
        return false;
    }

    @Override
    public String stateDescription() {
        if (isTerminal()) {
            // A winner outside 0 to 2 falls through to the wrath message.
            if (winner >= 0 && winner <= 2) {
                if (winner == 0) { return "Draw"; }
                return winner == 1 ? "White won" : "Black won";
            } else {
                return "Humanity is destroyed by the wrath of the gods.";
            }
        }
        if (activatedGods == 0) {
            return mover == 1 ? "White to move/select a god" : "Black to move/select a god";
        }
        // A move that ended on the priest cell reopens selection. Both fields start at -1, but
        // that case is already handled by the activatedGods check above.
        if (lastEndCell == priestCell) {
            return mover == 1 ? "White to move/select a god or pass" : "Black to move/select a god or pass";
        }
        // In the activation phase lastEndCell holds a god, so subtracting 3 gives its index; for
        // example, value 6 gives index 3.
        int godIndex = board[lastEndCell] - 3;
        return (mover == 1 ? "White" : "Black") + " must sacrifice to " + Gods.indexToGod(godIndex).displayName;
    }

    public boolean isFriend(int cell) {
        // The cell >= 0 guard lets callers pass -1 without indexing the board.
        if (cell >= 0 && board[cell] == mover) { return true; }
        return false;
    }

    public boolean isMan(int cell) {
        if (cell >= 0 && (board[cell] == 1 || board[cell] == 2)) { return true; }
        return false;
    }

    public boolean isEnemy(int cell) {
        // mover ^ 3 maps player 1 to 2 and 2 to 1.
        if (cell >= 0 && board[cell] == (mover ^ 3)) { return true; }
        return false;
    }

    @Override
    public List<ActionInstance> generateActions() {
        // A non-empty list is reused, so repeated calls on the same state do not add duplicate
        // actions.
        if (actions.size() > 0) return actions;

        if ((activatedGods == 0) || (lastEndCell == priestCell)) {
            for (int index = 0; index < 5; index++) {
                // For example, with activatedGods = 0b00101, gods 0 and 2 are skipped.
                if ((activatedGods & 1 << index) == 0) {
                    Gods.indexToGod(index).moveOrSelect(this, priestCell);
                }
            }
            // A voluntary pass is offered only after at least one god has been chosen this turn.
            if (activatedGods != 0) { actions.add(new VoluntaryPass()); }
            if (actions.size() == 0) { actions.add(new ForcedPass()); }
        }
        else {
            // Activation phase: only the god that ended the last move is resolved.
            int godIndex = board[lastEndCell] - 3;
            Gods.indexToGod(godIndex).activate(this, priestCell);
        }
        return actions;
    }

    /**
     * Uses from = -1 for a pass. The board is used first to pick the branch, so the phase fields
     * must still describe the state before the move.
     */
    private void applyAction(int from, int to) {
        // Unhash
        hash ^= activatedGodHashes[activatedGods];
        if (priestCell >= 0) {
            hash ^= hashes[0][priestCell];
        }

        // Is this a "second" move, or a null "pass" action?
        if ((activatedGods != 0) && (lastEndCell != priestCell)) {
            hash ^= hashes[board[to]][to];
            board[to] = board[from];
            hash ^= hashes[board[to]][to];
            // The source still holds the moved value here, so this XOR removes it from the source
            // before the cell is emptied; empty cells use hashes[0], which is hashed back in once
            // the source is empty.
            hash ^= hashes[board[from]][from];
            board[from] = 0;
            hash ^= hashes[board[from]][from];
            // Setting both fields to the destination puts the priest there and returns the next
            // turn step to selection.
            lastEndCell = to;
            priestCell = to;
        } else {
            if (from < 0) {
                if (activatedGods == 0) {
                    // Null move on priest selection ~ resign
                    winner = mover ^ 3;
                } else {
                    // Pass on second move
                    activatedGods = 0;
                    lastEndCell = -1;
                    priestCell = -1;
                    // The mover term is swapped around advancePlayer so the hash tracks whose turn
                    // it is.
                    hash ^= phashes[mover];
                    advancePlayer();
                    hash ^= phashes[mover];
                }
            } else {
                int godIndex = board[from] - 3;
                int godFlag = 1 << godIndex;
                // A god was chosen - move it and mark it as activated
                hash ^= hashes[board[to]][to];
                board[to] = board[from];
                hash ^= hashes[board[to]][to];
                hash ^= hashes[board[from]][from];
                // When a god is selected without moving, from equals to and the cell keeps the
                // god, so the XORs before and after this check cancel.
                if (from != to) {
                    board[from] = 0;
                }
                hash ^= hashes[board[from]][from];
                activatedGods |= godFlag;
                // Records the god's cell so that, unless it equals priestCell, the next
                // generateActions enters the activation phase for this god.
                lastEndCell = to;
                godCells[godIndex] = to;
            }
        }

        // Rehash the priest position
        if (priestCell >= 0) {
            hash ^= hashes[0][priestCell];
        }
    
        // Rehash the set of activated gods
        hash ^= activatedGodHashes[activatedGods];
    }

    @Override
    public void applyAction(ActionInstance ai) {
        if (ai.isPass()) {
            applyAction(-1,-1);
        }
        else {
            // Every action that is not a pass is treated as a GeniusLociAction carrying a from and
            // a to cell.
            applyAction(((GeniusLociAction)ai).getFrom(), ((GeniusLociAction)ai).getTo());
        }
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        // The drawables method builds its lookup keys from these skins' simple class names.
        skins.add(new Man());
        skins.add(new HighPriest());
        skins.add(new Scylla());
        skins.add(new Charybdis());
        skins.add(new Tractor());
        skins.add(new Pulsor());
        skins.add(new Saltator());
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> results = super.drawables(resolver);

        for (int cell = 0; cell < board.length; cell++) {
            String key = null;
            // Values -1 and 0 get no key and are skipped.
            switch (board[cell]) {
                case 1: key = Man.class.getSimpleName() + "#1"; break;
                case 2: key = Man.class.getSimpleName() + "#2"; break;
                case 3: key = Scylla.class.getSimpleName(); break;
                case 4: key = Charybdis.class.getSimpleName(); break;
                case 5: key = Saltator.class.getSimpleName(); break;
                case 6: key = Tractor.class.getSimpleName(); break;
                case 7: key = Pulsor.class.getSimpleName(); break;
            }
            if (key == null) {
                continue;
            }
            // The priest's image replaces whatever piece shares its cell and takes the mover's
            // colour.
            if (cell == priestCell) {
                key = HighPriest.class.getSimpleName() + "#" + mover;
            } else if (!isMan(cell)) {
                if (cell == lastEndCell) {
                    // A god on lastEndCell gets the "/a" image, and other chosen gods get the
                    // shrunken "x" image. These match keys registered by GodsCommon.
                    key = key + "/a";
                } else if ((activatedGods & (1 << (board[cell] - 3))) != 0) {
                    key = key + "x";
                }
            }
            results.add(new DrawableItem(cell, key));
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Slot 0 counts gods, and slots 1 and 2 count white and black men.
        int[] count = new int[numPlayers+1];
        for (int cell = 0; cell < board.length; cell++) {
            switch (board[cell]) {
                case 1: count[1]++; break;
                case 2: count[2]++; break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: count[0]++; break;
            }
        }
        return count;
    }

    @Override
    public void nullMove() {
        // Clears the turn phase so the next player starts in selection.
        activatedGods = 0;
        lastEndCell = -1;
        priestCell = -1;
        defaultNullMove();
    }

    @Override
    protected void initHashes(int pieceDim, int boardDim, int playerDim) {
        // Draws from a per-class generator, so every instance gets the same values, and changing
        // the order of these calls changes them all.
        Random r = HashGenerator.classRng(this.getClass());
        // Eight rows cover cell values 0 to 7: empty, two men and five gods.
        hashes = HashGenerator.hashArray2D(r, 8, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim+2);
        // 65 entries cover every 5-bit god mask.
        activatedGodHashes = HashGenerator.hashArray1D(r, 65);
    }
}
