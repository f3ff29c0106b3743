/*
 * An integer-array board that measures lines of cells sharing one owner through a given cell. A
 * line runs through the cell in one direction and its opposite. When no direction list is given,
 * directions d and d + numDirections/2 are paired as opposites; otherwise the pairing comes from
 * topology.opp. countLine counts a contiguous run of cells, and fullLine checks that every cell
 * out to both edges matches.
 */
package lorderix.world.board;

import aiai.core.domain.Domain;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import lorderix.Stateful;

/**
 * An integer array board - uses the basic board implementation to cache some of the 
 * information.
 * 
 */
public class IntArray extends BaseBoard
{
	protected int numDirections;
	public IntArray() { }
	
	
	@Override
	public void init(Object resolver,Object data) throws FactoryException {
		
		// Settings may sit under a "board" key or be the whole data. numDirections is read only
		// after super.init has run.
		Object config = JSONUtilities.searchValueForKey(data, "board");
		if (config == null) { config = data; };
		super.init(resolver,config);
		numDirections = topology.numDirections();
	}

	public IntArray(IntArray t) {
		super(t);
		
		numDirections = t.numDirections;
	}

	@Override
	public Stateful deepCopy()
	{
		return new IntArray(this);
	}
	
	/**
	 * Counts n plus the unbroken run of cells owned by p in direction d, then in direction e,
	 * stopping at -1 or another owner. For example, two matching cells one way and one the other
	 * give 4.
	 */
	private int countLine(int n, int d, int e, int p)
	{
		int tt[][] = topology.adjacencies();
		int n1 = tt[n][d];
		int n2 = tt[n][e];
		int c = 1;
		while (n1 != -1 && owners[n1] == p)
		{
			c++;
			n1 = tt[n1][d];
		}
		while (n2 != -1 && owners[n2] == p)
		{
			c++;
			n2 = tt[n2][e];
		}
		return c;
	}
	
	/**
	 * True only when every cell from n to the board edge, in both directions, has owner p.
	 */
	private boolean fullLine(int n, int d, int e, int p)
	{
		int tt[][] = topology.adjacencies();
		int n1 = tt[n][d];
		int n2 = tt[n][e];
		while (n1 != -1)
		{
			if (owners[n1] != p)
				return false;
			n1 = tt[n1][d];
		}
		while (n2 !=  -1)
		{
			if (owners[n2] != p)
				return false;
			n2 = tt[n2][e];
		}
		return true;
	}

	@Override
	public int longestLine(int n)
	{
		int l = 0;
		int dd = numDirections >> 1;
		int p = owners[n];
		for(int d=0; d<dd; d++)
		{
			int nn = countLine(n, d, (d+dd), p);
			if (nn >= l)
				l = nn;
		}
		return l;
	}
	
	@Override
	public boolean isLineOfCorrectLength(int [] dirns, int n, int min, int max)
	{
		// A min of -1 asks for a full edge-to-edge line. Otherwise the run must lie in [min, max),
		// and a max of 0 means there is no upper limit. A run of 4 passes with min 3 and max 5,
		// but fails with max 4.
		if(min == -1)
		{
			int p = owners[n];
			if (dirns == null)
			{
				int dd = numDirections >> 1;
				for(int d=0; d<dd; d++)
					if (fullLine(n, d, (d+dd), p))
						return true;
				return false;
			}
			for(int d : dirns)
				if (fullLine(n, d, topology.opp(d), p))
					return true;
			return false;
		}
		if (dirns == null)
		{
			int dd = numDirections >> 1;
			int p = owners[n];
			for(int d=0; d<dd; d++)
			{
				int nn = countLine(n, d, (d+dd), p);
				if (min <= nn && (max == 0 || nn < max))
					return true;
			}
			return false;
		}
		int p = owners[n];
		for(int d : dirns)
		{
			int nn = countLine(n, d, topology.opp(d), p);
			if (min <= nn && (max == 0 || nn < max))
				return true;
		}
		return false;
	}

	@Override
	public int numDirections()
	{
		return numDirections;
	}

	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type","board"),
				JSONUtilities.stringKV("name",this.getClass().getCanonicalName()),
				JSONUtilities.stringKV("initParams",JSONUtilities.objectDetail(this.mglDefaults())));
	}

	@Override
	public Topology topology()
	{
		return topology;
	}

	@Override
	public int displayCellId(Domain d, int n)
	{
		return n;
	}

}
