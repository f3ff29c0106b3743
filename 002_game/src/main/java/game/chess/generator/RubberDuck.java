/*
 * Lets a piece move to any live cell except its own that the engine accepts as a non-capturing
 * endpoint, including moves that otherwise change nothing. It never captures: threaten only
 * records the piece's presence, and movesFrom reports every cell except the start whatever is on
 * it. init and modifyRules do nothing, so no call order applies.
 */
package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ThreatMap;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

public final class RubberDuck implements Generator {

    @Override
    public void modifyRules(ChessImmutables data) 
    {
    }

    @Override
    public final void init(ChessImmutables data, Topology t) 
    {
		
	}

    @Override
    public final void generate(ChessEngine game, PieceState duck, boolean isInCheck, boolean justOne) {
		final Topology t = game.topology();

		final int from = duck.cell; //for convenience

        // Scans every live cell, so the cost grows with board size and not with what surrounds the
        // piece.
        for (final int to : t.liveCells()) //any cell on the board
        {
            if (to == from) {continue;}
            if (game.isLegalPassiveEndpoint(duck, to))
            {
                //useless moves included
                game.addTranslate(duck, from, to);                
            }
        }
    }

    @Override
    public final IBitBoard2D movesFrom(ChessEngine game, Piece pieceType, int who, int from, boolean isAttacks) {
		// Starts as a bitboard with only the start cell set, so flipping it leaves every other
		// cell.
		final IBitBoard2D moves = game.data.bbContext.createBitBoard2D(from);
        moves.flip(game.data.bbContext); //every cell on the board except the starting cell
		return moves;
	}

    @Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description) 
    {
		description.append("Moves to any empty space.<br/>");
    }   

    @Override
	public final void threaten(final ChessEngine game, final PieceState duck, final ThreatMap threatMap) {
		threatMap.piecePresent(duck);
    }
}
