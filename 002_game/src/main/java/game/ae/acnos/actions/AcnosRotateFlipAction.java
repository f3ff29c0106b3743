package game.ae.acnos.actions;

import aiai.core.action.hashless.Modify;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.ae.acnos.AcnosRotateFlip;

/**
 * Turns or flips the arrows of the piece on a cell.
 */
public class AcnosRotateFlipAction extends Modify {
	public final AcnosRotateFlip peturbation;

	public AcnosRotateFlipAction(int cell, AcnosRotateFlip p) {
		super(cell);
		this.peturbation = p;
	}

	@Override
	public String notation(Domain resolver) {
		// The resolver must be a Game; the text is the cell's description, a space, then the
		// perturbation's own text.
		return ((Game) resolver).topology().cellToDescription(cell()) + " " + peturbation;
	}
}
