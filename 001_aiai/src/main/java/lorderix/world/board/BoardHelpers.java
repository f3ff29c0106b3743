package lorderix.world.board;

import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.List;

public class BoardHelpers {

	/**
	 * Establish which directions to track
	 * @param cobj A direction index, a direction name, or a list of either
	 */
	public static final int[] constructDirections(final Object cobj,final Topology top,final boolean includeOpposites)
	{
		// 0. Load directions
		List<Integer> dirns = new ArrayList<Integer>();
		int[] dirnR = null;
		if (cobj instanceof List)
		{
			int numDesc = ((List<Object>)cobj).size();
			for (int n=0;n<numDesc;n++)
			{
				dirns.addAll(loadDirection(top, ((List<Object>)cobj).get(n)));
			}
		}
		else
		{
			dirns.addAll(loadDirection(top,cobj));
		}

		// 1. Include opposites?
		boolean[] found = new boolean[top.numDirections()];
		for (Integer i : dirns)
		{
			found[i]=true;
		}
		dirns.clear();
		for (int i=0;i<found.length;i++)
		{
			if (found[i])
			{
				// Keep if opposites are included, or if this is the lower index of the pair
				if (includeOpposites || top.opp(i) >= i)
				{
					dirns.add(i);
				}
			}
		}

		dirnR = new int[dirns.size()];
		for (int n=0;n<dirns.size();n++)
		{
			dirnR[n] = dirns.get(n);
		}
		return dirnR;
	}

	/**
	 * Load the directions given by a direction name or a direction index
	 * @param dirnO Number or String
	 * @return The list of direction indexes
	 */
	public static final List<Integer> loadDirection(final Topology top,final Object dirnO)
	{
		List<Integer> list = new ArrayList<Integer>();
		int[] dirnI = null;
		if (dirnO instanceof String)
		{
			// A name can stand for several directions.
			dirnI = top.findDirections((String)dirnO).directions;
		}
		else if (dirnO instanceof Number)
		{
			dirnI = new int[] {((Number)dirnO).intValue()};
		}
		else
		{
			// Any value that is neither a String nor a Number, including null, is rejected.
			throw new UnsupportedOperationException("Null direction label direction");
		}

		for (int n : dirnI)
		{
			list.add(n);
		}
		return list;
	}

}
