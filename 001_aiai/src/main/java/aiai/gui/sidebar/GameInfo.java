package aiai.gui.sidebar;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The "Players" tab: one row per seat with the player's name and actor, the player to move marked,
 * the latest search feedback, and the text for the cell under the mouse.
 */
public class GameInfo extends JPanel implements PropertyChangeListener
{
	private static final long serialVersionUID = -2436913806120582161L;

	/**
	 * Rows and feedback run in parallel: index p - 1 holds player p.
	 */
	private final List<JLabel> rows = new ArrayList<>();
	private final List<String> feedback = new ArrayList<>();
	private final JLabel inspection = new JLabel(" ");
	private final int width;
	/**
	 * -1 marks no player, either because there is no game or because the game is over.
	 */
	private int toMove = -1;

	public GameInfo(int width, int height)
	{
		this.width = width;
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setPreferredSize(new Dimension(width - 20, height / 2));
		inspection.setVerticalAlignment(JLabel.TOP);
		Dimension inspect = new Dimension(Math.max(50, width - 30), 100);
		inspection.setPreferredSize(inspect);
		inspection.setMaximumSize(inspect);
		// Registers itself under "playerInfo" so the static playersChanged can reach it.
		Context.put("playerInfo", this);
		rebuild();
	}

	/** Rebuilds the rows for the players and actors of the current game */
	public static void playersChanged()
	{
		GameInfo pi = Context.get("playerInfo");
		if (pi != null) pi.rebuild();
	}

	private void rebuild()
	{
		removeAll();
		rows.clear();
		feedback.clear();
		DomainWrapper dw = Context.getDomainWrapper();
		if (dw != null)
		{
			for (int p = 1; p <= dw.domain().numAgents(); p++)
			{
				JLabel row = new JLabel();
				row.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
				rows.add(row);
				feedback.add("");
				add(row);
			}
			toMove = dw.isTerminal() ? -1 : dw.domain().getOwner();
		}
		inspection.setBorder(BorderFactory.createTitledBorder("Inspect"));
		add(inspection);
		refreshRows();
		revalidate();
		repaint();
	}

	private void refreshRows()
	{
		DomainWrapper dw = Context.getDomainWrapper();
		if (dw == null) return;
		Domain dom = dw.domain();
		List<ActorInterface> actors = ActorManager.getActors();
		for (int p = 1; p <= rows.size(); p++)
		{
			// Actors are looked up by player number; players beyond the actor list show no actor
			// name.
			ActorInterface actor = p < actors.size() ? actors.get(p) : null;
			String name = dom.getPlayerName(p);
			String who = actor == null ? "" : " (" + actor.getActorName() + ")";
			String text = (p == toMove ? "&#9654; <b>" + name + "</b>" : name) + who;
			String fb = feedback.get(p - 1);
			// The div width sets the wrap width of the row, at least 50 px; e.g. a width of 300
			// gives 240 px.
			rows.get(p - 1).setText("<html><div style='width:" + Math.max(50, width - 60) + "px'>" + text
					+ (fb.isEmpty() ? "" : "<br><i>" + fb + "</i>") + "</div></html>");
		}
	}

	/**
	 * Shows feedback for a player and marks the player to move.
	 * @param player the player the feedback is about, or -1 to clear all feedback
	 */
	public void update(int player, String text)
	{
		DomainWrapper dw = Context.getDomainWrapper();
		// A different number of agents, e.g. after a new game is loaded, needs new rows before the
		// feedback indices are used.
		if (dw != null && dw.domain().numAgents() != rows.size())
		{
			rebuild();
		}
		// Any negative player clears everything, a player out of range is ignored, and null text
		// clears that player's line.
		if (player < 0)
			for (int i = 0; i < feedback.size(); i++) feedback.set(i, "");
		else if (player >= 1 && player <= feedback.size())
			feedback.set(player - 1, text == null ? "" : text);
		toMove = dw == null || dw.isTerminal() ? -1 : dw.domain().getOwner();
		refreshRows();
	}

	/** Text about the board cell under the mouse */
	public void setInspectionText(String text)
	{
		// Null or empty text becomes one space to keep the label's height; newlines become <br>
		// because HTML in a JLabel ignores them.
		inspection.setText(text == null || text.isEmpty() ? " " : "<html>" + text.replace("\n", "<br>") + "</html>");
	}

	/** Search progress of the AI to move, as the status bar receives it */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		switch (evt.getPropertyName())
		{
			case "feelGoodUCT":
			case "feelGoodAB":
			case "finish":
				// Feedback goes to the player marked to move; it is dropped while no player is
				// marked.
				if (toMove >= 1 && toMove <= feedback.size())
				{
					// Outer html tags are stripped so the text can sit inside the row's own HTML.
					feedback.set(toMove - 1, String.valueOf(evt.getNewValue()).replaceAll("</?html>", ""));
					refreshRows();
				}
				break;
			default:
				break;
		}
	}
}
