package search.parallel;

import aiai.core.domain.Domain;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReferenceArray;

import search.node.AlphaBetaNode;

/**
 * Shared state for threads searching one alpha-beta tree; alpha, beta, depth and bestScore change
 * only under LOCK, with updateCounter bumped so threads holding an older value fail their next
 * update.
 */
public class ParallelSearchContext {
	public final Object LOCK = new Object();
	public volatile int updateCounter;
	public int alpha = -1073741823;
	public int beta = 1073741823;
	public int depth = 0;
	public int bestScore;
	// Used to report statistics only
	private long tableAccesses = 0;
	private long newEntries = 0;
	private long hashCollisions = 0;
	private long uniqueHashCollisions = 0;

	public final CountDownLatch latch;

	// Used to coordinate the search by various thread to ensure that
	// duplicate effort is rare
	private static final int DEFER_DEPTH = 0; // defer at every depth from DEFER_DEPTH up
	private static final int LOCK_SIZE = 64 * 1024;
	private static final int BUCKETS = 4;
	long[][] currentlySearching = new long[LOCK_SIZE][BUCKETS];

	/**
	 * A slot holding 0 is free, so a position whose hash is 0 cannot be told apart from an empty
	 * slot.
	 */
	private AtomicReferenceArray<Long> searchLock = new AtomicReferenceArray<>(LOCK_SIZE * BUCKETS); // 256k

	private final AlphaBetaNode rootNode;
	private static final int T_MV_SZ = 4096;
	private final ABParallelMoveHashEntry[] mt2 = new ABParallelMoveHashEntry[T_MV_SZ];
	private final int T_POS_SZ;
	private ABParallelPosHashEntry[] pt2;

	public ParallelSearchContext(CountDownLatch latch, Domain domain, int posHashSize) {
		this.latch = latch;
		rootNode = new AlphaBetaNode(domain.getOwner(), null, 0, domain.numActions());
		T_POS_SZ = 1 << posHashSize;
		pt2 = new ABParallelPosHashEntry[T_POS_SZ];
	}

	public void countDown() {
		latch.countDown();
	}

	boolean deferMove(long hash, int currentDepth) {
		if (currentDepth < DEFER_DEPTH)
			return false;
		// The low 16 bits pick one of LOCK_SIZE groups and the shift by 2 scales by BUCKETS, so
		// hash 0x1234 uses slots 0x48D0 to 0x48D3.
		int idx = (((int) (hash & 0xffff)) << 2);
		Long lhash = hash;
		for (int i = 0; i < BUCKETS; i++)
			if (lhash.equals(searchLock.get(idx + i))) {
				return true;
			}
		return false;
	}

	private static final Long ZERO = Long.valueOf(0);

	void startingSearch(long hash, int currentDepth) {
		if (currentDepth < DEFER_DEPTH)
			return;
		Long lhash = hash;
		int idx = (((int) (hash & 0xffff)) << 2);
		for (int i = 0; i < BUCKETS; i++) {
			// Compare-and-set against null or the shared ZERO instance claims a free slot without a
			// lock, but only matches slots still holding null or that instance, as
			// AtomicReferenceArray compares references.
			if (searchLock.compareAndSet(idx + i, null, lhash) || searchLock.compareAndSet(idx + i, ZERO, lhash)) {
				return;
			}
		}
		// No space - just drop the first
		searchLock.set(idx, lhash);
	}

	void finishedSearch(long hash, int currentDepth) {
		if (currentDepth < DEFER_DEPTH)
			return;
		Long lhash = hash;
		int idx = (((int) (hash & 0xffff)) << 2);
		for (int i = 0; i < BUCKETS; i++) {
			// Every bucket is cleared, so a hash recorded twice in one group is fully released.
			Long current = searchLock.get(idx + i);
			if (lhash.equals(current))
				searchLock.compareAndSet(idx + i, current, ZERO);
		}
	}

	/**
	 * Returns the new counter, which the caller passes as contextCheck next time.
	 */
	public int update(int contextCheck, int minValue, int maxValue) throws OutdatedSearchException {
		// Quick check before locking
		if (contextCheck != updateCounter)
			throw new OutdatedSearchException();
		synchronized (LOCK) {
			if (contextCheck != updateCounter)
				throw new OutdatedSearchException();
			updateCounter += 1;
			alpha = minValue;
			beta = maxValue;
			return updateCounter;
		}
	}

