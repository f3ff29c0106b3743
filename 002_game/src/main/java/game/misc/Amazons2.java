/*
 * Plays the Game of Amazons on bitboards. board[0] holds arrows and board[1] and board[2] hold the
 * pieces of players 1 and 2. Each turn takes two actions by the same player: a slide along one of
 * the topology's radials, then an arrow shot from the piece just moved. lastPiece carries the
 * phase between calls: a slide sets it, so generateActions then offers only shots, and the shot
 * clears it and passes the turn. The hash is updated with every bit change, and the flood-fill in
 * calcScores estimates territory for the status text, cut-off playouts and move ordering.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.SelfSortingDomain;
import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.ResourceUtilities;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.piece.PieceSkin;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

import world.piece.skin.XSkin;

/***
 * Game of Amazons. 
 * 
 * Players can shoot arrows over empty territory.
 * 
 */
public class Amazons2 extends BaseGame implements SelfSortingDomain
{
	/**
	 * Built from the topology's dimensions in init and shared by reference between copies.
	 */
	private Context2D context;
	/**
	 * Index 0 is arrows, 1 is player 1 (White) and 2 is player 2 (Black), matching the owner
	 * numbers used as indexes elsewhere.
	 */
	private IBitBoard2D[] board;
	/**
	 * Cell of the piece that has just slid and must now shoot, or -1 when the mover is to slide.
	 */
	private int lastPiece;
	private boolean showEstimates;
	
	public Amazons2()
	{
	}
	
	@Override
	public Amazons2 deepCopy() 
	{
		return new Amazons2(this);
	}
	
	public Amazons2(final Amazons2 that) 
	{
		super(that);	
		// Bitboards are deep-copied so moves on the copy leave this position untouched.
		this.board = new IBitBoard2D[that.board.length];
		for (int i = 0; i < this.board.length; i++)
			this.board[i] = that.board[i].deepCopy();
		this.context = that.context;
		this.lastPiece = that.lastPiece;
		this.showEstimates = that.showEstimates;
	}
	
	@Override
	public void init(final Object resolver, Object json) throws FactoryException
	{		
		super.init(resolver, json);
		
		this.context = new Context2D(topology.dimensions());
		this.board = new IBitBoard2D[] 
		{
			this.context.createBitBoard2D(),
			this.context.createBitBoard2D(),
			this.context.createBitBoard2D(),
		};

		processMglStartSection(json);
		
		showEstimates = JSONUtilities.findBoolean(json, "showEstimates", false);
		// Play starts in the slide phase.
		lastPiece = -1;
	}
	
	@Override
	public void setPiecesForOwner(final int owner, final String... posns)
	{
		// Owner 0 places arrows, so a start section can pre-block cells.
		for (String cellName : posns)
		{
			final int cellId = topology.descriptionToCell(cellName).cellId;
			board[owner].set(cellId);
		}
	}
	
	@Override
	public boolean isTerminal() 
	{
		// Any non-zero winner ends the game, including the -1 that evaluate records for a tied
		// estimate.
		if (winner != 0)
			return true;
		
		return false;
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		if (actions.size() > 0)
			return actions;
		
		// Union of arrows and both players' pieces; every ray stops at the first cell set here.
		final IBitBoard2D occupied = board[0].deepCopy();
		occupied.or(board[1]);
		occupied.or(board[2]);
		// Shot phase: rays start at the moved piece, and the cell it left is already cleared, so
		// an arrow may land on or fly across it.
		if (lastPiece >= 0)
		{
			for (final int[] cells : topology.radials()[lastPiece])
			{
				for (final int rcell : cells)
				{
					if (occupied.get(rcell))
						break;
					
					actions.add(new Add(rcell));
				}
			}
		}
		else
		{
			// Slide phase: every piece of the mover, walked in bit order, slides along each ray
			// until blocked.
			for (int from = board[mover].nextSetBit(0); from >= 0; from = board[mover].nextSetBit(from + 1))
			{
				for (final int[] cells : topology.radials()[from])
				{
					for (final int to : cells)
					{
						if (occupied.get(to))
							break;
						
						actions.add(new Translate(from, to));
					}
				}
			}
		}
		return actions;
	}
	
