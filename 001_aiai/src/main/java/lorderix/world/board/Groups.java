package lorderix.world.board;

import aiai.core.world.topology.Topology;

import java.util.Arrays;

/**
 * A class for managing groups of pieces on a board.  
 * 
 * Groups are sets of connected cells which all have the same 'value'
 * as defined by the Board class.  Groups can be used to model 
 * connectivity.
 */
public class Groups {
	protected int [] cellGroups;		// group id for each cell - 0 is no group
	protected int [] directions;
	protected boolean groupsEnabled = true;
	
	public int nextId;
		
	/**
	 * Initialise groups from a topology.
	 * The directions to iterate over are set with setDirections.
	 * @param t the underlying topology.
	 */
	public Groups(Topology t)
	{
		int nc = t.cellCount();
		cellGroups = new int [nc];
		nextId = 1;
	}
	
	/**
	 * Initialise from an existing groups (used for deep copy).
	 * @param gs the prototype.
	 */
	public Groups(Groups gs)
	{
		groupsEnabled = gs.groupsEnabled;
		// When the prototype has tracking off, the copy leaves cellGroups null, so enabling it
		// later fails on first use.
		if (groupsEnabled)
		{	
			nextId = gs.nextId;
			// The directions array is shared with the prototype, not copied; the cell groups are
			// copied so the two can diverge.
			directions = gs.directions;
			cellGroups = Arrays.copyOf(gs.cellGroups, gs.cellGroups.length);
		}
	}
	
	/**
	 * The group functions can use topologies which have 'concepts'.  We can use this to set 
	 * the direction set.
	 * @param t the underlying topology.
	 * @param concept the 'Direction Concept' as defined in the topology.  e.g. 'orthogonal' or 'all'
	 */
	public void setDirections(Topology t, String concept)
	{
		directions = t.findDirections(concept).directions;
	}

	/**
	 * Switch off group tracking.
	 */
	public void disable()
	{
		groupsEnabled = false;
	}
	
	/**
	 * Switch on group tracking.
	 */
	public void enable()
	{
		groupsEnabled = true;
	}
	
	/**
	 * Remove all the groups from the board.
	 */
	public void clear()
	{
		if (!groupsEnabled) return;
		// Negative ids are left alone; only positive group ids are reset.
		for(int i=0; i<cellGroups.length; i++)
			if (cellGroups[i] > 0)
				cellGroups[i] = 0;
	}
	
	/**
	 * Set the groups to be the groups of another board.
	 * @param g the groups to copy from.
	 */
	public void setState(Groups g)
	{
	    // With tracking off the state is not copied at all.
	    if(!groupsEnabled) return;
		cellGroups = Arrays.copyOf(g.cellGroups, g.cellGroups.length);
		nextId = g.nextId;
	}

	/**
	 * Remove a cell from its group.
	 * @param cb the containing board.
	 * @param id the cell id.
	 */
	public void delete(Board cb, int id)
	{
		if (!groupsEnabled) return;
		// The cell's id is cleared without splitting the rest of its former group, which may now
		// be disconnected.
		cellGroups[id] = 0;
	}

	/**
	 * Merge the new piece into existing groups (or create a new one)
	 * @param c
	 * @param id
	 */
	public void merge(Board c, int id)
	{
		if (!groupsEnabled) return;
		int value = c.cellValue(id);
		// first set the group to a new one.
		cellGroups[id] = nextId++;
		// then merge with neighbouring groups of the same value.
		for(int d : directions)
		{	
			int nc = c.nextCell(id, d);
			if (nc < 0) continue;
			int val2 = c.cellValue(nc);
			if (val2 == value)
			{
				// Keep the smaller id and relabel the larger one, so the new cell's fresh id is
				// absorbed by any older neighbour group.
				int id1 = (cellGroups[id] < cellGroups[nc]) ? cellGroups[id] :  cellGroups[nc];
				int id2 = (cellGroups[id] == id1) ? cellGroups[nc] : cellGroups[id];
				
				merge(id1,id2);
			};
		}
	}
	
	/**
	 * Linear pass over every cell for each merge, so placing one piece costs up to one scan per
	 * direction.
	 */
	private void merge(int id1, int id2)
	{
		for(int i=0; i<cellGroups.length; i++)
			if (cellGroups[i] == id2)
				cellGroups[i] = id1;
	}
	
	/**
	 * Calculate the liberties for each of the groups on the board.
	 * @param c the board
	 * @param ec the number of empties
	 * @param empties a list of empties
	 * @param dl the directions to check
	 * @return number of liberties for each group.
	 */
	public int [] countLiberties(Board c, int ec, int [] empties, int [] dl)
	{
		if (!groupsEnabled)
			throw new UnsupportedOperationException("Group tracking is not enabled for this board.");
		// Indexed by group id; slot 0 counts liberties of empty neighbours with no group and is
		// not a real group.
		int [] liberties = new int[nextId];
		int [] cells = c.cells();
		
		// each empty cell counts once for every group it borders.
		boolean [] ids = new boolean[nextId];
		for(int x=0; x<ec; x++)
		{
			int i = empties[x];
			// Entries in the list that are no longer empty are skipped rather than trusted.
			if (cells[i] != 0) continue;
			// Reset per empty cell so it adds at most one liberty to each bordering group, even
			// when touching it twice.
			Arrays.fill(ids,false);
			for(int d : dl)
			{
				int nc = c.nextCell(i, d);
				if (nc >= 0)
				{
					int id1 = cellGroups[nc];
					if (!ids[id1])
					{
						liberties[id1]++;
						ids[id1] = true;
					}
				}
			}
		}
		return liberties;
	}

	/**
	 * Calculate the liberties for each of the groups on the board,
	 * using the board's empty cells and the current directions.
	 * @param c the board
	 * @return number of liberties for each group.
	 */
	public int [] countLiberties(Board c)
	{
		return countLiberties(c,c.emptyCellCount(), c.emptyCellRef(),directions);
	}

	/**
	 * Return the group id for a cell.
	 * @param id the cell id
	 * @return group id.
	 */
	public int groupId(int id)
	{
		if (!groupsEnabled)
			throw new UnsupportedOperationException("Group tracking is not enabled for this board.");
		return cellGroups[id];
	}
	
	public int [] cells(int group_id)
	{
		if (!groupsEnabled)
			throw new UnsupportedOperationException("Group tracking is not enabled for this board.");
		int [] result = new int[cellGroups.length];
		int counter = 0;
		for(int i=0; i<cellGroups.length; i++)
		{
			if (cellGroups[i] == group_id)
				result[counter++] = i;
		}
		return Arrays.copyOf(result, counter);
	}

	/**
	 * Return all the cells in a set of groups
	 * @param board_ids flags indexed by group id
	 * @return the matching cell ids.
	 */
	public int [] cells(boolean [] board_ids)
	{
		if (!groupsEnabled)
			throw new UnsupportedOperationException("Group tracking is not enabled for this board.");
		int [] result = new int[cellGroups.length];
		int counter = 0;
		for(int i=0; i<cellGroups.length; i++)
		{
			// board_ids must have an entry for every group id in use, including 0, or this throws.
			if (board_ids[cellGroups[i]])
				result[counter++] = i;
		}
		return Arrays.copyOf(result, counter);
	}

}
