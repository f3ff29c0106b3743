/*
 * Runs a two-player placement game where each new stone must leave the mover's connected group at
 * size 1, 3 or 5, and play ends once every player has passed in a row. Three bitboards share one
 * Context2D: index 0 holds the empty live cells, and indices 1 and 2 hold each player's stones.
 * applyAction moves a cell from the empty board to the mover's board. generateActions filters
 * empty cells through checkSize, which grows groups using hex or orthogonal square adjacency
 * depending on isHexBoard. calcScores tallies each player's groups by size and calcWinner compares
 * those tallies, while the hash is kept up to date by XOR with the tables from initHashes.
 */
package game.leduc.hermits;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.List;
import java.util.Random;

import world.piece.skin.DiscSkin;

public final class HermitsGame extends BaseGame
{
	/**
	 * Indices into a player's row of calcScores, in comparison order: the total number of groups
	 * first, then the counts of groups of size 1, 3 and 5.
	 */
	private static final int[] SCORE_ORDER = { 0, 1, 3, 5 };

	private Context2D context;
	/**
	 * Index 0 is the set of empty live cells; indices 1 and 2 are each player's stones, and the
	 * three never overlap.
	 */
	private IBitBoard2D[] board;
	private boolean isHexBoard;

	public HermitsGame()
	{
	}

	@Override
	public final HermitsGame deepCopy()
	{
		return new HermitsGame( this );
	}

	/**
	 * The Context2D is shared, but every bitboard is deep-copied so that moves played on the copy
	 * leave this game's boards untouched.
	 */
	public HermitsGame( HermitsGame that )
	{
		super( that );
		this.context = that.context;
		this.board = new IBitBoard2D[that.board.length];

		for ( int i = 0; i < this.board.length; i++ )
		{
			this.board[i] = that.board[i].deepCopy();
		}

		this.isHexBoard = that.isHexBoard;
	}

	@Override
	public final void init( Object resolver, Object json ) throws FactoryException
	{
		super.init( resolver, json );

		// All three boards come from one context so they share dimensions; every live cell starts
		// on the empty board.
		this.context = new Context2D( this.topology.dimensions() );
		this.board = new IBitBoard2D[]
		{ this.context.createBitBoard2D(), this.context.createBitBoard2D(), this.context.createBitBoard2D() };

		for ( int cell : this.topology.liveCells() )
		{
			this.board[0].set( cell );
		}

		this.isHexBoard = JSONUtilities.findBoolean( json, "isHexBoard", false );
	}

	@Override
	public String name()
	{
		return super.defaultName();
	}

	@Override
	public final List<ActionInstance> generateActions()
	{
		// The list is filled once per position and returned unchanged on later calls.
		if ( !this.actions.isEmpty() ) return this.actions;

		for ( int cell = this.board[0].nextSetBit( 0 ); cell >= 0 ; cell = this.board[0]
				.nextSetBit( cell + 1 ) )
		{
			// The centre cell may not be taken on the first move of the game
			if ( this.histCount == 0 && cell == this.topology.cellCount() / 2 )
			{
				continue;
			}

			// Only allow placements that leave a group of size 1, 3 or 5
			if ( checkSize( cell ) )
			{
				this.actions.add( new Add( cell ) );
			}
		}

		// With no legal placement the mover must pass; applyAction counts these passes to end the
		// game.
		if ( this.actions.isEmpty() )
		{
			this.actions.add( new ForcedPass() );
		}

		return this.actions;
	}

	/**
	 * Reports whether placing at cell would leave the new stone's group at size 1, 3 or 5. The
	 * stone is set on the mover's board only while the island is grown from cell through the
	 * mover's stones, then cleared, so the board is unchanged on return. A stone next to one
	 * existing pair gives 3 and is allowed; a stone touching a lone stone and a separate pair
	 * gives 1 + 2 + 1 = 4 and is refused.
	 */
	private final boolean checkSize( int cell )
	{
		IBitBoard2D island = this.context.createBitBoard2D( cell );
		this.board[this.mover].set( cell );

		if ( this.isHexBoard )
			BitBoard2DUtils.accreteHex( this.context, island, this.board[this.mover] );
		else
			BitBoard2DUtils.accreteSquareOrtho( this.context, island, this.board[this.mover] );

		this.board[this.mover].clear( cell );
		final int size = island.cardinality();
		if ( size != 1 && size != 3 && size != 5 ) return false;
		return true;
	}

