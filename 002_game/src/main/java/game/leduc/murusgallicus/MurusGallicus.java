/*
 * Runs a two-player stacking game in which each cell holds a height and an owner: 1 is a
 * singleton, 2 a tower and 3 a catapult. generateActions lists tower moves that drop one piece on
 * each of the next two cells, tower sacrifices against adjacent enemy pieces, and catapult throws
 * along the mover's forward directions. The variant read in init decides whether captures happen
 * and whether pieces may be dropped onto towers. applyAction changes heights only through reduce
 * and increase, which keep the hash in step. It sets the winner when a tower move reaches the goal
 * or, in the advanced variant, through checkWinner; calcHeuristics scores positions for minimax
 * search.
 */
package game.leduc.murusgallicus;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Region;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;

import world.piece.skin.MonoStackSkin;
import world.topology.HexHex;

public class MurusGallicus extends BaseGame implements MinimaxGame
{
	/**
	 * Region names for each player's goal cells, indexed by player number with index 0 unused.
	 */
	private static final String[] GOAL_NAMES_2P = { null, "top", "bottom" };
	private static final String[] GOAL_NAMES_2P_HEX = { null, "NW-wards", "SE-wards" };
	/**
	 * Direction indices along which each player's catapults may throw, indexed by player with
	 * index 0 unused; FWD_HEX replaces this table on a HexHex topology.
	 */
	private static final int[][] FWD_SQ =
			{
			null,
			{ 7, 0, 1, 2, 3 },
			{ 3, 4, 5, 6, 7 }
			};

	private static final int[][] FWD_HEX =
			{
			null,
			{ 5, 0, 1 },
			{ 2, 3, 4 }
			};

	/**
	 * isGoal gives constant-time membership tests, while goals lists the same cells for the loop
	 * in checkWinner.
	 */
	private boolean[][] isGoal;
	private int[][] goals;

	private boolean captures;
	private boolean advanced;
	/**
	 * height and who are parallel per-cell arrays: owner 0 with height 0 means empty, and reduce
	 * resets the owner to 0 whenever a height falls to 0.
	 */
	private int[] height;
	private int[] who;
	private int[][] fwd;

	public MurusGallicus()
	{
	}

	@Override
	public void init( Object resolver, Object json ) throws FactoryException
	{
		super.init( resolver, json );

		this.height = new int[this.topology.cellCount()];
		this.who = new int[this.topology.cellCount()];

		final boolean[] deadCells = this.topology.deadCells();

		for ( int i = 0; i < deadCells.length; i++ )
		{
			if ( deadCells[i] )
			{
				this.height[i] = -1; // Dead cells have negative height
			}
		}

		this.fwd = (this.topology instanceof HexHex) ? FWD_HEX : FWD_SQ;

		this.isGoal = new boolean[this.numPlayers + 1][];
		// Each goal list starts empty and grows by one entry per region cell, so its order follows
		// region.cellIds.
		this.goals = new int[this.numPlayers + 1][0];
		final String[] playerGoals = (this.topology instanceof HexHex) ? GOAL_NAMES_2P_HEX : GOAL_NAMES_2P;

		for ( int p = 1; p <= this.numPlayers; p++ )
		{
			this.isGoal[p] = new boolean[this.topology.cellCount()];
			final Region region = this.topology.namedRegions().get( playerGoals[p] );

			for ( int cell : region.cellIds )
			{
				this.isGoal[p][cell] = true;
				this.goals[p] = Arrays.copyOf( this.goals[p], this.goals[p].length + 1 );
				this.goals[p][this.goals[p].length - 1] = cell;
			}
		}

		String variant = JSONUtilities.findString( json, "variant", "standard" ).toLowerCase();

		// A variant matching no case leaves both flags false, which plays the same as escape.
		switch ( variant )
		{
		case "escape":
			this.advanced = false;
			this.captures = false;
			System.out.println( "Escape mode!" );
			break;

		case "standard":
			this.advanced = false;
			this.captures = true;
			System.out.println( "Standard mode!" );
			break;

		case "advanced":
			this.advanced = true;
			this.captures = true;
			System.out.println( "Advanced mode!" );
			break;
		}

		processMglStartSection( json );// Parsing string names into
										// cellIds...ends up
										// calling
										// setPiecesForOwner
	}

