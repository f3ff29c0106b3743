/*
 * Ranks god powers by having one search play both seats of power-against-power games, tallying
 * wins, losses and draws for each power into an HTML table sorted by points share. The three
 * tournament entry points differ only in which powers they pass to roundRobin and in whether one
 * power must be in every pairing. A PowerGames adapter supplies the power list, the combination
 * check and game creation, so the same code serves another game. The collision check plays random
 * games and compares positions that hash alike.
 */
package aiai.analysis.game.santorini;

import aiai.analysis.Play;
import aiai.core.domain.Domain;

import game.Santorini.SantoriniGame;
import game.Santorini.SantoriniPowers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.Search;
import search.WorkerListener;

/**
 * Power-against-power tournaments played by one AI, and a hash collision check over random games.
 * The methods taking a {@link PowerGames} are shared with Jotunheim.
 */
public class SantoriniRankings {

	private SantoriniRankings() {}

	/** how a god-power game is listed, checked and created */
	public interface PowerGames {
		String[] powerList(String filter);
		String validateCombination(String... powers);
		Domain powerGame(String p1, String p2) throws Exception;
		/** same position (used when two positions share a hash) */
		boolean isSamePosition(Domain a, Domain b);
	}

	static final PowerGames SANTORINI = new PowerGames() {
		@Override public String[] powerList(String filter) { return SantoriniHelper.powerList(2, false, filter); }
		@Override public String validateCombination(String... powers) { return SantoriniHelper.validateCombination(powers); }
		@Override public Domain powerGame(String p1, String p2) throws Exception { return SantoriniHelper.powerGame(p1, p2); }
		@Override public boolean isSamePosition(Domain a, Domain b) { return ((SantoriniGame)a).isSamePosition((SantoriniGame)b); }
	};

	public static String allPlayAllAis(WorkerListener listener, Search s, Map<String, Object> params) throws Exception {
		return allPlayAllAis(SANTORINI, listener, s, params);
	}

	public static String subset(WorkerListener listener, Search s, Map<String, Object> params) throws Exception {
		return subset(SANTORINI, listener, s, params);
	}

	public static String allVsOneAis(WorkerListener listener, Search s, Map<String, Object> params) throws Exception {
		return allVsOneAis(SANTORINI, listener, s, params);
	}

	public static String allPowersHashCollisionDetection(WorkerListener listener, Map<String, Object> params) throws Exception {
		return allPowersHashCollisionDetection(SANTORINI, listener, params);
	}

	/**
	 * One round unless NumberOfRounds holds a number.
	 */
	static int rounds(Map<String, Object> params) {
		Object o = params.get("NumberOfRounds");
		return o instanceof Number ? ((Number)o).intValue() : 1;
	}

	/**
	 * A missing filter becomes the empty string.
	 */
	static String filter(Map<String, Object> params) {
		Object o = params.get("powerFilter");
		return o == null ? "" : o.toString();
	}

	/** every listed power (except the plain "Man" in front) against every other */
	public static String allPlayAllAis(PowerGames games, WorkerListener listener, Search s, Map<String, Object> params) throws Exception {
		String[] list = games.powerList(filter(params));
		// Math.min keeps subList valid when the list is empty, which gives an empty tournament.
		return roundRobin(games, listener, s, params, Arrays.asList(list).subList(Math.min(1, list.length), list.length), null);
	}

	/** the powers ticked (power name to Boolean.TRUE) in the parameters */
	public static String subset(PowerGames games, WorkerListener listener, Search s, Map<String, Object> params) throws Exception {
		List<String> chosen = new ArrayList<>();
		// Only values equal to Boolean.TRUE select a power; a "true" string does not.
		for (String p : games.powerList("")) if (Boolean.TRUE.equals(params.get(p))) chosen.add(p);
		return roundRobin(games, listener, s, params, chosen, null);
	}

	/** the power named by "power" against each listed power, in both seats */
	public static String allVsOneAis(PowerGames games, WorkerListener listener, Search s, Map<String, Object> params) throws Exception {
		// A missing "power" becomes the string "null".
		String one = String.valueOf(params.get("power"));
		String[] list = games.powerList(filter(params));
		List<String> all = new ArrayList<>(Arrays.asList(list).subList(Math.min(1, list.length), list.length));
		// Removing and then inserting at 0 puts the chosen power in once, at the front, whether or
		// not the filtered list held it.
		all.remove(one);
		all.add(0, one);
		return roundRobin(games, listener, s, params, all, one);
	}

