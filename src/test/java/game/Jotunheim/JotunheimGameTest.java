package game.Jotunheim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.analysis.game.jotunheim.JotunheimHelper;
import aiai.core.domain.DomainUtils;

import game.Jotunheim.state.JotunheimState;

import org.junit.jupiter.api.Test;

class JotunheimGameTest {

	/**
	 * Applies each notation in order and fails at the first one not offered, so later steps never
	 * run on a position the test did not mean to reach.
	 */
	static void act(JotunheimGame g, String... notations) {
		for (String notation : notations) {
			int i = DomainUtils.actionIndex(g, notation);
			assertTrue(i >= 0, notation + " not offered");
			g.applyNthAction(i);
		}
	}

	@Test
	void thialfiActivatesTheOtherRescuerOnce() throws Exception {
		JotunheimGame g = (JotunheimGame) JotunheimHelper.powerGame("Thialfi", "Man");
		// The first offered action is taken until the extra turn comes. The cap of 60 stops the
		// loop if it never comes, and the next assertion then fails.
		for (int i=0; i<60 && g.state!=JotunheimState.EXTRA_TURN; i++) g.applyNthAction(0);
		assertEquals(JotunheimState.EXTRA_TURN, g.state);
		int p = g.mover;
		assertEquals(JotunheimPowers.THIALFI, g.powers[p]);
		// More than one action is offered here, so the extra turn is a real choice and not a
		// forced pass.
		assertTrue(g.generateActions().size()>1);
		// the last action is the pass; the first moves the other rescuer, which then acts again
		g.applyNthAction(0);
		assertEquals(JotunheimState.BUILD_OR_REMOVE, g.state);
		// The same player is still to move after the extra turn's move: the other rescuer now
		// builds or removes.
		assertEquals(p, g.mover);
		g.applyNthAction(0);
		assertNotEquals(p, g.mover);
		// The game is played out to check that the extra turn never comes back, so the power fires
		// once.
		for (int i=0; i<60 && !g.isTerminal(); i++) {
			g.applyNthAction(0);
			assertNotEquals(JotunheimState.EXTRA_TURN, g.state);
		}
	}

	@Test
	void polyphemusBuildsTwoDomesOnceAtEndOfTurn() throws Exception {
		JotunheimGame g = (JotunheimGame) JotunheimHelper.powerGame("Polyphemus", "Man");
		// The game runs until the end power is offered, with the same cap of 60 steps.
		for (int i=0; i<60 && g.state!=JotunheimState.END_POWER; i++) g.applyNthAction(0);
		assertEquals(JotunheimState.END_POWER, g.state);
		int p = g.mover, domes = 0;
		// The first dome keeps the state in END_POWER for the second one. The second dome ends the
		// turn and hands over the move.
		g.applyNthAction(0);
		assertEquals(JotunheimState.END_POWER, g.state);
		g.applyNthAction(0);
		assertNotEquals(p, g.mover);
		// Any space of height 4 or more counts as a dome. After the end power exactly two must
		// stand.
		for (int c=0; c<g.board.length; c++) if (JotunheimGame.height(g.board[c])>=4) domes++;
		assertEquals(2, domes);
		// Playing on must never reach END_POWER again: the power is used once.
		for (int i=0; i<60 && !g.isTerminal(); i++) {
			g.applyNthAction(0);
			assertNotEquals(JotunheimState.END_POWER, g.state);
		}
	}

