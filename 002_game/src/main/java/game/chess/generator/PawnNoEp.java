package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ThreatMap;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

/**
 * Standard pawn movement, except for en passant.
 */
public final class PawnNoEp implements Generator, DirectionProvider {
	
	/**
	 * What is the name of the dictionary entry in which to find the set of all
	 * cells where a pawn may move up to three cells, STARTING on that cell?
	 */
	private final static String TRIPLE_MOVE_ZONE_NAME = "tripleMoveZone";

	/**
	 * Each array is indexed by owner minus one, so row 0 holds player 1's direction indices; every
	 * method below reads row who-1.
	 */
	private final int[][] stepDirections, captureDirections, dashDirections;

	/** 
	 * Does this pawn have a third-step option when starting within the triple move zone?
	 */
    private final boolean generateThirdStep;

	/**
	 * @param stepDirections        For single-step moves only
	 * @param captureDirections     For attack-only moves
	 * @param dashDirections        For double-step moves from the home row, and triple-step moves
	 *                              from the triple-move-zone
	 * @param generateThirdStep     Generate triple-step moves or not
	 */
	public PawnNoEp(final int[][] stepDirections, final int[][] captureDirections, final int[][] dashDirections, final boolean generateThirdStep) {
		this.stepDirections = stepDirections;
		this.captureDirections = captureDirections;
		this.dashDirections = dashDirections;
		this.generateThirdStep = generateThirdStep;
	}

	/**
	 * 
	 * @param stepDirections        For single-step moves only
	 * @param captureDirections     For attack-only moves
	 * @param dashDirections        For double-step moves from the home row
	 */
	public PawnNoEp(final int[][] stepDirections, final int[][] captureDirections, final int[][] dashDirections) {
		// Without a third-step flag, dash directions only ever produce double steps from the
		// double move zone.
		this(stepDirections,captureDirections,dashDirections,false);
	}

	/**
	 * @param stepDirections        For single-step moves and double-step moves from the home row
	 * @param captureDirections     For attack-only moves
	 */
	public PawnNoEp(final int[][] stepDirections, final int[][] captureDirections) {
		// Reusing the step directions as dash directions means a double step follows the same line
		// as a single step.
		this(stepDirections, captureDirections, stepDirections, false);
	}

	//-------------------------------------------------------------------------

	@Override
	public final int[] stepDirections(final int who) {
		return this.stepDirections[who - 1];
	}

	@Override
	public final int[] captureDirections(final int who) {
		return this.captureDirections[who - 1];
	}

	@Override
	public final int[] dashDirections(final int who) {
		return this.dashDirections[who - 1];
	}

	//-------------------------------------------------------------------------

	@Override
	public void modifyRules(final ChessImmutables data) {}

	@Override
	public final void init(final ChessImmutables data, final Topology t) {}

