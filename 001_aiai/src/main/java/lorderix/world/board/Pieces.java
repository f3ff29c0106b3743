package lorderix.world.board;

import aiai.core.graphics.drawable.Drawable;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorderix.Stateful;
import lorderix.action.ActionGenerator;
import lorderix.world.piece.Piece;

/**
 * A class for tracking multiple pieces on the board.
 * This allows access to all the pieces and some state management
 * convenience functions, as well as tracking.
 */
public class Pieces implements Stateful,Drawable 
{	
	public final List<Piece> activePieces = new ArrayList<>();
	protected boolean enabled = true;
	final int [] cells;
	
	private final List<ActionGenerator> generators = new ArrayList<>(); 
		
	/**
	 * Initialise the piece manager to be empty
	 * @param t the underlying topology.
	 */
	public Pieces(Topology t)
	{
		cells = new int[t.cellCount()];
		// Slot 0 stays null so that a cell value of 0 means empty and piece uids start at 1.
		activePieces.add(null);		// 0 is used for empty cells.
	}
	
	/**
	 * clone the object.
	 * @param gs the prototype.
	 */
	public Pieces(Pieces gs)
	{
	    cells = Arrays.copyOf(gs.cells, gs.cells.length);
	    enabled = gs.enabled;
	    if (enabled)
	    {
	        activePieces.clear();
	        for(Piece inst : gs.activePieces)
	            activePieces.add((Piece)((inst instanceof Stateful) ? ((Stateful)inst).deepCopy() : inst));
	    }
	}

	@Override
	public Stateful deepCopy()
	{
	    return new Pieces(this);
	}

	/**
	 * Switch off piece tracking.
	 */
	public void disable()
	{
		enabled = false;
	}
	
	/**
	 * Switch on piece tracking.
	 */
	public void enable()
	{
		enabled = true;
	}
	
	/**
	 * Remove a piece from the board.
	 * @param b the containing board.
	 * @param p the piece
	 */
	public Piece remove(Board b, Piece p)
	{
	    if(!enabled) return null;
	    // The uid slot is nulled, not removed, so other pieces keep their indices and uids are
	    // never reused.
	    activePieces.set(p.uid(), null);
		cells[p.cell()] = 0;
		p.setCell(b,-1);
		return p;
	}
	
	/**
	 * Remove any piece from a cell
	 * @param b the containing board
	 * @param cell the cell to remove from
	 * @return the removed piece, or null if the cell was empty.
	 */
	public Piece remove(Board b, int cell)
	{
	    if(!enabled) return null;
		Piece p = pieceAt(cell);
		if(p == null) return null;
		return remove(b,p);
	}
	
	/**
	 * Add a piece to a cell.  If the cell is occupied then the piece is removed first.
	 * @param b the containing board.
	 * @param cell the place to put the piece.
	 * @param value the new piece.
	 * @return the old piece (if any).
	 */
	public Piece add(Board b, int cell, Piece value)
	{
	    if(!enabled) return null;
		Piece save = remove(b,cell);
		// A uid of 0 or less marks a piece not yet registered; registered pieces are placed
		// without being added again.
		if (value.uid() <= 0)
		{
			int uid = newPieceId();
			value.setUid(uid);
			activePieces.add(value);
		}
		cells[cell] = value.uid();
		value.setCell(b,cell);
		return save;
	}
	
	/**
	 * Move a piece from cell1 to cell2.
	 * @param b the containing board
	 * @param cell1 source cell
	 * @param cell2 destination cell.
	 * @return the old piece at cell2 (if any)
	 */
	public Piece translate(Board b, int cell1, int cell2)
	{
	    if(!enabled) return null;
		// Any piece at the destination is removed first and returned to the caller.
		Piece pe = remove(b, cell2);
		Piece ps = pieceAt(cell1);
		if (ps != null) { ps.setCell(b, cell2); };
		cells[cell2] = cells[cell1];
		cells[cell1] = 0;
		return pe;
	}
	