	@Test
	void powersPlayByTheirText() throws Exception {
		// After this setup, c1, a1 and e1 are the first player's pieces and c5, b5 and e5 the
		// second's. A turn is a prize move ("P ..."), a rescuer move, then a build.
		String[] setup = { "Pass", "Pass", "Worker-c1", "Worker-a1", "Worker-e1", "Worker-c5", "Worker-b5", "Worker-e5", "Pass", "Pass" };
		JotunheimGame g = (JotunheimGame) JotunheimHelper.powerGame("Skadi", "Heimdall2");
		act(g, setup);
		// Heimdall's prize sees c2, so the other prize may not go there; Skadi may slide on
		assertEquals(-1, DomainUtils.actionIndex(g, "P c1->c2"));
		act(g, "P c1->b2&b2=>a3");
		// Cells are numbered x + 5 * y, so board[10] is a3, where Skadi's prize ended its slide.
		assertEquals(1, JotunheimGame.owner(g.board[10]));
		// her rescuer sliding on from b1 to d1 is the one that acts, not the one on e1
		act(g, "a1->b1&b1=>d1");
		// After the slide only the rescuer now on d1 may build, so a build from e1 is not offered.
		assertEquals(-1, DomainUtils.actionIndex(g, "Tile-e2 using e1"));

		g = (JotunheimGame) JotunheimHelper.powerGame("Surt", "Odin");
		act(g, setup);
		act(g, "P c1->c2", "a1->a2", "Tile-a3 using a2", "P c5->c4", "b5->c5", "Tile-b5 using c5");
		// Odin digs out all blocks under his raised rescuer to move a piece
		act(g, "-c5 by c5");
		// board[22] is c5, dug back to ground level.
		assertEquals(0, JotunheimGame.height(g.board[22]));
		act(g, "e5->e4", "P c2->c3", "a2->b3", "Tile-a3 using b3", "P c4->d4");
		// Surt: the rescuer underground may not move out
		assertEquals(-1, DomainUtils.actionIndex(g, "c5->b5"));
		assertEquals(4, g.generateActions().size());

		g = (JotunheimGame) JotunheimHelper.powerGame("Hel", "Man");
		act(g, setup);
		// the female rescuer moves again, the male builds after his action
		act(g, "P c1->c2", "e1->e2", "e2->e3", "e3->d4", "Tile-c3 using d4");
		act(g, "P c5->c4", "b5->b4", "Tile-a5 using b4", "P c2->b1", "a1->a2", "Tile-a3 using a2");
		assertEquals(JotunheimState.BUILD, g.state);
		act(g, "Tile-b3 using a2");

		g = (JotunheimGame) JotunheimHelper.powerGame("UtgardLoki", "Hrimthursar");
		act(g, setup);
		// Utgard-Loki's prize leaves no block but builds; the frost giants may cap the space their rescuer left
		act(g, "P c1->c2&Tile-c1 using c2", "a1->a2", "Tile-a3 using a2", "P c5->c4", "b5->b4", "Dome-b5 using b4");
		// board[2] is c1, built by the prize as it left, and board[21] is b5, capped.
		assertEquals(2, JotunheimGame.height(g.board[2]));
		assertEquals(5, JotunheimGame.height(g.board[21]));

		g = (JotunheimGame) JotunheimHelper.powerGame("Sigyn", "Man");
		act(g, setup);
		// a3 is raised to three levels before play so that the dome on it is offered in the first
		// turn.
		g.board[10] = JotunheimGame.value(0, 0, 0, 3);
		// after a cap, an action next to the opponent's prize
		act(g, "P c1->c2", "a1->a2", "Dome-a3 using a2", "-c4 by c5");
		// board[17] is c4, emptied by the removal from c5.
		assertEquals(0, JotunheimGame.height(g.board[17]));

		g = (JotunheimGame) JotunheimHelper.powerGame("Cadmus", "Aeolus");
		act(g, "Pass", "Pass", "Worker-c1", "Worker-a1", "Worker-e1", "Worker-c5", "Worker-d1", "Worker-e5", "Pass", "Pass");
		// Cadmus leaves Dragon's Teeth where he moves from; then no-one moves toward Aeolus' wind source
		act(g, "P c1->c2", "a1->b1", "Tile-a2 using b1", "P c5->c4");
		// d1 may not step onto c1, where Cadmus' prize left its Dragon's Tooth.
		assertEquals(-1, DomainUtils.actionIndex(g, "d1->c1"));
		act(g, "d1->d2", "Tile-d3 using d2", "N");
		assertEquals(-1, DomainUtils.actionIndex(g, "P c2->c1"));
		act(g, "P c2->b3");

		g = (JotunheimGame) JotunheimHelper.powerGame("PaulArachne", "Man");
		act(g, "Pass", "Pass", "Worker-e3", "Worker-a1", "Worker-d4", "Worker-c5", "Worker-b2", "Worker-e5", "Pass", "Pass");
		// Paul-Arachne's pieces on opposite sides hold b2
		act(g, "P e3->d3", "d4->c3", "Tile-b3 using c3", "P c5->d5");
		assertEquals(-1, DomainUtils.actionIndex(g, "b2->b1"));

		g = (JotunheimGame) JotunheimHelper.powerGame("Nemesis", "Man");
		act(g, setup);
		// Nemesis, apart from the opponents, swaps both rescuers with theirs
		act(g, "P c1->c2", "a1->a2", "Tile-a3 using a2", "a2<->b5&e1<->e5");
		assertEquals(1, JotunheimGame.owner(g.board[21]));
		assertEquals(2, JotunheimGame.owner(g.board[5]));

		g = (JotunheimGame) JotunheimHelper.powerGame("Caryatids2", "Man");
		act(g, "Pass", "Pass", "Worker-c1", "Worker-a1", "Worker-e1", "Worker-c5", "Worker-b5", "Worker-e5", "Token-b4", "Pass");
		// the Caryatids move at the end of her turn when no piece stands on them, and no-one builds on them
		act(g, "P c1->c2", "a1->b2", "Tile-a3 using b2", "Token-b3", "P c5->c4", "b5->b4");
		// board[11] is b3, where the token was placed at the end of the first player's turn.
		assertEquals(1, JotunheimGame.flags(g.board[11])&15);
		assertEquals(-1, DomainUtils.actionIndex(g, "Tile-b3 using b4"));

		g = (JotunheimGame) JotunheimHelper.powerGame("CharonPa", "Athena");
		act(g, "Pass", "Pass", "Worker-c2", "Worker-a1", "Worker-e1", "Worker-c5", "Worker-c3", "Worker-e5", "Pass", "Pass");
		// Charon's prize jumps an opponent once a turn, not back again
		act(g, "c3=>c1");
		assertEquals(-1, DomainUtils.actionIndex(g, "c1=>c3"));

		g = (JotunheimGame) JotunheimHelper.powerGame("Ate", "Man");
		act(g, setup);
		// all pieces but Ate's female one (her prize) move only diagonally
		act(g, "P c1->c2");
		assertEquals(-1, DomainUtils.actionIndex(g, "a1->a2"));
		act(g, "a1->b2", "Tile-a3 using b2");
		assertEquals(-1, DomainUtils.actionIndex(g, "P c5->c4"));
		act(g, "P c5->d4");

		g = (JotunheimGame) JotunheimHelper.powerGame("Thor", "Medusa");
		act(g, "Pass", "Pass", "Worker-c1", "Worker-a1", "Worker-e1", "Worker-c5", "Worker-b1", "Worker-e5", "Pass", "Pass");
		// Medusa builds over Thor's prize; without it Thor has no move, resigning is all that is left
		act(g, "P c1->c2", "e1->e2", "Tile-e3 using e2", "P c5->c4", "b1->c1", "Tile-b1 using c1");
		// A prize cell of -1 means the buried prize is off the board.
		assertEquals(-1, g.pieces[1][0]);
		assertEquals(1, g.generateActions().size());
		assertEquals(0, DomainUtils.actionIndex(g, "Resign"));

		g = (JotunheimGame) JotunheimHelper.powerGame("Thor", "Man");
		act(g, "Pass", "Pass", "Worker-c1", "Worker-c3", "Worker-a5", "Worker-e5", "Worker-c2", "Worker-d2", "Pass", "Pass");
		// Thor's prize pushing d2 back leaves a block on c1, as its step does; a rescuer moves next
		act(g, "P c1->d2&d2=>e3", "c3->b2");
		// board[2] is c1, where the prize started; the push left a block there.
		assertEquals(2, JotunheimGame.height(g.board[2]));

		g = (JotunheimGame) JotunheimHelper.powerGame("Daedalus", "Cadmus");
		act(g, "Pass", "Pass", "Worker-d3", "Worker-d1", "Worker-a1", "Worker-c3", "Worker-a4", "Worker-e3", "Token(Diagonal)-a3", "Token(Diagonal)-b5",
				"Token(Orthogonal)-e4", "Token(Diagonal)-e1", "Token(Orthogonal)-a2", "Token(Diagonal)-e2", "Token(Diagonal)-b3", "Pass");
		// Cadmus' Dragon's Tooth replaces Daedalus' marker on e2, and holds off the others as any tooth does
		act(g, "P d3->d2", "d1->c2", "Tile-c1 using c2", "P c3->b4", "e3->e2", "-d3 by e2", "P d2->e1", "a1->b1", "-a2 by b1", "P b4->a5", "e2->d3", "-c3 by d3");
		assertEquals(-1, DomainUtils.actionIndex(g, "P e1->e2"));

		g = (JotunheimGame) JotunheimHelper.powerGame("Charybdis", "Harpies");
		act(g, "Pass", "Pass", "Worker-c1", "Worker-c3", "Worker-e1", "Worker-c5", "Worker-b5", "Worker-e5", "Pass", "Pass", "P c1->d1", "e1->d2", "Tile-e2 using d2", "Token-d3",
				"P c5->d5", "b5->a5", "Tile-b5 using a5", "P d1->e1", "d2->c2&c2=>a2", "Tile-b1 using a2", "Token-a3", "P d5->c5", "e5->d5", "Tile-e5 using d5", "P e1->d2");
		// Charybdis' rescuer steps onto her whirlpool on d3 and goes on to a3, from where the Harpies slide it on east, over c3 that it
		// left, to e3; it builds there, not the one on a2
		act(g, "c3->d3&a3=>e3");
		// 14 is e3 (4 + 5 * 2). board[10] (a3), where the whirl dropped the rescuer before the
		// slide, is empty again.
		assertEquals(14, g.pieces[1][1]);
		assertEquals(1, JotunheimGame.owner(g.board[14]));
		assertEquals(0, JotunheimGame.owner(g.board[10]));
		// The rescuer left on a2 may not build: only the one that slid acts.
		assertEquals(-1, DomainUtils.actionIndex(g, "Tile-b2 using a2"));

		g = (JotunheimGame) JotunheimHelper.powerGame("Charybdis", "Harpies");
		act(g, "Pass", "Pass", "Worker-b3", "Worker-d3", "Worker-b2", "Worker-c5", "Worker-d5", "Worker-e5", "Pass", "Pass", "P b3->a4", "d3->e2", "Tile-e3 using e2",
				"Token-e1", "P c5->c4", "d5->d4", "Tile-d5 using d4", "P a4->b3&b3=>d1", "b2->a2", "Tile-a3 using a2", "Token-a1", "P c4->c5", "e5->e4", "Tile-e5 using e4");
		// Charybdis' prize steps onto her whirlpool on e1 and goes on to a1, from where the Harpies slide it east; the block it leaves on d1
		// stops it on c1, as it may not go up
		assertEquals(-1, DomainUtils.actionIndex(g, "P d1->e1&a1=>e1"));
		// 2 is c1 (2 + 5 * 0), and board[3] is d1, whose height of 2 stopped the slide before it.
		act(g, "P d1->e1&a1=>c1");
		assertEquals(2, g.pieces[1][0]);
		assertEquals(2, JotunheimGame.height(g.board[3]));
	}

