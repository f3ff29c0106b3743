package game.CantStop;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import aiai.core.domain.DomainWrapper;

import org.junit.jupiter.api.Test;

class CantStopGameTest {

	private static String[] moves(DomainWrapper dw) {
		int n = dw.domain().numActions();
		String[] result = new String[n];
		for (int i = 0; i < n; ++i)
			result[i] = dw.domain().actionDescription(i);
		return result;
	}

	@Test
	void pairingsUseBothSumsWhenClimbersAllowAndTheTurnIsLostWhenNoneFits() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/CantStop/CantStop.mgl");
		// The dice pair as 1+1 and 6+6 (2 and 12), or as 1+6 twice (7 and 7), so there are two
		// choices.
		dw.applyAction("Rolled [1, 1, 6, 6]");
		assertArrayEquals(new String[] { "Climb 2+Climb 12", "Climb 7+Climb 7" }, moves(dw));
		dw.applyAction("Climb 2+Climb 12");
		dw.applyAction("Roll");
		dw.applyAction("Rolled [1, 2, 3, 4]");
		// one climber is left: 3 and 7 (or 4 and 6) only one at a time, 5 twice in one column
		assertArrayEquals(new String[] { "Climb 3", "Climb 7", "Climb 4", "Climb 6", "Climb 5+Climb 5" }, moves(dw));
		dw.applyAction("Climb 5+Climb 5");
		dw.applyAction("Roll");
		dw.applyAction("Rolled [3, 3, 3, 3]");
		// 6 needs a fourth climber: the climbers fall back and the turn passes
		assertEquals(2, dw.domain().getOwner());
		CantStopGame game = (CantStopGame) dw.domain();
		// Column 5's climber and anchor, raised twice this turn, are back at 0 after the lost
		// turn.
		assertEquals(0, game.anchors[1][5]);
		assertEquals(0, game.climbers[5]);
	}
}
