/*
 * Generates moves for a piece that makes up to stepCount steps along each of its owner's
 * directions, producing multi-step moves that may capture on intermediate cells, step back one
 * cell, or return to the starting cell. generate enumerates paths through at most the first four
 * cells of each ray and stops only on cells where a capture is possible or where a legal empty
 * cell lies in the promotion zone. threaten and movesFrom instead mark every cell within stepCount
 * of the start. Each method then defers to the secondary generator, and init must run before
 * movesFrom because it creates the cache that movesFrom fills.
 */
package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ThreatMap;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

/**
 * From 1 to stepCount moves along each permitted direction,
 * so you can return to the hex you started on, etc.
 */
public final class RadialLion implements Generator {

	/**
	 * Indexed by owner minus one; each entry lists direction indices into the topology's radials
	 * table.
	 */
	private final int[][] directions;
	
	/**
	 * Identity key for this instance's reach cache in the shared extras map, so two of these
	 * generators in one game keep separate caches.
	 */
	private final Object JUMPS = new Object();
	
	private final Generator secondary;

	/**
	 * Values above four widen what threaten and movesFrom mark, but generate adds nothing beyond
	 * ray[3]; zero or less gives no moves of this generator's own.
	 */
	private final int stepCount;

	/**
	 * @param directions Permitted directions for each player
	 * @param secondary Secondary move generator
	 * @param stepCount
	 * How many moves you can make. If it's just 1, don't bother with this generator!
	 */
	public RadialLion(final int[][] directions, final Generator secondary, final int stepCount) {
		this.directions = directions;
		this.secondary = secondary;
		this.stepCount = stepCount;
	}

	@Override
	public void modifyRules(final ChessImmutables data) {}

