/*
 * Plays Homeworlds through a DomainWrapper. Six setup actions give each player two stars and a
 * ship at its home cell. The test then checks the offered moves by their descriptions: a build,
 * travel and discovery. A player-2 sacrifice of its only ship leaves it just a Pass. After that
 * Pass, player 1 has won.
 */
package game.cooperj.homeworlds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.domain.DomainWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HomeworldsGameTest {

	/**
	 * Gathers every action description in index order.
	 */
	private static List<String> moves(DomainWrapper dw) {
		List<String> result = new ArrayList<>();
		for (int i = 0; i < dw.domain().numActions(); ++i)
			result.add(dw.domain().actionDescription(i));
		return result;
	}

	@Test
	void buildTravelAndSacrifice() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/cooperj/Homeworlds.mgl");
		// Player 1's home is b2 with yellow1, blue2 and green3. Player 2's home is k11 with red1,
		// blue3 and green3.
		for (String move : new String[] { "+star(yellow1) b2", "+star(blue2) b2", "+ship(green3) b2",
				"+star(red1) k11", "+star(blue3) k11", "+ship(green3) k11" })
			dw.applyAction(move);
		List<String> moves = moves(dw);
		// green builds the smallest green in the bank; the homeworlds share a star size, so no travel
		assertTrue(moves.contains("[GREEN/BUILD] ship(green1) b2"));
		assertFalse(moves.stream().anyMatch(m -> m.startsWith("[YELLOW/TRAVEL]")));
		// Only discoveries whose description ends in 3 are offered.
		assertTrue(moves.stream().anyMatch(m -> m.startsWith("[YELLOW/DISCOVERY]") && m.endsWith("3")));
		assertFalse(moves.stream().anyMatch(m -> m.startsWith("[YELLOW/DISCOVERY]") && !m.endsWith("3")));
		dw.applyAction("[GREEN/BUILD] ship(green1) b2");
		HomeworldsGame game = (HomeworldsGame) dw.domain();
		// After the build, player 1's home holds two ships, green3 and green1. Stars are filtered
		// out of the count.
		assertEquals(2, java.util.Arrays.stream(game.piecesForCell(game.home[1])).filter(p -> !p.isStar()).count());
		// player 2 sacrifices its only ship: three green actions, but nothing to build from
		dw.applyAction("[SACRIFICE] ship(green3)@k11 -> 3 actions");
		assertEquals(List.of("Pass"), moves(dw));
		dw.applyAction("Pass");
		// A score of 1 for player 1 means it has won once player 2 has no ship left.
		assertEquals(1, dw.domain().mcScore(1));
	}
}