	@Test
	void hashesTellPiecesAndDragonsTeethApart() throws Exception {
		// the prize and a rescuer placed on each other's spaces
		JotunheimGame a = (JotunheimGame) JotunheimHelper.powerGame("Man", "Man"), b = (JotunheimGame) JotunheimHelper.powerGame("Man", "Man");
		// Both games have the same two pieces on the same two spaces with their roles swapped, so
		// the hash must keep them apart.
		act(a, "Pass", "Pass", "Worker-a1", "Worker-c3");
		act(b, "Pass", "Pass", "Worker-c3", "Worker-a1");
		assertNotEquals(a.hash, b.hash);
		// Cadmus' rescuer reaches c4 by c3 or by b3, leaving its Dragon's Tooth there
		String[] setup = { "Pass", "Pass", "Worker-c1", "Worker-b2", "Worker-e1", "Worker-e5", "Worker-c5", "Worker-a5", "Pass", "Pass", "P c1->d2" };
		a = (JotunheimGame) JotunheimHelper.powerGame("Cadmus", "Man");
		b = (JotunheimGame) JotunheimHelper.powerGame("Cadmus", "Man");
		act(a, setup);
		act(b, setup);
		// Both lines end on the same squares and differ only in where the Dragon's Tooth was left.
		act(a, "b2->c3", "Tile-b4 using c3", "P e5->e4", "a5->a4", "Tile-a3 using a4", "P d2->e2", "c3->c4");
		act(b, "b2->b3", "Tile-b4 using b3", "P e5->e4", "a5->a4", "Tile-a3 using a4", "P d2->e2", "b3->c4");
		assertNotEquals(a.hash, b.hash);
		// Svadilfari takes a block away and builds it back after her rescuer's action: the turn has passed, the hash is not the one before
		a = (JotunheimGame) JotunheimHelper.powerGame("Svadilfari", "Man");
		act(a, "Pass", "Pass", "Worker-c1", "Worker-a1", "Worker-e1", "Worker-c5", "Worker-b5", "Worker-e5", "Pass", "Pass", "P c1->c2", "a1->a2");
		long before = a.hash;
		act(a, "-a3 by a2", "Tile-a3 using a2");
		assertNotEquals(before, a.hash);
		// Thor's prize pushing the piece on b3 to b4, or stepping to b3 with that piece placed on b4: one position, one hash
		a = (JotunheimGame) JotunheimHelper.powerGame("Thor", "Man");
		b = (JotunheimGame) JotunheimHelper.powerGame("Thor", "Man");
		act(a, "Pass", "Pass", "Worker-b2", "Worker-a4", "Worker-e4", "Worker-e1", "Worker-c3", "Worker-b3", "Pass", "Pass", "P b2->b3&b3=>b4");
		act(b, "Pass", "Pass", "Worker-b2", "Worker-a4", "Worker-e4", "Worker-e1", "Worker-c3", "Worker-b4", "Pass", "Pass", "P b2->b3");
		assertEquals(a.hash, b.hash);
		// so does Minotaur's rescuer, which counts a move as its step does
		a = (JotunheimGame) JotunheimHelper.powerGame("Minotaur", "Man");
		b = (JotunheimGame) JotunheimHelper.powerGame("Minotaur", "Man");
		act(a, "Pass", "Pass", "Worker-d2", "Worker-c1", "Worker-e3", "Worker-a4", "Worker-d3", "Worker-c2", "Pass", "Pass", "P d2->d1", "c1->c2&c2=>c3");
		act(b, "Pass", "Pass", "Worker-d2", "Worker-c1", "Worker-e3", "Worker-a4", "Worker-d3", "Worker-c3", "Pass", "Pass", "P d2->d1", "c1->c2");
		assertEquals(a.hash, b.hash);
		// Poseidon caps the tower on c3 and builds c2, either one with either rescuer: as his end power's pass ends the turn Nyx's
		// night comes, with one hash both ways
		a = (JotunheimGame) JotunheimHelper.powerGame("Poseidon", "Nyx");
		b = (JotunheimGame) JotunheimHelper.powerGame("Poseidon", "Nyx");
		// board[12] is c3, raised to three levels so either rescuer may dome it.
		a.board[12] = b.board[12] = JotunheimGame.value(0, 0, 0, 3);
		act(a, "Pass", "Pass", "Worker-c1", "Worker-b2", "Worker-d2", "Worker-c5", "Worker-b5", "Worker-e5", "Pass", "Pass", "P c1->b1", "b2->b3");
		act(b, "Pass", "Pass", "Worker-c1", "Worker-b2", "Worker-d2", "Worker-c5", "Worker-b5", "Worker-e5", "Pass", "Pass", "P c1->b1", "b2->b3");
		act(a, "Dome-c3 using b3", "Tile-c2 using d2", "Pass");
		act(b, "Tile-c2 using b3", "Dome-c3 using d2", "Pass");
		// Poseidon's power reads as Man once Nyx's night has come. The hashes are compared after
		// that change.
		assertEquals(JotunheimPowers.MAN, a.powers[1]);
		assertEquals(a.hash, b.hash);
		// Europa's end power places Talus next to the rescuer that acted, b2 or d2, on one board: two hashes
		a = (JotunheimGame) JotunheimHelper.powerGame("EuropaTalus", "Man");
		b = (JotunheimGame) JotunheimHelper.powerGame("EuropaTalus", "Man");
		// The boards match, but the end power is still pending here, so the hash must also carry
		// which rescuer acted.
		act(a, "Pass", "Pass", "Worker-a1", "Worker-b1", "Worker-d2", "Worker-c5", "Worker-b5", "Worker-e5", "Pass", "Pass", "P a1->a2", "b1->b2", "Tile-c3 using b2");
		act(b, "Pass", "Pass", "Worker-a1", "Worker-b2", "Worker-e1", "Worker-c5", "Worker-b5", "Worker-e5", "Pass", "Pass", "P a1->a2", "e1->d2", "Tile-c3 using d2");
		assertEquals(JotunheimState.END_POWER, a.state);
		assertNotEquals(a.hash, b.hash);
		// Athena's rescuer reaches b2 up from b1 or from c2 on its level: only the first holds Man's rescuers down in his turn
		a = (JotunheimGame) JotunheimHelper.powerGame("Athena", "Man");
		b = (JotunheimGame) JotunheimHelper.powerGame("Athena", "Man");
		// board[6] (b2) and board[7] (c2) both start at height 2, so c2 to b2 is a level step and
		// b1 to b2 is a climb.
		a.board[6] = b.board[6] = a.board[7] = b.board[7] = JotunheimGame.value(0, 0, 0, 2);
		act(a, "Pass", "Pass", "Worker-a1", "Worker-b1", "Worker-e1", "Worker-c5", "Worker-b5", "Worker-e5", "Pass", "Pass", "P a1->a2", "b1->b2", "Tile-c3 using b2");
		act(b, "Pass", "Pass", "Worker-a1", "Worker-c2", "Worker-e1", "Worker-c5", "Worker-b5", "Worker-e5", "Pass", "Pass", "P a1->a2", "c2->b2", "Tile-c3 using b2");
		assertNotEquals(a.hash, b.hash);
		// Arachne's pieces on c1 and c3, Circe's on e1 and e3 obstruct the corners of a square as Arachne's turn ends with her build: she
		// wins, Circe's turn does not come, she takes no power; the build changes the hash as it does against Man
		a = (JotunheimGame) JotunheimHelper.powerGame("Arachne", "Circe");
		b = (JotunheimGame) JotunheimHelper.powerGame("Arachne", "Man");
		String[] moves = { "Pass", "Pass", "Worker-b1", "Worker-b2", "Worker-d4", "Worker-d5", "Worker-e2", "Worker-e1", "Pass", "Pass",
				"P b1->c2", "b2->c3", "-c4 by c3", "P d5->e4", "e2->e3", "-e2 by e3", "P c2->c1", "d4->d5" };
		act(a, moves);
		act(b, moves);
		// The XOR of each game's hash before and after the build isolates that build's change. It
		// must match against Circe and against Man, so Circe's power plays no part once Arachne
		// has won.
		long ha = a.hash, hb = b.hash;
		act(a, "Tile-c4 using d5");
		act(b, "Tile-c4 using d5");
		assertEquals(1, a.winner);
		assertEquals(ha^a.hash, hb^b.hash);
		// Charybdis' prize steps onto her whirlpool on c3 and goes on to the one on b3, or stays on c3 while her rescuer is on b3: two hashes
		a = (JotunheimGame) JotunheimHelper.powerGame("Charybdis", "Man");
		b = (JotunheimGame) JotunheimHelper.powerGame("Charybdis", "Man");
		String[] whirl = { "Pass", "Pass", "Worker-b1", "Worker-b2", "Worker-d4", "Worker-d5", "Worker-e2", "Worker-e1", "Pass", "Pass", "P b1->c2", "b2->c3", "-c4 by c3",
				"Token-b3", "P d5->e4", "e2->e3", "-e2 by e3", "P c2->c1", "c3->b3", "-b4 by b3", "Token-c3", "P e4->e5", "e3->e2", "Tile-e3 using e2", "P c1->d2" };
		act(a, whirl);
		act(b, whirl);
		act(a, "b3->a3", "Tile-a2 using a3", "P e5->e4", "e1->d1", "Tile-e1 using d1", "P d2->c3", "d4->d5", "Tile-c5 using d5");
		act(b, "d4->d5", "Tile-c5 using d5", "P e5->e4", "e1->d1", "Tile-e1 using d1", "P d2->c3", "b3->a3", "Tile-a2 using a3");
		assertNotEquals(a.hash, b.hash);
		// Charybdis' rescuer on a3 wins up on a4 and the Harpies slide it on to her whirlpool on a5, or it steps onto the one on b4 and
		// goes on to a5 without a win: one board, two hashes
		a = (JotunheimGame) JotunheimHelper.powerGame("Charybdis", "Harpies");
		// a3 and d5 start at two levels and a4 at three, so stepping from a3 to a4 climbs to the
		// third level and wins.
		a.board[10] = a.board[23] = JotunheimGame.value(0, 0, 0, 2);
		a.board[15] = JotunheimGame.value(0, 0, 0, 3);
		act(a, "Pass", "Pass", "Worker-e4", "Worker-a3", "Worker-b4", "Worker-c1", "Worker-d1", "Worker-e1", "Pass", "Pass", "P e4->e5", "b4->b5", "Tile-c4 using b5",
				"Token-a5", "P c1->c2", "d1->d2", "Tile-e3 using d2", "P e5->e4&e4=>e2", "b5->c5", "Tile-c4 using c5", "Token-b4", "P c2->c1", "d2->d1", "Tile-d2 using d1", "P e2->d3");
		// The copy starts both lines from one position, so only the last move differs.
		b = a.deepCopy();
		act(a, "a3->a4&a4=>a5");
		act(b, "a3->b4");
		assertEquals(1, a.winner);
		// 20 is a5 (0 + 5 * 4), reached by the whirl without a win.
		assertEquals(20, b.pieces[1][1]);
		assertNotEquals(a.hash, b.hash);
	}
}
