package game.chess.constraint;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * A drop may not leave more than "limit" (default 1) pieces of the dropped kind on one file for
 * its owner; "what" names the kind, and without it the limit applies to pawns.
 */
public final class DropFileCountLimit implements Constraint
{
	private final int limit;
	private final String what;

	public DropFileCountLimit(Object json, Topology topology)
	{
		limit = JSONUtilities.findInt(json, "limit", 1);
		// An empty "what" means the limit applies to pawns.
		what = JSONUtilities.findString(json, "what", "");
	}

	private boolean matches(PieceState s)
	{
		// A type name matches ignoring case.
		return what.isEmpty() ? s.pieceType.isPawn() : s.pieceType.name().equalsIgnoreCase(what);
	}

	@Override
	public boolean isForbidden(ChessEngine game)
	{
		final PieceState dropped = DropRules.dropped(game);
		// The count includes the dropped piece. With limit 1, a second one on the file is
		// forbidden.
		return dropped != null && matches(dropped)
				&& DropRules.countOnFile(game, dropped, s -> s.pieceType == dropped.pieceType) > limit;
	}
}
