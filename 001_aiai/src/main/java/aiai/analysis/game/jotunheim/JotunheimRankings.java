/*
 * Runs the Santorini power tournaments and hash collision check on Jotunheim. It does so by
 * handing each shared SantoriniRankings method an adapter that supplies Jotunheim's power list,
 * combination check and game creation.
 */
package aiai.analysis.game.jotunheim;

import aiai.analysis.game.santorini.SantoriniRankings;
import aiai.analysis.game.santorini.SantoriniRankings.PowerGames;
import aiai.core.domain.Domain;

import game.Jotunheim.JotunheimGame;

import java.util.Map;

import search.Search;
import search.WorkerListener;

/**
 * Jotunheim power tournaments and hash collision check, run as for Santorini.
 */
public class JotunheimRankings {

	private JotunheimRankings() {}

	/**
	 * Adapter passed to every shared method; isSamePosition casts both arguments to JotunheimGame,
	 * so it expects domains made by powerGame.
	 */
	static final PowerGames JOTUNHEIM = new PowerGames() {
		@Override public String[] powerList(String filter) { return JotunheimHelper.powerList(2, false, filter); }
		@Override public String validateCombination(String... powers) { return JotunheimHelper.validateCombination(powers); }
		@Override public Domain powerGame(String p1, String p2) throws Exception { return JotunheimHelper.powerGame(p1, p2); }
		@Override public boolean isSamePosition(Domain a, Domain b) { return ((JotunheimGame)a).isSamePosition((JotunheimGame)b); }
	};

	/**
	 * Each public method here only forwards its arguments, with the Jotunheim adapter added in
	 * front.
	 */
	public static String allPlayAllAis(WorkerListener listener, Search s, Map<String, Object> params) throws Exception {
		return SantoriniRankings.allPlayAllAis(JOTUNHEIM, listener, s, params);
	}

	public static String subset(WorkerListener listener, Search s, Map<String, Object> params) throws Exception {
		return SantoriniRankings.subset(JOTUNHEIM, listener, s, params);
	}

	public static String allVsOneAis(WorkerListener listener, Search s, Map<String, Object> params) throws Exception {
		return SantoriniRankings.allVsOneAis(JOTUNHEIM, listener, s, params);
	}

	/**
	 * Takes no search, because the collision check moves at random.
	 */
	public static String allPowersHashCollisionDetection(WorkerListener listener, Map<String, Object> params) throws Exception {
		return SantoriniRankings.allPowersHashCollisionDetection(JOTUNHEIM, listener, params);
	}
}