	/**
	 * Called when a pass round the tree has finished
	 * 
	 * @param contextCheck
	 *            Check value - if changed one of the other threads changed
	 *            values
	 * @param searchDepth
	 *            Maximum search depth
	 * @param score
	 *            Best score
	 * @param minValue
	 *            Minimum value recorded in tree
	 * @param maxValue
	 *            Max value recorded
	 * @param iterations
	 *            Number of iterations performed
	 * @throws OutdatedSearchException
	 */
	public void finishPass(int contextCheck, int searchDepth, int score, int minValue, int maxValue, int iterations)
			throws OutdatedSearchException {
		if (contextCheck != updateCounter)
			throw new OutdatedSearchException();
		synchronized (LOCK) {
			if (contextCheck != updateCounter)
				throw new OutdatedSearchException();
			updateCounter += 1;
			// Record that the whole tree has been searched
			depth = searchDepth + 1;
			// Reset the bounds for the next pass
			alpha = -1073741823;
			beta = 1073741823;
			bestScore = score;
			getRootNode().setValue(score, searchDepth, minValue, maxValue);
			getRootNode().setVisits(iterations);
		}
	}

	public AlphaBetaNode getRootNode() {
		return rootNode;
	}

	public int[] principalVariation(Domain dom) {
		// The line is capped at 100 moves, which also stops a loop of table entries that lead back
		// to an earlier position.
		int[] results = new int[100];
		ABParallelPosHashEntry pos = peekPosition(dom.hash());
		int count = 0;
		try {
			while (pos != null) {
				results[count] = pos.getLineMove();
				// A stored move outside the current action range ends the line, for instance when
				// the entry belongs to another position sharing the slot.
				if (results[count] < 0 || results[count] >= dom.numActions())
					break;
				dom.applyNthAction(results[count]);
				count++;
				if (count >= results.length) {
					// Ridiculously long line
					break;
				}
				pos = peekPosition(dom.hash());

			}
		} catch (Exception e) {
			System.out.println("Error in PV (hash collision?) after " + Arrays.toString(Arrays.copyOf(results, count)));
		}
		return Arrays.copyOf(results, count);
	}

	public ABParallelPosHashEntry getPosition(long hash) {
		// T_POS_SZ is a power of two, so masking keeps the low posHashSize bits; with posHashSize
		// 20 that is 1,048,576 slots.
		int key = (int) (hash & (T_POS_SZ - 1));
		if (pt2[key] == null) {
			newEntries += 1;
			pt2[key] = new ABParallelPosHashEntry(hash);
			return pt2[key];
		} else if (pt2[key].hash != hash) {
			hashCollisions += 1;
			// collisionCt counts every collision on the slot, but uniqueHashCollisions grows only
			// on the first.
			if (pt2[key].collisionCt++ == 0)
				uniqueHashCollisions += 1;
			return new ABParallelPosHashEntry(hash);
		}
		// The counters are plain fields with no locking, so under parallel use they are
		// approximate and serve statistics only.
		tableAccesses += 1;
		return pt2[key];
	}

	public ABParallelPosHashEntry peekPosition(long hash) {
		int key = (int) (hash & (T_POS_SZ - 1));
		return pt2[key];
	}

	public ABParallelMoveHashEntry getMove(long hash) {
		// T_MV_SZ is 4096, so the low 12 bits pick the slot.
		int key = (int) (hash & (T_MV_SZ - 1));
		if (mt2[key] == null) {
			mt2[key] = new ABParallelMoveHashEntry(hash);
		} else if (mt2[key].hash != hash) {
			return new ABParallelMoveHashEntry(hash);
		}
		return mt2[key];
	}

	public String reportEfficiency() {
		StringBuilder sb = new StringBuilder();
		// Percentages use integer division and round down.
		sb.append("Table is " + newEntries + "/" + pt2.length + "=" + 100 * newEntries / pt2.length + "% full\n");
		sb.append(
				"Collisions by accesses: " + hashCollisions + "/" + tableAccesses + "=" + 100 * hashCollisions / tableAccesses + "%\n");
		if (hashCollisions > 0)
			sb.append(
					"Collisions by entry: " + uniqueHashCollisions + "/" + newEntries + "=" + 100 * uniqueHashCollisions / newEntries + "%");
		return sb.toString();
	}

}
