package game.chess.promotion;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.actions.ChessAction;

/**
 * Base of the promotion rules, built from the promotion rule's definition.
 */
public abstract class BasePromotionRule implements PromotionRule
{
	protected BasePromotionRule(Object json, Topology topology)
	{
	}

	/** adds a promoting action if it is legal */
	protected static void offer(ChessEngine game, ChessAction action)
	{
		// Only a legal promotion touches the game: it clears the stable flag and then adds the
		// action.
		if (game.isLegalAction(action))
		{
			game.setStable(false);
			game.addAction(action);
		}
	}
}
