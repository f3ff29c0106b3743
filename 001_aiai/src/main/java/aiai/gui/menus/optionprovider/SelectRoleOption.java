/*
 * Menu action open to every role that lets the user pick a role and stores the choice in the
 * context.
 */
package aiai.gui.menus.optionprovider;

import aiai.Context;
import aiai.gui.dialogue.SelectRoleDialogue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public class SelectRoleOption extends CommonOptionProvider {
	private static final long serialVersionUID = -1225180448246067080L;

	public SelectRoleOption() {
		super("Select Role...", null, "Select Role...", KeyEvent.VK_T, null,
				OptionAccessType.ALWAYS);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SelectRoleDialogue dlg = new SelectRoleDialogue();
		dlg.setVisible(true);
		if(dlg.isOK) {
			// Stores the enum constant name, not the display string, because
			// OptionAccessType.isAccessible parses it with Role.valueOf.
			Context.put("userRole", dlg.role.name());
			JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "This option will take effect the next time you start Ai Ai");
		}
	}

}
