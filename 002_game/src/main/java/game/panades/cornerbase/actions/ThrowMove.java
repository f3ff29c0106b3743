package game.panades.cornerbase.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;

import game.panades.cornerbase.CornerbaseGame;

/**
 * Moves the piece on the source cell to the destination cell on behalf of
 * the throwing piece, then resolves captures, the win check and the turn.
 */
public class ThrowMove extends Translate implements CornerbaseAction {

	final int owner;
	final int pidx;
	final CornerbaseAction parent;

	public ThrowMove(int owner, int pidx, int src, int dst, CornerbaseAction parent) {
		super(src, dst);
		this.owner = owner;
		this.pidx = pidx;
		this.parent = parent;
	}

	@Override
	public String notation(Domain resolver) {
		CornerbaseGame game = (CornerbaseGame)resolver;
		int victim = game.pieceIndex(getFrom());
		int vowner = game.cellOwner(getFrom());
		return decoratedNotation(game,
				game.pd(owner,pidx)+game.pd(vowner, victim)+"-"+game.topology().cellToDescription(getTo()));
	}

	@Override
	public int[] keyCells(Domain resolver) {
		// The cells where the action happens, for graphics purposes.
		CornerbaseGame game = (CornerbaseGame)resolver;
		// A chained throw also highlights the cell of the piece that started the chain, taken from
		// the mover's pieces.
		if (parent!=null) {
			return new int[] { getFrom(), getTo(), game.pieceLocations[owner][pidx], game.pieceLocations[game.mover][rootCause()] };
		}
		return new int[] { getFrom(), getTo(), game.pieceLocations[owner][pidx] };
	}

	@Override
	public void applyMe(CornerbaseGame game) {
		int from = getFrom();
		int to = getTo();
		int sowner = game.cellOwner(from);
		int sindex = game.pieceIndex(from);
		// The hash pairs each location with sindex, the piece found on the source cell, not with
		// pidx, the throwing piece.
		game.hash ^= game.pieceStateHashes[sowner][sindex][game.pieceLocations[sowner][sindex]];
		// XOR out the old location before this write and XOR in the new one after it, so the hash
		// tracks exactly one location per piece.
		game.pieceLocations[sowner][sindex] = to;
		game.hash ^= game.pieceStateHashes[sowner][sindex][game.pieceLocations[sowner][sindex]];
		game.killSurroundedEnemies();
		game.checkWin();
		// The turn advances on behalf of the piece at the top of the parent chain, not necessarily
		// this one.
		game.advanceTurn(rootCause());
	}

	@Override
	public int pieceIndex() {
		return pidx;
	}

	@Override
	public String decoratedNotation(CornerbaseGame game, String note) {
		if (parent==null) {
			return note;
		}
		return parent.decoratedNotation(game, note);
	}

	/**
	 * Follows parent links to the first action of the chain; with no parent this piece is its own
	 * root cause.
	 */
	@Override
	public int rootCause() {
		if (parent==null) {
			return pidx;
		}
		return parent.rootCause();
	}

}
