/*
 * Ends the game when the player to move has no pawns or non-royal pieces left by its threat map's
 * counts. In scoring, it penalises any player reduced to a single such piece.
 */
package game.chess.end;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ThreatMap;
import game.chess.piece.PieceState;

/**
 * The player to move has nothing left on the board but royal pieces.
 */
public final class BareKing extends BaseEndCondition
{
	public BareKing(Object json, Topology topology)
	{
		super(json, topology);
	}

	@Override
	public final void apply(ChessEngine game)
	{
		// Terminal games and excluded players are skipped, so a result that is already set stands.
		if (game.isTerminal()) return;
		else if (!validPlayer(game.getOwner())) return;
		final ThreatMap tmap = game.threatMaps.myThreatMap(game.getOwner());
		if (tmap.pieceCount + tmap.pawnCount == 0)
		{
			applyOutcome(game);
			game.setReason(game.getOwnerName() + " has a bare king!");
		}
	}

	@Override
	public final void addToScores(ChessEngine game, PieceState state, double[] scores)
	{
		for (int whom = 1; whom <= game.numAgents(); ++whom)
		{
			final ThreatMap tmap = game.threatMaps.myThreatMap(whom);
			// A count of exactly one, e.g. king plus a lone rook, costs uniquePiecePenalty; a
			// count of zero adds nothing here.
			if (tmap.pieceCount + tmap.pawnCount == 1)
				scores[whom] -= game.data.uniquePiecePenalty;
		}
	}

	@Override
	public final String explainScores(ChessEngine game, PieceState state)
	{
		return "";
	}
}
