/*
 * Plays a two-player game on a small grid. On each turn the mover slides one stone to an empty
 * neighbouring cell, and wins when their stones sit on exactly the four corners of a square,
 * upright or tilted. Each player's stones are an int bitmask, with board[0] unused. init builds a
 * table of every square's corner mask once. generateActions lists slides from the mover's mask,
 * and applyAction moves the bit, updates the XOR hash and looks the mover's whole mask up in that
 * table. Copies clone the boards but share the table.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.BitSet;
import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

public final class Mondrago extends BaseGame {
	/**
	 * Indexed by a whole player mask: a set bit means that mask is exactly one square's four
	 * corners. It is written only in init, so copies share it.
	 */
	private BitSet SQUARES;
	private int[] board;

	@Override
	final public Mondrago deepCopy() { return new Mondrago(this); }
	
	public Mondrago() {}

	public Mondrago(Mondrago that) {
		super(that);
		this.board = that.board.clone();
		this.SQUARES = that.SQUARES;
	}

	@Override
	public final void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		board = new int[] { 0, 0x1800003, 0x300018 };
		SQUARES = new BitSet(0x1e00001);
		// Each square comes from one corner, a step v=(dx,dy) and its quarter turn (-dy,dx) in the
		// sheared grid; e.g. cs=(0,0), dx=1, dy=0 gives corners (0,0),(1,0),(1,1),(0,1). The same
		// square found again from another corner sets the same bit.
		for (int cell : topology.liveCells()) {
			int[] cs = topology.getCell(cell).gridPos;
			for (int dx = 0; dx < 5; ++dx) {
				for (int dy = 0; dy < 5; ++dy) {
					// dx dy wonky, cause we are in weird sheared coordinate space
					if (dx + dy == 0) continue;
					// Skip offsets that push a corner outside the 0..4 coordinate range along the
					// sides these three tests cover.
					if (cs[0] + dx >= 5) continue;
					if (cs[0] - dy < 0) continue;
					if (cs[1] + dx + dy >= 5) continue;
					int a = (1 << cell) | (1 << topology.calcCellId(cs[0]+dx, cs[1]+dy));
					int b = a | (1 << topology.calcCellId(cs[0]+dx-dy, cs[1]+dx+dy));
					int c = b | (1 << topology.calcCellId(cs[0]-dy, cs[1]+dx));
					SQUARES.set(c);
				}
			}
		}
	}

	@Override public String name() { return super.defaultName(); }
	@Override public String getInitialStateDescription() { return super.getInitialStateDescription(); }
	
	@Override
	public final List<ActionInstance> generateActions() {
		// A non-empty list from an earlier call is returned as is.
		if (!actions.isEmpty()) return actions;
		int temp = board[mover];
		while (temp > 0) {
			// Pops the lowest set bit each pass, visiting each of the mover's stones once.
			int cell = Integer.numberOfTrailingZeros(temp);
			temp &= ~(1 << cell);
			for (int ncell : topology.neighbours()[cell]) {
				if (isEmpty(ncell)) {
					actions.add(new Translate(cell, ncell));
				}
			}
		}

		// A mover with no slide raises instead of passing.
		if (actions.isEmpty()) throw new UnsupportedOperationException("Can't get here!");
		return actions;
	}

	private boolean isEmpty(int cell) {
		int flag = 1 << cell;
		if ((board[1] & flag) == 0 && (board[2] & flag) == 0) return true;
		return false;
	}

	@Override
	public final void applyAction(ActionInstance ai) {
		int from = ai.fromCell(this);
		int to = ai.toCell(this);
		board[mover] &= ~(1 << from);
		board[mover] |= (1 << to);
		hash ^= hashes[mover][from];
		hash ^= hashes[mover][to];
		// The whole mask must equal a square's mask, so extra stones anywhere else prevent the
		// win.
		if (SQUARES.get(board[mover])) winner = mover;
		// The turn key is XORed out for the old mover and in for the new one around advancePlayer.
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
	}

	@Override
	final public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}
	@Override public String stateDescription(ViewerType viewerType, int who) { return super.stateDescription(); }

	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
		List<DrawableItem> drawables = super.drawables(resolver);
		for (int who = 1; who <= numPlayers; ++who) {
			int temp = board[who];
			while (temp > 0) {
				int cell = Integer.numberOfTrailingZeros(temp);
				temp -= (1<<cell);
				drawables.add(new DrawableItem(cell, GoStoneSkin.key(who)));
			}
		}
		return drawables;
	}

	@Override public int[] getOwnedPieceCounts() {
		return super.countPieces(new int[0]);
	}

	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim) {
		Random r = HashGenerator.classRng(getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}

	@Override public void nullMove() { defaultNullMove(); }
}
