/*
 * Plays a two-player game where each cell packs an owner and a plus or minus sign as (owner << 1)
 * | sign. A turn opens with placing a signed piece on an empty cell. Along its radials, that piece
 * pulls in pieces of opposite sign and pushes away pieces of the same sign. applyAction performs
 * these reactions itself while exactly one is possible; with two or more, lastCell stays set and
 * generateActions offers only those reactions to the same player. When none remain, every cell
 * touched in the turn is checked for five in a row and the turn passes.
 */
package game.plusminus;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

public class PlusMinus  extends BaseGame {
    private static final int PIECES_PER_PLAYER = 40;
    private static final int[] EMPTY_ARRAY = {};
    static final int MINUS = 0;
    static final int PLUS = 1;
    private static final int MAX_CELL_VAL = 5;
    /**
     * Placements left for the second player; it starts at PIECES_PER_PLAYER, and the game is drawn
     * when it reaches 0 with no winner.
     */
    private int count;
    private int []board;
    /**
     * The cell whose reactions are pending, or -1 when the mover may place; while it is set,
     * hashes[0][lastCell] is folded into the hash.
     */
    private int lastCell;
    /**
     * Every cell a piece reached during the current turn, in order; lastChain keeps the previous
     * turn's chain for drawing.
     */
    private int []chain;
    private int []lastChain;
    public PlusMinus()
    {
    }
    @Override
    public PlusMinus deepCopy() {
        return new PlusMinus(this);
    }

    public PlusMinus(PlusMinus that)
    {
        super(that);
        lastCell =that.lastCell;
        board = that.board.clone();

        // The arrays can be shared because setTrail always writes into a fresh copy of chain, and
        // advancePlayerCheckLines only swaps references.
        chain = that.chain;
        lastChain = that.lastChain;
        count = that.count;
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        board = new int[topology.cellCount()];
        chain = EMPTY_ARRAY;
        lastChain = EMPTY_ARRAY ;
        lastCell = -1;
        this.count = PIECES_PER_PLAYER;
    }

    @Override
    public List<ActionInstance> generateActions() {
        // Once the list is filled, it is returned unchanged until it is cleared, as nullMove does.
        if (!actions.isEmpty()) return actions;
        if (lastCell != -1) {
            int sign = board[lastCell]&1;
            // Only the first two cells of each ray matter: ray[0] is the near cell and ray[1] the
            // one beyond it, as the pull and push moves treat them.
            int [][]radials = topology.radials()[lastCell];
            for (int[] ray : radials) {
                if (ray.length < 2) continue;
                // Only signs are compared, never owners: if lastCell holds a plus, ray[0] is empty
                // and ray[1] holds any minus, that minus is pulled in to ray[0]; a plus at ray[0]
                // with ray[1] empty is pushed out to ray[1].
                if (board[ray[0]] == 0 && board[ray[1]] != 0 && sign != (1&board[ray[1]])) {
                    actions.add(new Translate(ray[1],ray[0]));//Opposite sign is pulled in
                } else if (board[ray[1]] == 0&& board[ray[0]] != 0 && sign == (1&board[ray[0]])) {
                    actions.add(new Translate(ray[0],ray[1]));//Same sign is pushed away
                }
            }
            return actions;
        }
        // With no pending reaction, the mover may place either sign on any empty live cell, giving
        // two actions per cell.
        for (int cell:topology.liveCells()) {
            if (board[cell] == 0) {
                actions.add(new Add(cell,PLUS));
                actions.add(new Add(cell,MINUS));
            }
        }
        return actions;
    }

