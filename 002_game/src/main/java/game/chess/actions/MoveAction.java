/*
 * Holds the from and to cells and the optional promotion type shared by the chess actions that
 * move a single piece, and supplies their common behaviour. It builds notation from the board
 * before the move, gives a move-ordering priority from promotion and from victim and attacker
 * values, and picks the image shown at the destination. Subclasses choose the capture flag and the
 * priority form, and call the engine in apply.
 */
package game.chess.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;

import game.chess.ChessEngine;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

/**
 * Shared parts of the actions that move one piece from a cell to a cell, possibly promoting it.
 */
abstract class MoveAction extends AbstractActionInstance implements ChessAction
{
	final int from;
	final int to;
	/** the type after promotion, or null */
	final Piece newType;

	MoveAction(int from, int to, Piece newType)
	{
		this.from = from;
		this.to = to;
		this.newType = newType;
	}

	@Override
	public final int fromCell(Domain resolver)
	{
		return from;
	}

	@Override
	public final int toCell(Domain resolver)
	{
		return to;
	}

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.TRANSLATE;
	}

	/** e.g. "Ng1-f3", "e4xd5", "e7-e8=Q"; pawns carry no letter */
	String notation(Domain resolver, boolean isCapture)
	{
		// The piece is read from the from cell, so this only gives a letter while the move has not
		// yet been applied.
		final ChessEngine game = (ChessEngine) resolver;
		final PieceState mover = game.pieceForCell(from);
		final StringBuilder sb = new StringBuilder();
		if (mover != null && !mover.pieceType.isPawn())
			sb.append(mover.pieceType.notation());
		sb.append(game.topology().cellToDescription(from)).append(isCapture ? "x" : "-").append(game.topology().cellToDescription(to));
		if (newType != null)
			sb.append("=").append(newType.notation());
		return sb.toString();
	}

	/** cheaper and promoting movers first */
	int basePriority(ChessEngine game)
	{
		// A promotion gets half of PRIORITY_FORCING; any other move gets PRIORITY_NORMAL.
		return newType == null ? ActionInstance.PRIORITY_NORMAL : ActionInstance.PRIORITY_FORCING / 2;
	}

	/** captures of valuable pieces by cheap ones come first */
	int capturePriority(ChessEngine game, int cap)
	{
		final PieceState victim = game.pieceForCell(cap);
		final PieceState attacker = game.pieceForCell(from);
		// A victim worth 900 taken by an attacker worth 100 gives 900 - 10 = 890, and the result
		// is min(base, PRIORITY_DESTABILISING) - 89. An empty cap cell gives 0, and a negative
		// gain is clamped so that it never raises the value.
		double gain = victim == null ? 0 : victim.currentValue(game) - (attacker == null ? 0 : attacker.currentValue(game) / 10);
		return Math.min(basePriority(game), ActionInstance.PRIORITY_DESTABILISING) - (int) Math.max(0, gain / 10);
	}

	@Override
	public final String destinationImageKey(Drawer drawer, Domain resolver, boolean isFlip)
	{
		final ChessEngine game = (ChessEngine) resolver;
		final PieceState mover = game.pieceForCell(from);
		// Expects a piece on from, since mover is dereferenced without a check.
		final Piece shown = newType != null ? newType : mover.pieceType;
		return shown.skin().key(mover.owner, game.data.pieceImageIndex);
	}
}
