/*
 * Describes a move that flips a whole island, meaning a group of cells held as a bitboard. The
 * move is identified by the island's lowest set cell, and every cell in the island counts as a key
 * cell.
 */
package game.paintbucket;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.utility.bitboard.IBitBoard2D;

public class Flip extends AbstractActionInstance 
	{
	//	------------------------------------------------------------------------------
	//	Members
		final IBitBoard2D island;
		
	//	------------------------------------------------------------------------------
	//	Mutators
		public static final int IDX = 15;
		@Override public int idx() { return IDX; }
		
	//	------------------------------------------------------------------------------
	//	Constructors
		public Flip(final IBitBoard2D island) 
			{
			this.island = island;
			}
		
	//	------------------------------------------------------------------------------
	//	Accessors
		@Override public <T extends Domain> int fromCell(final T resolver) { return island.nextSetBit(0); }
		/**
		 * Both ends of the move are the island's lowest-numbered cell, so the action has a single
		 * stable anchor. An empty island would give -1.
		 */
		@Override public <T extends Domain> int toCell(final T resolver) { return island.nextSetBit(0); }
		/**
		 * Notation names only the anchor cell, through the game topology's description of that
		 * cell.
		 */
		@Override public <T extends Domain> String notation(final T resolver) { return "Flip " + ((Game) resolver).topology().cellToDescription(fromCell(resolver)); }
			
		@Override public ActionDisplayType displayType() { return ActionDisplayType.MODIFY; }

		/**
		 * Each cell of the island is reported as key, not just the anchor, so the whole group can
		 * be highlighted.
		 */
		@Override
		public <T extends Domain> boolean isKeyCell(final T resolver, final int testCell) { return island.get(testCell); }
	}
