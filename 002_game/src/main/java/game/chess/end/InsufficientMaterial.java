/*
 * Applies the outcome only when every player passes three tests: no pawns and at most one
 * non-royal piece by its threat map, only royal or minor pieces on the board, and nothing in hand.
 */
package game.chess.end;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ThreatMap;
import game.chess.piece.PieceState;

/**
 * Neither side has pawns, and neither has more than one minor piece besides its royals.
 */
public final class InsufficientMaterial extends BaseEndCondition
{
	public InsufficientMaterial(Object json, Topology topology)
	{
		super(json, topology);
	}

	@Override
	public final void apply(ChessEngine game)
	{
		if (game.isTerminal()) return;
		else if (!validPlayer(game.getOwner())) return;
		for (int whom = 1; whom <= game.numAgents(); ++whom)
		{
			final ThreatMap tmap = game.threatMaps.myThreatMap(whom);
			// Any player failing a test returns early, so the outcome needs all players to pass.
			if (tmap.pawnCount > 0 || tmap.pieceCount > 1)
				return;
			for (PieceState s : game.pieceStates[whom])
				if (!s.pieceType.isRoyal() && !s.isMinorPiece(game))
					return;
			// getOff holds per-type hand counts, and any piece in hand keeps the game going.
			for (int count : game.getOff()[whom])
				if (count > 0)
					return;
		}
		applyOutcome(game);
		game.setReason("Insufficient material!");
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
