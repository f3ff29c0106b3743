package game.chess.promotion;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.actions.CapturePromote;
import game.chess.actions.ChessAction;
import game.chess.actions.MultiStep;
import game.chess.piece.Piece;
import game.chess.piece.PieceSet;
import game.chess.piece.PieceState;
import game.chess.piece.allshogi.AllShogiPieces;

import java.util.EnumMap;
import java.util.EnumSet;

/**
 * Promotion on capture, for large shogi variants.
 * 
 * A piece may only promote when it captures. Capturing a Deva or Teaching King
 * promotes to Teaching King, and capturing a Dark Spirit or Buddhist Spirit
 * promotes to Buddhist Spirit, unless the capturing piece is royal. Otherwise
 * the capturing piece takes its normal promotion from the "promotions" table.
 * Capturing one of the forced pieces, or any promoted piece, makes the
 * promotion forced.
 * 
 * @see BasePromotionRule 
 */
public final class LargeShogiCapturePromotions extends BasePromotionRule
{
	/**
	 * Forced promotions, keyed by the captured piece
	 */
	private final EnumMap<AllShogiPieces,Piece> forcedPromotions;
	/**
	 * Normal promotions for a piece
	 */
	private final EnumMap<AllShogiPieces,Piece> normalPromotions;
	/**
	 * Cache a predefined list of royals
	 */
	private final EnumSet<AllShogiPieces> royals;
	/**
	 * Set to true to make every capture promotion forced
	 */
	private final boolean alwaysPromote;
	
	/**
	 * Reads the options and the promotion table from the json
	 */
	public LargeShogiCapturePromotions(final Object json, final Topology topology)
	{
		// The parent reads its own options from the same json before this class adds its promotion
		// tables.
		super(json, topology);
		alwaysPromote = JSONUtilities.findBoolean(json,"alwaysPromote",false);
		// Forced promotions by captured piece - 
		// Deva / Teaching King -> Teaching King
		// Dark Spirit / Buddhist Spirit -> Buddhist Spirit
		this.forcedPromotions = new EnumMap<AllShogiPieces,Piece>(AllShogiPieces.class);
		// Only captures of these four piece types override the capturer's normal promotion; the
		// captured type, not the capturer, picks the result.
		forcedPromotions.put(AllShogiPieces.DEVA, AllShogiPieces.TEACHING_KING_PR);
		forcedPromotions.put(AllShogiPieces.TEACHING_KING_PR, AllShogiPieces.TEACHING_KING_PR);
		forcedPromotions.put(AllShogiPieces.DARK_SPIRIT, AllShogiPieces.BUDDHIST_SPIRIT_PR);
		forcedPromotions.put(AllShogiPieces.BUDDHIST_SPIRIT_PR, AllShogiPieces.BUDDHIST_SPIRIT_PR);
		// Cache the royal pieces
		this.royals = EnumSet.noneOf(AllShogiPieces.class);
		// Royals must be collected before the promotions table is read, since that loop adds more
		// entries to this set.
		for (final AllShogiPieces p : AllShogiPieces.values())
			if (p.isRoyal()) royals.add(p);
		// Create the mapping for promotions
		this.normalPromotions = new EnumMap<AllShogiPieces,Piece>(AllShogiPieces.class);
		// Each row is a [piece, promotion] pair; only the first two entries are read, and a
		// repeated piece keeps its last promotion.
		final String[][] promotions = JSONUtilities.find2DStringArray(json, "promotions");
		for (final String[] kv : promotions) 
		{
			final AllShogiPieces key = AllShogiPieces.resolvePiece(kv[0]);
			final AllShogiPieces value = AllShogiPieces.resolvePiece(kv[1]);
			normalPromotions.put(key, value);
			// A piece that promotes to a royal is treated as royal too
			if (value.isRoyal()) royals.add(key);
		}
	}
	
	@Override
	public final boolean addTranslatePromotes(final ChessEngine game, final PieceState pt, final int fromCell, final int toCell)
	{
		// This rule only promotes on capture, so a plain move never promotes
		return false;
	}
	