	@Override
	public void applyAction(final ActionInstance ai) 
	{
		if (lastPiece >= 0)
		{
			final int to = ai.toCell(this);
				
			// Arrow lands; its hash term is added and the phase marker for lastPiece is removed
			// before lastPiece is reset.
			board[0].set(to);
			
			hash ^= hashes[0][to];
			hash ^= hashes[3][lastPiece];
			lastPiece = -1;

			// The player term is swapped out before and back in after advancePlayer, so the hash
			// always carries exactly one mover.
			hash ^= phashes[mover];
			advancePlayer();
			hash ^= phashes[mover];
			
			// Runs after the turn passes, so it tests whether the new mover can still act.
			checkWinner();
		}
		else
		{		
			final int from = ai.fromCell(this);
			final int to = ai.toCell(this);

			// Slide keeps the same mover; only the shot below advances the player.
			board[mover].clear(from);
			hash ^= hashes[mover][from];
			board[mover].set(to);
			hash ^= hashes[mover][to];

			lastPiece = to;
			// Marks in the hash that a shot from this cell is pending, so a position before and
			// after its shot hash differently.
			hash ^= hashes[3][lastPiece];
		}
	}
	
	private void checkWinner()
	{
		final IBitBoard2D empties = board[0].deepCopy();
		empties.or(board[1]);
		empties.or(board[2]);
		empties.flip(context);
		
		final IBitBoard2D test = board[mover].allAdjacent(context);
		test.and(empties);
		
		// The mover loses when none of its pieces has an empty neighbouring cell; mover ^ 3 maps 1
		// to 2 and 2 to 1.
		if (test.cardinality() == 0)
			winner = mover ^ 3;
	}
	
	@Override
	public String stateDescription() 
	{ 
		if (isTerminal())
			return super.stateDescription();
		
		final int[] scores = calcScores();

		final StringBuilder sb = new StringBuilder();
		// Player 1 is shown as White and player 2 as Black, the same colours drawables uses.
		sb.append((mover == 1 ? "White" : "Black") + " to ");
		sb.append(lastPiece >= 0 ? "shoot " : "move");			
		if (showEstimates)
		{
		sb.append("\nWhite: " + scores[1]);
		sb.append("\nBlack: " + scores[2]);
		}
		
		return sb.toString(); 
	}
	
	@Override
	public List<DrawableItem> drawables(final Object resolver)
	{
		final List<DrawableItem> results = super.drawables(resolver);
		
		final IBitBoard2D empties = board[0].deepCopy();
		empties.or(board[1]);
		empties.or(board[2]);
		empties.flip(context);
		
		IBitBoard2D wterritory = board[1].deepCopy();
		IBitBoard2D bterritory = board[2].deepCopy();
		
		// Five rounds of growth: each side's set spreads one step into empty cells. A cell held by
		// both after a round is dropped from both sets and from empties, so neither side can grow
		// through it later.
		for (int i = 0; i < 5; i++)
		{
			wterritory.or(wterritory.allAdjacent(context));
			wterritory.and(empties);		
		
			bterritory.or(bterritory.allAdjacent(context));
			bterritory.and(empties);
			
			final IBitBoard2D overlap = wterritory.deepCopy();
			overlap.and(bterritory);
			empties.andNot(overlap);
			wterritory.andNot(overlap);
			bterritory.andNot(overlap);
		}
		
		// Each cell gets at most one item: arrow, then pieces, then a territory mark only when
		// estimates are on.
		for (final int cell : topology.liveCells())
		{
			if (board[0].get(cell))
			{
				results.add(new DrawableItem(cell, XSkin.key(0)));	
			}
			else if (board[1].get(cell))
			{
				results.add(new DrawableItem(cell, AmazonPieceSkin.key(1)));
			}
			else if (board[2].get(cell))
			{
				results.add(new DrawableItem(cell, AmazonPieceSkin.key(2)));
			}
			
			// Mark cells estimated as each player's territory with a question mark
			else if (showEstimates && wterritory.get(cell))
			{
				drawText(results, (Drawer)resolver, "?", cell, Colours.IVORY.getColour());
			}
			else if (showEstimates && bterritory.get(cell))
			{
				drawText(results, (Drawer)resolver, "?", cell, Colours.BLACK.getColour());
			}
		}

		return results;
	}
	
	@Override
	public int[] getOwnedPieceCounts() 
	{
		return new int[]
		{
			board[0].cardinality(),
			board[1].cardinality(),
			board[2].cardinality(),
		};
	}

	@Override
	public List<Skin> skins() 
	{
		final List<Skin> skins = super.skins();
		skins.add(new AmazonPieceSkin());
		skins.add(new XSkin());
		return skins;
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}

	@Override
	public void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		// Four rows: arrows, the two players' pieces, and the pending-shot marker indexed by
		// lastPiece.
		final Random r = HashGenerator.classRng(this.getClass());
		hashes = HashGenerator.hashArray2D(r, 4, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}
	
