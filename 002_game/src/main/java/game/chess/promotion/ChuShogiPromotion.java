/*
 * Offers optional chu shogi promotions, using a name table read from the definition's "promotions"
 * pairs. Each add method looks up the promoted piece, checks the move against the owner's
 * promotion cells in may, and offers at most one promoting action through the base class. Every
 * add method returns false, so the engine keeps the unpromoted move too.
 */
package game.chess.promotion;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.actions.CapturePromote;
import game.chess.actions.MultiStep;
import game.chess.piece.Piece;
import game.chess.piece.PieceSet;
import game.chess.piece.PieceState;

import java.util.HashMap;
import java.util.Map;

/**
 * Chu shogi promotion: each piece of the "promotions" pairs may promote when it enters the
 * promotion zone (all promotion cells of its owner), or when it captures while in or into the
 * zone. Promotion is optional.
 */
public final class ChuShogiPromotion extends BasePromotionRule
{
	private final Map<String, String> table = new HashMap<>();

	public ChuShogiPromotion(Object json, Topology topology)
	{
		super(json, topology);
		// Keys are stored uppercased and looked up the same way, so case in the definition does
		// not matter. A repeated key keeps its last pair, and with no pairs no piece can promote.
		final String[][] pairs = JSONUtilities.find2DStringArray(json, "promotions");
		if (pairs != null)
			for (String[] kv : pairs)
				table.put(kv[0].toUpperCase(), kv[1]);
	}

	private Piece promoted(ChessEngine game, Piece piece)
	{
		// Null when the piece has no entry or the resolver does not know the target name.
		final String name = table.get(piece.name().toUpperCase());
		return name == null ? null : game.data.pieceResolver.resolvePiece(name);
	}

	private boolean may(ChessEngine game, PieceState state, int from, int to, boolean capture)
	{
		final IBitBoard2D zone = game.data.allPromotionCells[state.owner];
		// Entering from outside always qualifies; a capture qualifies if either end is in the
		// zone. For example, a quiet move between two zone cells gives false, while the same move
		// as a capture gives true.
		return (zone.get(to) && !zone.get(from)) || (capture && (zone.get(to) || zone.get(from)));
	}

	@Override
	public boolean addTranslatePromotes(ChessEngine game, PieceState state, int from, int to)
	{
		final Piece target = promoted(game, state.pieceType);
		if (target != null && may(game, state, from, to, false))
			offer(game, new CapturePromote(from, to, -1, target));
		return false;
	}

	@Override
	public boolean addCapturePromotes(ChessEngine game, PieceState state, int from, int to, int cap)
	{
		final Piece target = promoted(game, state.pieceType);
		if (target != null && may(game, state, from, to, true))
			offer(game, new CapturePromote(from, to, cap, target));
		return false;
	}

	@Override
	public boolean addMultiMovePromotes(ChessEngine game, PieceState state, int from, int[] path)
	{
		final Piece target = promoted(game, state.pieceType);
		// Only the start and the last cell of the path are tested, not the cells in between.
		if (target != null && may(game, state, from, path[path.length - 1], true))
			offer(game, new MultiStep(from, path, target));
		return false;
	}

	@Override
	public boolean addPawnMultimovePromotes(ChessEngine game, PieceState state, int from, int[] via, int to)
	{
		return false;
	}

	@Override
	public boolean isForcedPromotionAfterCapture(Piece captured)
	{
		return false;
	}

	@Override
	public PieceSet promotionsForPiece(ChessEngine game, int who, Piece piece)
	{
		final PieceSet result = game.data.pieceResolver.emptySet();
		// PieceSet.add ignores null, so a piece with no promotion yields an empty set.
		result.add(promoted(game, piece));
		return result;
	}
}
