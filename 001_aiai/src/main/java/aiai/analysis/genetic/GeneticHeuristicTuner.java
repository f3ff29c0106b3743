/*
 * Runs a genetic evolution of a domain's AI genome for a fixed number of rounds and returns the
 * per-round reports as an HTML table. test reads the settings, encodes them into a pool name, and
 * builds a first Pool. It then builds each round's Pool from the previous one and adds a row per
 * round. params supplies suggested settings, and validate checks a parameter map and estimates how
 * many games a run would play.
 */
package aiai.analysis.genetic;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.Map;

import search.WorkerListener;

public class GeneticHeuristicTuner {
    /**
     * Keys into the parameter map, shared by params, test and validate.
     */
    private static final String SEARCH_TYPE = "searchType";
    private static final String NUM_FIGHTS = "numFights";
    private static final String RANDOM_OPENING = "randomOpening";
    private static final String SEARCH_DEPTH = "searchDepth";
    private static final String MUTATION_RATE = "mutationRate";
    private static final String NUM_ROUNDS = "numRounds";
    private static final String NUM_THREADS = "numThreads";
    private static final String POOL_SIZE = "poolSize";
    private static final String SEARCH_TIME = "searchTime";
    private static final String USE_CURRENT = "useCurrent";
    private static final String WHOLE_GENES = "wholeGenes";

    /**
     * Runs a GA algorithm for optimising AI genomes
     *
     * @param listener alert box for UI progress updates
     * @param dw       the domain to run
     * @param params   parameters to configure the utility run
     * @return HTML to be displayed at the client side
     */
    public static String test(WorkerListener listener, DomainWrapper dw, Map<String, Object> params) {
        // These fallbacks apply only when a key is absent, and they differ from the values in
        // params: for example numFights is 0 here but 1 there.
        int poolSize = JSONUtilities.findInt(params, POOL_SIZE, 30);
        int numRounds = JSONUtilities.findInt(params, NUM_ROUNDS, 10);
        double mutationRate = JSONUtilities.findDouble(params, MUTATION_RATE, 0.001);
        double searchTime = JSONUtilities.findDouble(params, SEARCH_TIME, -1);
        int searchDepth = JSONUtilities.findInt(params, SEARCH_DEPTH, -1);
        int randomMovesAtStart = JSONUtilities.findInt(params, RANDOM_OPENING, 0);
        int numThreads = JSONUtilities.findInt(params, NUM_THREADS, 0);
        int numFights = JSONUtilities.findInt(params, NUM_FIGHTS, 0);
        boolean useCurrent = JSONUtilities.findBoolean(params, USE_CURRENT, true);
        boolean wholeGenes = JSONUtilities.findBoolean(params, WHOLE_GENES, false);
        // SearchType.valueOf throws IllegalArgumentException for an unknown name, and here it
        // propagates out of test; validate catches the same case.
        SearchType searchType = SearchType.valueOf(JSONUtilities.findString(params, SEARCH_TYPE, SearchType.AB.name()));

        // The name records every setting that shapes the run, so runs with different settings get
        // different names. With the params defaults it ends in
        // _typeAB_sz50_mr0.003_st0.3_d-1_r2_n1_wF_cT.
        String poolName =
                // The domain name and the search type
                dw.titleDescription() + "_type" + searchType
                        // The pool size
                        + "_sz" + poolSize
                        // The mutation rate
                        + "_mr" + mutationRate
                        // The times and depths used in the Search object
                        + "_st" + searchTime
                        + "_d" + searchDepth
                        // The number of random moves at the start of the game
                        + "_r" + randomMovesAtStart
                        // The number of fights per pair
                        + "_n" + numFights
                        // Have we trained based on whole genes (T) or on bits (F)
                        + "_w" + (wholeGenes ? "T" : "F")
                        // Whether the current population members are used
                        + "_c" + (useCurrent ? "T" : "F")
        ;
        StringBuilder sb = new StringBuilder();
        sb.append("<h1>Genetic evolution</h1>");
        sb.append("<table>");

        listener.startWork(numRounds);

        int round = 0;
        // Round 0 builds the starting pool from the settings, and its progress label says add,
        // while later rounds say evolve.
        Pool p = new Pool(poolName, listener, "r" + round + "/" + numRounds + " (add): ", searchDepth, dw, mutationRate, searchTime, poolSize, randomMovesAtStart, searchType, numFights, numThreads, useCurrent, wholeGenes);
        // Each pass reports the current pool before replacing it, so the last pool is reported
        // after the loop and the table has numRounds + 1 rows.
        while (round < numRounds) {
            String report = p.toString();
            System.out.println(report);
            sb.append("<tr><td>").append(round).append("</td><td>").append(report).append("</td></tr>");
            round++;

            // No settings are passed here: this constructor receives only the listener, a label
            // and the previous pool.
            p = new Pool(listener, "r" + round + "/" + numRounds + " (evolve): ", p);
            // Progress counts whole rounds, matching the startWork(numRounds) total.
            listener.reportProgress(round);
        }
        listener.endWork("");
        String report = p.toString();
        sb.append("<tr><td>").append(round).append("</td><td>").append(report).append("</td></tr>");
        sb.append("</table>");

        return sb.toString();
    }

