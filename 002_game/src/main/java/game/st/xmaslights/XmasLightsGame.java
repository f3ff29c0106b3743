/*
 * Runs a two-player placement game over nine rows of named cells. Each row has a seeded random
 * colour sequence whose reading rotates every turn by a per-row shift. init builds the sequences,
 * the cell ids and the per-colour totals, and registers every row cell as empty.
 * applyActionForCell records the mover's claim and, once enough moves have been made, checkWinner
 * counts the colours in which each player holds a strict majority under the current rotation.
 * Copies clone only the board and share the other arrays.
 */
package game.st.xmaslights;

import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.StrictPlacementGame;

import java.util.List;
import java.util.Random;

import world.piece.skin.NoughtSkin;

/**
 * Placement game on a tree of coloured lights; each row's colours shift every turn,
 * and claiming a majority of enough colours wins.
 */
public class XmasLightsGame extends StrictPlacementGame
{
	private static final int NUM_COLOURS = 8;

	//////////////////////////////////////////////////////////////////
	private int[][] sequences;
	/**
	 * cells[r][c] is the topology id of ROW_CELLS[r][c], aligned index for index with sequences.
	 */
	private int[][] cells;
	/**
	 * colCounts[k] is the number of row cells whose base colour is k. Rotation only permutes
	 * colours within a row, so these totals hold on every turn.
	 */
	private int[] colCounts;

	/**
	 * board[cell] is the owning player, or 0 while the cell is unclaimed.
	 */
	private int[] board;
	private int winningScore;

	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////
	private static final String[][] ROW_CELLS
	= new String[][] {
		{"f9"},								// 1
		{"e8","f8","g8"},					// 2
		{"d7","e7","f7","g7","h7"},			// 3
		{"d6","e6","f6","g6","h6"},			// 4
		{"c5","d5","e5","f5","g5","h5","i5"},	// 5
		{"c4","d4","e4","f4","g4","h4","i4"},	// 6
		{"b3","c3","d3","e3","f3","g3","h3","i3","j3"},	// 7
		{"b2","c2","d2","e2","f2","g2","h2","i2","j2"},	// 8
		{"a1","b1","c1","d1","e1","f1","g1","h1","i1","j1","k1"},	// 9
		};
	// per-row shift of the colour sequence each turn
	private static final int[] SHIFTS = new int[]
			{0,-1,1,0,-1,1,0,-1,1}
	;

	//////////////////////////////////////////////////////////////////
	public XmasLightsGame()
	{
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public void init(Object resolver,Object json) throws FactoryException
	{
		super.init(resolver,json);
		// Seeded so the colour sequences are repeatable
		java.util.Random rand = new Random(seed);
		sequences = new int[ROW_CELLS.length][];
		cells = new int[ROW_CELLS.length][];
		colCounts = new int[NUM_COLOURS];
		clearEmpties();
		for (int r=0;r<sequences.length;++r)
		{
			sequences[r] = new int[ROW_CELLS[r].length];
			cells[r] = new int[ROW_CELLS[r].length];
			for (int c=0;c<sequences[r].length;++c)
			{
				// Colours range from 1 to 7, so colour 0 never appears in a sequence.
				sequences[r][c] = rand.nextInt(NUM_COLOURS-1)+1;
				// Every name in ROW_CELLS must exist in the topology, because cellId is read
				// straight from the lookup.
				cells[r][c] = topology.descriptionToCell(ROW_CELLS[r][c]).cellId;
				pushEmpties(cells[r][c]);
				colCounts[sequences[r][c]]++;
			}
		}
		board = new int[topology.cellCount()];
		// For a topology of 121 cells this gives (121+7)/8 = 16, then 16/2 = 8. The value only
		// decides when win checks begin.
		winningScore = ((topology.cellCount()+NUM_COLOURS-1)/NUM_COLOURS)/2;
		mover = 1;
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public String stateDescription()
	{
		if (winner!=0) return super.stateDescription();
		StringBuilder sb = new StringBuilder();
		sb.append("Claim a majority of any colour to win\n");
		sb.append(super.stateDescription());
		return sb.toString();
	}
	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////
	/**
	 * Copy constructor
	 * @param that the original
	 */
	public XmasLightsGame(XmasLightsGame that)
	{
		super(that);
		// Only the board changes per move; sequences, cells and colCounts are read-only after
		// init, so sharing them between copies keeps the copy cheap.
		this.board = that.board.clone();
		this.sequences = that.sequences;
		this.cells = that.cells;
		this.winningScore = that.winningScore;
		this.colCounts = that.colCounts;
	}

	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////
	@Override
	public XmasLightsGame deepCopy()
	{
		return new XmasLightsGame(this);
	}

	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////
	/**
	 * Recommended skins for this game, using Java2D graphics
	 * @return the list of skins
	 */
	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new NoughtSkin());
		skins.add(new LightPieceSkin());
		return skins;
	}

	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////
	/** return a list of drawable game items, based on the current state of the game */
	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> results = super.drawables(resolver);
		System.out.println("Board type is " + skin.getClass().getName());
	   int numCells = topology.cellCount();
	    for (int r=0;r<sequences.length;++r)
		{
			for (int c=0;c<sequences[r].length;++c)
			{
				int cell = cells[r][c];
				// Colours are shown using the rotation for histCount-1 turns.
				int col = getColour(r,c,histCount-1);
				if (col>0)
				{
					results.add(new DrawableItem(cell,LightPieceSkin.key(col)));
				}
			}
		}