	@Override
	public final void generate(final ChessEngine game, final PieceState piece, final boolean isInCheck, final boolean justOne) {
		final Topology t = game.data.topology;
		final IBitBoard2D promoZone = game.data.allPromotionCells[piece.owner];
		// Shared across all directions, so at most one plain out-and-back move that changes
		// nothing is added per call; out-and-back moves through a capture or promotion cell are
		// always added.
		boolean firstIgui = true;
		
		for (final int dirn : this.directions[piece.owner-1]) 
		{
			//far type jump move
			final int[] ray = t.radials()[piece.cell][dirn];

			// Example with stepCount 2, ray[0] holding a capturable enemy and ray[1] a legal empty
			// cell outside the promotion zone: this direction yields ray[0], ray[1], ray[0] then
			// ray[1], and ray[0] then back to the start.
			final boolean r0_interesting = ray.length > 0 && this.stepCount > 0 && interestingStep(game, piece, promoZone, ray[0]);
			if (ray.length > 0 && this.stepCount > 0 && (r0_interesting || game.isLegalPassiveEndpoint(piece, ray[0]))) // found a legal target
			{
				// The cells after the start are the stops in order, the last being where the piece
				// ends.
				game.addMultiMove(piece, piece.cell, ray[0]);
			}
			
			// Reaching ray[1] never checks what stands on ray[0]; ray[0] is listed as a stop only
			// when a capture or promotion makes stopping there matter.
			if (this.stepCount > 1)
			{
				final boolean r1_interesting = ray.length > 1 && this.stepCount > 1 && interestingStep(game, piece, promoZone, ray[1]);
				if (ray.length > 1 &&                                                                (r1_interesting || game.isLegalPassiveEndpoint(piece, ray[1]))) // found a legal target
				{
					game.addMultiMove(piece, piece.cell, ray[1]);
	
					if (r0_interesting)
					{
						game.addMultiMove(piece, piece.cell, ray[0], ray[1]);
					}
				}
				
				if (this.stepCount >= 2 && ray.length > 0)
				{
					if (r0_interesting) { game.addMultiMove(piece, piece.cell, ray[0], piece.cell); }
					else if (firstIgui && game.isLegalPassiveEndpoint(piece, ray[0]))
					{
						game.addMultiMove(piece, piece.cell, ray[0], piece.cell);
						firstIgui = false;
					}	
				}
				
				if (this.stepCount > 2)
				{
					final boolean r2_interesting = ray.length > 2 && this.stepCount > 2 && interestingStep(game, piece, promoZone, ray[2]);
					if (ray.length > 2 &&                                                                (r2_interesting || game.isLegalPassiveEndpoint(piece, ray[2]))) // found a legal target
					{
						game.addMultiMove(piece, piece.cell, ray[2]);
	
						if (r0_interesting)                          {game.addMultiMove(piece, piece.cell, ray[0], ray[2]);}
						if (                     r1_interesting)     {game.addMultiMove(piece, piece.cell,                ray[1], ray[2]);}
						if (r0_interesting &&    r1_interesting)     {game.addMultiMove(piece, piece.cell, ray[0], ray[1], ray[2]);}
					}
					
					// Goes out to an interesting ray[1] and ends back on ray[0], which must be
					// interesting or legal to end on; the three-cell form also stops on ray[0]
					// before going out.
					if (ray.length > 1 && r1_interesting && (r0_interesting || game.isLegalPassiveEndpoint(piece, ray[0])))
					{
						game.addMultiMove(piece, piece.cell,                ray[1], ray[0]);	
						game.addMultiMove(piece, piece.cell, ray[0],              ray[1]);
						game.addMultiMove(piece, piece.cell, ray[0], ray[1], ray[0]);
					}
	
					if (this.stepCount > 3)
					{
						//only try 4 moves from here
						final boolean r3_interesting = ray.length > 3 && this.stepCount > 3 && interestingStep(game, piece, promoZone, ray[3]);
						if (ray.length > 3 &&                                                                (r3_interesting || game.isLegalPassiveEndpoint(piece, ray[3]))) // found a legal target
						{
							game.addMultiMove(piece, piece.cell, ray[3]);
	
							if (r0_interesting)                             {game.addMultiMove(piece, piece.cell, ray[0], ray[3]);}
							if (                     r1_interesting)        {game.addMultiMove(piece, piece.cell,                ray[1], ray[3]);}
							if (                                  r2_interesting) {game.addMultiMove(piece, piece.cell,                               ray[2], ray[3]);}
							if (r0_interesting &&    r1_interesting)        {game.addMultiMove(piece, piece.cell, ray[0], ray[1],                ray[3]);}
							if (r0_interesting &&                      r2_interesting) {game.addMultiMove(piece, piece.cell, ray[0],              ray[2], ray[3]);}
							if (                     r1_interesting && r2_interesting) {game.addMultiMove(piece, piece.cell,                ray[1], ray[2], ray[3]);}
							if (r0_interesting &&    r1_interesting && r2_interesting) {game.addMultiMove(piece, piece.cell, ray[0], ray[1], ray[2], ray[3]);}
						}
	
						//only try 4 moves from here
						if (ray.length > 2 && r2_interesting && (r1_interesting || game.isLegalPassiveEndpoint(piece, ray[1])))
						{
							game.addMultiMove(piece, piece.cell,                ray[2], ray[1]);
							if (r0_interesting)      {game.addMultiMove(piece, piece.cell, ray[0],              ray[2], ray[1]);}
							if (                     r1_interesting) {game.addMultiMove(piece, piece.cell,                ray[1], ray[2], ray[1]);}
							if (r0_interesting &&    r1_interesting) {game.addMultiMove(piece, piece.cell, ray[0], ray[1], ray[2], ray[1]);}
						}
	
						// Out-and-back moves through ray[1] to the start; as at the first step,
						// the plain variant uses up the shared firstIgui flag.
						if (this.stepCount >= 4 && ray.length > 2 && (r0_interesting || r1_interesting))
						{
							if (r1_interesting) { game.addMultiMove(piece, piece.cell, ray[1], piece.cell); }
							else if (firstIgui && game.isLegalPassiveEndpoint(piece, ray[1]))
							{
								game.addMultiMove(piece, piece.cell, ray[1], piece.cell);
								firstIgui = false;
							}
							if (r0_interesting && (r1_interesting || game.isLegalPassiveEndpoint(piece, ray[1]))) {game.addMultiMove(piece, piece.cell, ray[0], ray[1], piece.cell);}
							if (r0_interesting && (r1_interesting || game.isLegalPassiveEndpoint(piece, ray[1]))) {game.addMultiMove(piece, piece.cell, ray[1], ray[0], piece.cell);}
						}
					}
				}
			}
		}
		
		this.secondary.generate(game, piece, isInCheck, justOne);
	}