	@Override
	public void setPiecesForOwner( int owner, String... posns )
	{
		System.out.println( Arrays.toString( posns ) );
		for ( String cellName : posns )
		{
			int cellId = this.topology.descriptionToCell( cellName ).cellId;
			this.height[cellId] = 2;
			this.who[cellId] = owner;
		}
	}

	/**
	 * Heights and owners are cloned because moves change them; the goal tables and fwd are shared
	 * because nothing after init writes to them.
	 */
	public MurusGallicus( MurusGallicus that )
	{
		super( that );
		this.height = that.height.clone();
		this.who = that.who.clone();
		this.captures = that.captures;
		this.advanced = that.advanced;
		this.isGoal = that.isGoal;
		this.goals = that.goals;
		this.fwd = that.fwd;
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		if ( this.actions.size() > 0 ) return this.actions;

		for ( int cell : this.topology.liveCells() )
		{
			if ( this.who[cell] == this.mover )
			{
				// Only towers and catapults act; singletons generate no actions.
				switch ( this.height[cell] )
				{
				case 2:

					for ( int d = 0; d < this.topology.numDirections(); d++ )
					{
						final int[] ray = this.topology.radials()[cell][d];

						if ( ray.length >= 2 )
						{
							// Both cells must accept a dropped piece: empty, a friendly singleton,
							// or, in the advanced variant, a friendly tower, which then becomes a
							// catapult.
							if ( isDropLocation( ray[0] ) && isDropLocation( ray[1] ) )
							{
								this.actions.add( new Move( cell, d ) );
							}
						}

						if ( this.captures ) // Captures are disabled in escape mode
						{
							if ( ray.length >= 1 )
							{
								if ( isEnemySingleton( ray[0] ) )
								{
									this.actions.add( new Sacrifice( cell, ray[0], 1 ) );
								}
							}

							if ( this.advanced )
							{
								if ( ray.length >= 1 )
								{
									if ( isEnemyCatapult( ray[0] ) )
									{
										// Against an enemy catapult a tower may remove one or two
										// of its pieces, leaving a tower or a singleton behind.
										this.actions.add( new Sacrifice( cell, ray[0], 1 ) );
										this.actions.add( new Sacrifice( cell, ray[0], 2 ) );
									}
								}
							}
						}
					}

					break;

				case 3:

					// Throws go to the second or third cell of each forward ray, passing over the
					// first.
					for ( int d : this.fwd[this.mover] )
					{
						final int[] ray = this.topology.radials()[cell][d];

						if ( ray.length >= 2 )
						{
							if ( isThrowLocation( ray[1] ) )
							{
								this.actions.add( new Throw( cell, ray[1] ) );
							}
						}

						if ( ray.length >= 3 )
						{
							if ( isThrowLocation( ray[2] ) )
							{
								this.actions.add( new Throw( cell, ray[2] ) );
							}
						}
					}

					break;
				}
			}
		}

		if ( this.actions.size() == 0 )
		{
			this.actions.add( new ForcedPass() );
		}

		return this.actions;
	}

	/**
	 * A throw target must be empty or hold an enemy stack of any height; mover ^ 0x3 maps player 1
	 * to 2 and 2 to 1.
	 */
	private final boolean isThrowLocation( int cell )
	{
		if ( !isEmpty( cell ) && this.who[cell] != ( this.mover ^ 0x3 ) ) return false;
		return true;
	}

	private final boolean isDropLocation( int cell )
	{
		if ( !isEmpty( cell ) && !isFriendlySingleton( cell ) )
		{
			if ( !this.advanced || !isFriendlyTower( cell ) ) return false;
		}

		return true;
	}

	private final boolean isFriendlyTower( int cell )
	{
		if ( this.who[cell] == this.mover && this.height[cell] == 2 ) return true;
		return false;
	}

	private final boolean isFriendlySingleton( int cell )
	{
		if ( this.who[cell] == this.mover && this.height[cell] == 1 ) return true;
		return false;
	}

	private final boolean isEnemySingleton( int cell )
	{
		if ( this.who[cell] == ( this.mover ^ 0x3 ) && this.height[cell] == 1 ) return true;
		return false;
	}

	private final boolean isEnemyCatapult( int cell )
	{
		if ( this.who[cell] == ( this.mover ^ 0x3 ) && this.height[cell] == 3 ) return true;
		return false;
	}