	static String roundRobin(PowerGames games, WorkerListener listener, Search s, Map<String, Object> params, List<String> powers, String only) throws Exception {
		// The search is initialised once and reused for every game and both seats.
		s.init(params);
		int rounds = rounds(params);
		Map<String, int[]> score = new HashMap<>();	// wins, losses, draws, games
		for (String p : powers) score.put(p, new int[4]);
		List<String[]> pairs = new ArrayList<>();
		// These are ordered pairs, so each valid combination is played once with a in seat 1 and
		// once with b in seat 1; an empty string from validateCombination marks the pair valid.
		for (String a : powers)
			for (String b : powers)
				if (!a.equals(b) && (only == null || a.equals(only) || b.equals(only)) && games.validateCombination(a, b).isEmpty())
					pairs.add(new String[] { a, b });
		if (listener != null) listener.startWork(pairs.size() * rounds);
		int done = 0;
		for (String[] pair : pairs) {
			for (int r = 0; r < rounds; r++) {
				// Stopping returns the tally so far, and the note says the run stopped early.
				if (listener != null && listener.isStopRequested()) return report(score, powers, "Stopped early");
				Domain dom = games.powerGame(pair[0], pair[1]);
				// No books, no random opening moves and no logging; the moves are applied to dom
				// itself, so it holds the finished game read below.
				Play.playNoLogging(null, 0, null, new Domain[] { dom }, new Search[] { s }, false);
				for (int seat = 0; seat < 2; seat++) {
					int[] sc = score.get(pair[seat]);
					int result = dom.mcScore(seat + 1);
					// Seat 0 is player 1. Example: if player 1 scores above 0 and player 2 below
					// 0, pair[0] gets a win and pair[1] gets a loss; each side's game count rises
					// either way.
					sc[result > 0 ? 0 : result < 0 ? 1 : 2]++;
					sc[3]++;
				}
				if (listener != null) listener.reportProgress(++done);
			}
		}
		if (listener != null) listener.endWork("");
		return report(score, powers, pairs.size() * rounds + " games");
	}

	static String report(Map<String, int[]> score, List<String> powers, String note) {
		List<String> sorted = new ArrayList<>(powers);
		// Highest points share first.
		sorted.sort((a, b) -> Double.compare(rate(score.get(b)), rate(score.get(a))));
		StringBuilder sb = new StringBuilder("<html><h2>Power rankings</h2><p>").append(note).append("</p>");
		sb.append("<table><tr><th>Power</th><th>Won</th><th>Lost</th><th>Drawn</th><th>Score</th></tr>");
		for (String p : sorted) {
			int[] sc = score.get(p);
			sb.append("<tr><td>").append(p).append("</td><td>").append(sc[0]).append("</td><td>").append(sc[1])
			.append("</td><td>").append(sc[2]).append("</td><td>").append(String.format("%.1f%%", 100 * rate(sc))).append("</td></tr>");
		}
		return sb.append("</table></html>").toString();
	}

	/** the share of points, a draw counting half */
	static double rate(int[] sc) {
		// Example: 3 wins, 2 draws and 5 losses give (3 + 1) / 10 = 0.4, shown as 40.0%; a power
		// with no games rates 0.
		return sc[3] == 0 ? 0 : (sc[0] + 0.5 * sc[2]) / sc[3];
	}

	/** plays random games of every pair and lists positions that share a hash but differ */
	public static String allPowersHashCollisionDetection(PowerGames games, WorkerListener listener, Map<String, Object> params) throws Exception {
		int rounds = rounds(params);
		String[] list = games.powerList(filter(params));
		if (listener != null) listener.startWork(list.length * list.length);
		StringBuilder sb = new StringBuilder();
		long positions = 0;
		int collisions = 0, done = 0;
		for (String a : list) {
			for (String b : list) {
				// This break leaves only the inner loop, but every later pass hits it again at
				// once.
				if (listener != null && listener.isStopRequested()) break;
				if (!games.validateCombination(a, b).isEmpty()) continue;
				// One map for each ordered pair, shared over its rounds, so a position revisited
				// in a later round is compared too.
				Map<Long, Domain> seen = new HashMap<>();
				for (int r = 0; r < rounds; r++) {
					Domain dom = games.powerGame(a, b);
					// Games stop after 500 random moves even if they are not over.
					for (int moves = 0; !dom.isTerminal() && moves < 500; moves++) {
						// putIfAbsent keeps a copy of the first position seen with each hash and
						// returns it on later hits; a copy is needed because dom keeps changing.
						Domain old = seen.putIfAbsent(dom.hash(), dom.deepCopy());
						positions++;
						// A repeated identical position is not a collision; only equal hashes with
						// different positions count.
						if (old != null && !games.isSamePosition(old, dom)) {
							collisions++;
							sb.append("<p>").append(a).append(" vs ").append(b).append(": hash ").append(dom.hash())
							.append(" is shared by<br>").append(old.getInitialStateDescription()).append("<br>and<br>")
							.append(dom.getInitialStateDescription()).append("</p>");
						}
						dom.applyNthAction(ThreadLocalRandom.current().nextInt(dom.numActions()));
					}
				}
				if (listener != null) listener.reportProgress(++done);
			}
		}
		if (listener != null) listener.endWork("");
		return "<html><h2>Collision detection</h2><p>" + positions + " positions checked, " + collisions + " collisions</p>" + sb + "</html>";
	}
}
