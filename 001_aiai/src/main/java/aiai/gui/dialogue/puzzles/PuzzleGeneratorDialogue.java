/*
 * Find starts a daemon thread that plays up to the chosen number of random games from a fresh
 * instance. Each game stops at the first position where uniqueSolution finds a single winning
 * move, and that position's move list and a description are queued onto the event thread.
 * Selecting a row replays its move list in the GameViewPanel. Stop sets a volatile flag that is
 * checked between games and between moves. The nodes counter is shared by wins and uniqueSolution
 * and reset once per position, so NODE_LIMIT bounds the whole check of one position.
 */
package aiai.gui.dialogue.puzzles;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.drawable.Drawer;
import aiai.gui.GameViewPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import springutils.GuiGlobals;

/**
 * Finds puzzles in the current game: positions from random games where the player to move has
 * exactly one move that forces a win within a few plies. Each puzzle is listed with its solution
 * and shown on the board.
 */
public class PuzzleGeneratorDialogue extends JDialog
{
	private static final long serialVersionUID = -3675322123870649934L;
	private static final int SIZE = 450;
	private static final int MAX_GAME_LENGTH = 300;
	private static final long NODE_LIMIT = 200000;

	/**
	 * Stepping by 2 from 3 gives only the odd depths 1, 3, 5, 7 and 9.
	 */
	private final JSpinner depth = new JSpinner(new SpinnerNumberModel(3, 1, 9, 2));
	private final JSpinner games = new JSpinner(new SpinnerNumberModel(20, 1, 1000, 10));
	private final DefaultListModel<String> model = new DefaultListModel<>();
	private final JList<String> list = new JList<>(model);
	/**
	 * Entry i is the move list behind list row i; both are added to together on the event thread.
	 */
	private final List<int[]> lines = new ArrayList<>();
	private final GameViewPanel view = new GameViewPanel(SIZE, SIZE, true, true, Drawer.ActionDisplayOption.NONE);
	private final JButton find = new JButton("Find puzzles");
	private final DomainWrapper dw;
	private volatile boolean stopRequested;
	/**
	 * Not volatile, because only the generator thread reads and writes it.
	 */
	private long nodes;

	public PuzzleGeneratorDialogue()
	{
		super(GuiGlobals.getDefaultDialogParent(), "Puzzle Generator", ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		dw = Context.getDomainWrapper();

		JPanel top = new JPanel();
		top.add(new JLabel("Win within plies:"));
		top.add(depth);
		top.add(new JLabel("Random games:"));
		top.add(games);
		top.add(find);
		JButton stop = new JButton("Stop");
		stop.addActionListener(e -> stopRequested = true);
		top.add(stop);
		find.addActionListener(e -> start());
		list.addListSelectionListener(e -> {
			int i = list.getSelectedIndex();
			if (!e.getValueIsAdjusting() && i >= 0) view.loadGame(dw, lines.get(i));
		});

		add(top, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.WEST);
		add(view, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());
	}

	private void start()
	{
		stopRequested = false;
		find.setEnabled(false);
		// Safe to clear here: Find is enabled again only after the previous thread has ended, so
		// no earlier thread still adds rows.
		model.clear();
		lines.clear();
		final int d = (Integer) depth.getValue();
		final int n = (Integer) games.getValue();
		Thread t = new Thread(() -> {
			for (int g = 0; g < n && !stopRequested; g++)
				scanRandomGame(d);
			// Queued onto the event thread when the loop ends, whether all games ran or Stop was
			// pressed.
			SwingUtilities.invokeLater(() -> find.setEnabled(true));
		}, "puzzle generator");
		t.setDaemon(true);
		t.start();
	}

	/** Plays a random game from the start, checking each position for a puzzle */
	private void scanRandomGame(int depth)
	{
		// A new instance from the start position, independent of the game on screen.
		Domain dom = dw.newInstance();
		List<Integer> moves = new ArrayList<>();
		while (!dom.isTerminal() && moves.size() < MAX_GAME_LENGTH && !stopRequested)
		{
			int solution = uniqueSolution(dom, depth);
			if (solution >= 0)
			{
				// A snapshot of the moves that lead to this position, so loadGame replays exactly
				// the puzzle position.
				int[] line = moves.stream().mapToInt(Integer::intValue).toArray();
				String text = "Move " + (moves.size() + 1) + ": " + dom.getPlayerName(dom.getOwner()) + " wins with " + dom.actionDescription(solution);
				SwingUtilities.invokeLater(() -> {
					lines.add(line);
					model.addElement(text);
				});
				// A game gives at most one puzzle, its first.
				return;
			}
			// Every move has the same chance of being picked. A non-terminal position must have at
			// least one move, or nextInt throws.
			int m = ThreadLocalRandom.current().nextInt(dom.numActions());
			moves.add(m);
			dom.applyNthAction(m);
		}
	}

	/** @return true if player can force a win within depth plies (false when the node budget is spent) */
	private boolean wins(Domain dom, int player, int depth)
	{
		// A terminal position counts as a win only when mcScore gives the player exactly 1.
		if (dom.isTerminal())
			return dom.mcScore(player) == 1;
		// Running out of depth or of the node budget counts as no win.
		if (depth == 0 || ++nodes > NODE_LIMIT)
			return false;
		boolean mine = dom.getOwner() == player;
		for (int i = 0; i < dom.numActions(); i++)
		{
			Domain child = dom.deepCopy();
			child.applyNthAction(i);
			boolean w = wins(child, player, depth - 1);
			// At the player's own turn, the first winning child returns true. At the opponent's
			// turn, the first child that is not a win returns false. If no child decides, the loop
			// ends: for example, an opponent whose three replies all lose returns true.
			if (mine == w)
				return mine;
		}
		return !mine;
	}

	/** @return the only move that forces a win within depth plies, or -1 (none, several, or an immediate win) */
	private int uniqueSolution(Domain dom, int depth)
	{
		int player = dom.getOwner();
		nodes = 0;
		// A position the player wins within one ply gives -1 at once.
		if (wins(dom, player, 1))
			return -1;
		int solution = -1;
		for (int i = 0; i < dom.numActions(); i++)
		{
			Domain child = dom.deepCopy();
			child.applyNthAction(i);
			// The chosen move uses one ply, so its reply tree gets depth - 1.
			if (wins(child, player, depth - 1))
			{
				// A second winning move means the solution is not unique.
				if (solution >= 0)
					return -1;
				solution = i;
			}
		}
		// Cut-off subtrees returned false, so when the budget was spent the answer is dropped.
		return nodes > NODE_LIMIT ? -1 : solution;
	}
}
