package game.hayward.ttykm.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

import game.hayward.ttykm.Influence;
import game.hayward.ttykm.TimeGame;
import game.hayward.ttykm.pieces.Statue;
import game.hayward.ttykm.pieces.TimePiece;

/**
 * Add a statue. Effect is an add and push.
 */
public class BuildStatue extends AbstractActionInstance implements TimeAction {

    final int to, dirn;

    /**
     * dirn is the preferred push direction; its opposite is the fallback.
     */
    public BuildStatue(final int to, final int dirn) {
        this.to = to;
        this.dirn = dirn;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver) {
        final TimeGame game = (TimeGame)resolver;
        return game.offCell(0, TimeGame.OFFIDX_TO_OFFSET[4]);
    }

    @Override
    public <T extends Domain> int toCell(T resolver) {
        return to;
    }

    @Override
    public <T extends Domain> String notation(T resolver) {
        final TimeGame game = (TimeGame)resolver;
        return "Build Statue@"+game.topology().cellToDescription(to);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.ADD;
    }

    @Override
    public void apply(final TimeGame game) {
        //the statue also stands in each later era; where blocked it is placed on the opposite side
        final Topology t = game.topology();
        // Cells are numbered era by era, 16 to an era, so adding 16 reaches the same square one
        // era later and anything at or beyond cellCount is past the last era.
        final int cellCount = t.cellCount();
        final int opp = t.opp(dirn);
        int next = to;
        // Statue stock is set to zero rather than decremented.
        game.setOff(game.mover, 4,0); //statue no longer in stock

        // The chosen cell gets the statue without a blockage check; only later eras may be
        // diverted.
        game.addPiece(new Statue(game.mover, to)); //unconditional
        ((Influence) game.chapter).addStatue(game.mover, to);
        // Example: placing on cell 5 also tries 21 and then 37.
        next += 16;
        if(next >= cellCount) return;

        int pos = next;
        // Set once any later era had to use the opposite side; triggers the final pull-back step.
        int inhib = 0;
        if(!game.isBlockedImmediate(new Statue(game.mover, pos),pos, dirn))
            addWithPush(game, pos, dirn);
        else {
            inhib = 1;
            pos = t.adjacencies()[next][opp];
            // If both sides are blocked in an era, no statue is placed there or in any later era.
            if(game.isBlockedImmediate(new Statue(game.mover, pos),pos, opp))
                return;
            addWithPush(game, pos, opp);
        }

        next += 16;
        if(next >= cellCount) return;
        pos = next;
        if(!game.isBlockedImmediate(new Statue(game.mover, pos),pos, dirn))
            addWithPush(game, pos, dirn);
        else {
            inhib = 1;
            pos = t.adjacencies()[next][opp];
            if(game.isBlockedImmediate(new Statue(game.mover, pos),pos, opp))
                return;
            addWithPush(game, pos, opp);
        }

        // After a diversion, the last placed statue is shifted one more cell towards the opposite
        // side when possible.
        if(inhib > 0) {
            final int current = pos;
            pos = t.adjacencies()[pos][opp];
            // A negative adjacency means the board edge, so nothing moves.
            if(pos<0)
                return;
            final TimePiece piece = game.getPieceAt(current);
            if (game.isBlockedImmediate(piece, pos, opp))
                return;
            game.removePiece(current);
            game.doPush(piece.moveTo(pos), pos, opp);
        }
    }

    /**
     * Registers a statue of the mover with the chapter and pushes it into place
     * @param game The game to update
     * @param pos The cell the statue is placed on
     * @param direction The direction of the push
     */
    private static void addWithPush(final TimeGame game, final int pos, final int direction){
        ((Influence) game.chapter).addStatue(game.mover, pos);
        game.doPush(new Statue(game.mover, pos), pos, direction);
    }
}
