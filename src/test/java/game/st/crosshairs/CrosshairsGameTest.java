package game.st.crosshairs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;

import game.st.crosshairs.actions.Climb;
import game.st.crosshairs.actions.PowerDive;
import game.st.crosshairs.actions.Swoop;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CrosshairsGameTest {

	/** Player 1's first plane flying east over the centre at the height, with no clouds. */
	static CrosshairsGame flying(int height) throws Exception {
		CrosshairsGame g = (CrosshairsGame) DomainWrapper.defaultForTesting("mgl/st/CrosshairsGame.mgl").domain();
		// Clearing the clouds keeps any cloud cell from affecting the counts below.
		Arrays.fill(g.isCloud, false);
		int centre = g.topology().descriptionToCell("f6").cellId;
		g.pieces[0].location = centre;
		// Direction 2 is also the adjacency column read as the cell ahead in the climb test.
		g.pieces[0].direction = 2;
		g.pieces[0].height = height;
		// The board cell must hold the plane as well as its piece record.
		g.board[centre] = 1;
		return g;
	}

	static long count(List<ActionInstance> actions, Class<?> type) {
		return actions.stream().filter(type::isInstance).count();
	}

	@Test
	void climbMovesAheadTurnsAndRises() throws Exception {
		CrosshairsGame g = flying(0);
		List<ActionInstance> actions = g.generateActions();
		// At height 0 the plane can only climb: there are three climbs and no swoop or power dive.
		assertEquals(3, count(actions, Climb.class));
		assertEquals(0, count(actions, Swoop.class) + count(actions, PowerDive.class));
		int ahead = g.topology().adjacencies()[g.pieces[0].location][2];
		String notation = "Climb f6-" + g.topology().cellToDescription(ahead) + "/SE";
		g.applyNthAction(actions.stream().map(a -> a.notation(g)).toList().indexOf(notation));
		assertEquals(ahead, g.pieces[0].location);
		// A right climb turns the heading one step, so the new heading is RIGHT_1.twist applied to
		// the old direction 2.
		assertEquals(Rotations.RIGHT_1.twist[2], g.pieces[0].direction);
		assertEquals(1, g.pieces[0].height);
	}

	@Test
	void swoopingPlaneMayFlyOnOrStop() throws Exception {
		CrosshairsGame g = flying(2);
		List<ActionInstance> actions = g.generateActions();
		g.applyNthAction(actions.indexOf(actions.stream().filter(Swoop.class::isInstance).findFirst().get()));
		assertEquals(1, g.pieces[0].height);
		// After the swoop drops the plane to height 1, player 1 still moves and may only swoop
		// again or pass (four actions).
		assertEquals(1, g.mover);
		List<ActionInstance> next = g.generateActions();
		assertEquals(4, next.size());
		assertTrue(next.stream().allMatch(a -> a instanceof Swoop || a.isPass()));
	}
}
