package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.menus.AIMenu;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import search.Search;
import search.SearchUtils;
import springutils.GuiGlobals;

/**
 * Modal choice of the actor for a seat: Human or one of the searches, with its settings. After
 * OK, updatedActor holds the new actor (null on cancel); with assignToPlayer it also takes the seat.
 */
public class AiSelectionDialog extends JDialog
{
	private static final long serialVersionUID = 3514216394566613472L;
	private static final String HUMAN = "Human";

	public ActorInterface updatedActor;

	private final int player;
	private final boolean assignToPlayer;
	private final JComboBox<String> searchBox;
	/** Settings of the chosen search; starts from the current actor's */
	private Map<String, Object> config;
	private String configClass;

	public AiSelectionDialog(int player, ActorInterface current, boolean assignToPlayer)
	{
		// A seat number above 0 names the seat in the title; 0 or less means a choice not tied to
		// a seat.
		super(GuiGlobals.getDefaultDialogParent(), player > 0 ? "AI for player " + player : "Choose AI", ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.player = player;
		this.assignToPlayer = assignToPlayer;

		List<Class<? extends Search>> searches = SearchUtils.listAllSearches();
		// Slot 0 is Human and the searches follow in list order, hence the i + 1.
		String[] names = new String[searches.size() + 1];
		names[0] = HUMAN;
		for (int i = 0; i < searches.size(); i++)
			names[i + 1] = searches.get(i).getCanonicalName();
		searchBox = new JComboBox<>(names);
		if (current != null && !current.isHuman() && current.getSearch() != null)
		{
			configClass = current.getSearch().getClass().getCanonicalName();
			// This is a copy, so Settings edits never touch the current actor's own map.
			config = current.getSearchConfig() == null ? null : new LinkedHashMap<>(current.getSearchConfig());
			searchBox.setSelectedItem(configClass);
		}

		JButton settings = new JButton("Settings...");
		settings.addActionListener(e -> editSettings());
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			choose((String) searchBox.getSelectedItem());
			// The dialog closes even when choose refuses the search; updatedActor then stays null,
			// as on cancel.
			dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());

		JPanel top = new JPanel();
		top.add(new JLabel("Player:"));
		top.add(searchBox);
		top.add(settings);
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		add(top, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** The settings of the selected search: the current ones if it is the same class, else its defaults with the global thinking time */
	private Map<String, Object> configFor(String className)
	{
		// The settings are kept while the class is unchanged. Picking another class replaces them
		// with its defaults, so switching back loses earlier edits.
		if (config != null && className.equals(configClass))
			return config;
		Search s = SearchUtils.namedSearch(className);
		configClass = className;
		// A class name that yields no search gets empty settings.
		config = s == null ? new LinkedHashMap<>() : ActorManager.configAfterOverrides(new LinkedHashMap<>(s.defaults()));
		return config;
	}

	private void editSettings()
	{
		String className = (String) searchBox.getSelectedItem();
		if (HUMAN.equals(className)) return;
		// The editor writes into the map held in config, which is how the edits reach choose.
		new GenericMglEditorDialog(className + " settings", configFor(className)).setVisible(true);
	}

	/** Builds the actor for the choice, and seats it when asked; a search that cannot play the game is refused */
	private void choose(String className)
	{
		ActorInterface actor = HUMAN.equals(className) ? ActorManager.actorFromConfig(null, HUMAN, false)
				: ActorManager.actorFromConfig(configFor(className), className, false);
		Domain game = Context.getDomainWrapper().domain();
		// Humans have no search, so only AIs are checked against the game.
		if (!actor.isHuman() && !actor.getSearch().isCompatible(game))
		{
			JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), className + " cannot play " + game.name(), "Incompatible AI", JOptionPane.WARNING_MESSAGE);
			return;
		}
		updatedActor = actor;
		// The actor takes the seat only when asked and only for a seat above 0; otherwise the
		// caller reads updatedActor.
		if (assignToPlayer && player > 0)
		{
			ActorManager.setActor(player, updatedActor);
			AIMenu.updateAIs();
		}
	}
}
