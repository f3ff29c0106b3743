/*
 * Runs a placement game in which each move puts a stone of colour 1 or 2 on an empty live cell.
 * When no empty cells remain, same-coloured connected groups of at least the minimum size are
 * counted, and player 1 wins on an odd count and player 2 on an even one. Empty cells are kept in
 * an unordered array with a live count. An action index n means colour 1 when n is below that
 * count and colour 2 otherwise, which matches the order generateActions builds. The position hash
 * is updated incrementally on each move.
 */
package game.nick_bentley.odd;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.List;

import world.piece.skin.GoStoneSkin;

/**
 * Odd: either player may place a stone of either colour on an empty cell. When the board is full, the
 * "Odd" player wins if the number of groups of at least the minimum size is odd, otherwise "Even" wins.
 */
public class Odd extends BaseGame {
	/**
	 * Indexed by colour and then cell, and built once in init. Deep copies share this array by
	 * reference, so it must not be modified after init.
	 */
	OddAdd[][] allPossibleAdds;

	/**
	 * Only the first numEmpties entries are meaningful, and they are in no fixed order because
	 * popEmpties fills each gap with the last entry.
	 */
	protected int[] empties;
	/**
	 * Holds 0 for an empty cell, otherwise the stone's colour, 1 or 2.
	 */
	protected int[] board;
	private int numEmpties;

	public Odd() {

	}

	@Override
	public Odd deepCopy() {
		return new Odd(this);
	}

	public Odd(Odd tp) {
		super(tp);
		// The board and empties are cloned so that a copy can play on without changing this game.
		this.board = tp.board.clone();
		this.empties = tp.empties.clone();
		this.numEmpties = tp.numEmpties;
		this.allPossibleAdds = tp.allPossibleAdds;
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		empties = new int[topology.cellCount()];
		board = new int[topology.cellCount()];
		numEmpties = 0;
		for (int pos : topology.liveCells()) {
			empties[numEmpties++] = pos;
		}
		// phashes[0] is the XOR of both players' keys, so XOR-ing it into a hash that holds
		// phashes[1] leaves phashes[2], and the reverse; this toggles the side to move.
		phashes[0] = phashes[1] ^ phashes[2];
		hash = phashes[mover];

		// Row 0 is never filled; only colours 1 and 2 get actions.
		allPossibleAdds = new OddAdd[1 + numPlayers][topology.cellCount()];

		for (int clr = 1; clr <= 2; clr++) {
			for (int pos = 0; pos < topology.cellCount(); pos++) {
				allPossibleAdds[clr][pos] = new OddAdd(clr, pos);
			}
		}

	}

	@Override
	public List<ActionInstance> generateActions() {
		// The cached list stays valid until applyNthAction clears it.
		if (!actions.isEmpty()) {
			return actions;
		}

		// All colour-1 adds come first, then all colour-2 adds, each following the current empties
		// order.
		for (int clr = 1; clr <= 2; clr++) {
			for (int idx = 0; idx < numEmpties; idx++) {
				actions.add(allPossibleAdds[clr][empties[idx]]);
			}
		}

		return actions;
	}

	@Override
	public void applyNthAction(int n) {
		// Both tests use numEmpties from before popEmpties runs. With 5 empties and n = 7, the
		// move is colour 2 at empties index 2.
		final int color = n < numEmpties ? 1 : 2;
		final int cell = n < numEmpties ? popEmpties(n) : popEmpties(n - numEmpties);
		board[cell] = color;

		// The winner is set as soon as the last empty cell is filled.
		if (numEmpties == 0) {
			calculateWinner();
		}

		hash ^= hashes[color][cell];
		hash ^= phashes[0];

		advancePlayer();
		histCount++;
		// popEmpties reorders the empties, so the cached actions no longer match their indices.
		actions.clear();
		actionHashes = null;
	}

	private void calculateWinner() {
		int groups = countGroups();
		// An even count goes to player 2 ("Even") and an odd count to player 1 ("Odd").
		winner = ((groups & 1) == 0) ? 2 : 1;
	}