		for (int cell=0;cell<numCells;++cell)
		{
			int owner = board[cell];
			if (owner != 0)
			{
				// The key must match the form NoughtSkin uses, its simple name then "#" and the
				// player number.
				results.add(new DrawableItem(cell,NoughtSkin.class.getSimpleName() + "#" + owner));
			}
		}

		return results;
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public int[] getOwnedPieceCounts()
	{
		return super.countPieces(board);
	}

	//////////////////////////////////////////////////////////////////
	private final int getColour(int row,int col,int turns)
	{
		// Java's % can return a negative value, hence the correction. For a row of 3 with shift
		// -1, column 0 after 2 turns gives (0-2)%3 = -2, then -2+3 = 1.
		int index = (col + turns*SHIFTS[row])%sequences[row].length;
		if (index<0) index += sequences[row].length;
		return sequences[row][index];
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public void applyActionForCell(int cell)
	{
		board[cell] = mover;
		// Checks start only once histCount exceeds 2*winningScore-1; with winningScore 8, that is
		// from histCount 16.
		if (histCount>2*winningScore-1) checkWinner();
		advancePlayer();
	}

	//////////////////////////////////////////////////////////////////
	private void checkWinner()
	{

		// pcols[player][colour] counts that player's claimed cells showing each colour this turn.
		int[][] pcols = new int[numPlayers+1][NUM_COLOURS];
		int[] counts = new int[numPlayers+1];
		boolean[] colsClaimed = new boolean[NUM_COLOURS];
		for (int r=0;r<sequences.length;++r)
		{
			for (int c=0;c<sequences[r].length;++c)
			{
				int cell = cells[r][c];
				int owner = board[cell];
				if (owner!=0)
				{
					int col = getColour(r,c,histCount);
					if (col>0 && !colsClaimed[col])
					{
						++pcols[owner][col];
						// A strict majority is colCounts/2+1, so a colour on 9 cells needs 5. Only
						// one player can reach it, and the claimed flag stops further counting for
						// that colour.
						if (pcols[owner][col]>=(colCounts[col]/2+1))
						{
							colsClaimed[col] = true;
							++counts[owner];
						}
					}
				}
			}
		}
		// The target is NUM_COLOURS-NUM_COLOURS/2, which is 4 colours. Player 1 is tested first,
		// and a full board with no winner gives -1.
		if (counts[1]>=(NUM_COLOURS-NUM_COLOURS/2)) winner = 1;
		else
		if (counts[2]>=(NUM_COLOURS-NUM_COLOURS/2)) winner = 2;
		else if (numEmpties() == 0) winner = -1;
	}



}
