/*
 * Shows and plays one game instance from the service in a modeless window. The game is loaded
 * before the menus and toolbar are built, because the initial board orientation depends on the
 * user's seat. The toolbar actions, the board and the menu toggles all read the shared state held
 * in these fields, and refreshGameState repaints the board and updates each action. The poller
 * calls refreshFromServer from its own thread, and that method hands any reload to the event
 * thread.
 */
package gui.game;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.ChatWidget;
import gui.Main;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import remote.Identity;
import remote.ListType;
import remote.RemoteCalls;

import utility.MessageAndGamePoller;

/**
 * A game from the service: the board, its messages and a toolbar to step through the moves, make and
 * upload moves, resign, claim, write, read the rules and save. Moves can be made only in the user's own
 * current games, on the user's turn, from the last uploaded position on.
 */
public class ViewOrEditGameDlg extends JDialog
{
	private static final long serialVersionUID = 4334107521046573712L;

	final int game_instance_id;
	final ListType listType;
	/** The user's seat, from 1; 0 when the user does not play in this game. */
	int playerPos;
	/** The number of moves the service has. */
	int lastComittedMoveIndex;
	/** The seat the service expects to move. */
	int to_move;
	DomainWrapper currentGame;
	final ChatWidget chatWidget;
	private int daysPerMove;
	private String lastMoveDate;
	private final Changeable[] actions;
	private final RemoteGameViewOrEdit board;
	private final JCheckBoxMenuItem flip, labels, last, fromPos, available, drag, terminal;