	/**
	 * Only these cells become intermediate stops in generate. A legal empty cell outside the
	 * promotion zone can still be the final destination.
	 */
	private static boolean interestingStep(final ChessEngine game, final PieceState piece, final IBitBoard2D promoZone, final int cell) {
		if (game.canCapture(piece, cell))                   return true;
		if (game.isLegalPassiveEndpoint(piece, cell) && promoZone.get(cell)) return true; //stepping on this cell could promote

		return false;
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState piece, final ThreatMap threatMap) 
	{
	    final Topology t = game.data.topology;
		threatMap.piecePresent(piece);
		
		for (final int dirn : this.directions[piece.owner-1]) 
		{
			//far type jump move
			final int[] ray = t.radials()[piece.cell][dirn];
			// Every cell within stepCount is marked as attacked whether or not a nearer cell is
			// occupied, since the piece jumps; it is marked as a move target only where it is
			// legal to end on.
			for (int dist = 0; dist < this.stepCount && dist < ray.length; ++dist)
			{
				final int to = ray[dist];
				if (to >= 0 && game.isLegalPassiveEndpoint(piece, to))
				{
					threatMap.moveTo(piece, to); 
				}
				if (to >= 0)
				{
					threatMap.attack(piece, to);
				}
			}
		}
		
		this.secondary.threaten(game, piece, threatMap);
	}


	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks) {
		// Filled lazily per player and start cell from the topology and directions alone, so
		// occupancy and isAttacks never affect it.
		final IBitBoard2D[][] jumpMap = (IBitBoard2D[][]) game.data.extras.get(this.JUMPS);
		
		if (jumpMap[who][from] == null)
		{
			jumpMap[who][from] = game.data.bbContext.createBitBoard2D();
			for (final int dirn : this.directions[who-1]) // for which direction idx...
			{
				//far type jump move
				final int[] ray = game.topology().radials()[from][dirn];
				for (int idx = 0; idx < ray.length && idx < this.stepCount; ++idx)
				{
					jumpMap[who][from].set(ray[idx]);
				}
			}
		}
		
		// A copy, so OR-ing in the secondary generator's cells leaves the cached bitboard
		// unchanged.
		final IBitBoard2D result = jumpMap[who][from].deepCopy();
		
		result.or(this.secondary.movesFrom(game, pieceType, who, from, isAttacks));
		
		return result;
	}
    
    @Override
    public final void describeMoves(ChessEngine game, Piece piece, int who, StringBuilder description) {
        description.append("Makes up to ").append(this.stepCount).append(" steps ");
        for (final int dirn : this.directions[who-1]) 
		{
            if (dirn != this.directions[who-1][0]) {description.append(",");} 
            // For directions A, B, C this gives "A,B, or C": every entry after the first gets a
            // comma, and the last also gets " or ".
            if (dirn == this.directions[who-1][this.directions[who-1].length-1]) {description.append(" or ");} 
            description.append(game.topology().directionName(dirn));
        }
        description.append("<br/>");
        description.append("May backtrack one step.<br/>");
        description.append("May capture multiple pieces.<br/>");
        description.append("May return to its' start position.<br/>");
        description.append("<br/>");
        
        this.secondary.describeMoves(game, piece, who, description);
    }

	@Override
	public final void init(final ChessImmutables data, final Topology t) 
	{
		// Sized numPlayers + 1 because movesFrom indexes it by the player number itself, unlike
		// directions, which uses the player number minus one.
		final IBitBoard2D[][] jumpMap = new IBitBoard2D[data.numPlayers+1][t.cellCount()];
		data.extras.put(this.JUMPS, jumpMap);

		this.secondary.init(data, t);
	}
}