	private final boolean isEmpty( int cell )
	{
		if ( this.who[cell] == 0 && this.height[cell] == 0 ) return true;
		return false;
	}

	@Override
	public void applyAction( ActionInstance ai )
	{
		// In the advanced variant the win is claimed at the start of the player's next turn, if
		// one of their pieces still stands on a goal cell.
		if ( this.advanced )
		{
			checkWinner();
		}

		if ( ai.isPass() )
		{
			// A player forced to pass loses, unless a winner is already set.
			if ( this.winner == 0 )
			{
				this.winner = this.mover ^ 0x3;
				this.hash ^= this.chashes[this.mover ^ 0x3];
			}
		}
		else if ( ai instanceof Throw )
		{
			final int catapult = ai.fromCell( this );
			final int target = ai.toCell( this );
			reduce( catapult, 1 );

			// An empty target receives a piece owned by the mover; an occupied target is an enemy
			// stack and loses one level, so a thrown piece removes a singleton outright.
			if ( isEmpty( target ) )
			{
				increase( target, 1 );
			}
			else
			{
				reduce( target, 1 );
			}
		}
		else if ( ai instanceof Sacrifice )
		{
			final int tower = ai.fromCell( this );
			final int target = ai.toCell( this );
			final int count = ( (Sacrifice) ai ).count;
			reduce( tower, count );
			reduce( target, count );
		}
		else // Move tower
		{
			final Move act = (Move) ai;
			final int cell = act.cell;
			final int d = act.dirn;
			final int[] ray = this.topology.radials()[cell][d];

			// The tower empties its cell and one piece lands on each of the next two cells along
			// the ray.
			reduce( cell, 2 );
			increase( ray[0], 1 );
			increase( ray[1], 1 );

			if ( !this.advanced )
			{
				if ( this.isGoal[this.mover][ray[1]] )
				{
					this.winner = this.mover;
					this.hash ^= this.chashes[this.mover];
				}
			}
		}

		this.hash ^= this.phashes[this.mover];
		advancePlayer();
		this.hash ^= this.phashes[this.mover];
	}

	private void checkWinner()
	{
		for ( int cell : this.goals[this.mover] )
		{
			if ( this.who[cell] == this.mover )
			{
				this.winner = this.mover;
				this.hash ^= this.chashes[this.mover];
				return;
			}
		}
	}

	/**
	 * The hash row is (owner << 2) | height, which stays below 12 for owners 0 to 2 and heights 0
	 * to 3; a player 2 catapult, for example, uses row 8 | 3 = 11. The key for the old state is
	 * XORed out before the change and the key for the new state XORed in after.
	 */
	private void reduce( int cell, int count )
	{
		this.hash ^= this.hashes[( this.who[cell] << 2 ) | this.height[cell]][cell];
		this.height[cell] -= count;
		if ( this.height[cell] == 0 ) this.who[cell] = 0;
		this.hash ^= this.hashes[( this.who[cell] << 2 ) | this.height[cell]][cell];
	}

	/**
	 * Works like reduce, except the cell always ends up owned by the mover.
	 */
	private void increase( int cell, int count )
	{
		this.hash ^= this.hashes[( this.who[cell] << 2 ) | this.height[cell]][cell];
		this.height[cell] += count;
		this.who[cell] = this.mover;
		this.hash ^= this.hashes[( this.who[cell] << 2 ) | this.height[cell]][cell];
	}

	@Override
	public void advancePlayer()
	{
		// XOR with 3 swaps players 1 and 2, so turn order only alternates between two players.
		this.lastPlayer = this.mover;
		this.mover ^= 0x3;
	}

	@Override
	public MurusGallicus deepCopy()
	{
		return new MurusGallicus( this );
	}

	@Override
	public List<Skin> skins()
	{
		final MonoStackSkin piece = new MonoStackSkin();
		piece.maxHeight = 3;

		List<Skin> skins = super.skins();
		skins.add( piece );
		return skins;
	}

