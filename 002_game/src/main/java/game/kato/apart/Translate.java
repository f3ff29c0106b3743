/*
 * Describes one piece move between two cells together with its travel distance. ApartGame reads
 * the distance to decide whether the turn continues.
 */
package game.kato.apart;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Translate extends AbstractActionInstance {

    final int from;
    final int to;
    final int distance;

    /**
     * Action index that idx reports for every move of this kind.
     */
    public static final int IDX = 1;

    public Translate(final int distance, final int from, final int to) {
        this.from = from;
        this.to = to;
        this.distance = distance;
    }

    @Override
    public int fromCell(final Domain resolver) {
        return from;
    }

    @Override
    public int toCell(final Domain resolver) {
        return to;
    }

    @Override
    public String notation(final Domain resolver) {
        // The resolver must be a Game. The result joins the two cell descriptions with a hyphen.
        final Topology t = ((Game) resolver).topology();
        return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    public int getTo() {
        return to;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
