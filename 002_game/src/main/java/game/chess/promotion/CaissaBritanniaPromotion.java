package game.chess.promotion;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessUtils;
import game.chess.piece.Piece;

import java.util.List;

/**
 * Zone promotion in which a pawn may only become a piece its owner has lost, i.e. of which the
 * owner has fewer on the board than at the start of the game.
 */
public final class CaissaBritanniaPromotion extends PromotionZone
{
	public CaissaBritanniaPromotion(Object json, Topology topology)
	{
		super(json, topology);
	}

	@Override
	protected boolean allowTarget(ChessEngine game, int who, Piece target)
	{
		// start counts the target pieces this player began with, one per cell listed under "where"
		// in each matching "onboard" entry.
		int start = 0;
		final Object onboard = JSONUtilities.searchValueForKey(game.data.config, "onboard");
		if (onboard instanceof List<?> list)
			for (Object element : list)
				if (ChessUtils.resolvePlayer(JSONUtilities.findString(element, "who", "")) == who
						&& game.data.pieceResolver.resolvePiece(JSONUtilities.findString(element, "what", "")) == target)
					start += JSONUtilities.findStringArray(element, "where").length;
		// The target is allowed only while fewer are on the board than at the start, e.g. two at
		// the start and one left gives 1 < 2. With no "onboard" entry, start stays 0 and nothing
		// is allowed.
		return game.threatMaps.myThreatMap(who).onboardPieceCounts[target.ordinal()] < start;
	}
}
