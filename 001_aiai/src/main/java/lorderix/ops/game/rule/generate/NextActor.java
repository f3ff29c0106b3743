package lorderix.ops.game.rule.generate;

import lorderix.action.ActionInstanceImpl;

/**
 * This rule provides an action which causes the next player to act. This is
 * most often provided as a required next action.
 */
public class NextActor extends BaseGenerateRule {

	@Override
	public Object act(final Object... args) {
		// Returns the shared constant itself, not a list as other generate rules do.
		return ActionInstanceImpl.NEXT_PLAYER_ACTION;
	}

}
