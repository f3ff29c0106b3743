/*
 * Turns the service's open-challenge records into table rows and lets the user join one. Each
 * row's Join button carries its row index, which is mapped back to the game instance. A successful
 * join asks the poller to refresh and closes the dialog.
 */
package gui;

import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import remote.Identity;
import remote.ListType;
import remote.RemoteCalls;

import utility.MessageAndGamePoller;

/**
 * Lists open challenges, one row per record, with a "Join" button that takes a free seat.
 */
public class OpenListDlg extends InstanceListDlg
{
	private static final long serialVersionUID = 8000370545917335617L;

	public OpenListDlg(List<Map<String, Object>> records)
	{
		super("Open Challenges", records, ListType.OPEN);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	@Override
	protected Object[][] buildCells(List<Map<String, Object>> records, int colCount)
	{
		Object[][] cells = new Object[records.size()][colCount];
		// The instance ids are indexed by row, so a button's row number leads to the game it
		// joins; a missing id becomes -1.
		int[] instanceIds = new int[records.size()];
		setInstanceIds(instanceIds);
		for (int row = 0; row < cells.length; row++)
		{
			Map<String, Object> record = records.get(row);
			instanceIds[row] = JSONUtilities.findInt(record, "game_instance_id", -1);
			cells[row][0] = instanceIds[row];
			cells[row][1] = toArray(new String[] { JSONUtilities.findString(record, "description", ""),
					JSONUtilities.findString(record, "game_name", "") });
			cells[row][2] = JSONUtilities.findString(record, "challenger_id", "");
			int days = JSONUtilities.findInt(record, "days_per_move", -1);
			// A negative or missing time limit reads "no limit"; for example, 3 becomes "3 days".
			cells[row][3] = days < 0 ? "no limit" : days + " days";
			// The limit -1 keeps trailing empty names, so "ann,," gives three seats, two of them
			// shown as "(open)".
			String[] players = JSONUtilities.findString(record, "players", "").split(",", -1);
			// An empty name is a free seat.
			for (int i = 0; i < players.length; i++)
				if (players[i].isEmpty()) players[i] = "(open)";
			cells[row][4] = players;
			cells[row][5] = makeButton("Join", row);
		}
		return cells;
	}

	@Override
	protected String[] buildHeaders()
	{
		// The order of the headers must match the column indexes filled in buildCells.
		return new String[] { "Instance", "Details", "Challenger", "Time per Move", "Players", "Action" };
	}

	@Override
	protected void buttonPressed(int row)
	{
		try
		{
			RemoteCalls.messageOnCompletion("Join", RemoteCalls.join(Identity.getUsername(), Identity.getPassword(), instanceId(row)));
			// The poller is told at once so that the main window shows the joined game without
			// waiting for the next timed poll.
			MessageAndGamePoller.notifyChange();
			setVisible(false);
			dispose();
		}
		catch (Exception ex)
		{
			// On failure the error is shown and the dialog stays open, so the user can try another
			// row.
			RemoteCalls.showException("Join", ex);
		}
	}

	@Override
	protected List<Map<String, Object>> fetchRecords()
	{
		try
		{
			return HistoryListDlg.records("Open Challenges", RemoteCalls.listOpen(Identity.getUsername(), Identity.getPassword()));
		}
		catch (Exception ex)
		{
			RemoteCalls.showException("Open Challenges", ex);
			return new ArrayList<>();
		}
	}
}
