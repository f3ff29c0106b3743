/*
 * Plays a two-player placement game. Each action adds a stone on an empty cell that is a knight
 * move from one of the mover's stones and touches some stone in a step direction. Five in a row
 * through the new stone wins. board holds each cell's owner and pieces lists each side's stones,
 * which generateActions walks; applyAction updates both and the hash. A side with no placement
 * passes, and numPlayers passes in a row draw.
 */
package game.st;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;

import world.piece.skin.GoStoneSkin;

public class KnightLight extends BaseGame {

    private int[] knightMoves, stepMoves;

    private int[] board;
    private int[][] pieces;
    

    public KnightLight() {
        
    }
    @Override
    public void init(Object resolver,Object json) throws FactoryException {
        super.init(resolver,json);
        // Both hold indices into a cell's adjacency row; checkWin treats stepMoves index i and i +
        // length / 2 as opposite directions.
        knightMoves = topology.findDirections("knight").directions;
        stepMoves =topology.findDirections("all").directions;
        System.out.println("Knight moves: " + Arrays.toString(knightMoves));
        System.out.println("Steps: " + Arrays.toString(stepMoves));

        board = new int[topology.cellCount()];

        int w = topology.dimensions()[0],h = topology.dimensions()[1];
        int centreX = w/2,centreY = h/2;

        // White
        {
            int whiteStart = topology.calcCellId(centreX,centreY);
            board[whiteStart] = 1;
        }

        // Black
        {
            int blackStart = topology.calcCellId(centreX,centreY + 1);
            board[blackStart] = 2;
        }

        // pieces[0] is null because index 0 is no player.
        pieces = new int[][] { null,
        { topology.calcCellId(centreX,centreY) }, // White
        { topology.calcCellId(centreX,centreY + 1) }, // Black
        };

        // White to move.
        mover = 1;
    }

    public KnightLight(KnightLight target) {
        super(target);
        board = Arrays.copyOf(target.board, target.board.length);
        // Only the outer array is copied, so copies share each player's list; applyAction replaces
        // pieces[mover] with a longer array instead of writing into it, which leaves the source
        // unchanged.
        pieces = Arrays.copyOf(target.pieces, target.pieces.length);
        knightMoves = target.knightMoves;
        stepMoves = target.stepMoves;
    }

    @Override
    public List<ActionInstance> generateActions() {
        if (actions.size() > 0) {
            return actions;
        }
        for (int cell : pieces[mover]) {
            int[] tos = topology.adjacencies()[cell];
            for (int step : knightMoves) {
                int to = tos[step];
                // A negative adjacency entry means no cell; the target must also be empty and
                // border some stone in a step direction.
                if (to >= 0 && board[to] == 0 && isReachable(to)) {
                    actions.add(new Add(to));
                }
            }
        }
        if (actions.size() == 0) {
            actions.add(new ForcedPass(phashes[0]));
        }
        return actions;
    }

    private final boolean isReachable(int to) {
        int[] adj = topology.adjacencies()[to];
        for (int d : stepMoves) {
            if (adj[d] >= 0 && board[adj[d]] != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final KnightLight deepCopy() {
        return new KnightLight(this);
    }

    @Override
    public final void applyAction(ActionInstance ai) {
        hash ^= chashes[consecutivePasses];
        if (ai.isPass()) {
            consecutivePasses++;
            // With two players, two consecutive passes set winner to -1, a draw.
            if (consecutivePasses >= numPlayers) {
                winner = -1;
            }
        } else {
            consecutivePasses = 0;

            int to = (ai.toCell(this));

            board[to] = mover;
            hash ^= hashes[mover][to];

            pieces[mover] = Arrays.copyOf(pieces[mover], pieces[mover].length
                    + 1);
            pieces[mover][pieces[mover].length - 1] = to;

            // Only lines through the new cell need checking
            checkWin(to);
        }

        // The side to move changes only on actions applied while histCount is even, so turns do
        // not simply alternate after every action.
        if ((histCount & 1) == 0) {
            hash ^= phashes[mover];
            advancePlayer();
            hash ^= phashes[mover];
        }

        hash ^= chashes[consecutivePasses];
    }

    /**
     * With eight step directions, orientations is 4 and didx pairs with didx + 4. Stones counted
     * both ways plus the new one must reach 5, for example 3 + 1 + 1.
     */
    private final void checkWin(int to) {
        int orientations = stepMoves.length >> 1;
        for (int didx = 0; didx < orientations; didx++) {
            int length = count(to, stepMoves[didx])
                    + 1 + count(to, stepMoves[didx + orientations]);
            if (length >= 5) {
                winner = mover;
                break;
            }
        }
    }

    /**
     * Walks from to in one direction while cells belong to mover. It reads the mover field, so it
     * must run before the player advances.
     */
    private final int count(int to, int dirn) {
        int count = 0;
        int pos = topology.adjacencies()[to][dirn];
        while (pos >= 0 && board[pos] == mover) {
            count++;
            pos = topology.adjacencies()[pos][dirn];
        }
        return count;
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> results=super.drawables(resolver);
        for (int cell = 0; cell < board.length; cell++) {
            if (board[cell] != 0) {
                results.add(new DrawableItem(cell,GoStoneSkin.key(board[cell])));
            }
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        return super.countPieces(board);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }


}
