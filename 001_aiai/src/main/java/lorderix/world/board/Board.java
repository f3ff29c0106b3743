package lorderix.world.board;

import aiai.core.MglCompliant;
import aiai.core.graphics.drawable.Drawable;
import aiai.core.world.topology.Topology;

import lorderix.Stateful;
import lorderix.world.piece.Piece;

/**
 * Represents the state of the board and its topology.
 * <p>
 * Board consists of a grid of cells, each of which may be empty, owned, or hold a piece.
 */
public interface Board extends MglCompliant,Stateful, Drawable
{
	/**
	 * Value longestLine returns when the line spans the whole board.
	 */
	public static final int FULL_LINE = -1;
	
	public void clear();

	/** 
	 * Add a token to the cell in empties[emptyCellId].
	 * @param emptyCellId Index in empties for cell
	 * @param value
	 * @return cellId of the cell played
	 */
	public int addFromEmpty(int emptyCellId, int value);
	
	/**
	 * Sets the owner without updating the empty list or the hash.
	 */
	public void addIgnoreEmpties(int cellId, int value);
	
	/**
	 * Find longest line in cellId
	 * @return -1=full line, otherwise number of cells in line (incl. cellId)
	 */
	public int longestLine(int cellId);
	public boolean isLineOfCorrectLength(int cells[], final int length, final int owner, final int nInARow);

	public int emptyCellCount();

	public int[] emptyCellCopy();

	public int[] emptyCellRef();
	public int emptyCellIndex(int cellId);

	/**
	 * Get nth empty cell id
	 * @param n Offset into emptyCells
	 * @return The nth id (same value as empty[n])
	 */
	public int nthEmptyCell(final int n);

	public int cellValue(int cellId);

	/**
	 * Number of directions in which subgroups are tracked
	 * @return
	 */
	public int numDirections();

	/**
	 * Owners indexed by cell: -1 dead, 0 empty, above 0 a player id.
	 */
	public int[] cells();

	/**
	 * Get last cell edited
	 * @return -1 if not available
	 */
	public int lastCell();
	
	/** 
	 * Default topology for this board
	 * @return Class name of the default topology
	 */
	public String defaultTopology();
	
	public Topology topology();

	public Object getProperty(String key);
	public long setProperty(String key,Object value,boolean apply);

	/**
	 * Cell adjacent to cellId in the given direction
	 * @param cellId
	 * @param direction
	 * @return
	 */
	public int nextCell(int cellId,int direction);

	/**
	 * Return the owner of the cell
	 * @param cellId
	 * @return
	 */
	public int cellOwner(int cellId);

	public boolean isEmpty(int cellId);
	
	public long swapSides(int owner1,int owner2, boolean apply);

	public long changeOwner(int cell,int owner,boolean apply);

	/**
	 * Every mutator returns the hash after the change; with apply false the board stays as it was.
	 */
	public long add(int cellId,int value,boolean apply);
	public long add(final int cellId,final Piece piece,boolean apply);

	public long remove(final int cellId,boolean apply);
	public long translate(int oldCell, int newCell,boolean apply);
	public long swap(int cell1, int cell2, boolean apply);

	/**
	 * Hash of the board state
	 * @return
	 */
	public long hash();
	public long hash(int cellId);

	/**
	 * Get number of captured pieces, indexed by the id of the captured piece's owner
	 * @return Number of pieces captured per owner
	 */
	public int[] captured();
	
	/**
	 * Get piece object.
	 * @param cellId
	 * @return Will be null if there is no piece at the cell
	 */
	public Piece pieceAt(int cellId);
}
