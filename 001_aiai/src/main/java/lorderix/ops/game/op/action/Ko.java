package lorderix.ops.game.op.action;

import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.action.ActionInstanceImpl;
import lorderix.agent.Agent;
import lorderix.game.MglGame;
import lorderix.ops.OpException;

/**
 * Drops actions whose resulting position hash matches an earlier position, per the configured
 * moves window.
 */
public class Ko extends ActionOp {
	private int moves;			// how many moves we should be consistent with
	private final static int KO_OFF = 0;	// value for moves is turn off the rule
	private final static int KO = 1;		// value for moves is the last opponent move
	private final static int SUPERKO = -1;	// value for moves is identical to any previous position (not necessarily the last)
	 													// other values for moves is the last n positions

	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source, List<ActionInstanceImpl> dest) {
		if (moves == KO_OFF)
			return source;	// if doing nothing then don't waste time looking at any detail
		
		for (ActionInstanceImpl ai : source) {
			long hash = ActionInstanceImpl.hash(game, ai);
			boolean koDetected = false;
			
			if (moves == KO) {
				// Plain ko compares only with the current agent's lastHash.
				koDetected = hash == ((Agent) game.agents().get(game.currentAgent())).lastHash;
			} else {
				if (moves == SUPERKO) {
					for (long gh : game.hashHistory()) {
						if (gh == hash) koDetected = true;
					}
				} else {
					long [] hashes = game.hashHistory();
					// Window of the last n entries; with 10 hashes and moves 3 it checks indexes 7
					// to 9, clamped to 0 when history is shorter.
					int first = hashes.length - moves;
					if (first < 0) first = 0;
					for (int i=first; i<hashes.length && !koDetected; i++) {
						if (hashes[i] == hash) koDetected = true;
					}
				}
			}
			if (!koDetected) 
				dest.add(ai);
		}
		return dest;
	}
	
	@Override
	public void init(Object resolver, Object mgl) throws FactoryException, OpException {
		super.init(resolver, mgl);
		Map<String, Object> defaults = mglDefaults();
		// moves defaults to 1 (plain ko); 0 disables the rule and -1 checks the whole history.
		this.moves = ((Number) JSONUtilities.objectFromPath(mgl, "moves", defaults)).intValue();
	}

	@Override
	public Map<String, Object> mglDefaults() {
		Map<String, Object> results = super.mglDefaults();
		results.put("moves", 1);
		return results;
	}

}
