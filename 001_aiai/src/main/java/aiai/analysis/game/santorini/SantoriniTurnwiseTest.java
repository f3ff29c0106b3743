/*
 * Plays numGames games of a Santorini setup from SantoriniHelper.powerGame between two AlphaBeta
 * searches: a reference given refSecs for every action, and a variable AI whose time depends on
 * whether its action opens its turn or continues it. Seats alternate from game to game. Each
 * result is scored from the variable AI's seat and tallied. The method returns a text summary with
 * a score percentage in which draws count half.
 */
package aiai.analysis.game.santorini;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;

import java.util.Map;

import search.AlphaBeta;
import search.Search;
import search.WorkerListener;

/**
 * A reference AI thinking a fixed time per action against one whose time is given per turn: the
 * first action of its turn gets one budget and each further action of the same turn another.
 */
public class SantoriniTurnwiseTest {

	private SantoriniTurnwiseTest() {}

	public static String test(WorkerListener listener, int numGames, double refSecs, double varStartSecs, double varNextSecs) throws Exception {
		Search ref = new AlphaBeta();
		Search var = new AlphaBeta();
		Map<String, Object> refParams = ref.defaults();
		refParams.put("maxSearchSecs", refSecs);
		ref.init(refParams);
		Map<String, Object> varParams = var.defaults();
		if (listener != null) listener.startWork(numGames);
		int[] results = new int[3];	// variable AI won, lost, drawn
		for (int g = 0; g < numGames; g++) {
			if (listener != null && listener.isStopRequested()) break;
			Domain dom = SantoriniHelper.powerGame("Man", "Man");
			// Seats alternate by game: g=0 gives seat 1, g=1 seat 2, g=2 seat 1.
			int varSeat = 1 + g % 2;
			// Starting at -1 means the game's first action is always treated as the start of a
			// turn.
			int lastMover = -1;
			while (!dom.isTerminal()) {
				int who = dom.getOwner();
				Search s = ref;
				if (who == varSeat) {
					// Two actions in a row by the same owner mean the turn continues. For owners
					// 1,1,2, seat 1's second action gets varNextSecs.
					varParams.put("maxSearchSecs", who == lastMover ? varNextSecs : varStartSecs);
					// The params map is reused, so init must run again every time the budget
					// changes.
					var.init(varParams);
					s = var;
				}
				lastMover = who;
				// The search works on a copy, and its chosen move is mapped back to an index on
				// the real game.
				String move = s.search(null, dom.deepCopy(), null);
				int mv = DomainUtils.actionIndex(dom, move);
				if (mv < 0) throw new IllegalStateException("Search chose an unknown move: " + move);
				dom.applyNthAction(mv);
			}
			int r = dom.mcScore(varSeat);
			// The index is 0 for a positive score (won), 1 for a negative one (lost) and 2
			// otherwise (drawn).
			results[r > 0 ? 0 : r < 0 ? 1 : 2]++;
			if (listener != null) listener.reportProgress(g + 1);
		}
		if (listener != null) listener.endWork("");
		// Fewer than numGames may have been played if a stop was requested. Example: 3 won and 1
		// drawn of 5 gives (3+0.5)/5 = 70%.
		int played = results[0] + results[1] + results[2];
		return String.format("Variable time AI (%.2fs first action, %.2fs each further action) against reference AI (%.2fs per action)%n"
				+ "Games: %d%nWon: %d%nLost: %d%nDrawn: %d%nScore: %.1f%%%n", varStartSecs, varNextSecs, refSecs, played,
				results[0], results[1], results[2], played == 0 ? 0 : 100.0 * (results[0] + 0.5 * results[2]) / played);
	}
}
