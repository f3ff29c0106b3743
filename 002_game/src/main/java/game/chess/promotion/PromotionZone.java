package game.chess.promotion;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.Promotion;
import game.chess.actions.CapturePromote;
import game.chess.actions.MultiStep;
import game.chess.actions.PawnMultiMove;
import game.chess.piece.Piece;
import game.chess.piece.PieceSet;
import game.chess.piece.PieceState;

import java.util.List;

/**
 * Promotion by zone, from the definition's "promotions" entries: a piece arriving on one of its
 * promotion cells (or leaving one, with promoteWhenLeavingZone) may or must become one of the
 * targets; with promoteToOffboardOnly only targets the player holds in hand are offered.
 */
public class PromotionZone extends BasePromotionRule
{
	public PromotionZone(Object json, Topology topology)
	{
		super(json, topology);
	}

	/**
	 * Adds one action per target of the first promotion entry that applies.
	 * @return true if that promotion is compulsory
	 */
	private boolean addPromotions(ChessEngine game, PieceState state, int from, int to, Factory factory)
	{
		// promotions is indexed by owner, then by piece type. A type with no list never promotes.
		final List<Promotion> plist = game.data.promotions.get(state.owner).get(state.pieceType);
		if (plist == null)
			return false;
		for (Promotion promo : plist)
		{
			// An entry applies when the move ends on one of its cells or, with
			// promoteWhenLeavingZone, starts on one.
			if (!promo.cells.get(to) && !(game.data.promoteWhenLeavingZone && promo.cells.get(from)))
				continue;
			for (Piece target : promo.targets)
				if (allowTarget(game, state.owner, target))
					offer(game, factory.make(target));
			// Only the first applying entry is used, and its isMust decides whether the plain move
			// is suppressed.
			return promo.isMust;
		}
		return false;
	}

	/** whether the player may promote to the target now */
	protected boolean allowTarget(ChessEngine game, int who, Piece target)
	{
		// With promoteToOffboardOnly, a target needs at least one piece of that type in the
		// player's off-board reserve.
		return !game.data.promoteToOffboardOnly || game.getOff()[who][target.ordinal()] > 0;
	}

	/**
	 * Builds the promoting form of the move being extended, for one target.
	 */
	private interface Factory
	{
		game.chess.actions.ChessAction make(Piece target);
	}

	@Override
	public boolean addTranslatePromotes(ChessEngine game, PieceState state, int from, int to)
	{
		return addPromotions(game, state, from, to, t -> new CapturePromote(from, to, -1, t));
	}

	@Override
	public boolean addCapturePromotes(ChessEngine game, PieceState state, int from, int to, int cap)
	{
		return addPromotions(game, state, from, to, t -> new CapturePromote(from, to, cap, t));
	}

	@Override
	public boolean addMultiMovePromotes(ChessEngine game, PieceState state, int from, int[] path)
	{
		// The move is judged by the last cell of its path, so path must not be empty.
		return addPromotions(game, state, from, path[path.length - 1], t -> new MultiStep(from, path, t));
	}

	@Override
	public boolean addPawnMultimovePromotes(ChessEngine game, PieceState state, int from, int[] via, int to)
	{
		return addPromotions(game, state, from, to, t -> new PawnMultiMove(from, via, to, t));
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
		// The union of the targets of every entry, without any zone or reserve check.
		final List<Promotion> plist = game.data.promotions.get(who).get(piece);
		if (plist != null)
			for (Promotion promo : plist)
				result.addAll(promo.targets);
		return result;
	}
}
