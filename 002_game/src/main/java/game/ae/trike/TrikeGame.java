/*
 * Implements a game where the first action places the mover's piece together with a shared pawn,
 * and later actions slide the pawn along rays over empty cells, leaving the mover's piece on each
 * landing cell. generateActions builds the legal list from pawnPos and board. applyAction updates
 * both with an incremental XOR hash and then asks checkWinner, which ends the game once the pawn
 * has no empty neighbour. On the second ply a SwapSides action is also offered.
 */
package game.ae.trike;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.SwapSides;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.List;
import java.util.Random;

import world.piece.skin.DiscSkin;
import world.piece.skin.chess.ChessImageSkin;

public final class TrikeGame extends BaseGame
{
	/**
	 * Cell holding the pawn, or -1 until the first placement; from then on the pawn always stands
	 * on a cell holding a piece.
	 */
	private int pawnPos;
	/**
	 * Owner per cell index: 0 for empty, otherwise the player number.
	 */
	private int[] board;

	public TrikeGame()
	{
	}

	@Override
	public final TrikeGame deepCopy()
	{
		return new TrikeGame(this);
	}

	public TrikeGame(final TrikeGame that)
	{
		super(that);
		this.pawnPos = that.pawnPos;
		this.board = that.board.clone();
	}

	@Override
	public final void init(final Object resolver, final Object json) throws FactoryException
	{
		super.init(resolver, json);
		this.pawnPos = -1;
		this.board = new int[topology.cellCount()];
	}

	@Override
	public final List<ActionInstance> generateActions()
	{
		// Actions are cached, so the stored list is returned unchanged until it is reset.
		if (!actions.isEmpty()) return actions;

		if (pawnPos == -1)
		{
			for (final int cell : topology.liveCells()) actions.add(new Add(cell));
			return actions;
		}

		// Each ray is walked outward and stops at the first occupied cell, so the pawn never
		// passes over a piece.
		for (final int[] ray : topology.radials()[pawnPos])
		{
			for (final int rcell : ray)
			{
				if (board[rcell] != 0) break;
				actions.add(new Translate(pawnPos, rcell));
			}
		}

		// histCount 1 means exactly one action has been applied, so the swap exists only on the
		// second ply.
		if (histCount == 1) actions.add(new SwapSides(pawnPos));

		if (actions.isEmpty()) actions.add(new ForcedPass());

		return actions;
	}

	@Override
	public final void applyAction(final ActionInstance ai)
	{
		final int to = ai.toCell(this);

		int kind = ai.idx();
		switch (kind)
		{
		case 0:
			// Places the piece and the pawn on one cell; the pawn is keyed in hash row 0 and
			// pieces in the row of their owner.
			board[to] = mover;
			pawnPos = to;

			hash ^= hashes[0][pawnPos];
			hash ^= hashes[mover][to];

			break;

		case 1:
			// The pawn key leaves the old cell before pawnPos changes and is added at the new cell
			// after it.
			hash ^= hashes[0][pawnPos];
			pawnPos = to;
			hash ^= hashes[0][pawnPos];

			board[to] = mover;

			hash ^= hashes[mover][to];

			break;

		case 3:
			// The previous owner's key is removed and the mover's key added, so the hash follows
			// the change of owner.
			hash ^= hashes[board[to]][to];
			board[to] = mover;
			hash ^= hashes[board[to]][to];
			break;
		}

		// Runs before advancePlayer, so mover still names the player who just acted.
		checkWinner();

		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
	}

	private final void checkWinner()
	{
		boolean stuck = true;

		for (final int cell : topology.neighbours()[pawnPos])
		{
			if (board[cell] == 0)
			{
				stuck = false;
				break;
			}
		}

		if (stuck)
		{
			// Each piece under and around the pawn counts -1 for player 1, +1 for player 2
			int sum = board[pawnPos] * 2 - 3;
			for (final int cell : topology.neighbours()[pawnPos])
			{
				sum += board[cell] * 2 - 3;
			}

			if (sum > 0) winner = 2;
			else if (sum < 0) winner = 1;
			else winner = -1;
		}
	}

	@Override
	public final List<Skin> skins()
	{
		final List<Skin> skins = super.skins();
		skins.add(new DiscSkin());
		skins.add(new ChessImageSkin());
		return skins;
	}

	@Override
	public final String stateDescription()
	{
		if (histCount == 0) return getOwnerName() + " to place a piece and the pawn";
		else if (histCount == 1) return getOwnerName() + " to move or swap";

		return super.stateDescription();
	}

	@Override
	public final List<DrawableItem> drawables(final Object resolver)
	{
		final List<DrawableItem> drawables = super.drawables(resolver);

		for (final int cell : topology.liveCells())
		{
			if (board[cell] == 0) continue;
			drawables.add(new DrawableItem(cell, DiscSkin.key(board[cell])));
		}

		if (pawnPos != -1) drawables.add(new DrawableItem(pawnPos, ChessImageSkin.key(0, 5)));

		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		return super.countPieces(board);
	}

	@Override
	public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
	{
		// The generator comes from the class, so every instance gets the same keys; chashes has
		// playerDim + 2 entries.
		final Random r = HashGenerator.classRng(this.getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}

}
