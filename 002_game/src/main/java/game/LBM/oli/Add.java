/*
 * Describes one placement move, which puts a piece of one of six shapes with its anchor at a given
 * cell. The cell and shape are fixed when the move is built. fromCell and toCell find the piece's
 * two reported end cells through the game topology's radials. notation labels the move with a size
 * prefix and the label of its toCell, and idx always reports action index 0.
 */
package game.LBM.oli;

import static game.LBM.oli.OliGame.DOT_SHAPE;
import static game.LBM.oli.OliGame.IH_SHAPE;
import static game.LBM.oli.OliGame.IV_SHAPE;
import static game.LBM.oli.OliGame.LH_SHAPE;
import static game.LBM.oli.OliGame.LV_SHAPE;
import static game.LBM.oli.OliGame.O_SHAPE;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Add extends AbstractActionInstance
	{
	/**
	 * Anchor cell of the piece; in OliGame's patterns the other covered squares lie toward larger
	 * grid x and y from it.
	 */
	final int cell;
	/**
	 * One of OliGame's shape constants; any other value makes fromCell and toCell throw.
	 */
	final int shape;
	
	public static final int IDX = 0;
	
	public Add(final int cellIdx, final int shape)
		{
		this.cell = cellIdx;
		this.shape = shape;
		}

	@Override
	public int fromCell(final Domain resolver)
		{
		final Topology t = ((Game) resolver).topology();
		switch (shape)
			{
			// radials is indexed by cell, radial, then step; shapes that reach past the anchor
			// report a neighbour from it, while the others report the anchor itself.
			case O_SHAPE:
				return t.radials()[cell][0][0];
			case LV_SHAPE:
				return t.radials()[cell][0][1];
			case LH_SHAPE:
				return cell;
			case IV_SHAPE:
				return t.radials()[cell][0][0];
			case IH_SHAPE:
				return cell;
			case DOT_SHAPE:
				return cell;
			default:
				throw new UnsupportedOperationException("Unrecognised piece shape");
			}
		}

	@Override
	public int toCell(final Domain resolver)
		{
		final Topology t = ((Game) resolver).topology();
		switch (shape)
			{
			case O_SHAPE:
				return t.radials()[cell][1][0];
			case LV_SHAPE:
				return cell;
			case LH_SHAPE:
				return t.radials()[cell][1][1];
			case IV_SHAPE:
				return cell;
			case IH_SHAPE:
				return t.radials()[cell][1][0];
			case DOT_SHAPE:
				return cell;
			default:
				throw new UnsupportedOperationException("Unrecognised piece shape");
			}
		}

	@Override
	public String notation(final Domain resolver)
		{
		final String cellLabel = ((Game)resolver).topology().cellToDescription(toCell(resolver));
		switch(shape)
		  {
		  case O_SHAPE : return "2x2 " + cellLabel;
		  case LV_SHAPE: return "1x3 " + cellLabel;
		  case LH_SHAPE: return "3x1 " + cellLabel;
		  case IV_SHAPE: return "1x2 " + cellLabel;
		  case IH_SHAPE: return "2x1 " + cellLabel;
		  case DOT_SHAPE:return "1x1 " + cellLabel;
		  }
		// Reached only for a shape outside the six constants, which gets the bare cell label.
		return cellLabel;
		}
	
	@Override
	public ActionDisplayType displayType() { return ActionDisplayType.ADD;}

	@Override
	public int idx()
		{
		return IDX;
		}

	public int cell() 		{ return cell;}
	}
