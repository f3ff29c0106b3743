package search.hash;

/**
 * An entry of a HashTable, keyed on a Zobrist hash. Subclasses need a public no-argument
 * constructor, since the table creates them from their class.
 */
public abstract class HashEntry {

	/**
	 * 0 until setHash is called.
	 */
	private long hash;

	public long getHash() {
		return hash;
	}

	public void setHash(final long hash) {
		this.hash = hash;
	}
}
