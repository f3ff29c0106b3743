package game;

import aiai.core.domain.game.MinimaxGame;

/**
 * Base for games that also give a heuristic score, so minimax-style searches can play them.
 */
public abstract class HeuristicGame extends BaseGame implements MinimaxGame {

	public HeuristicGame() {
	}

	public HeuristicGame(HeuristicGame target) {
		super(target);
	}

	/**
	 * Narrows the return type so a search can copy the game and still read its heuristic without a
	 * cast.
	 */
	@Override
	public abstract HeuristicGame deepCopy();
}
