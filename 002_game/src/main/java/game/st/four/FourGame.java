package game.st.four;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Four. Each player has a dot, an el and a box in each of four colours, and in turn places one
 * on the 9x9 play area of a 17x17 grid: the first piece covers the centre, later ones must touch
 * a placed piece along an edge. A piece that leaves a same-coloured group of four or more cells
 * scores the size of that group. A player with no placement passes; when neither can place, the
 * higher score wins.
 */
public final class FourGame extends BaseGame
{
	/**
	 * LO..HI runs 4..12 inclusive, the nine middle rows and columns; CENTRE (8,8) is their
	 * midpoint.
	 */
	private static final int CELLS = Constants.WIDTH * Constants.HEIGHT, LO = 4, HI = 12, CENTRE = Constants.XYtoCell(8, 8);
	/** Display cell of the "Last Play" slot. */
	private static final int LAST_PLAY = 12 * Constants.DISPLAY_WIDTH + 1;

	/** Game cell to colour + 1, 0 when empty. */
	int[] board;
	/** [who][piece]: anchor cell, or -1 while in the reserve. */
	int[][] anchors;
	/** [who][piece]: orientation ordinal once placed. */
	int[][] orientations;
	int[] scores;
	/**
	 * lastPiece stays -1 until the first placement, which hides the Last Play slot.
	 */
	int lastWho, lastPiece = -1;
	private FourPiece[][] sets;
	private long[][] placedHashes;

	public FourGame()
	{
	}

	/**
	 * Everything a move changes is copied; sets and placedHashes are only written by init and are
	 * shared.
	 */
	public FourGame(FourGame that)
	{
		super(that);
		board = that.board.clone();
		anchors = new int[that.anchors.length][];
		orientations = new int[that.anchors.length][];
		for (int who = 0; who < anchors.length; ++who)
		{
			anchors[who] = that.anchors[who].clone();
			orientations[who] = that.orientations[who].clone();
		}
		scores = that.scores.clone();
		lastWho = that.lastWho;
		lastPiece = that.lastPiece;
		sets = that.sets;
		placedHashes = that.placedHashes;
	}

	@Override
	public FourGame deepCopy()
	{
		return new FourGame(this);
	}

	@Override
	public Map<String, Object> mglDefaults()
	{
		Map<String, Object> defaults = super.mglDefaults();
		defaults.put("size", Constants.WIDTH);
		return defaults;
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		FourPieces[] kinds = FourPieces.values();
		board = new int[CELLS];
		// Sized numPlayers + 1 so players index from 1; row 0 is unused.
		anchors = new int[numPlayers + 1][kinds.length];
		orientations = new int[numPlayers + 1][kinds.length];
		sets = new FourPiece[numPlayers + 1][kinds.length];
		scores = new int[numPlayers + 1];
		for (int who = 1; who <= numPlayers; ++who)
			for (FourPieces kind : kinds)
			{
				anchors[who][kind.ordinal()] = -1;
				sets[who][kind.ordinal()] = new FourPiece(kind, who);
			}
		// The board starts empty, so the hash holds only the mover.
		hash = phashes[mover];
	}

