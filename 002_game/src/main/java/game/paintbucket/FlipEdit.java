/*
 * Describes a board-editing action that toggles ownership of one cell. It names that cell as both
 * ends of the action and gives an "Edit: Flip" label built from the topology's cell description.
 */
package game.paintbucket;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class FlipEdit extends AbstractActionInstance 
	{
	//	------------------------------------------------------------------------------
	//	Members
		final int cell;

	//	------------------------------------------------------------------------------
	//	Mutators
		public static final int IDX = 100;
		/**
		 * PaintbucketGame.applyEdit selects the ownership toggle by matching this index, so the
		 * value must stay distinct from other edit indices.
		 */
		@Override public int idx() { return IDX; }

	//	------------------------------------------------------------------------------
	//	Constructors
		public FlipEdit(final int cell) { this.cell = cell; }
		
	//	------------------------------------------------------------------------------
	//	Accessors
		@Override public ActionDisplayType displayType() { return ActionDisplayType.MODIFY; }	
		/**
		 * A single-cell edit uses the same cell for source and destination.
		 */
		@Override public <T extends Domain> int fromCell(final T resolver) { return cell; }
		@Override public <T extends Domain> int toCell(final T resolver) { return cell; }
		@Override public <T extends Domain> String notation(final T resolver) { return "Edit: Flip " + ((Game) resolver).topology().cellToDescription(cell); }
	}
