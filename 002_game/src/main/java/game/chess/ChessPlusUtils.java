package game.chess;

import aiai.core.utility.bitboard.IBitBoard2D;

import game.chess.piece.Piece;
import game.chess.piece.orthodox.OrthodoxPieces;

/**
 * Chess-plus: each player starts with pieces in hand and places them, one per action, on empty
 * cells of their zone "placementZone" (the whole board if none is named). While a player holds
 * pieces, placing is their only kind of move.
 */
public final class ChessPlusUtils
{
	private static final String PLACEMENT_ZONE = "placementZone";

	/** @return true if the mover is placing pieces, after adding the placements */
	public static boolean generate(ChessEngine engine)
	{
		final int who = engine.getOwner();
		// With nothing in hand, the caller generates normal moves.
		if (engine.offCount[who] <= 0)
			return false;
		final IBitBoard2D zone = engine.data.namedZone(who, PLACEMENT_ZONE);
		for (int cell : engine.topology().liveCells())
		{
			// A null zone means every empty cell is allowed.
			if (engine.pieceForCell(cell) != null || (zone != null && !zone.get(cell)))
				continue;
			for (Piece p : engine.data.activePieces)
				if (engine.getOff()[who][p.ordinal()] > 0)
					engine.addAdd(cell, p);
		}
		// False even with pieces in hand when no placement was added.
		return !engine.isEmptyActionsList();
	}

	/** the ordinal of the king, which suppresses check while it is still in hand */
	public static int kingIdx()
	{
		return OrthodoxPieces.KING.ordinal();
	}
}
