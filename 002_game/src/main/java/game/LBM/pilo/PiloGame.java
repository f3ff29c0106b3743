/*
 * Runs the Pilo board game: legal moves are listed from the bitboards, applied with matching
 * updates to the hash, and scored when the game ends. The fields board, heights and colour
 * together form the position, and every change to a cell goes through set, remove and block so
 * that the hash stays in step with them. generateActions caches its list in actions, so nullMove
 * has to call resetActions after the turn moves on. Scoring splits the non-block cells into
 * patches and awards each patch by comparing group sizes, and the display shades those same
 * patches once the game is over.
 */
package game.LBM.pilo;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.SwapSides;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.ResourceUtilities;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

/**
 * Pilo: players add pieces to empty cells or capture an enemy piece of equal height
 * along a line, leaving a block behind. At the end each patch goes to the colour
 * with the larger groups in it.
 */
public final class PiloGame extends BaseGame
{
	private Context2D context;
	/**
	 * Slots 1 and 2 are the BLUE and ORANGE piece boards. Block cells are on none of the three
	 * boards, so every live cell is either empty, blue, orange or a block.
	 */
	private IBitBoard2D[] board;	// index 0 holds the empty cells
	/**
	 * Zero means an empty cell, and any positive value is the height of a piece or block; a block
	 * always has height 1.
	 */
	private int[] heights;
	/**
	 * Starts as BLUE and is flipped on every turn by advp; after a swap it no longer matches
	 * mover.
	 */
	private int colour; 	// colour of the player to move
	/**
	 * Indexed as [height][cell] and filled once in initHashes, so copies of the game share the
	 * same array.
	 */
	private long[][] hthashes;	// hashes per height and cell
	
	private Font pieceFont;
	
	private static final int BLUE = 1;
	private static final int ORANGE = 2;
	
	/**
	 * Default constructor
	 */
	public PiloGame()
	{
	}
	
	/**
	 * Deep copy
	 */
	@Override
	public final PiloGame deepCopy()
	{
		return new PiloGame(this);
	}
	
	/**
	 * Copy constructor
	 * @param that
	 */
	public PiloGame(final PiloGame that) 
	{
		super(that);
		this.context = that.context;
		this.board = new IBitBoard2D[that.board.length];
		for(int who = 0;who < this.board.length;who++)
		{
			if (that.board[who] != null)
			{
				this.board[who] = that.board[who].deepCopy();
			}
		}
		this.heights = that.heights.clone();
		this.colour = that.colour;
		this.hthashes = that.hthashes;	// unchanging
		this.pieceFont = that.pieceFont;
	}

