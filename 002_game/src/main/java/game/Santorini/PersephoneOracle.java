package game.Santorini;

import aiai.core.action.ActionInstance;

import game.Santorini.state.SantoriniState;

import java.util.ArrayList;
import java.util.List;

/**
 * Persephone: if the player can step up this turn, only the actions that step up (or keep moving
 * towards a step up) remain.
 */
public class PersephoneOracle {
	final SantoriniGame game;
	final int player;

	public PersephoneOracle(SantoriniGame game,int player) {
		this.game = game;
		this.player = player;
	}

	public void pruneActions() {
		// Only moves are pruned, and in mid-turn only while the duty to step up still holds.
		if (!isMoveState(game.state) || game.last!=-1 && game.state!=SantoriniState.MOVE_BUILDER_UP) return;
		// canStepUp may leave these fields changed, so they are saved and put back to leave the
		// game as it was.
		boolean onlyUp = game.onlyUp, heroic = game.onlyUpHeroic;
		int last = game.last;
		boolean canUp = game.powers[player].canStepUp(game,player);
		game.onlyUp = onlyUp;
		game.onlyUpHeroic = heroic;
		game.last = last;
		if (!canUp) return;
		List<ActionInstance> kept = new ArrayList<>();
		for (ActionInstance a : game.actions) if (stepsUp(a)) kept.add(a);
		// If no action steps up, every action is kept.
		if (kept.isEmpty()) return;
		game.actions.clear();
		game.actions.addAll(kept);
	}

	static boolean isMoveState(SantoriniState s) {
		return s==SantoriniState.MOVE_BUILDER || s==SantoriniState.MOVE_BUILDER_UP || s==SantoriniState.MOVE_BUILDER_HERMES;
	}

	/** the action moves the player's worker up, or carries the duty to move up on */
	boolean stepsUp(ActionInstance a) {
		SantoriniState next = SantoriniGame.nextState(a);
		// An action leading to MOVE_BUILDER_UP carries the duty on, so it counts as stepping up.
		if (next==SantoriniState.MOVE_BUILDER_UP) return true;
		int from = a.fromCell(game), to = a.toCell(game);
		if (from<0 || to<0 || from==to || SantoriniGame.owner(game.board[from])!=player) return false;
		return SantoriniGame.height(game.board[to])>SantoriniGame.height(game.board[from]);
	}
}