	@Override
	public final boolean addCapturePromotes(final ChessEngine game, final PieceState pt, final int fromCell, final int toCell, final int toCaptureCell)
	{
		// Check what we captured
		final PieceState toCapture = game.pieceForCell(toCaptureCell);
		// check if the promotion is forced
		final boolean forcedPromotion = isForcedPromotionAfterCapture(toCapture.pieceType);
		// First see if the piece we captured is the forced promotion
		Piece promotionType = forcedPromotions.get(toCapture.pieceType);
		// A royal capturing piece always takes its normal promotion
		if ((promotionType == null) || royals.contains(pt.pieceType))
			promotionType = normalPromotions.get(pt.pieceType);
		// No promotion available
		if (promotionType == null) return false;
		// Make the promotion action
		final ChessAction promote = new CapturePromote(fromCell, toCell, toCaptureCell, promotionType);
		// Add the promotion action if it's valid
		if (game.isLegalAction(promote))
		{
			// Adding an action marks the position unstable, so later checks see that a promotion
			// choice now exists.
			game.setStable(false);
			game.addAction(promote);
		}
		// Return true if the promotion is forced
		if (forcedPromotion || alwaysPromote) return true;
		// Otherwise the capture without promoting is allowed too
		return false;
	}
	
	@Override
	public final boolean isForcedPromotionAfterCapture(final Piece toCapture)
	{
		// Any captured piece whose name ends in "_PR" is treated as promoted, so capturing it
		// forces promotion; with alwaysPromote set, every capture forces promotion.
		if (alwaysPromote || forcedPromotions.containsKey(toCapture) || toCapture.name().endsWith("_PR")) return true;
		return false;
	}
	
	@Override
	public final PieceSet promotionsForPiece(final ChessEngine game, final int who, final Piece piece)
	{
		// Up to two promotions (forced and normal)
		final PieceSet results = game.data.pieceResolver.emptySet();
		// A piece can appear in both tables, in which case both promotions are listed; a piece in
		// neither gives an empty set.
		final Piece forcedPrm = forcedPromotions.get(piece);
		if (forcedPrm != null) results.add(forcedPrm);
		final Piece normalPrm = normalPromotions.get(piece);
		if (normalPrm != null) results.add(normalPrm);
		return results;
	}
	
	@Override
	public final boolean addPawnMultimovePromotes(final ChessEngine game, final PieceState pt, final int fromCell, final int[] squares, final int toCell)
	{
		// Pawn multimoves never promote under this rule
		return false;
	}
	
	@Override
	public final boolean addMultiMovePromotes(final ChessEngine game, final PieceState pt, final int fromCell, final int[] squares)
	{
		// We need to establish if we passed over any enemy pieces that might cause us to promote.
		// If this occurs multiple times, the last one is the one that matters.
		Piece promotionType = null;
		boolean forcedPromotion = false;
		// Tracks visited cells so a cell listed twice in squares is only judged once.
		final IBitBoard2D hasCaptured = game.data.bbContext.createBitBoard2D();
		// Later captures overwrite earlier ones, so the last enemy piece passed that gives a
		// promotion picks both the type and the forced flag.
		for (final int captureCell : squares) if (!hasCaptured.get(captureCell))
		{
			hasCaptured.set(captureCell);
			final PieceState captureState = game.pieceForCell(captureCell);
			// If it isn't an enemy piece ignore it
			if ((captureState == null) || (captureState.owner == pt.owner)) continue;
			// First see if the piece we captured is the forced promotion
			Piece captPrmType = forcedPromotions.get(captureState.pieceType);
			// A royal capturing piece always takes its normal promotion
			if ((captPrmType == null) || royals.contains(pt.pieceType))
				captPrmType = normalPromotions.get(pt.pieceType);
			// No promotion for this capture
			if (captPrmType == null) continue;
			// Otherwise use it
			promotionType = captPrmType;
			// The forced flag comes from the last promoting capture only; an earlier capture of a
			// forced piece is dropped if a later one also promotes.
			forcedPromotion = isForcedPromotionAfterCapture(captureState.pieceType);
		}
		// If we didn't find a promotion quit
		if (promotionType == null) return false;
		// If we found a promotion add the action - one will do
		final MultiStep promotion = new MultiStep(fromCell, squares, promotionType);
		// Add the promotion action if it's valid
		if (game.isLegalAction(promotion))
		{
			game.setStable(false);
			game.addAction(promotion);
		}
		// Return true if the promotion is forced
		if (forcedPromotion || alwaysPromote) return true;
		// Otherwise the move without promoting is allowed too
		return false;
	}
}