	public ViewOrEditGameDlg(int instanceId, ListType listType) throws Exception
	{
		// Modeless, so several games and the main window stay usable together.
		super(Main.mainWindow, "Game #" + instanceId, Dialog.ModalityType.MODELESS);
		this.game_instance_id = instanceId;
		this.listType = listType;
		load(fetchDetail());

		JMenu view = new JMenu("View");
		// The user in seat 2 starts with the board flipped.
		flip = toggle(view, "Flip View", playerPos == 2);
		labels = toggle(view, "Show Inner Labels", false);
		last = toggle(view, "Highlight Last Move", true);
		fromPos = toggle(view, "Highlight Moves from Position", false);
		available = toggle(view, "Show Available Moves", true);
		drag = toggle(view, "Animate Drag and Drop", true);
		terminal = toggle(view, "Show Game End and Random Turns", true);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(view);
		setJMenuBar(menuBar);

		// Kept in a variable because the window-closing handler below runs the same action.
		CloseAction close = new CloseAction(this);
		actions = new Changeable[] { new ToStartAction(this), new PrevAction(this), new NextAction(this), new ToEndAction(this),
				new MovePickerAction(this), new UploadAction(this), new UploadCloseAction(this), new ResignAction(this),
				new ClaimAction(this), new AddNoteAction(this), new SendMessageAction(this), new RulesAction(this),
				new SaveAsAction(this), close };
		JToolBar tools = new JToolBar();
		tools.setFloatable(false);
		for (Changeable a : actions)
			tools.add(a);
		add(tools, BorderLayout.NORTH);
		board = new RemoteGameViewOrEdit(this);
		add(board, BorderLayout.CENTER);
		JPanel chat = new JPanel(new BorderLayout());
		chat.setPreferredSize(new Dimension(300, 0));
		chatWidget = new ChatWidget(chat, instanceId);
		add(chat, BorderLayout.EAST);

		// The frame's close button is routed through CloseAction instead of closing the window
		// directly.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				close.actionPerformed(null);
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
				// Once closed, the window no longer receives poll refreshes.
				MessageAndGamePoller.removeFromListeners(ViewOrEditGameDlg.this);
				// The game may have ended (resign, claim), so the main window's list is brought up to date.
				MessageAndGamePoller.notifyChange();
			}
		});
		// Runs only after the actions and board exist, since it updates them all.
		refreshGameState();
		chatWidget.updateMessages();
		// Registered last, so the poller's thread never reaches a half-built dialog.
		MessageAndGamePoller.addToListeners(this);
		pack();
		setLocationRelativeTo(Main.mainWindow);
	}

	private JCheckBoxMenuItem toggle(JMenu menu, String label, boolean on)
	{
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(label, on);
		// Every view toggle repaints the board and updates the actions' state.
		item.addActionListener(e -> refreshGameState());
		menu.add(item);
		return item;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> fetchDetail() throws Exception
	{
		WebResponse response = RemoteCalls.instanceDetail(Identity.getUsername(), Identity.getPassword(), game_instance_id);
		if (!response.isSuccess())
			throw new IOException("Server returned HTTP response code: " + response.responseCode);
		// The response JSON holds a "records" list whose first entry is this game.
		return ((List<Map<String, Object>>) JSONUtilities.stringToMap(response.responseBody).get("records")).get(0);
	}

	/** Takes the game as the service has it. */
	@SuppressWarnings("unchecked")
	private void load(Map<String, Object> record) throws Exception
	{
		currentGame = new DomainWrapper(JSONUtilities.findString(record, "game_file", ""), (Map<String, Object>) record.get("mgl"));
		// Whatever history the service holds counts as committed.
		lastComittedMoveIndex = currentGame.domain().historyCount();
		to_move = JSONUtilities.findInt(record, "to_move", -1);
		daysPerMove = JSONUtilities.findInt(record, "days_per_move", -1);
		lastMoveDate = JSONUtilities.findString(record, "last_move_date", "");
		List<String> players = Arrays.asList(JSONUtilities.findString(record, "players", "").split(",", -1));
		// indexOf gives -1 for a non-player, so the seat becomes 0; with players "ann,bob", bob is
		// seat 2.
		playerPos = players.indexOf(Identity.getUsername()) + 1;
		setTitle("Game #" + game_instance_id + ": " + JSONUtilities.findString(record, "game_name", "") + " - "
				+ JSONUtilities.findString(record, "description", "") + " (" + String.join(", ", players) + ")");
	}

	/** Reloads the game when the service's copy has changed; called away from the event thread. */
	public void refreshFromServer()
	{
		chatWidget.updateMessages();
		try
		{
			Map<String, Object> record = fetchDetail();
			// An unchanged last-move date means no new move, so nothing is reloaded.
			if (lastMoveDate.equals(JSONUtilities.findString(record, "last_move_date", ""))) return;
			// load and refreshGameState change fields and components that the board reads while
			// painting, so they run on the event thread.
			SwingUtilities.invokeLater(() -> {
				try
				{
					load(record);
					refreshGameState();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	DomainWrapper dw()
	{
		return currentGame;
	}

	void refreshGameState()
	{
		board.repaint();
		for (Changeable a : actions)
			a.updateState();
	}

	void applyAction(String actionDescription)
	{
		if (!canMove()) return;
		dw().applyAction(actionDescription);
		refreshGameState();
	}

	boolean isPresentOrFuture()
	{
		// For example, with 10 committed moves, viewing move 8 gives false, so no moves can be
		// made from earlier positions.
		return dw().domain().historyCount() >= lastComittedMoveIndex;
	}

	boolean canMove()
	{
		// The side to move in the local position must be the user's seat, which lets the user play
		// several moves ahead before uploading.
		return listType == ListType.CURRENT && !dw().isTerminal() && dw().domain().getOwner() == playerPos && isPresentOrFuture();
	}

	/** A game can be claimed when the other side has let its time per move run out. */
	boolean canClaim()
	{
		// No claim is possible when it is the user's own turn, when the user does not play in the
		// game, or when there is no time limit.
		if (listType != ListType.CURRENT || dw().isTerminal() || playerPos == 0 || to_move == playerPos || daysPerMove < 0)
			return false;
		try
		{
			// The date is parsed in the default time zone. The long literal keeps the product from
			// overflowing: 25 days as an int would exceed Integer.MAX_VALUE. An unparseable date
			// gives false.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastMoveDate).getTime() + daysPerMove * 86_400_000L
					< System.currentTimeMillis();
		}
		catch (ParseException e)
		{
			return false;
		}
	}

	boolean isFlip()
	{
		// These view options are read straight from the menu items, so a toggle takes effect at
		// the next repaint.
		return flip.isSelected();
	}

	boolean labelCells()
	{
		return labels.isSelected();
	}

	boolean showLast()
	{
		return last.isSelected();
	}

	boolean showAvailableFromPos()
	{
		return fromPos.isSelected();
	}

	boolean showAvailable()
	{
		return available.isSelected();
	}

	boolean animateDragAndDrop()
	{
		return drag.isSelected();
	}

	boolean showTerminal()
	{
		return terminal.isSelected();
	}
}
