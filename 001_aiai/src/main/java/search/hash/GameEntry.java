/*
 * Holds one recorded game's moves and scores, turns them into one comma-separated file line and
 * back, and has update store copies of both arrays.
 */
package search.hash;

import java.util.Arrays;

/**
 * A recorded game, keyed on the hash of its final position. File form:
 * game,hash,move move ...,score score ...
 */
public class GameEntry extends HashEntry {

	public int[] moveRecords;
	public int[] scores;

	public GameEntry() {
	}

	public GameEntry(final String line) {
		// The -1 limit keeps trailing empty fields, so an empty score list still gives an f[3]
		// that parses to an empty array.
		final String[] f = line.split(",", -1);
		setHash(Long.parseLong(f[1].trim()));
		moveRecords = ints(f[2]);
		scores = ints(f[3]);
	}

	private static int[] ints(final String s) {
		return s.isBlank() ? new int[0] : Arrays.stream(s.trim().split(" ")).mapToInt(Integer::parseInt).toArray();
	}

	private static String text(final int[] a) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; a != null && i < a.length; i++) {
			sb.append(i == 0 ? "" : " ").append(a[i]);
		}
		return sb.toString();
	}

	public void update(final int[] moves, final int[] scores) {
		this.moveRecords = moves.clone();
		this.scores = scores.clone();
	}

	public String toFileEntry() {
		return "game," + getHash() + "," + text(moveRecords) + "," + text(scores);
	}
}
