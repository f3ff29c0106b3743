/*
 * Builds a modal dialog for messaging players: a multi-select list of active users fetched from
 * the server, with the current user preselected, and a one-line message field. Pressing OK stores
 * the selected names as one comma-joined string, stores the typed message, and clears
 * wasCancelled. Cancel, or closing the window, leaves wasCancelled true. Callers read these public
 * fields after the modal show returns.
 */
package gui;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import remote.Identity;
import remote.RemoteCalls;

import springutils.SpringUtilities;

public class SendToUserDlg extends JDialog implements ActionListener
	{
  private static final long serialVersionUID = 4158766090091901557L;
  private static final String BUTTON_TEXT_OK = "OK";
  private static final String BUTTON_TEXT_CANCEL = "Cancel";
  private JList<String> list;
  /**
   * Selected names joined with commas, for example "alice,bob"; it is an empty string if OK is
   * pressed with nothing selected.
   */
  public String usernames;
  public String message;
  private final JTextField enterMessage;
  /**
   * Starts true, so closing the window from its frame, which only disposes the dialog, counts as
   * cancelled.
   */
  public boolean wasCancelled = true;
  
	public SendToUserDlg()
		{
		super(Main.mainWindow, "Message Player", Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		((JPanel)this.getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10,10,10));
	  
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
		this.getContentPane().add(top);
	  
	  // Stays empty if the remote call throws, so the dialog still opens, just with an empty list.
	  String[] users = new String[0];
	  try 
	  	{ users = RemoteCalls.listActiveUsers(Identity.getUsername(), Identity.getPassword()); }
	  catch (Exception e) { e.printStackTrace(); }
	  
		addText(top, "Select users from the list below");
	  list = new JList<String>(users);
	  list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	  
	  // Preselects the user's own name and scrolls to it; nothing is selected if that name is not
	  // in the list.
	  list.setSelectedValue(Identity.getUsername(), true);
		top.add(new JScrollPane(list));
		addText(top, "Message:");
		enterMessage = new JTextField();
		top.add(enterMessage);
	  

		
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
		/*
		 * Size the dialog box to its content
		 */
		pack();
		/*
		 * And position the dialog box over the main window
		 */
		this.setLocationRelativeTo(Main.mainWindow);
		}
	
  /**
   * Adds a left-justified label to the panel and returns the label in case the caller needs it.
   */
  private static JLabel addText(JPanel top, String uprompt)
	  {
	  JLabel usernamesLabel = new JLabel(uprompt);
	  top.add(SpringUtilities.leftJustify(usernamesLabel));
	  return usernamesLabel;
	  }
  

	@Override
	public void actionPerformed(ActionEvent e)
	  {
		switch (e.getActionCommand())
			{
			case BUTTON_TEXT_OK:
				{
				usernames = String.join(",", list.getSelectedValuesList());
				message = enterMessage.getText();
				wasCancelled = false;
				setVisible(false);
				dispose();
				break;
				}
	
			case BUTTON_TEXT_CANCEL:
				{
				usernames = null;
				message = null;
				wasCancelled = true;
				setVisible(false);
				dispose();
				break;
				}
			}
	  }

	}
