package game.Santorini;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Chooses powers by query. A query is a list of words: a word requires that descriptor (see
 * {@link SantoriniPowers#descriptors()}), "-word" excludes it, and the words inside "( )" are
 * alternatives of which one must match (an empty group matches all). Besides the descriptors,
 * PLAYABLE (implemented, not wrong or buggy), PUBLISHED (a playable published card) and TESTING
 * (anything) may be used.
 */
public class SantoriniPowerSelection {

	private SantoriniPowerSelection() {}

	/** the names of the matching powers in declaration order; "Man" is always first */
	public static String[] powerList(String query) {
		List<String> result = new ArrayList<>();
		result.add(SantoriniPowers.MAN.displayName);
		for (SantoriniPowers power : SantoriniPowers.values())
			if (power!=SantoriniPowers.MAN && matches(power,query)) result.add(power.displayName);
		return result.toArray(new String[0]);
	}

	static boolean matches(SantoriniPowers power,String query) {
		Set<String> desc = new HashSet<>();
		for (String d : power.descriptors()) desc.add(d.toUpperCase(Locale.ROOT));
		boolean playable = !desc.contains("UNIMPLEMENTED") && !desc.contains("WRONG") && !desc.contains("BUGGY");
		if (playable) desc.add("PLAYABLE");
		// Published needs a playable card that is not experimental and has the GF or PROMO
		// descriptor.
		if (playable && !desc.contains("EXPERIMENTAL") && (desc.contains("GF") || desc.contains("PROMO")))
			desc.add("PUBLISHED");
		// Every power gets TESTING, so the query "TESTING" matches them all.
		desc.add("TESTING");
		return matchesQuery(desc,query);
	}

	/** whether upper-case descriptors answer the query: every word present, no "-word", one of "( )" */
	public static boolean matchesQuery(Set<String> desc,String query) {
		// Only the text between the first '(' and the last ')' is the group; without both, the
		// whole query is plain words.
		int open = query.indexOf('('), close = query.lastIndexOf(')');
		String group = open>=0 && close>open ? query.substring(open+1,close).trim() : "";
		String rest = open>=0 && close>open ? query.substring(0,open)+" "+query.substring(close+1) : query;
		for (String word : rest.trim().split("\\s+")) {
			if (word.isEmpty()) continue;
			boolean exclude = word.startsWith("-");
			String w = (exclude ? word.substring(1) : word).toUpperCase(Locale.ROOT);
			// A required word that is missing, or an excluded one that is present, fails the
			// query; an empty query matches.
			if (desc.contains(w)==exclude) return false;
		}
		if (group.isEmpty()) return true;
		for (String word : group.split("\\s+"))
			if (desc.contains(word.toUpperCase(Locale.ROOT))) return true;
		return false;
	}

	/**
	 * Draws two different powers that may play together from the matching ones.
	 * @param low the lowest first-player bias (from 0) the pair may have
	 * @param high the highest first-player bias the pair may have
	 * @return the two power names and the pair's estimated bias, or an empty array if none fits
	 */
	public static String[] chooseFromStats(String query,double low,double high,long seed) {
		String[] list = powerList(query);
		Random r = new Random(seed);
		// Index 0 is always Man, so the draw skips it and needs at least two other powers. The
		// same seed gives the same pair, and after 1000 failed draws the result is empty.
		for (int tries=0; tries<1000 && list.length>2; tries++) {
			String a = list[r.nextInt(list.length-1)+1];
			String b = list[r.nextInt(list.length-1)+1];
			if (a.equals(b) || !validateCombination(a,b).isEmpty()) continue;
			double bias = bias(SantoriniPowers.toPower(a),SantoriniPowers.toPower(b));
			if (bias>=low && bias<=high) return new String[] { a, b, String.format(Locale.ROOT,"%.2f",bias) };
		}
		return new String[0];
	}

	/**
	 * The estimated advantage of the first power: hero and extra-worker powers count as weaker
	 * and stronger by a fixed step, everything else as even.
	 */
	static double bias(SantoriniPowers a,SantoriniPowers b) {
		// Strengths are 0.45, 0.5 or 0.55, so the bias is 0, 0.05 or 0.10; for example 0.45
		// against 0.55 gives 0.10.
		return Math.abs(strength(a)-strength(b));
	}

	static double strength(SantoriniPowers p) {
		double s = 0.5;
		// Bit 13 of the flags lowers the strength by 0.05, and a count other than 2 raises it by
		// 0.05.
		if ((p.flags&(1<<13))!=0) s -= 0.05;
		if (p.count!=2) s += 0.05;
		return s;
	}

	/** @return the reasons why the powers do not play well together, "" if they do */
	public static String validateCombination(String... names) {
		StringBuilder sb = new StringBuilder();
		Set<SantoriniPowers> seen = new HashSet<>();
		for (String name : names) {
			SantoriniPowers p = SantoriniPowers.toPower(name);
			if (p==null) { sb.append("Unknown power ").append(name).append('\n'); continue; }
			// Man may appear more than once; any other repeat is reported.
			if (p!=SantoriniPowers.MAN && !seen.add(p)) sb.append(p.displayName).append(" is chosen twice\n");
			List<String> d = p.descriptors();
			if (d.contains("Unimplemented")) sb.append(p.displayName).append(" is not implemented\n");
			// Two powers need no player-count descriptor; three or four need 3P or 4P.
			if (names.length==3 && !d.contains("3P")) sb.append(p.displayName).append(" is not for three players\n");
			if (names.length==4 && !d.contains("4P")) sb.append(p.displayName).append(" is not for four players\n");
		}
		return sb.toString();
	}
}
