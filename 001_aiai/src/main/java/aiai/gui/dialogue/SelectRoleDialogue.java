/*
 * Builds a modal dialog with one radio button per Role, with the role stored in the context under
 * "userRole" preselected. Each radio click writes its Role into the public role field straight
 * away. OK and Cancel only set isOK and hide the dialog. Because role can change even when the
 * user cancels, callers must check isOK before using role.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.gui.menus.optionprovider.Role;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

public class SelectRoleDialogue extends JDialog implements ActionListener
{
	private static final long serialVersionUID = -3536170717624783731L;
	private static final String BUTTON_TEXT_OK = "OK";
	private static final String BUTTON_TEXT_CANCEL = "Cancel";
	public static final String USER = "User";
	public static final String PRO = "Pro";	
	public static final String GAME_DEV = "Game Designer";
	public static final String SUPERUSER = "Superuser";
	public static final String AI_DEV = "AI Developer";
	
	/**
	 * Holds the selected role; it changes on each radio click, not only when OK is pressed.
	 */
	public Role role;
	/**
	 * Starts false, so closing the window without pressing a button leaves isOK false and keeps the
	 * current role.
	 */
	public boolean isOK = false;
	
	public SelectRoleDialogue()
	{
		super((Frame) Context.get("mainWindow"), "Select Role", Dialog.ModalityType.APPLICATION_MODAL);
		setSize(600, 480);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
		getContentPane().add(topPanel);
		
		ButtonGroup group = new ButtonGroup();
		
		String roleName = (String) Context.get("userRole");
		// A null or empty stored name falls back to USER; any other value must be an exact Role
		// constant name, or valueOf throws IllegalArgumentException.
		role = (roleName==null || roleName.isEmpty()) ? Role.USER : Role.valueOf(roleName); 
		
		for (Role r : Role.values())
		{
			JRadioButton button = new JRadioButton(r.role+": "+r.description);
			// The command is the role's display string, and only strings equal to one of the USER
			// to AI_DEV constants are matched in actionPerformed.
			button.setActionCommand(r.role);
			button.addActionListener(this);
			if (r == role)
				button.setSelected(true);
			topPanel.add(button);
			group.add(button);
		}
		
		topPanel.add(new JSeparator(JSeparator.HORIZONTAL));

		JPanel buttonPanel = new JPanel();
		topPanel.add(buttonPanel);
		JButton b1 = new JButton(BUTTON_TEXT_OK);
		buttonPanel.add(b1);
		b1.setActionCommand(BUTTON_TEXT_OK);
		b1.addActionListener(this);
		JButton b2 = new JButton(BUTTON_TEXT_CANCEL);
		buttonPanel.add(b2);
		b2.setActionCommand(BUTTON_TEXT_CANCEL);
		b2.addActionListener(this);

		pack();
		setLocationRelativeTo((Frame) Context.get("mainWindow"));
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The switch has no default, so an unmatched role string is ignored and role keeps its
		// previous value.
		switch (e.getActionCommand())
		{
		case USER:
			role = Role.USER;
			break;
		case PRO:
			role = Role.PRO;
			break;
		case GAME_DEV:
			role = Role.GAME_DEV;
			break;
		case SUPERUSER:
			role = Role.SUPER_USER;
			break;
		case AI_DEV:
			role = Role.AI_DEV;
			break;
		case BUTTON_TEXT_CANCEL:
			isOK = false;
			setVisible(false);
			break;
		case BUTTON_TEXT_OK:
			isOK = true;
			setVisible(false);
			break;
		}
	}

}
