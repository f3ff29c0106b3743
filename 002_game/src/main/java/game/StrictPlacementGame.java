package game;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;

import java.util.Arrays;
import java.util.List;

/**
 * Base for games in which every move claims one cell from a list of empty cells. Action n is the
 * n-th entry of that list; claiming a cell moves the last entry into its place.
 */
public abstract class StrictPlacementGame extends BaseGame {

	/**
	 * Only the first numEmpties entries are live; anything after them is stale.
	 */
	private int[] empties = new int[0];
	private int numEmpties;

	public StrictPlacementGame() {
	}

	public StrictPlacementGame(StrictPlacementGame target) {
		super(target);
		this.empties = Arrays.copyOf(target.empties, target.empties.length);
		this.numEmpties = target.numEmpties;
	}

	protected void clearEmpties() {
		// Entries stay in the array but are no longer counted.
		numEmpties = 0;
	}

	protected void pushEmpties(int cell) {
		if (numEmpties == empties.length) {
			// The array starts at 16 and doubles after that.
			empties = Arrays.copyOf(empties, Math.max(16, 2 * numEmpties));
		}
		empties[numEmpties++] = cell;
	}

	/** Removes and returns the idx-th empty cell; the last empty cell takes its place. */
	protected int popEmpties(int idx) {
		int cell = empties[idx];
		// Swap-remove reorders the list, so indexes shift after each claim. For example, [4, 7, 9]
		// with index 0 claimed becomes [9, 7].
		empties[idx] = empties[--numEmpties];
		return cell;
	}

	public int peekEmpties(int idx) {
		return empties[idx];
	}

	public int numEmpties() {
		return numEmpties;
	}

	/** Plays the current mover's piece onto the cell, already taken off the empties */
	public abstract void applyActionForCell(int cell);

	@Override
	public List<ActionInstance> generateActions() {
		// Cached actions are reused until resetActions clears them.
		if (!actions.isEmpty())
			return actions;
		for (int i = 0; i < numEmpties; ++i)
			actions.add(new Add(empties[i]));
		return actions;
	}

	@Override
	public int numActions() {
		return numEmpties;
	}

	@Override
	public void applyNthAction(int n) {
		// applyActionForCell must update the hash itself; only the resulting change is recorded
		// here.
		long oldHash = hash;
		applyActionForCell(popEmpties(n));
		histCount++;
		lastHashDelta = oldHash ^ hash;
		// The cached actions no longer match the reordered empties.
		resetActions();
	}

	@Override
	public void applyActionOrIndex(int n, ActionInstance action) {
		applyNthAction(n);
	}

	@Override
	protected void applyAction(ActionInstance ai) {
		int cell = ai.toCell(this);
		for (int i = 0; i < numEmpties; ++i) {
			if (empties[i] == cell) {
				applyActionForCell(popEmpties(i));
				return;
			}
		}
		// A cell not in the list of empties is rejected.
		throw new IllegalArgumentException("Cell is not empty: " + cell);
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}
}
