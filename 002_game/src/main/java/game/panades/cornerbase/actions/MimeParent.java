package game.panades.cornerbase.actions;

import game.panades.cornerbase.CornerbaseGame;

/**
 * <p>Parent of an action done by a piece mimicking another piece.
 * Applying it does nothing; it prefixes the child notation with the
 * mimicking piece and, in brackets, the first letter of the mimicked
 * piece's name and its cell.</p>
 * 
 */
public class MimeParent implements CornerbaseAction
{
	/**
	 * @param pidx_as The index of the piece doing the mimicking.
	 * @param copyCell The cell of the piece it mimicked
	 * @param whither The parent of this action, or <code>null</code> if there is none.
	 */
	public MimeParent(int mv_by, int pidx_as, int copyCell, CornerbaseAction whither)
	{
		this.pidx = pidx_as;
		this.owner = mv_by;
		this.copyCell = copyCell;
		this.parent = whither;
	}
	@Override
	public int pieceIndex()
	{
		return pidx;
	}
	@Override
	public void applyMe(CornerbaseGame g)
	{
		// nothing to apply
	}
	@Override
	public String decoratedNotation(CornerbaseGame g, String pallid)
	{
		// The mimicked piece is looked up by cell when the notation is built, so a piece must
		// still stand on copyCell at that time.
		int cindex = g.pieceIndex(copyCell);
		String ccell = g.topology().cellToDescription(copyCell);
		// Only the first letter of the mimicked piece's name is shown, for example "(K" followed
		// by its cell and ")".
		String cpiece = g.pieceMapping[cindex].name().substring(0, 1);
		String oruj = "" + g.pd(owner, pidx) + "(" + cpiece + ccell + ")" + pallid;
		if(parent == null)
			return oruj;
		else
			return parent.decoratedNotation(g, oruj);
	}
	@Override
	public int rootCause()
	{
		if(parent == null)
			return pidx;
		else
			return parent.rootCause();
	}
	final int owner, pidx, copyCell;
	final CornerbaseAction parent;
}
