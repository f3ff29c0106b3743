/*
 * Ends the game when the player to move is in check and has no legal move, and penalises check in
 * scoring. isCheck needs the player to own at least one royal and all of its royals to be in
 * check, so a player with no royals is never in check here.
 */
package game.chess.end;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * The player to move has every royal piece attacked and no legal move.
 */
public final class Checkmated extends BaseEndCondition
{
	public Checkmated(Object json, Topology topology)
	{
		super(json, topology);
	}

	@Override
	public final void apply(ChessEngine game)
	{
		if (game.isTerminal()) return;
		else if (!validPlayer(game.getOwner())) return;
		else if (game.isInCheck() && !game.hasLegalMoves())
		{
			applyOutcome(game);
			game.setReason(game.getOwnerName() + " is checkmated!");
		}
	}

	@Override
	public final boolean isCheck(ChessEngine game, int whom)
	{
		return validPlayer(whom) && !game.threatMaps.myThreatMap(whom).royalCells.isEmpty() && game.allRoyalsInCheck(whom);
	}

	@Override
	public final void addToScores(ChessEngine game, PieceState state, double[] scores)
	{
		// Each checked player loses inCheckPenalty; explainScores reports the same term, negated,
		// for the piece's owner.
		for (int whom = 1; whom <= game.numAgents(); ++whom)
			if (isCheck(game, whom))
				scores[whom] -= game.data.inCheckPenalty;
	}

	@Override
	public final String explainScores(ChessEngine game, PieceState state)
	{
		return isCheck(game, state.owner) ? "in check: " + (-game.data.inCheckPenalty) + "\n" : "";
	}
}
