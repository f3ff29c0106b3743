package search.hash;

import java.util.Arrays;

/**
 * The games (by final-position hash) recorded from a position. File form: grefs,hash,h1 h2 ...
 */
public class GameReference extends HashEntry {

	public long[] gameHashes = new long[0];

	public GameReference() {
	}

	public GameReference(final String line) {
		final String[] f = line.split(",", -1);
		setHash(Long.parseLong(f[1].trim()));
		// A blank list gives an empty array; otherwise hashes are separated by single spaces.
		gameHashes = f[2].isBlank() ? new long[0]
				: Arrays.stream(f[2].trim().split(" ")).mapToLong(Long::parseLong).toArray();
	}

	/**
	 * @return true if the game was not referenced before (and is now).
	 */
	public boolean update(final long gameHash) {
		// A linear scan keeps the list free of duplicates.
		for (long h : gameHashes) {
			if (h == gameHash) {
				return false;
			}
		}
		// The array grows by one per new game, copying the whole list each time.
		gameHashes = Arrays.copyOf(gameHashes, gameHashes.length + 1);
		gameHashes[gameHashes.length - 1] = gameHash;
		return true;
	}

	public String toFileEntry() {
		final StringBuilder sb = new StringBuilder("grefs,").append(getHash()).append(',');
		for (int i = 0; i < gameHashes.length; i++) {
			sb.append(i == 0 ? "" : " ").append(gameHashes[i]);
		}
		return sb.toString();
	}
}
