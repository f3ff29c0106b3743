package search.hash;

/**
 * Results of the recorded games through one position, from the side of the player who moved into
 * it (the owner). File form: hash,owner,depth,wins,draws,losses
 */
public class OpeningEntry extends HashEntry {

	/**
	 * z for a 95% confidence interval.
	 */
	private static final double Z = 1.96;
	/**
	 * Results needed before a position is shown in the opening tree.
	 */
	private static final int INTERESTING_COUNT = 2;

	private int owner;
	private int depth;
	private int wins;
	private int draws;
	private int losses;

	public OpeningEntry() {
	}

	public OpeningEntry(final String fileLine) {
		// Needs all six fields, or the parse fails with an index error.
		final String[] f = fileLine.split(",");
		setHash(Long.parseLong(f[0].trim()));
		owner = Integer.parseInt(f[1].trim());
		depth = Integer.parseInt(f[2].trim());
		wins = Integer.parseInt(f[3].trim());
		draws = Integer.parseInt(f[4].trim());
		losses = Integer.parseInt(f[5].trim());
	}

	/**
	 * Adds one game result.
	 *
	 * @param count        moves played to reach the position
	 * @param owner        the player who moved into the position
	 * @param playerScores final score by player (win above 0, loss below)
	 */
	public void update(final int count, final int owner, final int[] playerScores) {
		// Owner and depth are overwritten by each update; the last update wins.
		this.owner = owner;
		this.depth = count;
		// An owner with no score in the array counts as a draw.
		final int s = owner < playerScores.length ? playerScores[owner] : 0;
		if (s > 0) {
			wins++;
		} else if (s < 0) {
			losses++;
		} else {
			draws++;
		}
	}

	public int resultCount() {
		return wins + draws + losses;
	}

	public int wins() {
		return wins;
	}

	public int losses() {
		return losses;
	}

	public int draws() {
		return draws;
	}

	public int owner() {
		return owner;
	}

	/**
	 * Score for the owner, 0..1 (a draw is half a win).
	 */
	public double mean() {
		final int n = resultCount();
		// With no results the mean is an even 0.5.
		return n == 0 ? 0.5 : (wins + 0.5 * draws) / n;
	}

	private double halfWidth() {
		final int n = resultCount();
		if (n == 0) {
			return 0.5;
		}
		final double m = mean();
		// The variance floor of 1/(4n) keeps an all-win or all-loss record from getting a zero
		// width. For example, 4 wins gives 1.96 * sqrt(1/64) = 0.245, so the lower bound is 0.755.
		return Z * Math.sqrt(Math.max(m * (1 - m), 1.0 / (4 * n)) / n);
	}

	public double lowerBound() {
		// Clamped to 0..1.
		return Math.max(0.0, mean() - halfWidth());
	}

	public double upperBound() {
		return Math.min(1.0, mean() + halfWidth());
	}

	public boolean isInteresting() {
		return resultCount() >= INTERESTING_COUNT;
	}

	public String toFileEntry() {
		return getHash() + "," + owner + "," + depth + "," + wins + "," + draws + "," + losses;
	}

	/**
	 * Only the counts are added; owner and depth stay as they are.
	 */
	public void merge(final OpeningEntry that) {
		wins += that.wins;
		draws += that.draws;
		losses += that.losses;
	}

	public void reset(final int wins, final int draws, final int count) {
		this.wins = wins;
		this.draws = draws;
		// count is the total number of results; losses are the remainder.
		this.losses = count - wins - draws;
	}
}