    /**
     * NUM_THREADS is half the available processors minus one: 3 on an 8-processor machine, 0 on 2
     * and -1 on 1.
     */
    public static Map<String, Object> params() {
        Map<String, Object> results = new HashMap<>();
        results.put(POOL_SIZE, 50);
        results.put(NUM_ROUNDS, 30);
        results.put(MUTATION_RATE, 0.003);
        results.put(SEARCH_DEPTH, -1);
        results.put(SEARCH_TIME, 0.3);
        results.put(RANDOM_OPENING, 2);
        results.put(SEARCH_TYPE, SearchType.AB.name());
        results.put(NUM_FIGHTS, 1);
        results.put(NUM_THREADS, Runtime.getRuntime().availableProcessors() / 2 - 1);
        results.put(USE_CURRENT, Boolean.TRUE);
        results.put(WHOLE_GENES, Boolean.FALSE);
        return results;
    }

    /**
     * Returns advisory text that always ends with the estimated game count, so it is never empty.
     */
    public static String validate(Map<String, Object> params) {
        int poolSize = JSONUtilities.findInt(params, POOL_SIZE, 30);
        int numRounds = JSONUtilities.findInt(params, NUM_ROUNDS, 10);
        double searchTime = JSONUtilities.findDouble(params, SEARCH_TIME, -1);
        int searchDepth = JSONUtilities.findInt(params, SEARCH_DEPTH, -1);
        int numThreads = JSONUtilities.findInt(params, NUM_THREADS, 0);
        int numFights = JSONUtilities.findInt(params, NUM_FIGHTS, 1);
        StringBuilder response = new StringBuilder();

        if (poolSize < 30) {
            response.append("Pool size should probably be between 30 and 100\n");
        }
        if (searchTime > 0 && numThreads <= 0) {
            response.append("If you set a search time, restrict the number of threads to ensure consistency\n");
        }
        if (searchTime > 0 && searchDepth > 0) {
            response.append("Best to restrict depth or search time, not both\n");
        }
        try {
            SearchType.valueOf(JSONUtilities.findString(params, SEARCH_TYPE, SearchType.AB.name()));
        } catch (Exception e) {
            response.append("Search type should be one of the following: AB, FULL_MOBILE, VS_GUCT, NONE\n");
        }

        // Counts one unordered pair of pool members per round, times numFights, with at least one
        // fight. Example with the params defaults: 30 * 1 * 50 * 49 / 2 = 36750. poolSize *
        // (poolSize - 1) is even, so the halving is exact, but the whole product is int
        // arithmetic.
        int numGames = numRounds * (numFights < 1 ? 1 : numFights) * poolSize * (poolSize - 1) / 2;

        response.append("Playing " + numGames + " games - this could take some time!");

        return response.toString();
    }

}
