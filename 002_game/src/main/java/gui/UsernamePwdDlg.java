/*
 * Builds a modal login dialog with a username field and a masked password field. OK copies both
 * fields into the public username and password fields, and Cancel sets both to null. Either button
 * only hides the dialog. Callers read the two fields after the modal show returns. A null username
 * means the user cancelled, and closing the window gives the same result because both fields start
 * null.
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
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import springutils.SpringUtilities;

public class UsernamePwdDlg extends JDialog implements ActionListener
	{
  private static final long serialVersionUID = -4813896810446162269L;
  private static final String BUTTON_TEXT_OK = "OK";
  private static final String BUTTON_TEXT_CANCEL = "Cancel";
  public String username;
  public String password;
  private final JTextField enterUsername;
  private final JTextField enterPassword;
	
	public UsernamePwdDlg()
		{
		super(Main.mainWindow, "Login", Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		((JPanel)this.getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10,10,10));
	  
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
		this.getContentPane().add(top);
	  

	  top.add(SpringUtilities.leftJustify(new JLabel("Username:")));
		enterUsername = new JTextField();
		top.add(enterUsername);
	  
		top.add(SpringUtilities.leftJustify(new JLabel("Password:")));
		// A password field, so the typed characters are masked.
		enterPassword = new JPasswordField();
		top.add(enterPassword);

		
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
	

	@Override
	public void actionPerformed(ActionEvent e)
	  {
		switch (e.getActionCommand())
			{
			case BUTTON_TEXT_OK:
				{
				username = enterUsername.getText();
				password = enterPassword.getText();
				// Only hidden here; closing the window from its frame disposes the dialog instead.
				setVisible(false);
				break;
				}
	
			case BUTTON_TEXT_CANCEL:
				{
				username = null;
				password = null;
				setVisible(false);
				break;
				}
			}
	  }

	}
