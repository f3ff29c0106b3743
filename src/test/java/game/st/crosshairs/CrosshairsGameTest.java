/*
 * Tests Crosshairs plane moves by loading the bundled definition, clearing every cloud and placing
 * planes by hand in pieces and board. flying puts player 1's first plane at f6 facing direction 2
 * at a chosen height. camoToMove builds a six player game and passes five times so the sixth
 * player moves. Tests compare generated action counts by class, plane state after a move,
 * drawables and the hash.
 */
package game.st.crosshairs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import game.st.crosshairs.actions.Climb;
import game.st.crosshairs.actions.PowerDive;
import game.st.crosshairs.actions.Swoop;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CrosshairsGameTest {

	/** Player 1's first plane flying east over the centre at the height, with no clouds. */
	static CrosshairsGame flying(int height) throws Exception {
		CrosshairsGame g = (CrosshairsGame) DomainWrapper.defaultForTesting("mgl/st/CrosshairsGame.mgl").domain();
		Arrays.fill(g.isCloud, false);
		int centre = g.topology().descriptionToCell("f6").cellId;
		g.pieces[0].location = centre;
		g.pieces[0].direction = 2;
		g.pieces[0].height = height;
		// The board holds the piece index plus one, as 33 for pieces[32] further down.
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
		// At height 0 only three Climb actions are offered, with no Swoop or PowerDive.
		assertEquals(3, count(actions, Climb.class));
		assertEquals(0, count(actions, Swoop.class) + count(actions, PowerDive.class));
		int ahead = g.topology().adjacencies()[g.pieces[0].location][2];
		String notation = "Climb f6-" + g.topology().cellToDescription(ahead) + "/SE";
		// The action is picked by its notation: from f6 to the cell ahead in direction 2, ending
		// "/SE".
		g.applyNthAction(actions.stream().map(a -> a.notation(g)).toList().indexOf(notation));
		assertEquals(ahead, g.pieces[0].location);
		// Climbing turns the plane by RIGHT_1 and raises it from 0 to 1.
		assertEquals(Rotations.RIGHT_1.twist[2], g.pieces[0].direction);
		assertEquals(1, g.pieces[0].height);
	}

	@Test
	void swoopingPlaneMayFlyOnOrStop() throws Exception {
		CrosshairsGame g = flying(2);
		List<ActionInstance> actions = g.generateActions();
		// A Swoop from height 2 drops to 1 and keeps player 1 moving. The follow-up list then
		// holds four actions, each a Swoop or a pass.
		g.applyNthAction(actions.indexOf(actions.stream().filter(Swoop.class::isInstance).findFirst().get()));
		assertEquals(1, g.pieces[0].height);
		assertEquals(1, g.mover);
		List<ActionInstance> next = g.generateActions();
		assertEquals(4, next.size());
		assertTrue(next.stream().allMatch(a -> a instanceof Swoop || a.isPass()));
	}

	/** A six player game with no clouds, passed on to Camo, who owns planes 30 to 35 and has six moves. */
	static CrosshairsGame camoToMove() throws Exception {
		Map<String, Object> def = JSONUtilities.stringToMap(FileUtils.loadResFile("mgl/st/CrosshairsGame.mgl"));
		def.put("numPlayers", 6);
		CrosshairsGame g = (CrosshairsGame) new DomainWrapper(def, false).domain();
		Arrays.fill(g.isCloud, false);
		// Five null moves pass the turn from player 1 round to player 6.
		for (int i = 0; i < 5; i++) g.nullMove();
		return g;
	}

	@Test
	void camosThirdPlaneMovingLeavesGreensFirstUnmarked() throws Exception {
		CrosshairsGame g = camoToMove();
		int a1 = g.topology().descriptionToCell("a1").cellId, f6 = g.topology().descriptionToCell("f6").cellId;
		// Player 1's plane goes to a1 and Camo's plane 32 to f6, so Camo's climb happens away from
		// that plane.
		g.pieces[0].location = a1;
		g.board[a1] = 1;
		g.pieces[32].location = f6;
		g.pieces[32].direction = 2;
		g.board[f6] = 33;
		List<ActionInstance> actions = g.generateActions();
		g.applyNthAction(actions.indexOf(actions.stream().filter(Climb.class::isInstance).findFirst().get()));
		// After the move, plane 0 must still be drawn at a1 with its own plain image key.
		assertTrue(g.drawables(null).stream().anyMatch(d -> d.cellId == a1 && d.key.equals(g.pieces[0].imageKey())));
	}

	@Test
	void camosLostPlaneLeavesNoTraceInTheHash() throws Exception {
		CrosshairsGame g = camoToMove();
		g.pieces[32] = null;	// shot down: listing Camo's moves marks it moved, and the pass clears the mark
		// The copy is taken before generateActions runs, so it never had the mark. After both
		// pass, their hashes must agree.
		CrosshairsGame c = g.deepCopy();
		g.generateActions();
		g.nullMove();
		c.nullMove();
		assertEquals(c.hash, g.hash);
	}
}