	@Override
	public final void init(final Object resolver, final Object json) throws FactoryException 
	{
		super.init(resolver,json);
		this.context = new Context2D(this.topology.dimensions());
		// There is one slot for empties plus one per player; colour ^ 3 switches between slots 1
		// and 2 only.
		this.board = new IBitBoard2D[this.numPlayers+1];
		for(int who = 0;who < this.board.length;who++)
		{
			this.board[who] = this.context.createBitBoard2D();
		}
		// Every live cell starts empty with height 0, and blocks never appear until a capture.
		this.heights = new int[this.topology.cellCount()];
		for(final int cell : this.topology.liveCells())
		{
			this.board[0].set(cell);
		}
		this.colour = BLUE;
		final String FONT = "GothamRounded-Medium.otf";

		// If the font cannot be read, the stack trace is printed and pieceFont is left unset;
		// drawText relies on it.
		try (InputStream is = ResourceUtilities.locateResourceAsStream(this.getClass(),FONT))
		{
			this.pieceFont = Font.createFont(Font.TRUETYPE_FONT,is);
		}
		catch(FontFormatException fe)
		{
			fe.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	@Override
	public final List<ActionInstance> generateActions() 
	{
		// The list is built once per position and cleared elsewhere through resetActions.
		if (!this.actions.isEmpty())
		{
			return this.actions;
		}
		
		for(int cell = this.board[0].nextSetBit(0);cell >= 0;cell = this.board[0].nextSetBit(cell+1))
		{
			this.actions.add(new Add(cell));
		}
		for(int from = this.board[this.colour].nextSetBit(0);from >= 0;from = this.board[this.colour].nextSetBit(from+1))
		{
			// Each ray is walked outward from the piece. Empty cells are passed over, and so are
			// the mover's own pieces, but the ray ends at the first enemy piece or block. That
			// enemy can be captured only when its height equals the mover's height. For example, a
			// height-2 piece with an own piece and then an enemy height-2 piece further along the
			// line can capture that enemy.
			for(final int[] ray : this.topology.radials()[from])
			{
				for(final int to : ray)
				{
					if (this.heights[to] > 0)
					{
						if ((this.heights[from] == this.heights[to]) && this.board[this.colour^3].get(to))
						{
							this.actions.add(new Translate(from,to));
						}
						if (!this.board[this.colour].get(to))
						{
							break; // stop at anything but own pieces
						}
					}
				}
			}
		}
		// The swap is offered only on the second turn and refers to the first blue cell.
		if (this.histCount == 1)
		{
			this.actions.add(new SwapSides(this.board[BLUE].nextSetBit(0)));
		}
		if (this.actions.isEmpty())
		{
			this.actions.add(new ForcedPass());
		}
		return this.actions;
	}
	
	@Override
	public final void applyAction(final ActionInstance ai)
	{
		// The pass count and mover terms are taken out here and put back at the end, so the hash
		// follows whatever values they end up with.
		this.hash ^= this.chashes[this.consecutivePasses];
		this.hash ^= this.phashes[this.mover];

		if (ai.isPass())
		{
			this.consecutivePasses++;
			// Two passes in a row end the game. calcWinner runs before advp, so colour there is
			// still the colour of the player who passed last.
			if (this.consecutivePasses > 1)
			{
				this.calcWinner();
			}
		}
		else if (ai.idx() == 0)
		{
			this.consecutivePasses = 0;
			this.set(this.colour, ai.toCell(this),1);
		}
		else if (ai.idx() == 1)
		{
			this.consecutivePasses = 0;
			final int from = ai.fromCell(this);
			final int to = ai.toCell(this);
			// The order matters. The enemy is removed first so that its height term leaves the
			// hash before heights[to] is overwritten. heights[from] is read before remove clears
			// it. block comes last because remove marks from as empty and block has to clear that
			// mark. For example, a height-2 capture leaves a height-3 piece on to and a block on
			// from.
			this.remove(this.colour^3, to);
			this.set(this.colour, to, this.heights[from]+1);
			this.remove(this.colour, from);
			this.block(from);
		}
		else if (ai.idx() == 3)
		{
			this.consecutivePasses = 0;
			// advp flips colour again straight after this, so the colour to move stays the same
			// while the player changes. That mismatch between colour and mover is what isSwap
			// detects from then on.
			this.colour ^= 3;	// swap colours
			this.hash ^= this.phashes[0];
		}
			
		this.advp();
		this.hash ^= this.phashes[this.mover];
		this.hash ^= this.chashes[this.consecutivePasses];
	}
	
	private void block(final int cell)
	{
		// A block is height 1 and sits on no colour board, so calcScores leaves it out of every
		// patch and the move generator stops at it.
		this.heights[cell] = 1;
		this.board[0].clear(cell);
		this.hash ^= this.hthashes[this.heights[cell]][cell];		
	}
	
	private void remove(final int clr,final int from)
	{
		this.hash ^= this.hthashes[this.heights[from]][from];
		this.heights[from] = 0;
		this.hash ^= this.hashes[clr][from];
		this.board[clr].clear(from);
		this.board[0].set(from);
	}

	private void set(final int clr,final int cell,final int height)
	{
		this.hash ^= this.hashes[clr][cell];
		this.board[clr].set(cell);
		this.board[0].clear(cell);
		this.heights[cell] = height;
		this.hash ^= this.hthashes[this.heights[cell]][cell];		
	}
	
	/**
	 * Calc winner
	 */
	private void calcWinner()
	{
		final int[] scores = this.calcScores();
		if (scores[BLUE] > scores[ORANGE])
		{
			this.winner = this.bluePlayer();
		}
		else if (scores[ORANGE] > scores[BLUE])
		{
			this.winner = this.orangePlayer();
		}
		else
		{
			// On equal scores the win goes to the colour that did not make the final pass.
			this.winner = this.colour == BLUE ? this.orangePlayer() : this.bluePlayer();	// tie goes to the other colour
		}
	}
	
	private int bluePlayer()
	{
		// Once sides are swapped, player 2 plays blue, so player index 2 (ORANGE) is returned.
		if (this.isSwap())
		{
			return ORANGE;
		}
		else
		{
			return BLUE;
		}
	}

	private int orangePlayer()
	{
		return this.bluePlayer()^3;
	}

	/**
	 * @return array of scores
	 */
	private int[] calcScores()
	{
		final int[] scores = new int[this.numPlayers+1];
		// Every non-block cell is joined into the patches mask. Each loop pass grows the current
		// cell into its region within patches and then removes that region, so every cell is
		// visited in exactly one patch.
		final IBitBoard2D patches = this.board[0].deepCopy();
		patches.or(this.board[BLUE]);
		patches.or(this.board[ORANGE]);
		
		for(int cell = patches.nextSetBit(0);cell >= 0;cell = patches.nextSetBit(cell+1))
		{
			final IBitBoard2D patch = this.context.createBitBoard2D(cell);
			BitBoard2DUtils.accreteSquareOrtho(this.context, patch, patches);
			final int patchSize = patch.cardinality();
			
			patches.andNot(patch);
			
			final int[] blu = this.scoreGroupsInPatch(patch,BLUE);
			final int[] org = this.scoreGroupsInPatch(patch,ORANGE);
			// Both lists are sorted largest first and compared rank by rank, and the first rank
			// that differs decides the patch; a missing group counts as 0. For example, blue [3,1]
			// against orange [3,2] is level at rank 0, and orange wins on 2 > 1 at rank 1. If all
			// ranks are equal, nobody scores the patch.
			for(int i = 0;i < Math.max(blu.length,org.length);i++)
			{
				final int bs = i < blu.length ? blu[i] : 0;
				final int os = i < org.length ? org[i] : 0;
				
				if (os != bs)
				{
					scores[os > bs ? ORANGE : BLUE] += patchSize;
					break;
				}
			}
		}
		return scores;
	}
	
	private int[] scoreGroupsInPatch(final IBitBoard2D patch,final int clr)
	{
		int[] scores = new int[0];
		// Only this colour's pieces inside the patch are grouped, and the size of each group is
		// added to the sorted list.
		final IBitBoard2D groups = this.board[clr].deepCopy();
		groups.and(patch);
		
		for(int cell = groups.nextSetBit(0);cell >= 0;cell = groups.nextSetBit(cell+1))
		{
			final IBitBoard2D group = this.context.createBitBoard2D(cell);
			BitBoard2DUtils.accreteSquareOrtho(this.context, group, groups);
			scores = insert(scores,group.cardinality());
			
			groups.andNot(group);
		}
		return scores;
	}

	/**
	 * Copies the array with one value inserted so that the order stays descending, placing the new
	 * value ahead of any equal values; for example, insert([5,2],3) gives [5,3,2].
	 */
	private static int[] insert(final int[] scores,final int score)
	{
		final int[] newScores = new int[scores.length+1];
		int src = 0;
		int dest = 0;
		
		while((src < scores.length) && (scores[src] > score))
		{
			newScores[dest++] = scores[src++];
		}
		newScores[dest++] = score;
		while(src < scores.length)
		{
			newScores[dest++] = scores[src++];
		}	
		return newScores;
	}
	/**
	 * Advance player and flip colour
	 */
	private void advp()
	{
		this.advancePlayer();
		this.colour ^= 3;
	}	

	@Override
	public final List<Skin> skins() 
	{
		final List<Skin> skins = super.skins();
		
		skins.add(new PiloPiece());
		skins.add(new PiloBlock());
		skins.add(new PiloOwned());
		
		return skins;
	}
	
	@Override
	public String getPlayerName(final int who)
	{
		if (this.isSwap())
		{
			return who == BLUE ? "Player 1 (Orange)" : "Player 2 (Blue)";
		}
		else
		{
			return who == BLUE ? "Player 1 (Blue)" : "Player 2 (Orange)";
		}
	}
	
	private boolean isSwap()
	{
		if (this.colour != this.mover)	// swap rule in operation
		{
			return true;
		}
		return false;
	}

	@Override
	public String stateDescription(final ViewerType viewerType,final int who)
	{
		final int[] scores = this.calcScores();
		return super.stateDescription() + " \nBlue: " + scores[1] + " \nOrange: " + scores[2];
	}

	/**
	 * @return for each live cell who should own it
	 */
	private int[] cellOwnerships()
	{
		// Cells whose patch is tied, and block cells, keep the value 0.
		final int[] owners = new int[this.topology.cellCount()];
		final IBitBoard2D patches = this.board[0].deepCopy();
		patches.or(this.board[BLUE]);
		patches.or(this.board[ORANGE]);
		
		// This repeats the patch comparison in calcScores, but instead of summing the scores it
		// marks every cell of the winning patch with the winner's colour.
		for(int cell = patches.nextSetBit(0);cell >= 0;cell = patches.nextSetBit(cell+1))
		{
			final IBitBoard2D patch = this.context.createBitBoard2D(cell);
			BitBoard2DUtils.accreteSquareOrtho(this.context, patch, patches);
			patches.andNot(patch);
			
			final int[] blu = this.scoreGroupsInPatch(patch,BLUE);
			final int[] org = this.scoreGroupsInPatch(patch,ORANGE);
			for(int i = 0;i < Math.max(blu.length,org.length);i++)
			{
				final int bs = i < blu.length ? blu[i] : 0;
				final int os = i < org.length ? org[i] : 0;
				
				if (os != bs)
				{
					for(int pcell : patch)
					{
						owners[pcell] = os > bs ? ORANGE : BLUE;
					}
					break;
				}
			}
		}
		return owners;
	}

	@Override
	public List<DrawableItem> drawables(final ViewerType viewerType,final int viewer,final Object resolver)
	{
		final List<DrawableItem> drawables = super.drawables(resolver);
		
		// Ownership shading is added before the pieces so that it is drawn underneath them.
		if (this.isTerminal())
		{
			final int[] owners = this.cellOwnerships();
			for(final int cell : this.topology.liveCells())
			{
				if (owners[cell] == BLUE)
				{
					drawables.add(new DrawableItem(cell,PiloOwned.key(BLUE)));
				}
				else if (owners[cell] == ORANGE)
				{
					drawables.add(new DrawableItem(cell,PiloOwned.key(ORANGE)));
				}
			}
		}
		
		for(final int cell : this.topology.liveCells())
		{
			if (this.heights[cell] > 0)
			{
				if (this.board[BLUE].get(cell))
				{
					drawables.add(new DrawableItem(cell,PiloPiece.key(BLUE)));
				}
				else if (this.board[ORANGE].get(cell))
				{
					drawables.add(new DrawableItem(cell,PiloPiece.key(ORANGE)));
				}
				else
				{
					// A cell with a height but no colour is a block.
					drawables.add(new DrawableItem(cell,PiloBlock.key()));
				}			
				// A number is drawn only for stacks taller than one.
				if (this.heights[cell] > 1)
				{
					this.drawText(drawables,(Drawer)resolver,Integer.toString(this.heights[cell]),cell,Color.BLACK);
				}
			}
		}
		
		return drawables;
	}
	
	@Override
	protected void drawText(final List<DrawableItem> result,final Drawer drawer,final String text,final int cell,final Color clr)
	{
		// Each rendered label is cached in the drawer under a key made of its text and colour, so
		// each height and colour pair is rasterised only once.
		final String key = text + '#' + clr.getRGB();
		if (!drawer.containsKey(key))
		{
			final int sz = drawer.cellSize();
			// The font size is 57% of the cell size, and the image is offset by half its size so
			// that it sits centred on the cell.
			final BufferedImage bi = FontUtilities.createTextImage(this.pieceFont.deriveFont(sz*0.57f),text,clr,sz,sz);
			drawer.add(key,new ImageSet(-bi.getWidth()/2,-bi.getHeight()/2,16,bi));
		}
		result.add(new DrawableItem(cell,key));
	}

	@Override
	public int[] getOwnedPieceCounts() 
	{
		final int[] counts = new int[this.board.length];
		for(int who = 0;who < this.board.length;who++)
		{
			if (this.board[who] != null)
			{
				// Slot 0 holds the count of empty cells, not the pieces of a player.
				counts[who] = this.board[who].cardinality();
			}
		}
		return counts;
	}

	@Override
	public final void initHashes(final int pieceDim,final int boardDim,final int playerDim)
	{
		final Random r = HashGenerator.classRng(this.getClass());
		this.hashes = HashGenerator.hashArray2D(r,pieceDim,boardDim);
		// hthashes is indexed by height, and its first dimension is the larger side of the board.
		this.hthashes = HashGenerator.hashArray2D(r,Math.max(this.topology.dimensions()[0],this.topology.dimensions()[1]),boardDim);
		this.phashes = HashGenerator.hashArray1D(r,playerDim);
		// This is indexed by consecutivePasses, which applyAction only ever sets to a value from 0
		// to 2.
		this.chashes = HashGenerator.hashArray1D(r,playerDim+2);
	}
	
	@Override
	public void nullMove()
	{
		// The turn passes without changing the board, so only the mover term of the hash is
		// swapped.
		this.hash ^= this.phashes[this.mover];
		this.advp();
		this.hash ^= this.phashes[this.mover];
		this.histCount++;
		this.resetActions();
	}
}