	@Override
	protected void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		// Five piece values: 0 for empty and colour + 1 for 1..4, as in board.
		super.initHashes(5, boardDim, playerDim);
		placedHashes = HashGenerator.hashArray2D(new Random(HashGenerator.classRng(getClass()).nextLong()), playerDim, FourPieces.values().length);
	}

	/**
	 * The display cell of a game cell: with who = -1 its place in the play area, with a player
	 * the place of a reserve location (a piece's startLocation) in that player's reserve; -1 for
	 * none.
	 */
	public int getDisplayCell(int cell, int who)
	{
		if (cell < 0)
			return -1;
		if (who < 0)
		{
			int x = cell % Constants.WIDTH, y = cell / Constants.WIDTH;
			// Play-area corner (LO, LO) maps to display cell (2, 2).
			return cell < CELLS && inPlay(x, y) ? (y - LO + 2) * Constants.DISPLAY_WIDTH + x - LO + 2 : -1;
		}
		// Reserve locations are the piece kinds' startLocation values, CELLS onward.
		if (cell < CELLS || cell >= CELLS + FourPieces.values().length)
			return -1;
		FourPieces kind = FourPieces.values()[cell - CELLS];
		// Player 1 from row 2, player 2 from row 8; els one row below dots, boxes three; red box
		// of player 2 is row 11, column 16.
		int row = (who == 1 ? 2 : 8) + (kind.shape == Constants.I_DOT ? 0 : kind.shape == Constants.I_EL ? 1 : 3);
		return row * Constants.DISPLAY_WIDTH + 12 + 2 * kind.pieceColour;
	}

	private static boolean inPlay(int x, int y)
	{
		return x >= LO && x <= HI && y >= LO && y <= HI;
	}

	/** The cells the piece covers from the anchor, or null if one is outside the play area. */
	private int[] covered(int anchor, FourPieceOrientation o)
	{
		// The anchor comes first; applyAction and FourAction rely on cells[0] being it.
		int[] cells = new int[o.directions.length + 1];
		cells[0] = anchor;
		for (int i = 0; i < o.directions.length; ++i)
		{
			int c = topology.adjacencies()[anchor][o.directions[i]];
			// One cell off the grid or outside the 9x9 area rejects the whole placement.
			if (c < 0 || !inPlay(c % Constants.WIDTH, c / Constants.WIDTH))
				return null;
			cells[i + 1] = c;
		}
		return cells;
	}

	/** Empty, and covering the centre on the first move or touching a placed cell later. */
	private boolean isLegal(int[] cells)
	{
		// The first piece must cover the centre, so an empty centre means an empty board.
		boolean first = board[CENTRE] == 0, anchored = false;
		for (int c : cells)
		{
			if (board[c] != 0)
				return false;
			if (first)
				anchored |= c == CENTRE;
			else
				for (int d : Constants.ORTH_DIRNS)
				{
					// The piece's own cells are still empty here, so only earlier pieces anchor
					// it.
					int n = topology.adjacencies()[c][d];
					anchored |= n >= 0 && board[n] != 0;
				}
		}
		return anchored;
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		// Cached actions are returned until resetActions; a finished game gets none.
		if (!actions.isEmpty() || winner != 0)
			return actions;
		for (FourPiece piece : sets[mover])
		{
			if (anchors[mover][piece.pieceDetails.ordinal()] >= 0)
				continue;
			// Els try all four orientations; dots and boxes have one.
			FourPieceOrientation[] os = piece.pieceDetails.shape == Constants.I_EL ? FourPieceOrientation.ELS
					: new FourPieceOrientation[] { piece.pieceDetails.shape == Constants.I_BOX ? FourPieceOrientation.BOX : FourPieceOrientation.DOT };
			for (FourPieceOrientation o : os)
				for (int y = LO; y <= HI; ++y)
					for (int x = LO; x <= HI; ++x)
					{
						int[] cells = covered(Constants.XYtoCell(x, y), o);
						if (cells != null && isLegal(cells))
							actions.add(new FourAction(-1L, cells[0], piece, o));
					}
		}
		// With no placement the mover must pass.
		if (actions.isEmpty())
			actions.add(new ForcedPass());
		return actions;
	}

	@Override
	protected void applyAction(ActionInstance ai)
	{
		if (ai instanceof FourAction)
		{
			FourAction fa = (FourAction) ai;
			FourPieces kind = fa.piece.pieceDetails;
			// The cells are recomputed from anchor and orientation, as generated for this board.
			int[] cells = covered(fa.to, fa.dirn);
			for (int c : cells)
			{
				board[c] = kind.pieceColour + 1;
				// Hashed after the write so the key uses the new colour.
				hash ^= hashes[board[c]][c];
			}
			anchors[mover][kind.ordinal()] = fa.to;
			orientations[mover][kind.ordinal()] = fa.dirn.ordinal();
			hash ^= placedHashes[mover][kind.ordinal()];
			lastWho = mover;
			lastPiece = kind.ordinal();
			// The group is measured from the anchor; an el joining a same-coloured dot gives 4 and
			// scores 4.
			int group = groupSize(fa.to);
			if (group >= 4)
				scores[mover] += group;
		}
		// Removes the old mover's key and adds the new one.
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
		resetActions();
		// The game ends when a pass is followed by another pass; only players 1 and 2 are
		// compared, equal scores give -1.
		if (ai.isPass() && generateActions().get(0).isPass())
			winner = scores[1] > scores[2] ? 1 : scores[2] > scores[1] ? 2 : -1;
	}

	/** The number of cells in the orthogonally connected same-coloured group of the cell. */
	int groupSize(int cell)
	{
		boolean[] seen = new boolean[CELLS];
		ArrayDeque<Integer> todo = new ArrayDeque<>();
		todo.add(cell);
		seen[cell] = true;
		int size = 0;
		while (!todo.isEmpty())
		{
			int c = todo.poll();
			++size;
			for (int d : Constants.ORTH_DIRNS)
			{
				int n = topology.adjacencies()[c][d];
				// applyAction passes a just-filled anchor, so empty cells never join the group.
				if (n >= 0 && !seen[n] && board[n] == board[cell])
				{
					seen[n] = true;
					todo.add(n);
				}
			}
		}
		return size;
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new DotSkin());
		skins.add(new ElSkin());
		skins.add(new BoxSkin());
		return skins;
	}

	@Override
	protected List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> drawables = super.drawables(resolver);
		FourPieces[] kinds = FourPieces.values();
		for (int who = 1; who <= numPlayers; ++who)
			for (FourPieces kind : kinds)
			{
				int anchor = anchors[who][kind.ordinal()];
				// Reserve pieces show as NE els or boxes, disabled for the player not to move.
				if (anchor >= 0)
					drawables.add(new DrawableItem(getDisplayCell(anchor, -1), kind.imageKey(FourPieceOrientation.values()[orientations[who][kind.ordinal()]], false)));
				else
					drawables.add(new DrawableItem(getDisplayCell(kind.startLocation, who),
							kind.imageKey(kind.shape == Constants.I_BOX ? FourPieceOrientation.BOX : FourPieceOrientation.NE, who != mover)));
			}
		if (lastPiece >= 0)
			drawables.add(new DrawableItem(LAST_PLAY, kinds[lastPiece].imageKey(FourPieceOrientation.values()[orientations[lastWho][lastPiece]], false)));
		return drawables;
	}

	@Override
	protected String stateDescription()
	{
		return super.stateDescription() + "\nScores: " + scores[1] + " - " + scores[2];
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		// Counts placed pieces, not the reserve.
		int[] counts = new int[numPlayers + 1];
		for (int who = 1; who <= numPlayers; ++who)
			for (int a : anchors[who])
				if (a >= 0)
					counts[who]++;
		return counts;
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
