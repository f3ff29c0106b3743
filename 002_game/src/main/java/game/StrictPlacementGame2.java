package game;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.utility.FactoryException;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import java.util.List;

/**
 * Base for games in which every move claims one unclaimed cell. The unclaimed cells are a bitboard,
 * initially every live cell; action n claims the n-th unclaimed cell in cell order.
 */
public abstract class StrictPlacementGame2 extends BaseGame {

	private IBitBoard2D empties;

	public StrictPlacementGame2() {
	}

	public StrictPlacementGame2(StrictPlacementGame2 target) {
		super(target);
		// Each copy gets its own bitboard, so claims in one don't show in the other.
		this.empties = target.empties.deepCopy();
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		// Only live cells start unclaimed, so dead cells are never offered.
		empties = new Context2D(topology.dimensions()).createBitBoard2D();
		for (int cell : topology.liveCells())
			empties.set(cell);
	}

	public int numEmpties() {
		return empties.cardinality();
	}

	/** Plays the current mover's piece onto the cell, already taken off the empties */
	public abstract void applyActionForCell(int cell);

	@Override
	public List<ActionInstance> generateActions() {
		if (!actions.isEmpty())
			return actions;
		// Ascending cell order, so action n is the same cell as nthSetBit(n).
		for (int cell = empties.nextSetBit(0); cell >= 0; cell = empties.nextSetBit(cell + 1))
			actions.add(new Add(cell));
		return actions;
	}

	@Override
	public int numActions() {
		return empties.cardinality();
	}

	@Override
	public void applyNthAction(int n) {
		// n counts unclaimed cells only. With cells 2, 5 and 8 unclaimed, n = 1 claims cell 5.
		claim(empties.nthSetBit(n));
	}

	@Override
	public void applyActionOrIndex(int n, ActionInstance action) {
		applyNthAction(n);
	}

	@Override
	protected void applyAction(ActionInstance ai) {
		claim(ai.toCell(this));
	}

	private void claim(int cell) {
		long oldHash = hash;
		empties.clear(cell);
		// Hashes the claiming mover's piece on the cell before applyActionForCell runs, so the
		// mover must not have changed yet.
		hash ^= hashes[mover][cell];
		applyActionForCell(cell);
		histCount++;
		lastHashDelta = oldHash ^ hash;
		resetActions();
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}
}
