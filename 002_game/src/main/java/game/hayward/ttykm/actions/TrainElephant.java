/*
 * Reassigns elephant ownership in the trained elephant's era and every later one. It reads that
 * elephant's colour, then scans the 16 cells of each era from era(cell) up to era 2, where a cell
 * is idx + 16*era. Each changed elephant is removed and replaced by the piece changeOwner returns.
 * Matching-colour elephants go to the mover, and the mover's elephants of other colours go to
 * owner 0.
 */
package game.hayward.ttykm.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

import game.hayward.ttykm.TimeGame;
import game.hayward.ttykm.pieces.Elephant;
import game.hayward.ttykm.pieces.TimePiece;

/**
 * In this era and the later ones, the mover takes over every elephant of the trained elephant's colour,
 * and elephants of the mover with another colour go to owner 0.
 */
public class TrainElephant extends AbstractActionInstance implements TimeAction{
    final int cell;

    public TrainElephant(final int cell) {
        this.cell = cell;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver) {
        return cell;
    }

    @Override
    public <T extends Domain> int toCell(T resolver) {
        return cell;
    }

    @Override
    public <T extends Domain> String notation(T resolver) {
        final TimeGame game = (TimeGame)resolver;
        return "Train Elephant@"+game.topology().cellToDescription(cell);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.MODIFY;
    }

    @Override
    public void apply(final TimeGame game) {
        // The cast needs an Elephant at cell, or it throws.
        final int colour = ((Elephant)game.getPieceAt(cell)).colour;
        final int currentEra = TimeGame.era(cell);
        // For example, if era(cell) is 1, cells 16 to 47 are scanned and the earliest era is left
        // alone.
        for(int era = currentEra; era< 3; ++era)
            for(int idx=0; idx<16; ++idx) {
                final int tcell = idx + 16*era;
                final TimePiece test = game.getPieceAt(tcell);
                if(!(test instanceof Elephant))
                    continue;
                final Elephant ele = (Elephant)test;
                if(ele.colour == colour) {
                    if (test.who() != game.mover){
                        game.removePiece(tcell);
                        game.addPiece(ele.changeOwner(game.mover));
                    }
                    // Skipping the owner test here means a matching elephant is never handed to
                    // owner 0.
                    continue;
                }
                // Only the mover's elephants are released; those of other owners keep their owner.
                if(test.who() == game.mover){
                    game.removePiece(tcell);
                    game.addPiece(ele.changeOwner(0));
                 }
            }
    }
}
