package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.TurnType;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import springutils.GuiGlobals;

/**
 * Modal list of the available moves of the current game, with a preview of the selected move
 * marked on the board (and its heuristic value or priority, by option). After it closes,
 * selectedMove holds the chosen move (null on cancel) and shouldTriggerAI whether the AI replies.
 */
public class MoveChooser extends JDialog
{
	private static final long serialVersionUID = -4475062391216263432L;
	private static final int PREVIEW_SIZE = 500;

	public String selectedMove;
	public boolean shouldTriggerAI;

	private final Drawer.ActionDisplayOption option;
	private final Domain domain;
	private final JList<String> list;
	/** Action index of each list row */
	private final List<Integer> order = new ArrayList<>();
	private final JLabel view = new JLabel();

	public MoveChooser(Drawer.ActionDisplayOption option)
	{
		super(GuiGlobals.getDefaultDialogParent(), "Available moves", ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.option = option;
		// Actions are generated and previews drawn on a deep copy, never on the live game.
		this.domain = Context.getDomainWrapper().domain().deepCopy();

		List<? extends ActionInstance> actions = domain.generateActions();
		// Row r shows action order.get(r). The actions list is indexed by the same action numbers.
		for (int i = 0; i < domain.numActions(); i++)
			order.add(i);
		// The priority view lists the moves in the order the searches try them
		if (option == Drawer.ActionDisplayOption.PRIORITY)
			order.sort((a, b) -> Integer.compare(actions.get(b).priority(), actions.get(a).priority()));
		String[] rows = new String[order.size()];
		for (int r = 0; r < rows.length; r++)
			rows[r] = describe(order.get(r), actions);
		list = new JList<>(rows);
		list.addListSelectionListener(e -> {
			// Adjusting events are skipped, so each selection renders the preview once.
			if (!e.getValueIsAdjusting()) preview(list.getSelectedIndex());
		});

		JButton move = new JButton("Make move");
		move.addActionListener(e -> choose(list.getSelectedIndex(), true));
		JButton moveOnly = new JButton("Make move (no AI reply)");
		moveOnly.addActionListener(e -> choose(list.getSelectedIndex(), false));
		JButton close = new JButton("Close");
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(move);
		buttons.add(moveOnly);
		buttons.add(close);

		add(new JScrollPane(list), BorderLayout.WEST);
		add(view, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Selecting row 0 fires the listener that draws the first preview. With no moves, the
		// board is drawn without a highlight.
		if (!order.isEmpty()) list.setSelectedIndex(0);
		else preview(-1);
		// Enter makes the selected move with an AI reply.
		getRootPane().setDefaultButton(move);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** The move's text; chance moves show their probability, the priority view the priority */
	private String describe(int n, List<? extends ActionInstance> actions)
	{
		String text = domain.actionDescription(n);
		if (domain.getTurnType() == TurnType.RANDOM)
			text += " (" + (int) (100 * domain.randomActionWeights()[n]) + "%)";
		if (option == Drawer.ActionDisplayOption.PRIORITY)
			text += " [" + actions.get(n).priority() + "]";
		return text;
	}

	private void preview(int row)
	{
		EnumSet<DisplayFlag> flags = DisplayFlag.uncluttered();
		Drawer drawer = domain.getDrawer(PREVIEW_SIZE, PREVIEW_SIZE, flags);
		BufferedImage img = new BufferedImage(PREVIEW_SIZE, PREVIEW_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		drawer.render(ViewerType.HUMAN, domain.getOwner(), g, domain, flags, false, true);
		if (row >= 0)
			drawer.renderAction(ViewerType.HUMAN, domain.getOwner(), g, domain, flags, order.get(row), option, false);
		g.dispose();
		view.setIcon(new ImageIcon(img));
	}

	private void choose(int row, boolean triggerAI)
	{
		// With no row selected, nothing happens and the dialog stays open.
		if (row < 0) return;
		// The move is returned as its description text, not as its index.
		selectedMove = domain.actionDescription(order.get(row));
		shouldTriggerAI = triggerAI;
		dispose();
	}
}
