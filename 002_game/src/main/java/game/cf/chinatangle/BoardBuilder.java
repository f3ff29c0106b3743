/*
 * Generates a board layout by backtracking, placing each of the 63 non-zero link masks once so
 * that every link leads to a neighbouring tile that links back and no link leaves the board. The
 * constructor runs up to a fixed number of seeded trials, each reshuffling the pieces and growing
 * a layout outward from the centre cell. buildRecursively picks a frontier cell and tries pieces
 * on it. setCell and clearCell form a matched pair that add and remove per-neighbour constraint
 * bits in forbidden and required.
 */
package game.cf.chinatangle;

import aiai.core.utility.FastMaths;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import java.util.Arrays;
import java.util.Random;

public class BoardBuilder
{
	/**
	 * trials bounds the shuffled attempts. maxLoops caps recursive calls per attempt, and
	 * exceeding it throws, which the constructor reports as a time-out.
	 */
	private static final int trials = 1000 ;
	private static final int maxLoops = 100000 ;
	private static final int EMPTY = 0 ;
	private Context2D context ;
	/**
	 * Placed piece per cell id, EMPTY where none.
	 */
	int[] tiles ;
	/**
	 * For a cell, bit k in required means the placed neighbour reached by direction k links into
	 * it, and bit k in forbidden means that neighbour does not.
	 */
	private int[] forbidden ;
	private int[] required ;
	private int maxDepth = 0 ;
	private int loops = 0 ;
	private Topology t ;
	BoardBuilder(Topology t, long seed)
	{
		Random random = new Random(seed) ;
		this.t = t ;
		context = new Context2D(t.dimensions()) ;
		// Pieces 63 down to 1, where bit d set means a link in direction d.
		int[] pieces = new int[63] ;
		for(int i = 1 ; i < 64 ; i++)
		{
			pieces[i-1] = 64-i ;
		}
		long start = System.currentTimeMillis() ;
		trialLoop:for(int iterations = 0 ; iterations < trials ; iterations++)
		{

			tiles = new int[t.cellCount()] ;
			forbidden = new int[t.cellCount()] ;
			required = new int[t.cellCount()] ;
			FastMaths.scramble(random, pieces) ;
			// Orders pieces by ascending link count, so buildRecursively, scanning from the end,
			// tries the most-linked pieces first.
			sort(pieces) ;
			try {
				if(buildBoard(random, pieces))
				{
					System.out.println("#"+iterations+": Success!") ;
					break trialLoop;
				}
				System.out.println("#"+iterations+" not viable: maxDepth="+maxDepth) ;
			}
			catch(Exception e)
			{
				System.out.println("#"+iterations+" timed out: maxDepth="+maxDepth) ;

			}
		}
		long end = System.currentTimeMillis() ;
		System.out.println("Board generated in "+(end-start)+"ms") ;
	}



	private final boolean buildBoard(Random random, int[] pieces)
			throws Exception
	{
		maxDepth = 0 ;
		loops = 0 ;
		int[] dims = t.dimensions() ;
		// For example, dims 9x9 give cell (4,4).
		int centre = t.calcCellId(dims[0]/2, dims[1]/2) ;
		IBitBoard2D locs = context.createBitBoard2D(centre) ;
		return buildRecursively(random, locs, pieces, 0) ;
	}



	private final boolean buildRecursively(Random random, IBitBoard2D locs, int[] pieces, int depth)
			throws Exception
	{
		loops++ ;
		if(loops > maxLoops)
			throw new Exception("Timed out!") ;
		if(locs.isEmpty())
		{
			// The frontier is exhausted, so this succeeds only if every piece was placed.
			if(pieces.length == 0) return true ;
			return false ;
		}
		// Each frontier cell needs its own piece, so more cells than pieces cannot finish.
		if(locs.cardinality() > pieces.length) return false ;
		if(depth > maxDepth) maxDepth = depth ;
		int cell = locWithMostRestrictions(random, locs) ;
		// This is -1 when every frontier cell is forbidden.
		if(cell < 0) return false ;

		for(int pidx = pieces.length-1 ; pidx >= 0 ; pidx--)
		{
			int nextPiece = pieces[pidx] ;
			IBitBoard2D nextLocs = locs.deepCopy() ;
			nextLocs.clear(cell) ;
			// setCell always writes its constraints before reporting, so clearCell below must run
			// even when it fails.
			if(setCell(cell, nextPiece) && checkDirections(nextLocs, cell, nextPiece))
			{
				int[] remainingPieces = Arrays.copyOf(pieces, pieces.length-1) ;
				// Swap-remove: the last piece fills the pidx slot unless pidx was already last.
				if(pidx < remainingPieces.length)
				{
					remainingPieces[pidx] = pieces[pieces.length-1] ;
				}
				if(buildRecursively(random, nextLocs, remainingPieces, depth+1))
					return true;
			}
			clearCell(cell, nextPiece) ;
		}
		return false ;
	}

