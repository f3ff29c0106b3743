/*
 * Tests the named searches on two kinds of position. Noughts-and-crosses positions are built from
 * action indices. Breakthrough positions with a win in one are found by seeded random play. wins
 * copies the position, plays a move and checks for a terminal score of 1 for the mover, and
 * winningMoves counts such moves. named configures a search from its defaults with a time limit,
 * quiet mode and a hash size. The tests require a winning or at least legal move, and that solving
 * searches mark their nodes with known scores for the right side.
 */
package search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import search.node.SolvingNode;

class SearchesTest {

	/** Noughts and crosses (game.misc.BinaryTTT) after the given action indices */
	static Domain ttt(int... moves) throws Exception {
		Map<String, Object> topology = new HashMap<>();
		topology.put("class", "topology.SquareAll");
		topology.put("size", 3);
		Map<String, Object> def = new HashMap<>();
		def.put("class", "game.misc.BinaryTTT");
		def.put("topology", topology);
		// The definition is built in code, so no mgl file is read.
		Domain dom = new DomainWrapper(def, false).domain();
		for (int mv : moves)
			dom.applyNthAction(mv);
		return dom;
	}

	/** The shipped Breakthrough plug-in game, played on until the mover can win at once */
	static Domain breakthroughWinInOne() throws Exception {
		Domain dom = DomainWrapper.defaultForTesting("mgl/external/BreakthroughExt.mgl").domain();
		// The fixed seed 7 makes the random playout, and so the position, the same on every run.
		java.util.Random r = new java.util.Random(7);
		while (winningMoves(dom) == 0)
			dom.applyNthAction(r.nextInt(dom.numActions()));
		return dom;
	}

	static int winningMoves(Domain dom) {
		int count = 0;
		for (int i = 0; i < dom.numActions(); i++)
			count += wins(dom, i) ? 1 : 0;
		return count;
	}

	/**
	 * The mover is read before the move is applied, because applying it can change the owner.
	 */
	static boolean wins(Domain dom, int mv) {
		Domain d = dom.deepCopy();
		int mover = d.getOwner();
		d.applyNthAction(mv);
		return d.isTerminal() && d.mcScore(mover) == 1;
	}

	static Search named(String name, double secs) {
		Search s = SearchUtils.namedSearch(name);
		assertNotNull(s, name);
		Map<String, Object> p = s.defaults();
		p.put("maxSearchSecs", secs);
		p.put("quietMode", Boolean.TRUE);
		// The same settings go to every search, so the fields here are set for all of them.
		p.put("hashTableSize", 16);
		s.init(p);
		return s;
	}

	static void assertPlaysWin(Search s, Domain dom) throws Exception {
		String move = s.search(null, dom.deepCopy(), null);
		// The returned notation is turned back into an index so that wins can replay it.
		assertTrue(wins(dom, DomainUtils.actionIndex(dom, move)), s + " played " + move);
	}

	@Test
	void treeAndMonteCarloSearchesTakeTheWinningMove() throws Exception {
		// X on 0 and 4, O on 1 and 2, X to move: only cell 8 (action 4) wins
		Domain dom = ttt(0, 0, 2, 0);
		assertEquals(1, winningMoves(dom));
		for (String name : new String[] { "UCT", "GUCT", "BanditCaching", "LGM", "MC", "MCTTS", "GRAVE", "GRAVE2",
				"search.pn.PN" })
			assertPlaysWin(named(name, 0.1), dom);
	}

	@Test
	void graveSearchesAfterOnePlayoutReturnALegalMove() throws Exception {
		// one playout samples no root move twice, so no move passes the two-playout test
		for (String name : new String[] { "GRAVE", "GRAVE2" }) {
			Search s = SearchUtils.namedSearch(name);
			Map<String, Object> p = s.defaults();
			// A negative time limit leaves only the one-iteration limit to end the search.
			p.put("maxSearchSecs", -1.0);
			p.put("maxIterations", 1);
			s.init(p);
			Domain dom = ttt();
			assertTrue(DomainUtils.actionIndex(dom, s.search(null, dom.deepCopy(), null)) >= 0, name);
		}
	}

	@Test
	void proofNumberSearchProvesTheSecondPlayersForcedWin() throws Exception {
		// X on 5 and 7, O on 6, O to move: only cell 0 (action 0) wins, by a fork after two blocks
		Domain dom = ttt(5, 5, 5);
		// No move wins at once, so the win has to be proven further down the tree.
		assertEquals(0, winningMoves(dom));
		// the search stops once the root is proven: the time only ends a search that fails to prove it
		Search pn = named("search.pn.PN", 10);
		assertEquals(0, DomainUtils.actionIndex(dom, pn.search(null, dom.deepCopy(), null)));
		// A proven root has a mean value of exactly 1.
		assertEquals(1.0f, pn.rootNode().meanValue());
	}

	@Test
	void alphaBetaSearchesTakeTheWinningMoveOnThePlugInGame() throws Exception {
		Domain dom = breakthroughWinInOne();
		for (String name : new String[] { "AlphaBeta", "MTDf", "Minimax", "search.parallel.ParallelAB", "FullAlphaBeta",
				"MobileAlphaBeta" }) {
			Search s = named(name, 0.2);
			assertTrue(s.isCompatible(dom), name);
			assertPlaysWin(s, dom);
		}
	}

