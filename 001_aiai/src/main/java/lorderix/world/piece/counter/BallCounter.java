/*
 * Keeps a count for the player named by the countType setting and hashes its state from a random
 * table shared by all BallCounter instances. init reads the counted player and builds the table
 * when it is missing or too small. hash() looks up the current state, and hash(resolver, action)
 * looks up the state that BaseCounter.applyAction would produce, without changing the count.
 */
package lorderix.world.piece.counter;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.utility.FactoryException;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import lorderix.Stateful;
import lorderix.action.ActionInstanceImpl;
import lorderix.world.piece.BasePiece;

import world.piece.skin.BallCounterSkin;

/**
 * A counter that counts for the player given by countType
 */
public class BallCounter extends BaseCounter {
	
	/**
	 * Random keys indexed as [count][countedOwner][owner], so count must stay in 0..MAX_BALLS-1
	 * and both player ids in 0..numAgents.
	 */
	static long[][][] hashes;
	public static final int MAX_BALLS = 40;
	
	public int countedOwner;
	
	/**
	 * Create a new counter and zero it
	 */
	public BallCounter()
	{
		super("piece.BallCounter");
	}
	
	public BallCounter(BallCounter other)
	{
		super(other);
		countedOwner = other.countedOwner;
	}
	
	@Override
	public Stateful deepCopy() { return new BallCounter(this); } 
	
	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		
		if (renderer==null)
			renderer = new BallCounterSkin();
		
		countedOwner = BasePiece.getOwnerId(resolver, json, "countType");
		
		int maxPlayerId = ((Game)resolver).numAgents()+1;
		// With 2 agents maxPlayerId is 3, giving a 40×3×3 table; a later init with 3 agents
		// rebuilds it with fresh random values, so hashes computed earlier no longer match.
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
	 * For count 3, INCREMENT returns hashes[4][countedOwner][owner], the same value hash() gives
	 * once the increment is applied.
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
		throw new UnsupportedOperationException("BallCounter doesn't know what to do with action "+ai.actionType);
	}
}
