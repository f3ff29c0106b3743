package solvaza;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.ExternalSearchV1;
import search.Searchable;
import search.WorkerListener;

/**
 * Simple random move algorithm for debugging. Easy to modify to create test cases.
 */
public class Random implements ExternalSearchV1 {
	
	@Override
	public int search(WorkerListener searchListener, Map<String, Object> parameters, Searchable game) {
		// Uniform over [0, numActions); numActions must be positive. The listener and parameters
		// are not used.
		return ThreadLocalRandom.current().nextInt(game.numActions());
	}
	
	@Override
	public String toString() {
		return "Random (external)";
	}	

	@Override
	public boolean isCompatible(Searchable game) {
		return true;
	}

}