	@Test
	void minimaxOutOfTimeBeforeItsFirstPassReturnsALegalMove() throws Exception {
		// under a millisecond: the time is up before any root move is searched
		Domain dom = breakthroughWinInOne();
		String move = named("Minimax", 0.0001).search(null, dom.deepCopy(), null);
		assertTrue(DomainUtils.actionIndex(dom, move) >= 0, move);
	}

	@Test
	void guctProvesAForcedWin() throws Exception {
		// X on 0 and 4, O on 5 and 8: X must block at 2 (action 1), which forks and wins
		Domain dom = ttt(0, 4, 3, 5);
		GUCT guct = new GUCT();
		guct.initForAnalysis(-1, 10);
		String move = guct.search(null, dom.deepCopy(), null);
		assertEquals(1, DomainUtils.actionIndex(dom, move));
		SolvingNode root = guct.rootNode();
		assertTrue(root.isKnown());
		assertEquals(1, root.knownScore(1));
		assertEquals(3, root.depth());
		assertEquals(2, guct.rootNode().nthChild(1).depth());
		assertTrue(guct.stats().get("SortedNodeList") instanceof SolvingNode[]);
	}

	@Test
	void alphaBetaWinningMoveReadsAsALossForTheOpponent() throws Exception {
		Domain dom = breakthroughWinInOne();
		int mover = dom.getOwner();
		AlphaBeta ab = new AlphaBeta();
		ab.initForAnalysis(1, -1);
		int mv = DomainUtils.actionIndex(dom, ab.search(null, dom.deepCopy(), null));
		SolvingNode child = (SolvingNode) ab.rootNode().nthChild(mv);
		assertEquals(1, child.knownScore(mover));
		// With two players, 3 - mover is the opponent, who reads the same child as a loss.
		assertEquals(-1, child.knownScore(3 - mover));
	}

	@Test
	void guctRootOfASolvedLossReadsAsALossForTheSearchingSide() throws Exception {
		// As above after X's fork at 2: O, to move, loses
		Domain dom = ttt(0, 4, 3, 5, 1);
		GUCT guct = new GUCT();
		guct.initForAnalysis(-1, 10);
		guct.search(null, dom.deepCopy(), null);
		SolvingNode root = guct.rootNode();
		assertTrue(root.isKnown());
		// The proven score belongs to the side to move at the root.
		assertEquals(dom.getOwner(), root.scoreOwner());
		assertTrue(root.ownerLoses());
	}

	@Test
	void guctProvesTheDrawAfterTheCentreWithoutRevisitingProvenMoves() throws Exception {
		// X in the centre: a draw, proven in some 4000 iterations once proven moves are left alone
		GUCT guct = new GUCT();
		Map<String, Object> p = guct.defaults();
		p.put("maxSearchSecs", -1.0);
		p.put("maxIterations", 50000);
		p.put("quietMode", Boolean.TRUE);
		guct.init(p);
		// The search is given the position itself rather than a copy, since nothing reads the
		// position afterwards.
		guct.search(null, ttt(4), null);
		SolvingNode root = guct.rootNode();
		assertTrue(root.isKnown());
		// A known score of 0 for the score's owner means a draw.
		assertEquals(0, root.knownScore(root.scoreOwner()));
	}

	@Test
	void hybridWithoutListenerReturnsALegalMove() throws Exception {
		// The search starts from the unplayed Breakthrough position.
		Domain dom = DomainWrapper.defaultForTesting("mgl/external/BreakthroughExt.mgl").domain();
		Hybrid hybrid = new Hybrid();
		Map<String, Object> p = hybrid.defaults();
		p.put("maxSearchSecs", 0.2);
		p.put("quietMode", Boolean.TRUE);
		hybrid.init(p);
		String move = hybrid.search(null, dom.deepCopy(), null);
		assertTrue(DomainUtils.actionIndex(dom, move) >= 0, move);
		assertNotNull(hybrid.rootNode());
	}

	@Test
	void solvazaPlugInsPlayThroughTheWrapper() throws Exception {
		Domain dom = breakthroughWinInOne();
		for (String cls : new String[] { "solvaza.Random", "solvaza.UCT", "solvaza.MCTTS", "solvaza.Negamax",
				"solvaza.Negamax2", "solvaza.Negamini" }) {
			Search s = new ExternalSearchWrapperV1();
			Map<String, Object> p = s.defaults();
			// Each wrapper loads the search class named in classPath, with its time under
			// searchDuration(s).
			p.put("classPath", cls);
			p.put("searchDuration(s)", 0.2);
			s.init(p);
			assertTrue(s.isCompatible(dom), cls);
			String move = s.search(null, dom.deepCopy(), null);
			int idx = DomainUtils.actionIndex(dom, move);
			// Random must only play a legal move, while every other plug-in must play a winning
			// one.
			assertTrue(cls.endsWith("Random") ? idx >= 0 : wins(dom, idx), cls + " played " + move);
		}
	}

	@Test
	void wrapperOfAMissingPlugInPlaysALegalMove() throws Exception {
		Domain dom = ttt();
		Search s = new ExternalSearchWrapperV1();
		Map<String, Object> p = s.defaults();
		// No class has this name, so the wrapper reports itself as incompatible but still returns
		// a legal move.
		p.put("classPath", "solvaza.NoSuchSearch");
		s.init(p);
		assertFalse(s.isCompatible(dom));
		assertTrue(DomainUtils.actionIndex(dom, s.search(null, dom.deepCopy(), null)) >= 0);
	}
}