	@Override
	public final void applyAction( ActionInstance ai )
	{
		// The key for the old pass count is XORed out here and the key for the new count XORed in
		// below, so the hash tracks consecutivePasses.
		this.hash ^= this.chashes[this.consecutivePasses];

		if ( ai.isPass() )
		{
			++this.consecutivePasses;

			// Any placement resets the count, so only an unbroken run of passes, one per player,
			// ends the game.
			if ( this.consecutivePasses >= this.numPlayers )
			{
				calcWinner();
			}
		}
		else
		{
			this.consecutivePasses = 0;
			final int to = ai.toCell( this );
			this.hash ^= this.hashes[this.mover][to];
			this.board[this.mover].set( to );
			this.board[0].clear( to );
		}

		this.hash ^= this.chashes[this.consecutivePasses];
		// The mover key is swapped around advancePlayer so the hash records whose turn it is.
		this.hash ^= this.phashes[this.mover];
		advancePlayer();
		this.hash ^= this.phashes[this.mover];
	}

	/**
	 * Walks SCORE_ORDER and awards the win to whoever has the higher count at the first index that
	 * differs. For example, if both players have 4 groups but player 1 has 3 singletons against 2,
	 * player 1 wins. On a full tie, mover is still the player whose pass ended the game, because
	 * advancePlayer runs only after this call.
	 */
	private final void calcWinner()
	{
		// Calculate scores, and then compare according to SCORE_ORDER.
		final int[][] groupScores = calcScores();

		for ( int test : SCORE_ORDER )
		{
			if ( groupScores[1][test] > groupScores[2][test] )
			{
				this.winner = 1;
				return;
			}
			else if ( groupScores[2][test] > groupScores[1][test] )
			{
				this.winner = 2;
				return;
			}
		}

		// Tied! Winner is last person to move
		this.winner = this.mover;
	}

	/**
	 * Builds, for each player, a tally indexed by group size, with index 0 holding the number of
	 * groups. A copy of the player's board is drained: each round takes the lowest remaining
	 * stone, grows its whole group over the real board, counts it and removes it from the copy, so
	 * each group is counted exactly once.
	 */
	private final int[][] calcScores()
	{
		// Row 0 is unused; columns 1 to 5 count groups by size and column 0 holds the total.
		final int[][] gscores = new int[this.numPlayers + 1][6];

		for ( int who = 1; who <= this.numPlayers; who++ )
		{
			IBitBoard2D cells = this.board[who].deepCopy();

			while ( !cells.isEmpty() )
			{
				final int cell = cells.nextSetBit( 0 );
				IBitBoard2D island = this.context.createBitBoard2D( cell );

				if ( this.isHexBoard )
					BitBoard2DUtils.accreteHex( this.context, island, this.board[who] );
				else
					BitBoard2DUtils.accreteSquareOrtho( this.context, island, this.board[who] );

				gscores[who][island.cardinality()]++;
				gscores[who][0]++;
				cells.andNot( island );
			}
		}

		return gscores;
	}

	@Override
	public final List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add( new DiscSkin() );
		return skins;
	}

	@Override
	public final String stateDescription()
	{
		// Each player's line shows the counts of groups of size 1, 3 and 5, then the total number
		// of groups.
		final int[][] scores = calcScores();
		final StringBuilder sb = new StringBuilder();

		for ( int who = 1; who <= this.numPlayers; who++ )
		{
			sb.append( "\n" );
			sb.append( getPlayerName( who ) ).append( ": " );
			sb.append( scores[who][1] ).append( "x1," );
			sb.append( scores[who][3] ).append( "x3," );
			sb.append( scores[who][5] ).append( "x5" );
			sb.append( "=" ).append( scores[who][0] );
		}

		return super.stateDescription() + sb.toString();
	}

	@Override
	public final List<DrawableItem> drawables( Object resolver )
	{
		List<DrawableItem> drawables = super.drawables( resolver );

		for ( int cell : this.topology.liveCells() )
		{
			for ( int who = 1; who <= this.numPlayers; who++ )
			{
				if ( this.board[who].get( cell ) )
				{
					drawables.add( new DrawableItem( cell, DiscSkin.key( who ) ) );
				}
			}
		}

		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		// Index 0 stays zero; only boards 1 and 2 hold stones.
		int[] counts = new int[3];
		counts[1] = this.board[1].cardinality();
		counts[2] = this.board[2].cardinality();
		return counts;
	}

	@Override
	public final void initHashes( int pieceDim, int boardDim, int playerDim )
	{
		final Random r = HashGenerator.classRng( getClass() );
		this.hashes = HashGenerator.hashArray2D( r, playerDim, boardDim );
		this.phashes = HashGenerator.hashArray1D( r, playerDim );
		// chashes is indexed by consecutivePasses, which applyAction raises by one per pass until
		// the game ends.
		this.chashes = HashGenerator.hashArray1D( r, playerDim + 2 );
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
