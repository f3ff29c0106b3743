/*
 * Builds a modal dialog owned by the main window, with labelled text fields, a notification
 * checkbox and a row of OK and Cancel buttons, all stacked vertically. Both buttons share one
 * listener, told apart by their action command. That listener copies the typed values into the
 * public fields, or clears them, and then hides the dialog. Because the dialog is modal, the
 * caller's setVisible(true) returns only then, and the caller can read the fields.
 */
package gui;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import springutils.SpringUtilities;

/**
 * Modal dialog for a new account. After it hides, the fields hold the typed values on OK; username
 * and password are null on Cancel.
 */
public class NewAccountDlg extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 3625108745262410917L;
	private static final String BUTTON_TEXT_OK = "OK";
	private static final String BUTTON_TEXT_CANCEL = "Cancel";
	public String username;
	public String password;
	public String emailAddress;
	public boolean notificationsOn;
	private final JTextField enterUsername = new JTextField();
	private final JTextField enterPassword = new JTextField();
	private final JTextField enterEmail = new JTextField();
	private final JCheckBox notify = new JCheckBox("Email me when it is my move", true);

	public NewAccountDlg()
	{
		super(Main.mainWindow, "Create Account", Dialog.ModalityType.APPLICATION_MODAL);
		// Closing from the window frame disposes the dialog without reaching actionPerformed, so
		// the public fields keep their previous values: null and false on a new dialog.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		((JPanel)this.getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
		this.getContentPane().add(top);

		top.add(SpringUtilities.leftJustify(new JLabel("Username:")));
		top.add(enterUsername);
		top.add(SpringUtilities.leftJustify(new JLabel("Password:")));
		top.add(enterPassword);
		top.add(SpringUtilities.leftJustify(new JLabel("Email address:")));
		top.add(enterEmail);
		top.add(SpringUtilities.leftJustify(notify));

		JPanel buttonArea = new JPanel();
		buttonArea.setLayout(new BoxLayout(buttonArea, BoxLayout.LINE_AXIS));
		top.add(buttonArea);
		for (String label : new String[] { BUTTON_TEXT_OK, BUTTON_TEXT_CANCEL })
		{
			JButton b = new JButton(label);
			// The action command is the button's own label, so actionPerformed compares against
			// BUTTON_TEXT_OK, and renaming a label changes both at once.
			b.setActionCommand(label);
			b.addActionListener(this);
			buttonArea.add(b);
		}
		pack();
		this.setLocationRelativeTo(Main.mainWindow);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Any command other than OK counts as Cancel.
		boolean ok = BUTTON_TEXT_OK.equals(e.getActionCommand());
		username = ok ? enterUsername.getText() : null;
		password = ok ? enterPassword.getText() : null;
		emailAddress = ok ? enterEmail.getText() : null;
		// On Cancel this is false even when the box is ticked.
		notificationsOn = ok && notify.isSelected();
		// Hiding, rather than disposing, ends the caller's blocking modal show while leaving the
		// dialog intact.
		setVisible(false);
	}
}
