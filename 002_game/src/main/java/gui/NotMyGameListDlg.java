/*
 * Lists one game file's finished games, played by anyone, and fetches them from the service for
 * the current login.
 */
package gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import remote.Identity;
import remote.RemoteCalls;

/**
 * Lists the finished games of one game file, whoever played them, to view.
 */
public class NotMyGameListDlg extends HistoryListDlg
{
	private static final long serialVersionUID = -6870420919233880412L;

	private final String relativeGameFile;

	public NotMyGameListDlg(String relativeGameFile, List<Map<String, Object>> records)
	{
		super("History of " + relativeGameFile, records);
		this.relativeGameFile = relativeGameFile;
	}

	@Override
	protected List<Map<String, Object>> fetchRecords()
	{
		try
		{
			return records("History", RemoteCalls.gameHistory(Identity.getUsername(), Identity.getPassword(), relativeGameFile));
		}
		catch (Exception ex)
		{
			// A failed call is reported to the user, and the list comes back empty so the dialog
			// shows no rows instead of failing.
			RemoteCalls.showException("History", ex);
			return new ArrayList<>();
		}
	}
}