	private int countGroups() {

		// Half of the first dimension, rounded up: 9 gives 5 and 8 gives 4.
		final int MIN_SIZE = ((topology.dimensions()[0] + 1) / 2);

		// Each cell is marked when it is pushed, so it enters the stack at most once and the stack
		// cannot exceed board.length.
		boolean[] checked = new boolean[board.length];
		int[] stack = new int[board.length];
		int groups = 0;

		for (int pos : topology.liveCells()) {
			if (!checked[pos] && board[pos] != 0) {

				int count = 0;

				int owner = board[pos];
				stack[count++] = pos;
				checked[pos] = true;

				// The stack is read front to back with ptr while new neighbours are appended, so
				// the search is breadth-first.
				for (int ptr = 0; ptr < count; ptr++) {

					for (int nIdx : topology.neighbours()[stack[ptr]]) {
						if (board[nIdx] == owner && !checked[nIdx]) {
							checked[nIdx] = true;
							stack[count++] = nIdx;
						}
					}

				}

				// Groups smaller than MIN_SIZE are ignored.
				if (count >= MIN_SIZE) {
					groups++;
				}
			}
		}

		return groups;
	}

	@Override
	public void applyActionOrIndex(int n, ActionInstance action) {
		applyNthAction(n);
	}

	@Override
	public void applyAction(ActionInstance ai) {
		throw new UnsupportedOperationException(
				getClass().getSimpleName() + " does not support ActionInstances efficiently.  Call applyNthAction directly.");
	}

	@Override
	public int numActions() {
		// There are two actions per empty cell, one for each colour.
		return isTerminal() ? 0 : 2 * numEmpties;
	}

	/**
	 * @param idx
	 *          index into empties
	 * @return board loc
	 */
	public int peekEmpties(int idx) {
		return empties[idx];
	}

	/**
	 * @param idx
	 *          index into empties
	 * @return board loc
	 */
	public int popEmpties(int idx) {
		int cell = empties[idx];
		// This is a constant-time removal that moves the last empty cell into slot idx and so
		// changes its index.
		empties[idx] = empties[--numEmpties];
		return cell;
	}

	/**
	 * @return the numEmpties
	 */
	public int numEmpties() {
		return numEmpties;
	}

	public void clearEmpties() {
		numEmpties = 0;
	}

	@Override
	public long relativeActionHash(int n) {
		final int colour = n / numEmpties;
		// Both halves of the index range map onto the same empty slot.
		final int cell = peekEmpties(n % numEmpties);
		return hashes[colour][cell];
	}

	/**
	 * Off-board cell, past the topology's cells, holding the mover's supply of the given colour.
	 */
	int cellForColour(final int colour) {
		// Two off-board cells per player follow the real cells, ordered by player and then by
		// colour. With 81 cells, mover 2 and colour 1, the result is 81 + 2 + 0 = 83.
		return topology.cellCount() + ((mover - 1) * 2) + colour - 1;
	}

	@Override
	public String getPlayerName(int playerId) {
		switch (playerId) {

			case 1:
				return "Odd";

			case 2:
				return "Even";

			default:
				return "";
		}
	}

	@Override
	public String stateDescription() {
		if (isTerminal()) {
			return super.stateDescription() + " (" + countGroups() + " groups)";
		} else {
			// Uses the same formula as countGroups, so the two must stay in step.
			final int MIN_SIZE = ((topology.dimensions()[0] + 1) / 2);
			return getOwnerName() + " to move" +
					"\nMinimum group size: " + MIN_SIZE +
					"\nEst. " + countGroups() + " groups";
		}
	}

	@Override
	public List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);

		// The mover's two supply stones are drawn only while no winner is set.
		if (winner == 0) {
			results.add(new DrawableItem(cellForColour(1), GoStoneSkin.key(1)));
			results.add(new DrawableItem(cellForColour(2), GoStoneSkin.key(2)));
		}

		for (int idx = 0; idx < board.length; idx++) {
			if (board[idx] != 0) {
				results.add(new DrawableItem(idx, GoStoneSkin.key(board[idx])));
			}
		}

		return results;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		return super.countPieces(board);
	}

	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());

		return skins;
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}
}
