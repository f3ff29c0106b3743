/*
 * Runs one generation of a genetic search over a domain's heuristic genes. Each constructor builds
 * the member list and then evaluates it at once. The first constructor uses random genomes,
 * optionally plus the domain's current genes. The second copies every setting from the previous
 * pool, raises the generation and breeds from its sorted members. Evaluation plays the games in
 * parallel, records results into the Genome counters under the pool's lock, sorts the members and
 * appends them to a CSV named after the pool. A chain of pools therefore writes into one log.
 */
package aiai.analysis.genetic;

import aiai.analysis.Play;
import aiai.analysis.SearchUtils;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import search.AlphaBeta;
import search.FullAlphaBeta;
import search.MobileAlphaBeta;
import search.Search;
import search.WorkerListener;

/**
 * One generation of heuristic genomes. Every pair plays numFights games (seats alternating), or with
 * VS_GUCT each genome plays GUCT; the pool is then sorted fittest first and logged to
 * analysis/evolve/&lt;poolName&gt;.csv. The next generation keeps the fitter half and refills the
 * pool with their mutated children.
 */
class Pool
{
	private final String poolName;
	private final DomainWrapper dw;
	/**
	 * Gene names from the domain. They are used for the CSV header and to build each genome's
	 * domain instance.
	 */
	private final List<String> genes;
	private final int searchDepth, poolSize, randomMovesAtStart, numFights, numThreads, generation;
	private final double mutationRate, searchTime;
	private final SearchType searchType;
	private final boolean wholeGenes;
	/**
	 * Sorted by evaluate. nextGeneration and toString rely on this order putting the fittest
	 * first.
	 */
	final List<Genome> members;

	Pool(String poolName, WorkerListener listener, String progressPrefix, int searchDepth, DomainWrapper dw, double mutationRate, double searchTime,
			int poolSize, int randomMovesAtStart, SearchType searchType, int numFights, int numThreads, boolean useCurrent, boolean wholeGenes)
	{
		this.poolName = poolName;
		this.dw = dw;
		this.genes = Utils.getGenome(dw);
		this.searchDepth = searchDepth;
		this.mutationRate = mutationRate;
		this.searchTime = searchTime;
		this.poolSize = poolSize;
		this.randomMovesAtStart = randomMovesAtStart;
		this.searchType = searchType;
		// Clamped so each pair, or each genome against GUCT, plays at least one game.
		this.numFights = Math.max(1, numFights);
		this.numThreads = numThreads;
		this.wholeGenes = wholeGenes;
		this.generation = 0;
		members = new ArrayList<>();
		// The domain's current gene values become one member, so they compete against the random
		// genomes.
		if (useCurrent)
			members.add(new Genome(genes, Utils.getGenes(dw)));
		while (members.size() < poolSize)
			members.add(new Genome(genes.size()));
		evaluate(listener, progressPrefix);
	}

	Pool(WorkerListener listener, String progressPrefix, Pool previous)
	{
		this.poolName = previous.poolName;
		this.dw = previous.dw;
		this.genes = previous.genes;
		this.searchDepth = previous.searchDepth;
		this.mutationRate = previous.mutationRate;
		this.searchTime = previous.searchTime;
		this.poolSize = previous.poolSize;
		this.randomMovesAtStart = previous.randomMovesAtStart;
		this.searchType = previous.searchType;
		this.numFights = previous.numFights;
		this.numThreads = previous.numThreads;
		this.wholeGenes = previous.wholeGenes;
		this.generation = previous.generation + 1;
		members = nextGeneration(previous.members, poolSize, mutationRate, wholeGenes);
		evaluate(listener, progressPrefix);
	}

	/**
	 * Selection: the fitter half of a pool sorted fittest first survives (with scores cleared), and
	 * children of survivors chosen by two-way tournaments fill the pool back to poolSize.
	 */
	static List<Genome> nextGeneration(List<Genome> sorted, int poolSize, double mutationRate, boolean wholeGenes)
	{
		// Half the pool rounded up, at least 1: poolSize 7 gives 4 survivors, poolSize 0 gives 1.
		int survivors = Math.max(1, (poolSize + 1) / 2);
		List<Genome> next = new ArrayList<>();
		for (int i = 0; i < survivors && i < sorted.size(); i++)
			next.add(new Genome(sorted.get(i).numGenes, (BitSet) sorted.get(i).bits.clone()));
		int parents = next.size();
		while (next.size() < poolSize)
			next.add(tournament(sorted, parents).breedWith(tournament(sorted, parents), mutationRate, wholeGenes));
		return next;
	}

	/** @return the fitter of two random genomes among the first n (the list is sorted fittest first) */
	private static Genome tournament(List<Genome> sorted, int n)
	{
		int a = ThreadLocalRandom.current().nextInt(n), b = ThreadLocalRandom.current().nextInt(n);
		// Because the list is sorted fittest first, the smaller index is the fitter genome. For
		// n=4, a=3 and b=1 give index 1. If a equals b, that genome wins outright.
		return sorted.get(Math.min(a, b));
	}

	/**
	 * Every call builds a new Search, so concurrent games never share one.
	 */
	private Search newSearch()
	{
		Search s;
		switch (searchType)
		{
			case FULL:
				s = new FullAlphaBeta();
				break;
			case MOBILE:
				s = new MobileAlphaBeta();
				break;
			default:
				AlphaBeta ab = new AlphaBeta();
				// NONE plays on the heuristics alone, one move deep
				ab.initForAnalysis(searchType == SearchType.NONE ? 1 : searchDepth, searchType == SearchType.NONE ? -1 : searchTime);
				return ab;
		}
		// FULL and MOBILE are configured through the params map with depth, time and quiet mode.
		Map<String, Object> params = s.defaults();
		params.put("searchDepth", searchDepth);
		params.put("maxSearchSecs", searchTime);
		params.put("quietMode", Boolean.TRUE);
		s.init(params);
		return s;
	}

