/*
 * Shows a game in its own non-modal window, with a tool bar of four navigation buttons above the
 * view. Each button carries an action command, and actionPerformed maps it to a step on the view:
 * start, up for back, down for forward, end. The view loads the whole game when the window is
 * built, so the buttons only move through positions already loaded.
 */
package aiai.gui.dialogue;

import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.icons.main.GlyphImages;
import aiai.gui.GameViewPanel;
import aiai.gui.utility.ControlUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JToolBar;

import springutils.GuiGlobals;

/**
 * A game line shown in its own window, stepping back and forward through its moves.
 */
public class GamePopup extends JDialog implements ActionListener
{
	private static final long serialVersionUID = -2009315296616380512L;
	private static final int SIZE = 500;
	/**
	 * Action commands that tie each tool bar button to its case in actionPerformed; a button and
	 * its case must use the same constant, or the click falls to the default and does nothing.
	 */
	private static final String TO_START = "toStart", BACK = "back", FORWARD = "forward", TO_END = "toEnd";

	private final GameViewPanel view = new GameViewPanel(SIZE, SIZE, true, true, Drawer.ActionDisplayOption.NONE);

	public GamePopup(DomainWrapper dw)
	{
		super(GuiGlobals.getDefaultDialogParent(), dw.titleDescription(), ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Loaded before the window is packed, so the first layout already holds the game.
		view.loadGame(dw);

		JToolBar tools = new JToolBar();
		tools.setFloatable(false);
		tools.add(ControlUtilities.makeNavigationButton(GlyphImages.TO_START, TO_START, "First position", "Start", this));
		tools.add(ControlUtilities.makeNavigationButton(GlyphImages.LEFT, BACK, "Previous move", "Back", this));
		tools.add(ControlUtilities.makeNavigationButton(GlyphImages.RIGHT, FORWARD, "Next move", "Forward", this));
		tools.add(ControlUtilities.makeNavigationButton(GlyphImages.TO_END, TO_END, "Last position", "End", this));
		add(tools, BorderLayout.NORTH);
		add(view, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		switch (e.getActionCommand())
		{
			case TO_START: view.start(); break;
			case BACK: view.up(); break;
			case FORWARD: view.down(); break;
			case TO_END: view.end(); break;
			default: break;
		}
	}
}
