/*
 * Plays the colour-changing chess variant: init clamps the settings, deals a piece type to each
 * unordered colour pair and places both sides from the seed. pieces holds the pieces and board
 * maps each cell to piece index + 1, with hashes[index + 1][cell] XORed into the hash on every
 * placement and removal. applyAction changes board, pieces and hash, passes the turn, and ends the
 * game when the new mover has no piece or no move.
 */
package game.st.cheaoss;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import game.HeuristicGame;
import game.st.cheaoss.moves.CheaossAction;
import game.st.cheaoss.pieces.PieceSkin;
import game.st.cheaoss.pieces.PieceState;
import game.st.cheaoss.pieces.PieceType;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Chess on a board of several colours. Every piece has a colour too, and moves as the type given
 * to the pair (piece colour, square colour): a piece changes type as it moves. Which type goes
 * with which pair is dealt at random from the seed. Each player starts on his two back rows; a
 * player with no piece or no move loses.
 */
public final class CheaossGame extends HeuristicGame
{
	public int numColours;
	public PieceType[] pieceTypes;
	/** Cell to piece index + 1, 0 when empty. */
	public int[] board;
	/** The pieces by index; null once taken. */
	public PieceState[] pieces;
	public int moveScore, attackScore;
	private int pieceWeight;

	public CheaossGame()
	{
	}

	public CheaossGame(CheaossGame that)
	{
		super(that);
		numColours = that.numColours;
		pieceTypes = that.pieceTypes;
		board = that.board.clone();
		pieces = new PieceState[that.pieces.length];
		for (int i = 0; i < pieces.length; ++i)
			if (that.pieces[i] != null)
				pieces[i] = that.pieces[i].deepCopy();
		moveScore = that.moveScore;
		attackScore = that.attackScore;
		pieceWeight = that.pieceWeight;
	}

	@Override
	public CheaossGame deepCopy()
	{
		return new CheaossGame(this);
	}

	@Override
	public Map<String, Object> mglDefaults()
	{
		Map<String, Object> defaults = super.mglDefaults();
		defaults.put("size", 8);
		defaults.put("numColours", 3);
		return defaults;
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		// Clamped to between 1 and the number of Colours: 7 gives 4 and 0 gives 1.
		numColours = Math.max(1, Math.min(Colours.values().length, JSONUtilities.findInt(json, "numColours", mglDefaults())));
		moveScore = JSONUtilities.findInt(json, "moveScore", 1);
		attackScore = JSONUtilities.findInt(json, "attackScore", 4);
		pieceWeight = JSONUtilities.findInt(json, "pieceWeight", 50);
		super.init(resolver, json);
		// The dealing and the start colours both come from this one generator, in that order;
		// swapping the two steps changes the result for a given seed.
		Random r = new Random(seed);
		// Deal a type to every colour pair.
		int[] order = FastMaths.randomPermutation(r, PieceType.values().length);
		// There are n(n+1)/2 pairs: 3 colours give 6, 4 give 10. The modulo repeats types only if
		// there are more pairs than PieceType values.
		pieceTypes = new PieceType[numColours * (numColours + 1) / 2];
		for (int i = 0; i < pieceTypes.length; ++i)
			pieceTypes[i] = PieceType.values()[order[i % order.length]];
		// Both players get the same colours, file by file, on their two back rows.
		int cols = topology.dimensions()[0], rows = topology.dimensions()[1];
		board = new int[topology.cellCount()];
		// Two rows of cols pieces per player; colours gives one colour per back-row square, and
		// both sides use the same colours.
		pieces = new PieceState[4 * cols];
		Colours[] colours = new Colours[2 * cols];
		for (int i = 0; i < colours.length; ++i)
			colours[i] = Colours.values()[r.nextInt(numColours)];
		int n = 0;
		hash = phashes[mover];
		for (int who = 1; who <= 2; ++who)
			for (int i = 0; i < colours.length; ++i)
			{
				// y is 0 or 1, mirrored to rows - 1 - y for player 2: with cols 8 and rows 8, i =
				// 9 is x 1 on row 1, or on row 6 for player 2.
				int x = i % cols, y = i / cols;
				int cell = topology.calcCellId(x, who == 1 ? y : rows - 1 - y);
				pieces[n] = new PieceState(this, cell, who, colours[i]);
				// board stores n after the increment, the index + 1, so 0 stays free for empty;
				// that same number picks the hash row.
				board[cell] = ++n;
				hash ^= hashes[n][cell];
			}
	}

	@Override
	protected void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		// The piece dimension is replaced by boardDim + 1 so hash rows exist for piece numbers up
		// to boardDim.
		super.initHashes(boardDim + 1, boardDim, playerDim);
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		if (!actions.isEmpty() || winner != 0)
			return actions;
		for (PieceState p : pieces)
			if (p != null && p.getOwner() == mover)
				p.getType().generate(this, actions, p);
		if (actions.isEmpty())
			actions.add(new ForcedPass());
		return actions;
	}

	@Override
	protected void applyAction(ActionInstance ai)
	{
		if (ai instanceof CheaossAction)
		{
			int from = ai.fromCell(this), to = ai.toCell(this);
			switch (((CheaossAction) ai).actionType())
			{
			case MOVE:
				// The target is taken first so its hash and slot are cleared before the mover
				// arrives; on an empty target take does nothing.
				take(to);
				int idx = board[from];
				hash ^= hashes[idx][from];
				board[from] = 0;
				board[to] = idx;
				hash ^= hashes[idx][to];
				pieces[idx - 1].setCell(this, to);
				break;
			case STATIC_CAPTURE:
				take(to);
				break;
			case DETONATE:
				take(from);
				break;
			}
		}
		int[] counts = getOwnedPieceCounts();
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
		// generateActions returns its cached list while it is non-empty, so it must be cleared
		// before testing the new mover; a ForcedPass first means no real move exists.
		resetActions();
		if (counts[mover] == 0 || generateActions().get(0).isPass())
			winner = lastPlayer;
	}

	private void take(int cell)
	{
		// Slot pieces[idx - 1] is nulled, not removed, so the other pieces keep their indices and
		// board values.
		int idx = board[cell];
		if (idx == 0)
			return;
		hash ^= hashes[idx][cell];
		board[cell] = 0;
		pieces[idx - 1] = null;
	}

	@Override
	public int[] calcHeuristics()
	{
		int[] scores = new int[numPlayers + 1];
		// Each live piece is worth pieceWeight plus the cellScore of its current type, which
		// changes with its square.
		for (PieceState p : pieces)
			if (p != null)
				scores[p.getOwner()] += pieceWeight + p.getType().cellScore(this, p);
		return scores;
	}

	@Override
	public boolean isStable()
	{
		return true;
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new PieceSkin(pieceTypes));
		return skins;
	}

	@Override
	protected List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> drawables = super.drawables(resolver);
		for (PieceState p : pieces)
			if (p != null)
				drawables.add(new DrawableItem(p.getCell(), PieceSkin.key(p.getOwner(), p.getType(), p.getColour())));
		return drawables;
	}

	@Override
	protected String stateDescription()
	{
		StringBuilder sb = new StringBuilder(super.stateDescription());
		for (int hi = 0; hi < numColours; ++hi)
			for (int lo = 0; lo <= hi; ++lo)
				sb.append('\n').append(Colours.values()[lo]).append('/').append(Colours.values()[hi]).append(": ")
						.append(pieceTypes[Colours.index(numColours, lo, hi)].name);
		return sb.toString();
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] counts = new int[numPlayers + 1];
		for (PieceState p : pieces)
			if (p != null)
				counts[p.getOwner()]++;
		return counts;
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