	/**
	 * Push a line of pieces one cell along in a direction, until an empty cell
	 * is reached or the line runs off the board.
	 * @param b the containing board.
	 * @param cell starting cell
	 * @param d the direction to push
	 * @return the piece left over at the end of the push (e.g. pushed off the board) - if there is one.
	 */
	public Piece push(Board b, int cell, int d)
	{
	    if(!enabled) return null;
		Piece ps = pieceAt(cell);
		int c = b.nextCell(cell, d);
		// Each piece moves one step, displacing the next; stops at an empty cell, the board edge,
		// or on returning to the start of a loop.
		while(ps != null && c >= 0 && c != cell)
		{
			Piece pe = pieceAt(c);
			ps.setCell(b, c);
			cells[c] = ps.uid();
			ps = pe;
			c = b.nextCell(c, d);
		}
		// A piece carried past the edge is unregistered and given cell -1.
		if (c < 0 && ps != null)
		{
		    activePieces.set(ps.uid(), null);
			ps.setCell(b,-1);
		}
		// The start cell empties unless the push looped back to it.
		if (cell != c) cells[cell] = 0;
		return ps;
	}

	/**
	 * Swap pieces around the board in a loop (useful for castling and suchlike)
	 * @param b the containing board.
	 * @param cellIds the list of cells to swap
	 */
	public void swap(Board b, int [] cellIds)
	{
	    if(!enabled) return;
		// Every cell in the list must hold a piece, or this throws; the first piece goes to the
		// last cell, each other to the previous one.
		Piece temp = pieceAt(cellIds[0]);
		for(int i=0; i<cellIds.length-1; i++)
		{
			Piece p = pieceAt(cellIds[i+1]);
			p.setCell(b, cellIds[i]);
			cells[p.cell()] = p.uid();
		}
		temp.setCell(b, cellIds[cellIds.length-1]);
		cells[temp.cell()] = temp.uid();
	}
	
	/**
	 * swap the pieces on two cells.
	 * @param b the containing board.
	 * @param cell1
	 * @param cell2
	 */
	public void swap(Board b, int cell1, int cell2)
	{
	    if(!enabled) return;
		Piece p1 = pieceAt(cell1);
		Piece p2 = pieceAt(cell2);
		
		// Both entries are cleared first, so a cell left without a piece reads as empty.
		cells[cell1] = 0;
		cells[cell2] = 0;
		if(p1 != null)
		{
	        p1.setCell(b, cell2);
	        cells[cell2] = p1.uid();
		}
		
		if(p2 != null)
		{
			p2.setCell(b, cell1);
			cells[cell1] = p2.uid();
		}
	}
	
	/**
	 * Change the owner of the piece in place (convenience - rather than return and 
	 * cast type)
	 * @param cell the cell to change
	 * @param niop the new owner (MAY BE -ve!)
	 * @return the piece
	 */
	public Piece changeOwner(int cell, int niop)
	{
	    if(!enabled) return null;
		Piece p = pieceAt(cell);
		if (p != null) { p.setOwner(niop); };
		return p;
	}
	
	/**
	 * Return piece at a particular cell (if there is one).
	 * @param i the cell id to look for 
	 * @return a piece or null if empty (or no pieces)
	 */
	public Piece pieceAt(int i)
	{
	    if(!enabled) return null;
	   int q = cells[i];
		if (q <= 0) return null;
		return activePieces.get(q);
	}
	
	/**
	 * Return a new valid piece id.
	 * @return the piece id.
	 */
	public int newPieceId()
	{
		// The next free list index, since uids equal list positions.
		return activePieces.size();
	}
	
	/**
	 * The returned list is reused and refilled on each call, so callers must not hold it across
	 * calls.
	 */
	public List<ActionGenerator> generators(int thread)
	{
		generators.clear();
		for(Piece p : activePieces)
		{
			if (p == null) continue;
			// A thread of -1 selects all pieces; pieces owned by -1 are returned for every thread.
			if (thread == -1 || p.owner() == -1 || p.owner() == thread)
			{
				if(p instanceof ActionGenerator)
					generators.add((ActionGenerator)p);
			}
		}
		return generators;
	}
	

	@Override
	public List<DrawableItem> drawables(ViewerType vt, int viewpoint,Object depiction)
	{
		List<DrawableItem> results = new ArrayList<>();
		for(Piece p : activePieces)
		{
		    if(p != null)
		        results.addAll(p.drawables(vt, viewpoint, null));
		}
		return results;
	}


	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = new ArrayList<>();
		for(Piece p : activePieces)
		{
		    if(p != null)
		    skins.addAll(p.skins());
		}
		return skins;
	}
	

}
