/*
 * The client's main frame, with the user's current games above, a chat panel below and a grid of
 * action buttons. It registers with Main for login changes. Each change retitles the frame,
 * empties the game list and calls the poller's notifyChange. refresh reloads messages and, when
 * logged in, fetches the current games. It hands the parsed records to the event thread, where
 * showGames rebuilds the list. showWarning and showInfo let any thread raise a dialog.
 */
package gui;

import actions.AllActiveGamesAction;
import actions.BroadcastMessageAction;
import actions.ChallengeAction;
import actions.CreateAccountAction;
import actions.LogInAction;
import actions.LogOutAction;
import actions.MessageHistoryAction;
import actions.MessagePlayerAction;
import actions.MyCompletedGamesAction;
import actions.OnlinePlayManualAction;
import actions.OpenGamesAction;
import actions.ResetPasswordAction;
import actions.ViewGameHistoryAction;
import actions.ViewGameRatingsAction;
import actions.ViewMyRatingsAction;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.game.ViewOrEditGameDlg;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import remote.Identity;
import remote.ListType;
import remote.RemoteCalls;

import utility.Managed;
import utility.MessageAndGamePoller;

/**
 * The online client's window: the user's current games (double-click opens one), the user's messages,
 * and a button for each action.
 */
public class MainWindow extends JFrame implements Managed
{
	private static final long serialVersionUID = -1408513962706453112L;
	private static final String TITLE = "Ai Ai Online";

	private final DefaultListModel<String> gameRows = new DefaultListModel<>();
	/**
	 * Kept parallel to gameRows: the id at index i belongs to the row at list index i, which is
	 * how a double-click finds its game.
	 */
	private final List<Integer> gameIds = new ArrayList<>();
	private final ChatWidget chatWidget;

	public MainWindow()
	{
		super(TITLE);
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		JList<String> games = new JList<>(gameRows);
		games.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && games.getSelectedIndex() >= 0)
					openGame(gameIds.get(games.getSelectedIndex()));
			}
		});
		JScrollPane gameList = new JScrollPane(games);
		gameList.setBorder(BorderFactory.createTitledBorder("My current games (double-click to open)"));
		JPanel chat = new JPanel(new BorderLayout());
		chat.setBorder(BorderFactory.createTitledBorder("Messages (double-click a game's message to answer)"));
		chatWidget = new ChatWidget(chat, -1);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, gameList, chat);
		split.setResizeWeight(0.5);
		add(split, BorderLayout.CENTER);

		// Five buttons per row, so the fifteen actions fill three rows.
		JPanel buttons = new JPanel(new GridLayout(0, 5));
		for (Action a : new Action[] { new ChallengeAction(), new OpenGamesAction(), new AllActiveGamesAction(),
				new MyCompletedGamesAction(), new ViewGameHistoryAction(), new ViewGameRatingsAction(), new ViewMyRatingsAction(),
				new MessagePlayerAction(), new BroadcastMessageAction(), new MessageHistoryAction(), new CreateAccountAction(),
				new LogInAction(), new LogOutAction(), new ResetPasswordAction(), new OnlinePlayManualAction() })
			buttons.add(new JButton(a));
		add(buttons, BorderLayout.SOUTH);
		setSize(900, 600);
		setLocationRelativeTo(null);
		// Registering also calls identityChange at once, so the title and the empty lists match
		// the login from the start.
		Main.addToManagedComponents(this);
	}

	private static void openGame(int id)
	{
		try
		{
			new ViewOrEditGameDlg(id, ListType.CURRENT).setVisible(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			RemoteCalls.showException("Open game #" + id, ex);
		}
	}

	@Override
	public void identityChange()
	{
		setTitle(TITLE + " - " + (Identity.isLoggedIn() ? Identity.getUsername() : "not logged in"));
		gameRows.clear();
		gameIds.clear();
		MessageAndGamePoller.notifyChange();
	}

	/** Fetches the user's messages and current games; called away from the event thread. */
	@SuppressWarnings("unchecked")
	public void refresh()
	{
		// Messages are refreshed even when logged out; only the game fetch needs a login. A
		// logged-out or failed fetch leaves the list as it was.
		chatWidget.updateMessages();
		if (!Identity.isLoggedIn()) return;
		try
		{
			WebResponse response = RemoteCalls.listMyCurrent(Identity.getUsername(), Identity.getPassword());
			if (!response.isSuccess()) return;
			List<Map<String, Object>> records =
					(List<Map<String, Object>>) ((Map<String, Object>) JSONUtilities.stringToJSON(response.responseBody)).get("records");
			// The Swing list models are changed only on the event thread, so the rows are rebuilt
			// there.
			SwingUtilities.invokeLater(() -> showGames(records));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void showGames(List<Map<String, Object>> records)
	{
		gameRows.clear();
		gameIds.clear();
		for (Map<String, Object> record : records)
		{
			// The -1 limit keeps trailing empty names, so each position still matches the
			// one-based to_move. With "p1,p2" and to_move 2, players[1] is checked; a to_move of
			// 0, the default, is never the user's move.
			String[] players = JSONUtilities.findString(record, "players", "").split(",", -1);
			int toMove = JSONUtilities.findInt(record, "to_move", 0);
			boolean myMove = toMove > 0 && toMove <= players.length && players[toMove - 1].equals(Identity.getUsername());
			int id = JSONUtilities.findInt(record, "game_instance_id", -1);
			gameIds.add(id);
			// A row reads like "#12 Go: friendly (p1, p2) - your move".
			gameRows.addElement("#" + id + " " + JSONUtilities.findString(record, "game_name", "") + ": "
					+ JSONUtilities.findString(record, "description", "") + " (" + String.join(", ", players) + ")"
					+ (myMove ? " - your move" : ""));
		}
	}

	public static void showWarning(String message)
	{
		show(message, JOptionPane.WARNING_MESSAGE);
	}

	public static void showInfo(String message)
	{
		show(message, JOptionPane.INFORMATION_MESSAGE);
	}

	/** Shows the message on the event thread, whichever thread reports it. */
	private static void show(String message, int type)
	{
		Runnable r = () -> JOptionPane.showMessageDialog(Main.mainWindow, message, TITLE, type);
		// On the event thread the modal dialog opens at once; from any other thread it is queued
		// rather than shown there.
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeLater(r);
	}
}
