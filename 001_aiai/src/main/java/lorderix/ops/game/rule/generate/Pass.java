package lorderix.ops.game.rule.generate;

import lorderix.action.ActionInstanceImpl;

/**
 * This rule provides an action which causes the current player to
 * voluntarily pass. This can only be played when required by a
 * previous action.
 *
 */
public class Pass extends BaseGenerateRule {

	@Override
	public Object act(final Object... args) {
		// Returns the shared constant itself, not a list as other generate rules do.
		return ActionInstanceImpl.VOLUNTARY_PASS_ACTION;
	}

}
