/*
 * Builds a modal dialog that fetches the user's games from the server and shows each one in a
 * drop-down. Each entry reads as "name (file)". The constructor makes the remote call and parses
 * the reply, and it disposes the dialog at once if the call fails or throws. actionPerformed maps
 * the combo index back to the file list built alongside the entries and stores the chosen file in
 * gameFile. Callers read gameFile after the modal show returns.
 */
package gui;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import remote.Identity;
import remote.RemoteCalls;

public class SelectActiveGameDlg extends JDialog implements ActionListener
	{
	private static final String TITLE = "List Games";
  private static final long serialVersionUID = -5336356256162114249L;
  private static final String BUTTON_TEXT_OK = "OK";
  private static final String BUTTON_TEXT_CANCEL = "Cancel";
  /**
   * Filled in the same order as the combo entries, so a combo index is also an index into this
   * list.
   */
  private List<String>  filenames = new ArrayList<String>();
  private JComboBox<String> list;
  /**
   * Result for the caller; it stays null unless OK is pressed with an entry selected.
   */
  public String gameFile;

	public SelectActiveGameDlg(String title)
		{
		super(Main.mainWindow, title, Dialog.ModalityType.APPLICATION_MODAL);
		
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
		this.add(top);
		
		try
			{
			List<String> selections = new ArrayList<String>();
			
			WebResponse response = RemoteCalls.listGames(Identity.getUsername(), Identity.getPassword());
			// On a failed response the error is shown and the dialog is disposed before any list
			// or buttons are added.
			if (!response.isSuccess())
				{
				RemoteCalls.showError(TITLE, response);
				setVisible(false);
				dispose();	
				return;
				}
			//
			//	Parse out the JSON response to get a list of games
			//
			System.out.println("=====" + response.responseBody + "=====");
      // Expects a JSON object whose "records" entry is a list of objects, each with "game_name"
      // and "game_file"; any other shape throws a cast or null error, which the catch below
      // handles.
      Map<String, Object> json = (Map<String, Object>) JSONUtilities.stringToJSON(response.responseBody);
      List<Map<String, Object>> records = (List<Map<String, Object>>) json.get("records");
      for (Map<String, Object> record : records)
      	{
      	filenames.add((String)record.get("game_file"));
      	// A record with game_name "Chess" and game_file "chess.mgl" is shown as "Chess
      	// (chess.mgl)".
      	selections.add(record.get("game_name") + " (" + record.get("game_file") + ")");
      	}
      
		  list = new JComboBox<String>(selections.toArray(new String[0]));
		  System.out.println(selections);
			top.add(list);
		  } 
		 catch (Exception e) 
		 	{ 
			RemoteCalls.showException(TITLE, e);
			e.printStackTrace();
			setVisible(false);
			dispose();
			return;
			}
		
		JPanel buttonArea = new JPanel();
		buttonArea.setLayout(new BoxLayout(buttonArea, BoxLayout.LINE_AXIS));
		top.add(buttonArea);
		JButton b1 = new JButton(BUTTON_TEXT_OK);
		b1.setActionCommand(BUTTON_TEXT_OK);
		b1.addActionListener(this);
		buttonArea.add(b1);
		JButton b2 = new JButton(BUTTON_TEXT_CANCEL);
		b2.setActionCommand(BUTTON_TEXT_CANCEL);
		b2.addActionListener(this);
		buttonArea.add(b2);
		
		pack();
		/*
		 * And position the dialog box over the main window
		 */
		this.setLocationRelativeTo(Main.mainWindow);
		}

	@Override
	public void actionPerformed(ActionEvent e)
	  {
		// Cleared first, so Cancel and OK with nothing selected (index -1) both leave it null.
		gameFile = null;
	
		switch (e.getActionCommand())
			{
			case BUTTON_TEXT_OK:
				{
				int idx = list.getSelectedIndex();
				if (idx >= 0)
					gameFile = filenames.get(idx);
				System.out.println("" + idx + ": " + gameFile);
				setVisible(false);
				dispose();
				break;
				}
	
			case BUTTON_TEXT_CANCEL:
				{
				setVisible(false);
				dispose();
				break;
				}
			}
	  }

	}
