package lorderix.world.board;

import aiai.core.world.topology.Topology;

import java.util.Arrays;

/**
 * Tracks which cells on a board are empty, allowing constant-time
 * lookup, removal and restoration of empty cells.
 */
public class Empties
{
	protected boolean emptiesEnabled = true;
	// Empty cell ids, and for each cell its index in _empties (-1 if occupied)
	protected int[] _empties;
	/**
	 * For each cell, its index in _empties, or -1 once occupied; entries for dead cells are never
	 * set.
	 */
	protected int[] _reverse;
	
	// The first numEmpties entries of _empties are the empty cells
	protected int numEmpties;
	
	public Empties(Topology topology)
	{
		int cellCount = topology.cellCount();
		
		this._empties = new int[cellCount];
		this._reverse = new int[cellCount];
		
		int ei = 0;
		// Only live cells are listed, so dead cells never become empty.
		for (int cellId : topology.liveCells())
		{
			_empties[ei] = cellId;
			_reverse[cellId] = ei;
			ei++;
		}
		numEmpties = ei;
	}
	
	public Empties(Empties other)
	{
		_empties = Arrays.copyOf(other._empties,other._empties.length);
		_reverse = Arrays.copyOf(other._reverse,other._reverse.length);
		numEmpties = other.numEmpties;
		emptiesEnabled = other.emptiesEnabled;
	}
	
	public void disable()
	{
		this.emptiesEnabled = false;
	}
	
	public void enable()
	{
		this.emptiesEnabled = true;
	}
	
	/**
	 * Lists every cell as empty, dead cells included, which differs from the constructor.
	 */
	public void clear()
	{
		if (!emptiesEnabled) return;
		
		for (int i=0;i<_empties.length;i++)
		{
			_empties[i] = i;
			_reverse[i] = i;
		}
		numEmpties = _empties.length;
	}
	
	/**
	 * Leaves the enabled flag unchanged, unlike the copy constructor.
	 */
	public void setState(Empties other)
	{
		_empties = Arrays.copyOf(other._empties,other._empties.length);
		_reverse = Arrays.copyOf(other._reverse,other._reverse.length);
		numEmpties = other.numEmpties;
	}

	public int emptyCellCount()
	{
		return numEmpties;
	}
	
	public int[] emptyCellCopy()
	{
		return Arrays.copyOf(_empties,numEmpties); 
	}
	
	/**
	 * Returns the backing array, where entries from numEmpties on are stale and the array changes
	 * with later moves.
	 */
	public int[] emptyCellRef()
	{
		return _empties;
	}
	
	public int[] reverseRef()
	{
		return _reverse;
	}
	
	/**
	 * Indicate that a cellId is occupied
	 * Overwrite its entry with the last empty entry and shrink the empty list
	 * @param cellId Cell
	 * @return Index of the cell in _empties
	 */
	public int deleteCell(int cellId)
	{
		if (!emptiesEnabled) return -1;
		
		int emptyIndex = _reverse[cellId];
		
		// Move the last empty cell into this slot
		numEmpties--;
		int replacement = _empties[numEmpties];
		_empties[emptyIndex] = replacement;
		
		// Record the new index of the moved cell
		_reverse[replacement] = emptyIndex;
		
		// Remove the empty reference for this cell
		_reverse[cellId] = -1;
		
		return emptyIndex;
	}

	/**
	 * Indicate that an entry in _empties is occupied
	 * Overwrite the entry with the last empty entry and shrink the empty list
	 * @param index Entry in _empties which is no longer empty
	 * @return The cellId which was removed
	 */
	public int deleteEntry(int index)
	{
		if (!emptiesEnabled) return -1;

		int save = _empties[index];
		
		// Move the last empty cell into this slot
		numEmpties--;
		int replacement = _empties[numEmpties];
		_empties[index] = replacement;
		
		// Record the new index of the moved cell
		_reverse[replacement] = index;
		
		// Remove the empty reference for this cell
		_reverse[save] = -1;
		
		return save;
	}

	/**
	 * Mark a cell as empty again by appending it to the empty list
	 * @param cellId Cell
	 */
	public void restoreCell(int cellId)
	{
		if (!emptiesEnabled) return;
		
		// Needs the cell to be occupied already; restoring an empty cell twice duplicates it and
		// can overrun the array.
		_empties[numEmpties] = cellId;
		_reverse[cellId] = numEmpties;
		numEmpties++;
	}

	// Replace the empty entry of oldCell with newCell: oldCell becomes occupied, newCell empty
	public void addRemove(int newCell,int oldCell)
	{
		if (!emptiesEnabled) return;
		
		int emptyIndex = _reverse[oldCell];
		_empties[emptyIndex] = newCell;
		_reverse[oldCell] = -1;
		_reverse[newCell] = emptyIndex;
	}
}