    @Override
    public void applyAction(ActionInstance ai) {
        // An idx of 0 is treated as a placement and cast to Add.
        if (ai.idx() == 0) {
            int to = ai.toCell(this);
            // Mover 2 placing a plus stores (2 << 1) | 1 = 5, which equals MAX_CELL_VAL.
            int boardVal = (mover << 1) | ((Add) ai).sign;
            setTrail(boardVal, to);
            // The counter moves only on the second player's placements, and its hash term is
            // swapped from the old count to the new one.
            if (mover == 2) {
                hash ^= chashes[count];
                --count;
                hash ^= chashes[count];
            }
        } else {
            // A reaction first removes the pending-cell hash term, because setTrail changes
            // lastCell and the term for the final pending cell is added after the loop.
            if (lastCell != -1) {
                hash ^= hashes[0][lastCell];
            }
            int from = ai.fromCell(this);
            int to = ai.toCell(this);
            int boardVal = clear(from);
            setTrail(boardVal, to);
        }
        int sideEffects = 1;
        // Reactions are applied automatically while exactly one is available. The scan stops at a
        // second candidate, leaving sideEffects at 2 and the choice to the player. Each applied
        // reaction moves lastCell to the moved piece, so the next scan centres on that piece.
        while (sideEffects == 1) {
            sideEffects = 0;
            int f=-1,t=-1;
            int sign = board[lastCell]&1;
            int [][]radials = topology.radials()[lastCell];
            for (int[] ray : radials) {
                if (ray.length < 2) continue;
                if (board[ray[0]] == 0 && board[ray[1]] != 0 && sign != (1&board[ray[1]])) {
                    if (++sideEffects  > 1) {
                        break;
                    }
                    f = ray[1];
                    t = ray[0];
                } else if (board[ray[1]] == 0&& board[ray[0]] != 0 && sign == (1&board[ray[0]])) {
                    if (++sideEffects  > 1) {
                        break;
                    }
                    f = ray[0];
                    t = ray[1];
                }
            }
            if (sideEffects == 1) {
                int boardVal = clear(f);
                setTrail(boardVal, t);
            }
        }

        // When no reaction is left the turn ends; when sideEffects is 2, the pending cell stays
        // and its hash term is added below.
        if (sideEffects == 0) {
            lastCell = -1;
        }

        if (lastCell != -1) {
            hash ^= hashes[0][lastCell];
        }
        if (lastCell == -1) {
            advancePlayerCheckLines();
        }

        // Running out of placements with no winner ends the game as a draw, stored as winner -1.
        if (winner == 0 && count <= 0) {
            winner = -1;
        }
    }

    /**
     * Empties a cell, removes its piece term from the hash and returns the packed value so
     * setTrail can place it elsewhere.
     */
    private int clear(int from) {
        int boardVal = board[from];
        hash ^= hashes[boardVal][from];
        board[from] = 0;
        return boardVal;
    }

    /**
     * Stores a packed value, adds its hash term, makes the cell the pending one and appends it to
     * the turn's chain.
     */
    private void setTrail(int boardVal, int to) {
        board[to] = boardVal;
        hash ^= hashes[boardVal][to];
        lastCell = to;
        chain  = Arrays.copyOf(chain,chain.length+1);
        chain[chain.length-1] = lastCell;
    }

    /**
     * Checks every cell touched this turn; if a line is found for a player other than the one
     * already recorded, the result becomes a draw (-1). The chain then moves to lastChain, and XOR
     * with 3 toggles the mover between 1 and 2 while the player hash term is swapped.
     */
    private void advancePlayerCheckLines() {
        for (int cell:chain) {
            if (winner == 0) {
                winner = checkWin(cell);
            } else if (winner != -1){
                int result = checkWin(cell);
                if (result > 0 && winner != result) {
                    winner = -1;//mutual wins -> draw
                }
            }
        }
        lastChain = chain;
        chain = EMPTY_ARRAY;
        hash ^= phashes[mover];
        mover ^= 3;
        hash ^= phashes[mover];
    }

