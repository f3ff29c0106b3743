/*
 * Works like a ball counter drawn with a square skin and keeps its own static hash table, separate
 * from BallCounter's. init resolves the counted player from countType, which may be a number or a
 * player name. If no positive id results, init throws. The count, counted player and owner then
 * index the random table, in the same way for the current state and for the state an action would
 * produce.
 */
package lorderix.world.piece.counter;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.AgentColour;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import lorderix.Stateful;
import lorderix.action.ActionInstanceImpl;

import world.piece.skin.SquareCounterSkin;

/**
 * A counter drawn with a square skin, that counts for the player given by countType
 */
public class SquareCounter extends BaseCounter {

	static long[][][] hashes;
	public static final int MAX_BALLS = 40;
	
	public int countedOwner;
	
	/**
	 * Create a new counter and zero it
	 */
	public SquareCounter()
	{
		super("piece.BallCounter");
	}
	
	public SquareCounter(SquareCounter other)
	{
		super(other);
		countedOwner = other.countedOwner;
	}
	
	@Override
	public Stateful deepCopy() { return new SquareCounter(this); } 
	
	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		
		if (renderer==null)
			renderer = new SquareCounterSkin();
		
		countedOwner = JSONUtilities.findInt(json, "countType", mglDefaults());
		// A non-positive numeric result makes init read countType again as a player name and use
		// that colour's boardIndex.
		if (countedOwner<=0) {
			// specified by name
			String ownerName = JSONUtilities.findString(json, "countType", mglDefaults());
			countedOwner = AgentColour.forName(ownerName).boardIndex;
		}
		// After this check countedOwner is at least 1, although the hash table still reserves
		// index 0.
		if (countedOwner<=0) {
			throw new UnsupportedOperationException("BallCounter has not been initialised properly.  Set countType to player name");
		}

		int maxPlayerId = ((Game)resolver).numAgents()+1;
		// The table is rebuilt with new random values only when it is absent or too small for the
		// current number of agents.
		if (hashes==null || hashes.length<MAX_BALLS || hashes[0][0].length<maxPlayerId) {
			hashes = new long[MAX_BALLS][maxPlayerId][maxPlayerId];
			for (int ct = 0; ct < MAX_BALLS; ct++) {
				for (int o1 = 0; o1 < maxPlayerId; o1++) {
					for (int o2 = 0; o2 < maxPlayerId; o2++) {
						hashes[ct][o1][o2] = ThreadLocalRandom.current().nextLong();
					}
				}
			}
		}
	}
	
	@Override
	public Map<String,Object> mglDefaults()
	{
		Map<String,Object> defaults = super.mglDefaults();
		defaults.put("countType", "");
		return defaults;
	}

	@Override
	public long hash()
	{
		return hashes[count][countedOwner][owner];
	}

	
	/**
	 * SET indexes the table directly with ai.p1, so the value must lie in 0..39; INCREMENT from 39
	 * or DECREMENT from 0 falls outside the table.
	 */
	@Override
	public long hash(Domain resolver, ActionInstance impl) {
		ActionInstanceImpl ai = (ActionInstanceImpl) impl;
		switch ((CounterActions)ai.actionType) {
			case INCREMENT: {
				return hashes[count + 1][countedOwner][owner];
			}
			case DECREMENT: {
				return hashes[count - 1][countedOwner][owner];
			}
			case SET: {
				return hashes[ai.p1][countedOwner][owner];
			}
		}
		throw new UnsupportedOperationException("SquareCounter doesn't know what to do with action "+ai.actionType);
	}
}
