/*
 * Fills the instance table with the user's finished games. Each server record becomes a row of id,
 * description with game name, finish date, result, players and a View button. Refresh asks the
 * server again with the stored login. A failed request, whether an error reply or an exception, is
 * shown to the user and yields an empty list, so the table is emptied.
 */
package gui;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import remote.Identity;
import remote.ListType;
import remote.RemoteCalls;

/**
 * Lists finished game instances, one row per record, with a "View" button in each row.
 */
public class HistoryListDlg extends InstanceListDlg
{
	private static final long serialVersionUID = 2419783637474651120L;

	public HistoryListDlg(List<Map<String, Object>> records)
	{
		this("My Completed Games", records);
	}

	protected HistoryListDlg(String title, List<Map<String, Object>> records)
	{
		super(title, records, ListType.HISTORY);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	@Override
	protected Object[][] buildCells(List<Map<String, Object>> records, int colCount)
	{
		// This runs inside the base constructor through fill. The ids array is handed over first
		// and filled row by row, so each button's row indexes its own id. A record without
		// game_instance_id gives -1.
		Object[][] cells = new Object[records.size()][colCount];
		int[] instanceIds = new int[records.size()];
		setInstanceIds(instanceIds);
		for (int row = 0; row < cells.length; row++)
		{
			Map<String, Object> record = records.get(row);
			instanceIds[row] = JSONUtilities.findInt(record, "game_instance_id", -1);
			cells[row][0] = instanceIds[row];
			cells[row][1] = toArray(new String[] { JSONUtilities.findString(record, "description", ""),
					JSONUtilities.findString(record, "game_name", "") });
			cells[row][2] = JSONUtilities.findString(record, "last_move_date", "");
			cells[row][3] = toArray(new String[] { JSONUtilities.findString(record, "state_description", "") });
			// The players field, such as "p1,p2", stays a String[], and the table's renderer lays
			// it out one name per line.
			cells[row][4] = JSONUtilities.findString(record, "players", "").split(",");
			cells[row][5] = makeButton("View", row);
		}
		return cells;
	}

	@Override
	protected String[] buildHeaders()
	{
		return new String[] { "Instance", "Details", "Finished", "Result", "Players", "Action" };
	}

	@Override
	protected List<Map<String, Object>> fetchRecords()
	{
		try
		{
			return records("My Completed Games", RemoteCalls.listMyHistory(Identity.getUsername(), Identity.getPassword()));
		}
		catch (Exception ex)
		{
			RemoteCalls.showException("My Completed Games", ex);
			return new ArrayList<>();
		}
	}

	/** The records of a list reply, or an empty list after showing the failure. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> records(String title, WebResponse response)
	{
		// On an error reply the caller still gets a list it can build rows from, just an empty
		// one.
		if (!response.isSuccess())
		{
			RemoteCalls.showError(title, response);
			return new ArrayList<>();
		}
		return (List<Map<String, Object>>) ((Map<String, Object>) JSONUtilities.stringToJSON(response.responseBody)).get("records");
	}
}
