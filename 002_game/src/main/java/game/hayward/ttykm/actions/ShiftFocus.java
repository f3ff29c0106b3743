/*
 * Changes the era the mover is focused on; apply only calls setActiveEra. fromCell and notation
 * read activeEra for the mover, so they describe the shift only while it still holds the old era,
 * before apply runs. eraCell maps each era to the display cell used for the animation.
 */
package game.hayward.ttykm.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

import game.hayward.ttykm.TimeGame;

/**
 * The mover changes his selected era.
 */
public class ShiftFocus extends AbstractActionInstance implements TimeAction {
    private final int era;

    public ShiftFocus(final int era){
        this.era = era;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver) {
        final TimeGame game = (TimeGame)resolver;
        return game.eraCell(game.mover, game.activeEra[game.mover]);
    }

    @Override
    public <T extends Domain> int toCell(T resolver) {
        final TimeGame game = (TimeGame)resolver;
        return game.eraCell(game.mover, era);
    }

    /**
     * Indexed by era 0 to 2. Any other era value would throw in notation.
     */
    private static final String[] ERA_NAMES ={"Past", "Present", "Future"};
    @Override
    public <T extends Domain> String notation(T resolver) {
        final TimeGame game = (TimeGame)resolver;
        return ERA_NAMES[game.activeEra[game.mover]]+"->"+ERA_NAMES[era];
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public void apply(final TimeGame game) {
        game.setActiveEra(era);
    }
}
