package search.hash;

/**
 * A transposition table of 2^sizeBits slots. A hash is looked for in a short run of slots from its
 * home slot; when the run is full the entry in the home slot is replaced (a miss).
 */
public class HashTable {

	/**
	 * Number of slots searched from the home slot.
	 */
	private static final int PROBES = 8;

	private final Class<? extends HashEntry> entryClass;
	private final int mask;

	public final HashEntry[] table;
	/**
	 * Entries created (or set) in an empty slot.
	 */
	public long records;
	/**
	 * Calls of getOrCreate.
	 */
	public long requests;
	/**
	 * Entries that replaced another entry.
	 */
	public long misses;

	public HashTable(final Class<? extends HashEntry> entryClass, final int sizeBits) {
		this.entryClass = entryClass;
		// sizeBits must make a power of two so that mask works. For example, 20 gives 1,048,576
		// slots.
		this.table = new HashEntry[1 << sizeBits];
		this.mask = table.length - 1;
	}

	private int home(final long hash) {
		// Folds the high 32 bits into the low ones, so both halves of the hash choose the home
		// slot.
		return (int) (hash ^ (hash >>> 32)) & mask;
	}

	/**
	 * @return the slot holding the hash, else -(first empty slot)-1, else Integer.MIN_VALUE when
	 *         the run is full.
	 */
	private int find(final long hash) {
		int idx = home(hash);
		// MIN_VALUE never equals -idx-1 for a valid slot, so it can safely mean the run is full.
		int empty = Integer.MIN_VALUE;
		for (int i = 0; i < PROBES; i++) {
			final HashEntry e = table[idx];
			// The probe goes on past an empty slot, so a hash later in the run is still found.
			if (e == null) {
				if (empty == Integer.MIN_VALUE) {
					empty = -idx - 1;
				}
			} else if (e.getHash() == hash) {
				return idx;
			}
			// Wraps around to the start of the table.
			idx = (idx + 1) & mask;
		}
		return empty;
	}

	public HashEntry getOrCreate(final long hash) {
		requests++;
		final int idx = find(hash);
		// A negative value means the hash was not found, whether a free slot exists or not.
		if (idx >= 0) {
			return table[idx];
		}
		final HashEntry entry = newEntry();
		entry.setHash(hash);
		store(idx, hash, entry);
		return entry;
	}

	/**
	 * As getOrCreate; arg (e.g. -1 for a full game) is not needed to create an entry.
	 */
	public HashEntry getOrCreate(final long hash, final int arg) {
		// arg is ignored.
		return getOrCreate(hash);
	}

	/**
	 * @return the entry for the hash, or null.
	 */
	public HashEntry getNoCreate(final long hash) {
		final int idx = find(hash);
		return idx >= 0 ? table[idx] : null;
	}

	/**
	 * Stores the entry under its own hash, replacing any entry with the same hash. Null is ignored.
	 */
	public void setEntry(final HashEntry entry) {
		if (entry == null) {
			return;
		}
		final int idx = find(entry.getHash());
		if (idx >= 0) {
			table[idx] = entry;
		} else {
			store(idx, entry.getHash(), entry);
		}
	}

	private void store(final int idx, final long hash, final HashEntry entry) {
		if (idx == Integer.MIN_VALUE) {
			misses++;
			// The whole run is full, so the entry in the home slot is evicted whatever its hash.
			table[home(hash)] = entry;
		} else {
			records++;
			table[-idx - 1] = entry;
		}
	}

	private HashEntry newEntry() {
		try {
			// Needs a public no-argument constructor; reflection failures become
			// IllegalStateException.
			return entryClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + entryClass.getName(), e);
		}
	}

	public String report() {
		return entryClass.getSimpleName() + " table: size=" + table.length + ", records=" + records + ", requests="
				+ requests + ", misses=" + misses;
	}
}
