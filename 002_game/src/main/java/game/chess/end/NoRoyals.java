package game.chess.end;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

/**
 * A player has lost every royal piece, on the board and in hand (kings captured, or exploded).
 * Every player is checked, not only the player to move, because a move may also remove the
 * mover's own royals; the outcome is for that player.
 */
public final class NoRoyals extends BaseEndCondition
{
	public NoRoyals(Object json, Topology topology)
	{
		super(json, topology);
	}

	@Override
	public final void apply(ChessEngine game)
	{
		if (game.isTerminal()) return;
		// validPlayer is checked for each player in turn rather than for getOwner.
		for (int whom = 1; whom <= game.numAgents(); ++whom)
		{
			if (validPlayer(whom) && hasNoRoyals(game, whom))
			{
				// For whom, -1 is a loss, 0 a draw and 1 a win. Other values set no result, though
				// the reason is still set.
				switch (outcome)
				{
					case -1: game.setResultLoss(whom); break;
					case 0: game.setResultDraw(); break;
					case 1: game.setResultWin(whom); break;
				}
				game.setReason(game.getPlayerName(whom) + " has no royal pieces!");
			}
		}
	}

	private static boolean hasNoRoyals(ChessEngine game, int whom)
	{
		if (!game.threatMaps.myThreatMap(whom).royalCells.isEmpty())
			return false;
		// A royal held in hand keeps the player alive.
		for (Piece p : game.data.activePieces)
			if (p.isRoyal() && game.getOff()[whom][p.ordinal()] > 0)
				return false;
		return true;
	}

	@Override
	public final void addToScores(ChessEngine game, PieceState state, double[] scores)
	{
	}

	@Override
	public final String explainScores(ChessEngine game, PieceState state)
	{
		return "";
	}
}