	/** Plays one game between genomes, a in seat 1. */
	private void fight(Genome a, Genome b)
	{
		// Both genomes' domain instances are built from the same seed.
		long seed = ThreadLocalRandom.current().nextLong();
		Domain domA = a.getInstance(dw, seed, genes);
		long start = System.currentTimeMillis();
		// Each seat's domain carries its own genome's heuristics, while a single Search serves
		// both seats.
		Play.PlayStats stats = Play.playNoLogging(null, randomMovesAtStart, null, new Domain[]{domA, b.getInstance(dw, seed, genes)}, new Search[]{newSearch()}, false);
		long t = System.currentTimeMillis() - start;
		// A game that hit a domain fatal error is dropped and counts for neither genome.
		if (stats.domFatalError)
			return;
		// The score is taken from seat 1, which is a's seat, so b gets its negation.
		int score = domA.mcScore(1);
		// Many worker threads update Genome counters, so both records are made together under the
		// pool's lock.
		synchronized (this)
		{
			record(a, score, stats.gameLength, t, stats.getMedianDepth(0));
			record(b, -score, stats.gameLength, t, stats.getMedianDepth(1));
		}
	}

	/** Plays one game of a genome against GUCT. */
	private void fightGuct(Genome a, boolean second)
	{
		Domain dom = a.getInstance(dw, ThreadLocalRandom.current().nextLong(), genes);
		// GUCT gets searchTime, or 0.1s when searchTime is not positive.
		Search guct = SearchUtils.getInstance(true, -1, searchTime > 0 ? searchTime : 0.1, null);
		long start = System.currentTimeMillis();
		// When second is true, GUCT plays seat 1 and the genome plays seat 2.
		Play.PlayStats stats = Play.playNoLogging(null, randomMovesAtStart, null, new Domain[]{dom},
				second ? new Search[]{guct, newSearch()} : new Search[]{newSearch(), guct}, false);
		long t = System.currentTimeMillis() - start;
		if (stats.domFatalError)
			return;
		synchronized (this)
		{
			// Score and median depth are read for the genome's seat: seat 2 and index 1 when
			// second.
			record(a, dom.mcScore(second ? 2 : 1), stats.gameLength, t, stats.getMedianDepth(second ? 1 : 0));
		}
	}

	private static void record(Genome g, int score, int gameLength, long t, double depth)
	{
		// Only the sign of the score decides win, loss or draw.
		if (score > 0)
			g.win(gameLength, t, depth);
		else if (score < 0)
			g.loss(gameLength, t, depth);
		else
			g.draw(gameLength, t, depth);
	}

	private void evaluate(WorkerListener listener, String progressPrefix)
	{
		List<Runnable> games = new ArrayList<>();
		for (int i = 0; i < members.size(); i++)
		{
			Genome a = members.get(i);
			// Each genome plays 2*numFights games against GUCT, taking seat 2 on odd f.
			if (searchType == SearchType.VS_GUCT)
				for (int f = 0; f < 2 * numFights; f++)
				{
					boolean second = (f & 1) == 1;
					games.add(() -> fightGuct(a, second));
				}
			else
				for (int j = i + 1; j < members.size(); j++)
				{
					Genome b = members.get(j);
					// Each unordered pair plays numFights games, swapping seats on odd f. With
					// numFights 3, a sits first twice and b once, for n(n-1)/2*numFights games in
					// all.
					for (int f = 0; f < numFights; f++)
					{
						boolean swap = (f & 1) == 1;
						games.add(() -> fight(swap ? b : a, swap ? a : b));
					}
				}
		}
		AtomicInteger done = new AtomicInteger();
		// After a stop request, games not yet begun are skipped, while running ones finish. The
		// atomic counter keeps progress counts exact across threads.
		Runnable all = () -> games.parallelStream().forEach(game -> {
			if (listener.isStopRequested())
				return;
			game.run();
			listener.reportProgress(progressPrefix + done.incrementAndGet() + "/" + games.size());
		});
		// Submitting the parallel stream from inside its own ForkJoinPool bounds it to numThreads
		// workers. Otherwise the stream runs on the common pool.
		if (numThreads > 0) try (ForkJoinPool pool = new ForkJoinPool(numThreads))
		{
			pool.submit(all).get();
		}
		catch (InterruptedException | ExecutionException e)
		{
			e.printStackTrace();
		}
		else
			all.run();
		// Sorting happens after every game has finished, so all results are in.
		Collections.sort(members);
		log();
	}

	private void log()
	{
		File folder = new File(FileUtils.getAppLocation(), "analysis/evolve");
		folder.mkdirs();
		File file = new File(folder, FileUtils.sanitiseFileName(poolName) + ".csv");
		List<String> lines = new ArrayList<>();
		// The header is written only when the file is new, so later generations just append rows.
		if (!file.exists())
			lines.add("generation," + String.join(",", genes) + ",total,numTests,rawTotal,meanDepths,gameLengths");
		for (Genome g : members)
			lines.add(generation + ", " + g.toCSV(genes));
		try
		{
			// CREATE with APPEND keeps the rows of earlier generations.
			Files.write(file.toPath(), lines, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String toString()
	{
		double sum = 0;
		for (Genome g : members)
			sum += 50 * g.total / Math.max(1, g.numTests);
		return "best " + members.get(0).toString(genes) + "<br>mean " + String.format("%.2f", sum / members.size()) + "%";
	}
}
