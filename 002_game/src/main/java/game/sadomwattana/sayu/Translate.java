/*
 * Represents moving a piece from one cell to another while giving it the facing dirn. The notation
 * joins the two cell descriptions and the direction name. destinationImageKey supplies the image
 * of the moved piece with its new facing, rendering it on first use.
 */
package game.sadomwattana.sayu;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionResolvesGraphically;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.world.topology.Topology;

public class Translate extends AbstractActionInstance implements ActionResolvesGraphically {

    final int from, to, dirn;

    public static final int IDX = 1;

    public Translate(int from, int to, int dirn) {
        super();
        this.from = from;
        this.to = to;
        this.dirn = dirn;
    }

    @Override
    public int fromCell(Domain resolver) {
        return from;
    }

    @Override
    public int toCell(Domain resolver) {
        return to;
    }

    @Override
    public String notation(Domain resolver) {
        Topology t = ((Game) resolver).topology();
        // The direction name follows the destination with no separator, as in "a1-b2" followed by
        // the name.
        return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver)) + t.directionName(dirn);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public int idx() {
        return IDX;
    }

    @Override
    public String destinationImageKey(Drawer drawer, Domain resolver, boolean isFlip) {
        SayuGame game = (SayuGame) resolver;

        // The piece value is read from board[from], so this relies on the piece still being on its
        // origin cell.
        final String key = SayuSkin.key(game.getOwner(), dirn, game.board[from]);
        // createGraphics renders only direction 0, so other facings are rendered here at the
        // drawer's cell size and cached under the same key.
        if (!drawer.containsKey(key)) {
            drawer.add(key, SayuSkin.createPiece(game.getOwner(), dirn, game.board[from], drawer.cellSize()));
        }
        return key;
    }

}