	final static class AmazonPieceSkin implements PieceSkin
	{
		/**
		 * Indexed by player number; slot 0 has no piece image.
		 */
		private final static String[] FILENAMES = new String[] 
		{ 
			null, 
			"img/WHITE CHESS QUEEN.png",
			"img/BLACK CHESS QUEEN.png",
		};

		@Override
		public int createGraphics(final Topology t, final int width, final int height, final Map<String,ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags) 
		{
			// Degenerate cell sizes load nothing and report width 1.
			if (width <= 1 || height <= 1)
				return 1;
			
			for (int who = 1; who < FILENAMES.length; who++)
			{
				final String key = key(who); 
				// Images already in the shared map are kept, so repeated calls do not reload
				// files.
				if (imageSets.containsKey(key))
					continue;

				if (FILENAMES[who] == null)
					continue;

				try 
				{
					final URL url = ResourceUtilities.locateResource(Amazons2.class, FILENAMES[who]);
					final BufferedImage imgBitmap = ImageIO.read(url);
					ImageProcessing.awaitLoad(imgBitmap);
					
					// Scale the queen image to the cell size
					
					final BufferedImage img = ImageProcessing.scaledImage(imgBitmap, width, height, ImageProcessing.Fit.TRANSPARENT_PAD);
					ImageProcessing.makeTransparent(img);
					// Offsets of half the cell size; a second entry under key plus "x" holds the
					// result of shrimpify(img, 50).
					imageSets.put(key, new ImageSet(-width/2, -height/2, 16, img));
					imageSets.put(key+"x", new ImageSet(-width/2, -height/2, 16, ImageProcessing.shrimpify(img, 50)));
				}
				catch (IOException e) 
				{
					// A failed load only prints the trace; that player's key stays absent and the
					// loop goes on.
					e.printStackTrace();
				}
			}
			
			return width;
		}

		@Override
		public String[] displayKeys(final Object state) 
		{
			return null;
		}
		
        public static String key(final int who)
        {
                // For example key(2) gives "AmazonPieceSkin#2", the key drawables uses for Black
                // pieces.
                return AmazonPieceSkin.class.getSimpleName() + "#" + who;
        }
	}
	
	private final int[] calcScores()
	{
		final IBitBoard2D empties = board[0].deepCopy();
		empties.or(board[1]);
		empties.or(board[2]);
		empties.flip(context);
		
		IBitBoard2D wterritory = board[1].deepCopy();
		IBitBoard2D bterritory = board[2].deepCopy();
		
		// Same contested-cell rule as in drawables but with nine rounds, so cells up to nine steps
		// away can count.
		for (int i = 0; i < 9; i++)
		{
			wterritory = wterritory.allAdjacentInclusive(context);
			wterritory.and(empties);		
		
			bterritory = bterritory.allAdjacentInclusive(context);
			bterritory.and(empties);
			
			final IBitBoard2D overlap = wterritory.deepCopy();
			overlap.and(bterritory);
			
			empties.andNot(overlap);
			wterritory.andNot(overlap);
			bterritory.andNot(overlap);
		}
		
 		// Slot 0 is a placeholder so the array can be indexed by player number.
 		return new int[]
		{
			0,
			wterritory.cardinality(),
			bterritory.cardinality(),
		};
	}
	
	@Override
	public void evaluate()
	{
		int stepCounter = 0;
		while (!isTerminal())
		{
			final int numActions = numActions();
			final int moveIndex = ThreadLocalRandom.current().nextInt(numActions);
			applyNthAction(moveIndex);
			
			// Post-increment tests the old count: actions 0 and 1 never stop, action 2 is a slide,
			// and the loop breaks after action 3, the second shot. A playout is therefore at most
			// two full turns.
			if (stepCounter++ >= 2 && lastPiece < 0)
				break;
		}
		
		// No winner yet: decide by estimated territory
		if (!isTerminal())
		{
			final int[] scores = calcScores();
			// Larger estimated territory wins; equal estimates record -1.
			if (scores[1] > scores[2])
				winner = 1;
			else if (scores[1] < scores[2])
				winner = 2;
			else
				winner = -1;
		}
	}

	@Override
	public int compare(final int a, final int b)
	{
		// Applies each action to its own copy and scores both for the current mover; a negative
		// result means a leaves the mover more territory, so a sorts ahead of b.
		final Amazons2 ga = new Amazons2(this);
		ga.applyNthAction(a);
		final Amazons2 gb = new Amazons2(this);
		gb.applyNthAction(b);
		
		return gb.calcScores()[mover] - ga.calcScores()[mover];
	}
}
