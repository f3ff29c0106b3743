package lorderix.world.piece.chess;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.utility.FactoryException;

import java.util.List;

import lorderix.Stateful;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.MglBoard;
import lorderix.world.piece.BasePiece;

import world.piece.skin.chess.ChessImageSkin;

/**
 * A chess-like Knight, that moves two squares in one direction then one square
 * at right-angles to that direction.
 * 
 * Note that this class has a hardcoded dimension of 2, so be careful if you use it
 */
public class Knight extends BasePiece {

    /**
     * Shared by every Knight and indexed [owner][cell]; it is only reallocated when a game needs
     * more players or cells than the current table covers.
     */
    static long[][] hashes;

    /**
     * Each pair is {row delta, col delta}, giving the eight L-shaped knight jumps.
     */
    static final int[][] step = {{-2,-1}, {-2,1}, {2,-1}, {2,1}, {-1,-2}, {-1,2}, {1,-2}, {1,2}};

    public Knight() {
        super("piece.chess.Knight");
    }

    public Knight(Knight p)
    {
        super(p);
    }

    @Override
    public Stateful deepCopy()
    {
        return new Knight(this);
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException
    {
        super.init(resolver, json);

        if (renderer==null)
            renderer = new ChessImageSkin();

        // Player ids start at 1, so numAgents()+1 rows let owner be used as a direct index.
        int maxPlayerId = ((Game)resolver).numAgents()+1;
        int numCells = ((Game)resolver).topology().cellCount();

        // The table is reused across games of equal or smaller size, so hash values stay stable
        // between instances.
        if (hashes==null || hashes.length<maxPlayerId || hashes[0].length<numCells)
            hashes = grownOwnerCellHash(hashes, maxPlayerId, numCells);

    }


    @Override
    public void addActions(List<ActionInstance> actions, Domain resolver)
    {
        MglGame game = (MglGame)resolver;
        MglBoard board = game.board();

        // dimensions() and gridPos are ordered {x, y}, so index 1 is the row and index 0 is the
        // column.
        int rows = game.topology().dimensions()[1];
        int cols = game.topology().dimensions()[0];
        int row = game.topology().getCell(cell).gridPos[1];
        int col = game.topology().getCell(cell).gridPos[0];

        // loop over all 8 directions
        for (int n=0; n<8; n++)
        {
            // have we hit an edge
            int rr = row + step[n][0];
            int cc = col + step[n][1];
            // A knight at (0,0) on an 8x8 board keeps only the {2,1} and {1,2} jumps here.
            if (rr<0 || rr>=rows || cc<0 || cc>=cols)
                continue;		// hit an edge

            int cellTo = board.topology().calcCellId(cc, rr);
            // Moves onto empty or opponent cells are both offered, so a capture is just a
            // translate onto an enemy cell.
            if (board.cellOwner(cellTo) != owner)
            {
                actions.add( BoardActions.translate(board,true, cell, cellTo) );
            }
        }
    }

    @Override
    public long hash()
    {
        return hashes[owner][cell];
    }
}
