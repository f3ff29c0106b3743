/*
 * Lets the user edit the current position by clicking the board. A click is mapped to a cell
 * through the game's controller, and selectCell fills the owning dialogue's button panel with one
 * button per edit whose key cell is that cell. A button applies its edit through the domain
 * wrapper by its notation. The game is read from Context on every click, selection and paint, so a
 * game must be loaded before any of them.
 */
package aiai.gui;

import aiai.Context;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.game.EditableGame;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.gui.dialogue.PositionEditorDialogue;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Board editor for games that support editing: click a cell to get a button for each edit there
 * (add, remove, change a piece...); a button applies its edit to the current game.
 */
public class PositionEditorPanel extends JPanel
{
	private static final long serialVersionUID = -8312470735813301642L;
	private static final int SIZE = 600;

	private final PositionEditorDialogue owner;
	/**
	 * The cell whose edits are offered; -1 means no cell, which leaves the button panel empty.
	 */
	private int selectedCell = -1;

	public PositionEditorPanel(PositionEditorDialogue owner)
	{
		this.owner = owner;
		Dimension d = new Dimension(SIZE, SIZE);
		setPreferredSize(d);
		setMinimumSize(d);
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				Domain dom = Context.getDomainWrapper().domain();
				int[] cells = dom.getController(getWidth(), getHeight()).closestCell(dom, e.getX(), e.getY(), true);
				// A click that maps to no cell, or to more than one, clears the selection with -1
				// instead of guessing between them.
				selectCell(cells == null || cells.length != 1 ? -1 : cells[0]);
			}
		});
	}

	/** Offers the edits of the cell as buttons */
	public void selectCell(int cell)
	{
		selectedCell = cell;
		JPanel buttons = owner.resetButtons();
		Domain dom = Context.getDomainWrapper().domain();
		if (cell >= 0 && DomainUtils.isEditable(dom))
		{
			List<? extends ActionInstance> edits = ((EditableGame) dom).generateEdits();
			for (ActionInstance edit : edits)
			{
				if (!edit.isKeyCell(dom, cell)) continue;
				String notation = edit.notation(dom);
				JButton b = new JButton(notation);
				b.addActionListener(e -> {
					Context.getDomainWrapper().applyAction(notation);
					// Re-selecting the same cell rebuilds the buttons, since the applied edit can
					// change which edits exist there.
					selectCell(selectedCell);
				});
				buttons.add(b);
			}
		}
		buttons.revalidate();
		// pack resizes the dialogue to fit the new number of buttons.
		owner.pack();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Domain dom = Context.getDomainWrapper().domain();
		EnumSet<DisplayFlag> flags = DisplayFlag.flagsFromMgl(Context.get(DisplayFlag.mglKeys()));
		// The board is always drawn for an omniscient viewer with the current display flags, so
		// the editor sees every piece.
		dom.getDrawer(getWidth(), getHeight(), flags).render(ViewerType.OMNISCIENT, dom.getOwner(), (Graphics2D) g, dom, flags, false, true);
	}
}
