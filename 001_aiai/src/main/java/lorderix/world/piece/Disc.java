/*
 * Disc is a placing piece. An instance that is not on the board acts as its owner's supply and
 * offers one action per empty cell, each adding a new Disc of that owner. Its hash comes from an
 * owner-by-cell key table shared by all Discs and grown in init.
 */
package lorderix.world.piece;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.utility.FactoryException;

import java.util.List;

import lorderix.Stateful;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

import world.piece.skin.DiscSkin;

public class Disc extends BasePiece {

    static long[][] hashes;

    public Disc() {
        super("piece.Disc");
    }

    public Disc(Disc other) {
        super(other);
    }
    
    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);

        if (renderer == null) {
            renderer = new DiscSkin();
        }
        int maxPlayerId = ((Game) resolver).numAgents() + 1;
        int numCells = ((Game) resolver).topology().cellCount();

        if (hashes == null || hashes.length < maxPlayerId || hashes[0].length < numCells) {
            hashes = grownOwnerCellHash(hashes, maxPlayerId, numCells);
        }
    }

    @Override
    public void addActions(List<ActionInstance> actions, Domain resolver) {
        MglGame mover = (MglGame)resolver;
        // A disc already on a cell offers nothing; only the off-board supply instance generates
        // placements.
        if (cell != -1) {
            return;
        }
        Board board = mover.board();
        int numCells = mover.topology().cellCount();
        for (int cid = 0; cid < numCells; cid++) {
            if (board.cellOwner(cid) == 0) {
                // Each action gets its own new Disc, so the placed pieces are separate objects
                // from this supply.
                Piece disc = new Disc();
                disc.setOwner(this.owner);
                actions.add(BoardActions.add(mover.board(), true, cid, disc));
            }
        }
    }

    /**
     * Checks the same cell test as addActions, then free cells.
     */
    @Override
    public boolean hasActions(Domain resolver) {
        MglGame mover = (MglGame)resolver;
        if (cell != -1) {
            return false;
        } else {
            Board board = mover.board();
            // Uses the board's empty-cell count instead of scanning the cells and building
            // actions.
            if (board.emptyCellCount() > 0) {
                return true;
            }
            return false;
        }
    }


    @Override
    public Stateful deepCopy() {
        return new Disc(this);
    }

    @Override
    public String abbreviation() {
        return "D";
    }

    @Override
    public long hash() {
        // An owner of -1, the default when "who" is absent, uses the keys in row 0.
        int who = owner == -1 ? 0 : owner;
        return hashes[who][cell];
    }

}