    /**
     * Counts the owner's pieces through the cell along radials d and d+3 as one line, ignoring
     * signs. Two matches on each side give len 1+2+2 = 5, which returns the owner. An empty cell
     * or a drawn game returns winner unchanged.
     */
    private int checkWin(int cell) {
        int who = board[cell] >> 1;
        if (winner != -1 && who != 0) {
            int[][] radials = topology.radials()[cell];
            for (int d = 0; d < 3; ++d) {
                int len = 1;
                for (int r : radials[d]) {
                    int owner = board[r] >> 1;
                    if (owner != who) {
                        break;
                    } else {
                        ++len;
                    }
                }
                for (int r : radials[d + 3]) {
                    int owner = board[r] >> 1;
                    if (owner != who) {
                        break;
                    } else {
                        ++len;
                    }
                }
                if (len >= 5) return who;
            }
        }
        return winner;
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new PlusMinusPieceSkin());
        return skins;
    }
    @Override
    public String stateDescription() {
        if (isTerminal()) {
            return super.stateDescription();
        }
        if (lastCell != -1) {
            return  getOwnerName() + " to choose a reaction at " +topology.cellToDescription(lastCell);
        }
        return super.stateDescription();
    }
    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);
        PlusMinusDrawer drawer = (PlusMinusDrawer) resolver;
        if (chain.length > 0) {
            drawer.renderPath(chain,false );
            drawables.add(new DrawableItem(chain[0], "path"));
        } else
        if (lastChain.length > 0) {
            drawer.renderPath(lastChain, false);
            drawables.add(new DrawableItem(lastChain[0], "path"));
        } else {
            drawer.renderPath(null,false);
        }
        if (lastCell != -1) {
            // While a reaction is pending, a piece that is neither at lastCell nor the source of
            // an offered reaction gets the "x" suffix on its skin key.
            BitSet bits = new BitSet(board.length);
            bits.set(lastCell);
            for (ActionInstance ai : generateActions()) {
                bits.set(ai.fromCell(this));
            }
            for (int cell = 0; cell < board.length; ++cell) {
                if (board[cell] != 0) {
                    int owner = board[cell] >> 1;
                    int pm = board[cell] & 1;
                    String mod = bits.get(cell) ? "" : "x";
                    drawables.add(new DrawableItem(cell, PlusMinusPieceSkin.key(owner, pm == PLUS) + mod));

                }
            }
        } else {
            for (int cell = 0; cell < board.length; ++cell) {
                if (board[cell] != 0) {
                    int owner = board[cell] >> 1;
                    int pm = board[cell] & 1;
                    drawables.add(new DrawableItem(cell, PlusMinusPieceSkin.key(owner, pm == PLUS)));

                }
            }
        }
        // A player's supply pieces get the "x" suffix unless that player is the one to place next.
        for (int who = 1 ; who <= 2; ++who) {
            String mod = lastCell == -1 && mover == who ? "" : "x";
            drawables.add(new DrawableItem(getOffCell(who,1),PlusMinusPieceSkin.key(who,true)+mod));
            drawables.add(new DrawableItem(getOffCell(who,0),PlusMinusPieceSkin.key(who,false)+mod));
        }
        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // The array is indexed by player number, so slot 0 stays 0.
        int [] total = new int[numPlayers+1];
        for (int cell:topology.liveCells()) {
            int owner = board[cell]>>1;
            if (owner > 0) {
                total[owner]++;
            }
        }
        return total;
    }
    @Override
    public Drawer getDrawer(int width, int height,EnumSet<DisplayFlag> flags) {
        return new PlusMinusDrawer(this,width,height,flags);
    }

    @Override
    public void initHashes(int pieceDim, int boardDim, int playerDim) {
        Random r  = HashGenerator.classRng(this.getClass());
        // Rows 0 to MAX_CELL_VAL cover every packed cell value, with row 0 also serving the
        // pending-cell term; chashes has one entry for each count from 0 to PIECES_PER_PLAYER.
        hashes = HashGenerator.hashArray2D(r,MAX_CELL_VAL+1,boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r,PIECES_PER_PLAYER+1);
    }
    final int getOffCell(int player,int sign) {
        // The supply cells sit just past the board: with 61 cells, player 1 uses 61 for minus and
        // 62 for plus, and player 2 uses 63 and 64.
        return player ==1?board.length+sign:board.length+sign+2;
    }
    final int getOffCell(int sign) {
        return getOffCell(mover,sign);
    }
    @Override
    public void nullMove() {
        // Passing drops any pending reaction and its hash term and hands the move over; the cached
        // actions are cleared so the next call regenerates them.
        if (lastCell != -1) {
            hash ^= hashes[0][lastCell];
        }
        this.lastCell = -1;
        advancePlayerCheckLines();
        histCount++;
        actions.clear();
        actionHashes = null;
    }
}