	@Override
	public List<DrawableItem> drawables( Object resolver )
	{
		final List<DrawableItem> results = super.drawables( resolver );

		for ( int cell : this.topology.liveCells() )
		{
			final int owner = this.who[cell];
			final int ht = this.height[cell];

			if ( ht > 0 )
			{
				results.add( new DrawableItem( cell, MonoStackSkin.key( owner, ht ) ) );
			}
		}

		return results;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		// Counts pieces rather than stacks, so a catapult adds 3 to its owner's total.
		final int[] count = new int[this.numPlayers + 1];

		for ( int cell : this.topology.liveCells() )
		{
			if ( this.who[cell] > 0 )
			{
				count[this.who[cell]] += this.height[cell];
			}
		}

		return count;
	}

	@Override
	public void initHashes()
	{
		// Twelve rows cover every (owner << 2) | height key used by reduce and increase.
		initHashes( 12, this.topology.cellCount(), this.numPlayers + 1 );
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}

	// ----- Heuristics --------------------------------------------------------------

	int moveWt = 10;
	/**
	 * Weights for calcHeuristics: the r3 weights reward a singleton, tower or catapult standing
	 * two ranks short of its owner's goal edge, and gradientWt scales the tower advance bonus.
	 */
	int r3SingletonWt = 1;
	int r3TowerWt = 40;
	int r3CatapultWt = 1000;
	int gradientWt = 5;

	/**
	 * Sums, for each player, a weighted count of the captures, drops and throws each piece could
	 * make, plus rank bonuses. mover is set to each piece's owner while it is scored and restored
	 * before returning, so the caller's turn is unchanged.
	 */
	@Override
	public int[] calcHeuristics()
	{
		final int[] scores = new int[this.numPlayers + 1];
		final int savedMover = this.mover;

		for ( int cell : this.topology.liveCells() )
		{
			final int player = this.who[cell];

			if ( player >= 1 )
			{
				// The location checks read the mover, so evaluate each piece from its owner's side.
				this.mover = player;
				int moves = 0;
				// r3 is the rank two steps short of the goal edge: dimensions[1] - 3 for player 1
				// and 2 for player 2.
				final int r3 = ( player == 1 ) ? this.topology.dimensions()[1] - 2 - 1 : 2;
				final int rank = this.topology.getCell( cell ).gridPos[1];

				switch ( this.height[cell] )
				{
				case 1:

					if ( rank == r3 )
					{
						scores[player] += this.r3SingletonWt;
					}

					break;

				case 2:

					for ( int[] ray : this.topology.radials()[cell] )
					{
						if ( ray.length >= 1 && isEnemySingleton( ray[0] ) )
						{
							moves++; // capture location

						}

						if ( ray.length >= 1 && isEnemyCatapult( ray[0] ) )
						{
							moves += 2;// catapult destroyed location and
										// capture location
						}

						if ( ray.length >= 2 )
						{
							if ( isDropLocation( ray[0] ) && isDropLocation( ray[1] ) )
							{
								moves++;
							}
						}
					}

					if ( rank == r3 )
					{
						scores[player] += this.r3TowerWt;
					}

					// Score grows quadratically as the tower nears its goal,
					// drawing active pieces forward
					final int distanceToGoal = ( player == 1 ) ? this.topology.dimensions()[1] - 1 - rank : rank;
					// For example, with 7 ranks, a player 1 tower on rank 4 is 2 ranks from goal,
					// so n = 5, gradient = 10, and the bonus is 50.
					int n = this.topology.dimensions()[1] - distanceToGoal;
					final int gradient = n * ( n - 1 ) / 2;

					scores[player] += gradient * this.gradientWt;

					break;

				case 3:

					if ( rank == r3 )
					{
						scores[player] += this.r3CatapultWt;
					}

					// Counts throw targets exactly as generateActions does for a catapult.
					for ( int d : this.fwd[player] )
					{
						final int[] ray = this.topology.radials()[cell][d];

						if ( ray.length >= 2 )
						{
							if ( isThrowLocation( ray[1] ) )
							{
								moves++;
							}
						}

						if ( ray.length >= 3 )
						{
							if ( isThrowLocation( ray[2] ) )
							{
								moves++;
							}
						}
					}

					break;
				}

				scores[player] += ( moves * this.moveWt );
			}
		}

		this.mover = savedMover;
		return scores;
	}

	@Override
	public boolean isStable()
	{
		return true;
	}

	@Override
	public boolean isHeuristic()
	{
		return !( this.topology instanceof HexHex );
	}
}
