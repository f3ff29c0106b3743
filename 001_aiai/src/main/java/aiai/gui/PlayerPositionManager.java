package aiai.gui;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.drawable.ViewerType;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.ai.AiOnlyOption;
import aiai.gui.menus.optionprovider.ai.HumansOnlyOption;
import aiai.gui.utility.Listeners;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Which seats the user plays: menu items and tool bar buttons for "I play seat p", kept in step
 * with the actors.
 */
public final class PlayerPositionManager
{
	private static final List<AbstractButton> menuItems = new ArrayList<>();
	private static final List<JToggleButton> seatButtons = new ArrayList<>();
	private static JPanel seatPanel;

	private PlayerPositionManager()
	{
		throw new UnsupportedOperationException("This class contains static methods only. Do not instantiate");
	}

	/** How seat p sees the board: as a human if it is human, as an AI if a human plays elsewhere, else all is shown */
	public static ViewerType viewerType(int player)
	{
		List<ActorInterface> actors = ActorManager.getActors();
		// Seats are counted from 1; index 0 of the actor list is never read as a seat, and a seat
		// beyond the list falls through to the other checks.
		if (player > 0 && player < actors.size() && isHuman(actors.get(player)))
			return ViewerType.HUMAN;
		for (int p = 1; p < actors.size(); p++)
			if (isHuman(actors.get(p)))
				return ViewerType.AI;
		return ViewerType.OMNISCIENT;
	}

	private static boolean isHuman(ActorInterface actor)
	{
		return actor != null && actor.isHuman();
	}

	private static int numSeats()
	{
		DomainWrapper dw = Context.getDomainWrapper();
		return dw == null ? 2 : dw.domain().numAgents();
	}

	private static String seatName(int p)
	{
		DomainWrapper dw = Context.getDomainWrapper();
		return dw == null ? "Player " + p : dw.domain().getPlayerName(p);
	}

	/** The side chosen by the actors: -1 all human, 0 all AI, p if only seat p is human, -2 otherwise */
	private static int currentSide()
	{
		List<ActorInterface> actors = ActorManager.getActors();
		// The actor list has one slot more than the seats, as slot 0 is not a seat. For example, 3
		// actors and 2 seats give n = 2; with fewer actors than seats, only the seated ones count.
		int n = Math.min(numSeats(), actors.size() - 1);
		int humans = 0, human = -2;
		for (int p = 1; p <= n; p++)
			if (isHuman(actors.get(p)))
			{
				humans++;
				human = p;
			}
		// This must come before the all-human test: with no seats, humans == n == 0 would read as
		// all human.
		if (n <= 0) return -2;
		if (humans == n) return -1;
		if (humans == 0) return 0;
		return humans == 1 ? human : -2;
	}

	/** Adds "all human", "all AI" and one "play seat p" item per seat */
	public static void addToMenu(JMenu menu)
	{
		new HumansOnlyOption().addToMenu(menu);
		new AiOnlyOption().addToMenu(menu);
		// Items from an earlier call are dropped so that updateUIs marks only the items of this
		// menu.
		menuItems.clear();
		ButtonGroup group = new ButtonGroup();
		for (int p = 1; p <= numSeats(); p++)
		{
			JRadioButtonMenuItem item = new JRadioButtonMenuItem("Play as " + seatName(p));
			item.addActionListener(Listeners.chooseSides(p));
			Accelerators acc = Accelerators.positionAccelerator(p);
			if (acc != null) item.setAccelerator(acc.stroke);
			group.add(item);
			menuItems.add(item);
			menu.add(item);
		}
		// Marks the side the actors give now, so the new items start out right.
		updateUIs(currentSide());
	}

	/** Adds the seat buttons to the tool bar; they follow the game as it changes */
	public static void addToTools(JToolBar tools)
	{
		seatPanel = new JPanel();
		seatPanel.setOpaque(false);
		tools.add(seatPanel);
		rebuildTools();
		updateUIs(currentSide());
	}

	private static void rebuildTools()
	{
		// Does nothing until addToTools has created the panel.
		if (seatPanel == null) return;
		seatPanel.removeAll();
		seatButtons.clear();
		for (int p = 1; p <= numSeats(); p++)
		{
			final int seat = p;
			JToggleButton b = new JToggleButton(Integer.toString(p))
			{
				/** The seat's name as it is now, since a swap changes it */
				@Override
				public String getToolTipText()
				{
					return "Play as " + seatName(seat);
				}
			};
			b.setToolTipText("Play as " + seatName(p));
			b.addActionListener(Listeners.chooseSides(p));
			seatButtons.add(b);
			seatPanel.add(b);
		}
		seatPanel.revalidate();
		seatPanel.repaint();
	}

	/** Marks the chosen side: -1 all human, 0 all AI, p the seat the user plays */
	public static void updateUIs(int side)
	{
		List<ActorInterface> actors = ActorManager.getActors();
		for (int i = 0; i < menuItems.size(); i++)
			menuItems.get(i).setSelected(side == i + 1);
		for (int i = 0; i < seatButtons.size(); i++)
			seatButtons.get(i).setSelected(i + 1 < actors.size() ? isHuman(actors.get(i + 1)) : side == i + 1 || side == -1);
	}

	/** The actors have changed: rebuild the seat controls and mark the side they give */
	public static void aiChange()
	{
		// Rebuilds only when the number of seats has changed, for example after loading a game
		// with more players.
		if (seatButtons.size() != numSeats())
			rebuildTools();
		updateUIs(currentSide());
	}
}
