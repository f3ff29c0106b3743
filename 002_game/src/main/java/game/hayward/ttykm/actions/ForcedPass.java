package game.hayward.ttykm.actions;

import aiai.core.action.hashless.Pass;

import game.hayward.ttykm.TimeGame;

/**
 * A pass the mover is forced to take. It has a high priority and changes nothing.
 */
public class ForcedPass extends Pass implements TimeAction {

    /**
     * Priority 100 ranks this pass ahead of lower-priority actions.
     */
    @Override
    public int priority() {
        return 100;
    }

    /**
     * Nothing changes; the turn is just consumed.
     */
    @Override
    public void apply(final TimeGame game) {
        //do nothing
    }
}