	@Override
	public final void generate(final ChessEngine game, final PieceState piece, final boolean isInCheck, final boolean justOne) {
		final int from = piece.cell;
		final int who = piece.owner;
		
		final IBitBoard2D dmz = game.data.pieceDMZ.get(who).get(piece.pieceType);
		// A missing triple move zone means triple steps start from the same cells as double steps,
		// when generateThirdStep is set.
		IBitBoard2D tmz       = game.data.namedZone(who, TRIPLE_MOVE_ZONE_NAME);
		if (tmz == null) {tmz = dmz;} // fall back to the double move zone

		// Captures
		for (final int dirn : this.captureDirections[who-1]) // for which direction idx...
		{
			// Captures use adjacencies, not radials, so they reach one neighbour only; a negative
			// index marks no neighbour in that direction.
			final int to = game.data.topology.adjacencies()[from][dirn];
			if (to >= 0 && game.canCapture(piece, to)) // found a target
			{
				game.addCapture(piece, from, to);
			}
		}

		// Single steps
		for (final int dirn : this.stepDirections[who-1]) // for which direction idx...
		{
            final int[] path = game.data.topology.radials()[from][dirn];
			// Single steps go through isLegalPassiveEndpoint only, so a pawn never captures by
			// stepping forward.
			if (path.length > 0 && game.isLegalPassiveEndpoint(piece, path[0])) // found a legal target
            {
				game.addTranslate(piece, from, path[0]);
            }
		}

		// Double or triple steps
		for (final int dirn : this.dashDirections[who-1]) // for which direction idx...
		{
			final int[] path = game.data.topology.radials()[from][dirn];

			// The first cell must be passable as well as the landing cell legal, so a piece
			// blocking path[0] stops the double step.
			if (dmz != null && dmz.get(from) && path.length >= 2 && game.isPassable(piece, path[0])) 
			{
				final int toDouble = path[1];
				if (game.isLegalPassiveEndpoint(piece, toDouble)) // found a legal double move target
				{
					// The passed-through cell is given separately, which presumably lets the
					// engine record it for en passant handled elsewhere.
					game.addMultiPawnMove(from, new int[]{path[0]}, toDouble); 
				}
			}
			
			// Both path[0] and path[1] must be passable; checking only the landing cell would let
			// a triple step jump over blockers.
			if (generateThirdStep && tmz != null && tmz.get(from) && path.length >= 3 && game.isPassable(piece, path[0]) && game.isPassable(piece, path[1])) 
			{
				final int toTriple = path[2];
				if (game.isLegalPassiveEndpoint(piece, toTriple)) // found a legal triple move target
				{
					game.addMultiPawnMove(from, new int[]{path[0], path[1]}, toTriple); 
				}		
			}
		}
	}

