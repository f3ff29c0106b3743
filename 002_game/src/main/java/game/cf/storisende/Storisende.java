/*
 * Keeps the position as a per-cell board array holding 0 for empty, 1 or 2 for a player's claim,
 * or WALL, plus a per-player count of walls left. generateActions offers a claim on every empty
 * live cell, and also a wall there while the mover has walls. applyAction marks the cell, updates
 * the incremental hash and passes the turn until no empty cell remains; then compareTerritories
 * flood-fills each player's territories and ranks them to pick the winner. drawables reads the
 * same board to show terrain, walls and stones.
 */
package game.cf.storisende;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.List;

import world.piece.skin.GoStoneSkin;

/**
 * A territory game on hexagonal terrain: in turn each player claims an empty tile, or raises one of
 * their walls on it (three each). Walls belong to nobody and split territories. When every tile is
 * taken, the player with the largest connected territory wins (then the next largest, and so on).
 * The display can be zoomed (definition key "zoom"), which rebuilds the drawer and controller.
 */
public class Storisende extends BaseGame {
	/**
	 * WALL is 3 so that it can never equal a player number on the board.
	 */
	static final int WALL = 3, WALLS_EACH = 3;

	public boolean isZoom;
	int[] board;
	/**
	 * Walls left per player, indexed by player number, with slot 0 unused.
	 */
	int[] walls;

	public Storisende() {
	}

	public Storisende(Storisende that) {
		super(that);
		isZoom = that.isZoom;
		// Both arrays are cloned, so moves made on a copy leave this position unchanged.
		board = that.board.clone();
		walls = that.walls.clone();
	}

	@Override
	public Storisende deepCopy() {
		return new Storisende(this);
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		isZoom = JSONUtilities.findBoolean(json, "zoom", false);
		board = new int[topology.cellCount()];
		walls = new int[] { 0, WALLS_EACH, WALLS_EACH };
	}

	/** Raises a wall on a tile */
	static final class AddWall extends Add {
		AddWall(int cell) {
			super(cell);
		}

		@Override
		public String notation(Domain resolver) {
			return super.notation(resolver) + "#";
		}

		@Override
		public int idx() {
			return 1;
		}
	}

	@Override
	public List<ActionInstance> generateActions() {
		// The list is filled only once per position; a list that already has entries, or any list
		// once a winner is set, is returned as it stands.
		if (!actions.isEmpty() || winner != 0)
			return actions;
		for (int cell : topology.liveCells())
			if (board[cell] == 0) {
				actions.add(new Add(cell));
				// Each empty cell yields one or two actions, depending on whether the mover still
				// has walls.
				if (walls[mover] > 0)
					actions.add(new AddWall(cell));
			}
		return actions;
	}

	@Override
	protected void applyAction(ActionInstance ai) {
		int cell = ai.toCell(this);
		if (ai instanceof AddWall) {
			// The count drops before the hash update below, so chashes is indexed by the new
			// count.
			walls[mover]--;
			board[cell] = WALL;
		} else {
			board[cell] = mover;
		}
		// board[cell] % WALL is 1 or 2 for a claim and 0 for a wall, so walls use their own hash
		// row and also toggle the wall-count key. For example, player 1 walling with 3 walls left
		// ends at 2 and XORs hashes[0][cell] ^ chashes[2].
		hash ^= hashes[board[cell] % WALL][cell] ^ (board[cell] == WALL ? chashes[walls[mover]] : 0L);
		// One empty cell is enough for play to go on; the mover's key is XORed out before
		// advancePlayer and the new mover's key XORed in after it.
		for (int c : topology.liveCells())
			if (board[c] == 0) {
				hash ^= phashes[mover];
				advancePlayer();
				hash ^= phashes[mover];
				return;
			}
		// Reached only when no live cell is empty.
		winner = compareTerritories();
	}

	/** Largest territories compared in turn, biggest first */
	private int compareTerritories() {
		int[][] sizes = new int[3][];
		for (int who = 1; who <= 2; ++who)
			sizes[who] = territories(who);
		// Sizes are compared rank by rank, and a missing rank counts as 0. With [5,3] against
		// [5,2,2], rank 0 ties and then 3 beats 2, so player 1 wins; identical lists give
		// ALL_DRAW.
		for (int i = 0; i < Math.max(sizes[1].length, sizes[2].length); ++i) {
			int a = i < sizes[1].length ? sizes[1][i] : 0, b = i < sizes[2].length ? sizes[2][i] : 0;
			if (a != b)
				return a > b ? 1 : 2;
		}
		return ALL_DRAW;
	}

	/** Sizes of the player's connected territories, largest first */
	int[] territories(int who) {
		boolean[] seen = new boolean[board.length];
		java.util.List<Integer> sizes = new java.util.ArrayList<>();
		// Breadth-first flood fill from each unvisited cell of who; cells are marked when queued,
		// so each cell is counted in only one territory.
		for (int start : topology.liveCells()) {
			if (board[start] != who || seen[start])
				continue;
			int size = 0;
			ArrayDeque<Integer> todo = new ArrayDeque<>();
			todo.add(start);
			seen[start] = true;
			while (!todo.isEmpty()) {
				int cell = todo.poll();
				++size;
				for (int n : topology.neighbours()[cell])
					if (board[n] == who && !seen[n]) {
						seen[n] = true;
						todo.add(n);
					}
			}
			sizes.add(size);
		}
		// Sorted in descending order so that rank 0 holds the largest territory.
		return sizes.stream().sorted((x, y) -> y - x).mapToInt(Integer::intValue).toArray();
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}

	@Override
	public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags) {
		return new StorisendeDrawer(this, width, height, flags);
	}

	@Override
	public Controller getController(int width, int height) {
		return new StorisendeController(this, width, height);
	}

	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new TerrainSkin());
		skins.add(new WallSkin());
		skins.add(new GoStoneSkin());
		return skins;
	}

	@Override
	protected List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		for (int cell : topology.liveCells()) {
			int v = board[cell];
			// Every live cell gets terrain: key 1 when empty and key 2 when claimed or walled.
			results.add(new DrawableItem(cell, TerrainSkin.key(v == 0 ? 1 : 2)));
			if (v == WALL)
				results.add(new DrawableItem(cell, WallSkin.key(WALL)));
			else if (v != 0)
				results.add(new DrawableItem(cell, GoStoneSkin.key(v)));
		}
		return results;
	}

	@Override
	protected String stateDescription() {
		if (isTerminal())
			return super.stateDescription();
		return getOwnerName() + " to move (" + walls[mover] + " walls left)";
	}

	@Override
	public int[] getOwnedPieceCounts() {
		return countPieces(board);
	}
}