	private final void clearCell(int cell, int nextPiece)
	{
		for(int dirn = 0 ; dirn < t.numDirections() ; dirn++)
		{
			int ncell = t.adjacencies()[cell][dirn] ;
			if(ncell >= 0)
			{
				if(isLinked(nextPiece, dirn))
				{
					// Each such bit is owned by exactly this cell, so clearing it reverses setCell
					// precisely.
					required[ncell] &= ~(1 << t.opp(dirn)) ;
				}
				else
				{
					forbidden[ncell] &= ~(1 << t.opp(dirn)) ;
				}
			}
		}
		tiles[cell] = EMPTY ;
	}


	private final boolean setCell(int cell, int nextPiece)
	{
		boolean valid = true ;
		tiles[cell] = nextPiece ;
		for(int dirn = 0 ; dirn < t.numDirections() ; dirn++)
		{
			int ncell = t.adjacencies()[cell][dirn] ;
			if(ncell < 0)
			{
				if(isLinked(nextPiece, dirn))
					valid = false ;
			}
			else if(isLinked(nextPiece, dirn))
			{
				required[ncell] |= 1 << t.opp(dirn) ;
				// A cell may not collect both links and non-links from its placed neighbours.
				if(forbidden[ncell] != 0) valid = false ;
			}
			else
			{
				forbidden[ncell] |= 1 << t.opp(dirn) ;
				if(required[ncell] != 0) valid = false ;
			}
		}
		return valid ;
	}


	private final int locWithMostRestrictions(Random random, IBitBoard2D locs)
		throws Exception
	{
		int maxLocs = locs.cardinality() ;
		int most = -1 ;
		int result = -1 ;
		for(int cell : locs)
		{
			// Forbidden cells must stay empty, so they are never chosen.
			if(forbidden[cell] != EMPTY) continue ;
			if(tiles[cell] != EMPTY) throw new Exception("Locations includes occupied cell!") ;
			// forbidden is zero here, so count is the number of placed neighbours linking in. Ties
			// replace the pick with chance 1/maxLocs.
			int count = Integer.bitCount(forbidden[cell]) + Integer.bitCount(required[cell]) ;
			if(count > most || (count == most && random.nextInt(maxLocs) == 0))
			{
				most = Math.max(most, count);
				result = cell ;
			}
		}
		return result ;
	}


	private final boolean checkDirections(IBitBoard2D nextLocs, int cell, int nextPiece)
	{
		// The piece must link back to every neighbour linking in. For example, required 0b001
		// passes with piece 5 (0b101) but fails with piece 6 (0b110).
		if(forbidden[cell] != EMPTY || (required[cell] & nextPiece) != required[cell])
			return false ;
		for(int dirn = 0 ; dirn < t.numDirections() ; dirn++)
		{
			if(isLinked(nextPiece, dirn))
			{
				int ncell = t.adjacencies()[cell][dirn] ;
				// Linked empty neighbours join the frontier, and forbidden ones are dropped from
				// it.
				if(ncell >= 0 && tiles[ncell] == EMPTY && forbidden[ncell] == 0)
				{
					nextLocs.set(ncell) ;
				}
				if(ncell >= 0 && forbidden[ncell] != EMPTY)
				{
					nextLocs.clear(ncell) ;
				}
			}
		}
		return true ;
	}


	static final boolean isLinked(int piece, int dirn)
	{
		// For example, piece 5 links in directions 0 and 2.
		if((piece & (1 << dirn)) != 0) return true ;
		return false ;
	}


	private static final void sort(int[] pieces)
	{
		for(int i = 0 ; i < pieces.length ; i++)
		{
			for(int j = i+1 ; j < pieces.length ; j++)
			{
				if(Integer.bitCount(pieces[i]) > Integer.bitCount(pieces[j]))
				{
					int temp = pieces[i] ;
					pieces[i] = pieces[j] ;
					pieces[j] = temp ;
				}
			}
		}
	}
}