    @Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks) 
	{
		// This reports the geometric reach only; occupancy and passability are not checked, unlike
		// generate.
		final IBitBoard2D temp = game.data.bbContext.createBitBoard2D();
		
		final IBitBoard2D dmz = game.data.pieceDMZ.get(who).get(pieceType);
		IBitBoard2D tmz       = game.data.namedZone(who, TRIPLE_MOVE_ZONE_NAME);
		if (tmz == null) {tmz = dmz;} // fall back to the double move zone

		// Captures
		if (isAttacks)
		for (final int dirn : this.captureDirections[who-1]) // for which direction idx...
		{
			final int to = game.data.topology.adjacencies()[from][dirn];
			// With isAttacks set, only capture squares are reported; with it clear, only
			// non-capturing moves are, so the two sets are disjoint.
			if (to >= 0) {temp.set(to);} // found a target
		}
	
		if (!isAttacks)
		{
			// Single steps
			for (final int dirn : this.stepDirections[who-1]) // for which direction idx...
			{
                final int[] path = game.data.topology.radials()[from][dirn];
                if (path.length > 0) {temp.set(path[0]);} 
                // Step directions also mark the double and triple cells here, so a pawn built with
                // the two-argument constructor shows its dash reach even though dash rows repeat
                // it.
                if (dmz != null && dmz.get(from) && path.length > 1)  {temp.set(path[1]);}
                if (generateThirdStep && tmz != null && tmz.get(from) && path.length > 2) {temp.set(path[2]);}
			}
			// Double or triple steps
			for (final int dirn : this.dashDirections[who-1]) // for which direction idx...
			{
                final int[] path = game.data.topology.radials()[from][dirn];
                if (dmz != null && dmz.get(from) && path.length > 1)  {temp.set(path[1]);}
                if (generateThirdStep && tmz != null && tmz.get(from) && path.length > 2) {temp.set(path[2]);}
			}
        }

		return temp;
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState pawn, final ThreatMap threatMap) {
		final int from = pawn.cell;
		final int who  = pawn.owner;

		final Topology t = game.topology();
        final IBitBoard2D dmz = game.data.pieceDMZ.get(who).get(pawn.pieceType);
		IBitBoard2D tmz       = game.data.namedZone(who, TRIPLE_MOVE_ZONE_NAME);
		if (tmz == null) {tmz = dmz;} // fall back to the double move zone

		// The pawn's column is passed from gridPos[0] before any threats are recorded.
		threatMap.pawnPresent(pawn, t.getCell(from).gridPos[0]);

		// Captures
		for (final int dirn : this.captureDirections[who-1]) // for which direction idx...
		{
			final int to = game.data.topology.adjacencies()[from][dirn];
			// Attacks are recorded on every neighbouring capture square whether or not an enemy
			// stands there, since a threat map must cover empty squares too.
			if (to >= 0) {threatMap.pawnAttack(pawn, to);} // found a target
		}
	
		// Single steps
		for (final int dirn : this.stepDirections[who-1]) // for which direction idx...
		{
            final int[] path = game.data.topology.radials()[from][dirn];
            if (path.length > 0 && game.isLegalPassiveEndpoint(pawn, path[0])) 
            {
                threatMap.moveTo(pawn, path[0]);
            } 
		}
		// Double or triple steps
		for (final int dirn : this.dashDirections[who-1]) // for which direction idx...
		{
            final int[] path = game.data.topology.radials()[from][dirn];
            // Threatened move targets use the same passability rules as generate, so the threat
            // map agrees with the moves actually offered.
            if (dmz != null && dmz.get(from) && path.length >= 2 && game.isPassable(pawn, path[0])) 
            {
                final int toDouble = path[1];
                if (game.isLegalPassiveEndpoint(pawn, toDouble)) // found a legal double move target
                {
                    threatMap.moveTo(pawn, toDouble); 
                }
            }
            if (generateThirdStep && tmz != null && tmz.get(from) && path.length >= 3 && game.isPassable(pawn, path[0]) && game.isPassable(pawn, path[1])) 
            {
                final int toTriple = path[2];
                if (game.isLegalPassiveEndpoint(pawn, toTriple)) // found a legal triple move target
                {
                    threatMap.moveTo(pawn, toTriple); 
                }		
            }
		}
		
	}
    
    @Override
    public final void describeMoves(ChessEngine game, Piece piece, int who, StringBuilder description) {
        description.append("Moves (without capturing):");
        for (final int dirn : this.stepDirections[who-1]) // for which direction idx...
		{
            // The comma goes before every entry whose value differs from the first; a direction
            // repeated equal to the first would print without a separator.
            if (dirn != this.stepDirections[who-1][0]) {description.append(",");} 
            description.append(game.topology().directionName(dirn));
        }
        description.append("<br/>Double/triple-step moves (without capturing):");
        for (final int dirn : this.dashDirections[who-1]) // for which direction idx...
		{
			if (dirn != this.dashDirections[who-1][0]) {description.append(",");} 
            description.append(game.topology().directionName(dirn));
        }
        description.append("<br/>Captures:");
        for (final int dirn : this.captureDirections[who-1]) // for which direction idx...
		{
            if (dirn != this.captureDirections[who-1][0]) {description.append(",");} 
            description.append(game.topology().directionName(dirn));
        }

        final IBitBoard2D dmz = game.data.pieceDMZ.get(who).get(piece);
		if (dmz != null && !dmz.isEmpty())
        {
            description.append("<br/>Double move zone :");
			for (int cell = dmz.nextSetBit(0); cell >= 0; cell = dmz.nextSetBit(cell + 1)) 
			{
				// nextSetBit(0) is recomputed each pass to detect the first cell, so no comma is
				// written before it.
				if (cell != dmz.nextSetBit(0)) {description.append(",");} 
            	description.append(game.topology().cellToDescription(cell));
			}            
        }
        
        if (generateThirdStep)
        {
            IBitBoard2D tmz = game.data.namedZone(who, TRIPLE_MOVE_ZONE_NAME);
            // Mirrors the fall-back in generate, so the described triple zone matches the one used
            // for moves.
            if (tmz == null) {tmz = dmz;} 
            if (tmz != null && !tmz.isEmpty())
            {
                description.append("<br/>Triple move zone :");
                for (int cell = tmz.nextSetBit(0); cell >= 0; cell = tmz.nextSetBit(cell + 1)) 
                {
                    if (cell != tmz.nextSetBit(0)) {description.append(",");} 
                    description.append(game.topology().cellToDescription(cell));
                }
            }
        }      
    }
}
