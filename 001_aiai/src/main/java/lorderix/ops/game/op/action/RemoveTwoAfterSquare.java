package lorderix.ops.game.op.action;

import aiai.core.world.topology.Topology;

import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.MglBoard;

/**
 * This rule specifies that after a piece is identified which completes a 2x2
 * square (orthogonally only), that two other pieces are removed.
 */
public class RemoveTwoAfterSquare extends ActionOp
{
 	// North South East West directions
	private int n = -1, s = -1, e = -1, w = -1;

	public RemoveTwoAfterSquare() {
	}

	@SuppressWarnings("synthetic-access")
	@Override
	protected List<ActionInstanceImpl> processActions(final MglGame game,
			final List<ActionInstanceImpl> source,
			final List<ActionInstanceImpl> dest)
	{
		final MglBoard b = game.board();

		// Directions are looked up once, on the first call, from the board's topology; -1 marks
		// "not yet looked up", so a later game on a different topology reuses the first game's
		// direction indices.
		if(this.n==-1) {
			System.out.println("Initialising directions");
			final Topology t = b.topology();
			this.n = t.findDirections("N").directions[0];
			this.e = t.findDirections("E").directions[0];
			this.s = t.findDirections("S").directions[0];
			this.w = t.findDirections("W").directions[0];
		}

		final int owner = game.currentAgent();

		for(final ActionInstanceImpl ai : source)
		{
			if(ai.actionType==BoardActionType.ADD) {
				checkSquare(b,owner,ai,ai.p1);
			} else if(ai.actionType==BoardActionType.TRANSLATE) {
				checkSquare(b,owner,ai,ai.p2);
			}
		}

		return source;
	}

	/**
	 * Reports a 2x2 square when cellId plus one orthogonal neighbour pair and their shared
	 * diagonal all belong to owner; off-board neighbours keep the value -1 and never match an
	 * owner.
	 */
	void checkSquare(MglBoard b, int owner, ActionInstanceImpl ai, int cellId)
	{
		int ncell = b.nextCell(cellId,this.n);
		int scell = b.nextCell(cellId,this.s);
		int nval = -1;
		int sval = -1;

		// Confirm that we're on the same side as a 2x2 square
		if(ncell>=0) { nval = b.cellOwner(ncell); }
		if(scell>=0) { sval = b.cellOwner(scell); }
		// Every square through cellId needs its north or south neighbour, so without either there
		// is nothing left to check.
		if((nval!=owner)&&(sval!=owner)) { return; }

		// See if the other three squares in a 2x2 square line up
		int eval = b.nextCell(cellId,this.e);
		int wval = b.nextCell(cellId,this.w);

		if(eval>=0) { eval = b.cellOwner(eval); }
		if(wval>=0) { wval = b.cellOwner(wval); }

		boolean isSquare = false;

		if((nval==owner)&&(eval==owner)&&!isSquare) {
			final int neCell = b.nextCell(ncell,this.e);
			isSquare = (neCell>=0 && b.cellOwner(neCell)==owner);
		}
		if((nval==owner)&&(wval==owner)&&!isSquare) {
			final int nwCell = b.nextCell(ncell,this.w);
			isSquare = (nwCell>=0 && b.cellOwner(nwCell)==owner);
		}
		if((sval==owner)&&(eval==owner)&&!isSquare) {
			final int seCell = b.nextCell(scell,this.e);
			isSquare = (seCell>=0 && b.cellOwner(seCell)==owner);
		}
		if((sval==owner)&&(wval==owner)&&!isSquare) {
			final int swCell = b.nextCell(scell,this.w);
			isSquare = (swCell>=0 && b.cellOwner(swCell)==owner);
		}

		// If we have a square, replace the next-player action with a
		// 'removeCount' value of 'two'.
		if(isSquare) {
			ActionInstanceImpl cur = ai;
			// Walks to the last action before the next-player action, then splices the removeCount
			// action in place of that next-player action; anything after it is kept.
			while((cur.next!=null)&&!cur.next.isNextPlayer()) { cur = cur.next; }
			final ActionInstanceImpl temp = (cur.next==null) ? null : cur.next.next;
			cur.next = BoardActions.setValue(b,false,"removeCount","two");
			cur.next.next = temp;
		}
	}
}
