package game.ae.acnos.piece;

import aiai.core.graphics.drawable.Drawer;

import game.ae.acnos.AcnosGame;
import game.ae.acnos.AcnosRotateFlip;

/**
 * A piece of Acnos: an arrow piece (bit d of directions() marks an arrow in direction d) or a
 * treasure.
 */
public interface AcnosPiece {
	int getOwner();

	/** The arrow masks of the stack, bottom first; null for a piece that is not a stack of arrows */
	int[] getStack();

	/** This piece rotated or flipped */
	AcnosPiece perturb(AcnosGame game, AcnosRotateFlip peturbation);

	/** Adds this piece's actions from the cell to the game's action list */
	void generate(AcnosGame game, int cell);

	long getHash(AcnosGame game, int cell);

	int getUid();

	int getLevel();

	/**
	 * Applied on a wrap move (see AcnosMoveAction); returns the raised piece instead of changing
	 * this one.
	 */
	AcnosPiece levelUp(AcnosGame game);

	boolean isTreasure();

	boolean isBlockade();

	String getKey();

	/** Adds this piece's images to the drawer, if missing */
	void render(Drawer drawer);

	String description();

	int getHeight();

	int score(AcnosGame game, int cell, boolean isStart);

	boolean canBeCaptured();

	int directions();
}
