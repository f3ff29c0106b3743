/*
 * Adds a menu option that opens a plain modal message box showing the program's credits and
 * licence notes. The constructor hands the base class a name, a key code, an accelerator and an
 * access type, and actionPerformed only opens the dialog.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public class AboutOption extends CommonOptionProvider {

	
	private static final long serialVersionUID = -7629434478448926905L;
	private static final String ABOUT_NAME = "About...";
	
	public AboutOption() {
        // The same name string is passed as both the first and third argument, with VK_F1 as the
        // key code and ALWAYS as the access type.
        super(ABOUT_NAME,
              null,
              ABOUT_NAME,
              KeyEvent.VK_F1,
              Accelerators.ABOUT,
              OptionAccessType.ALWAYS);
	}

    @Override
    public void actionPerformed(ActionEvent e) {
        showAboutDialog();
    }

	private static final void showAboutDialog() {
        // Sections are separated by blank lines because the message box renders each newline as a
        // line break.
        final String desc = "\nAi Ai version 6.1.0.\n\n" +
        					"Design by Alex Carter and Sam Morgan.\n\n" +
        					"Code (c) Sam Morgan 2011-2022 and Alex Carter 2011-2013.\n\n" +
        					"MGL (Modular Game Library) language designed by Sam Morgan and Alex Carter.\n\n" +
        					"Guest programmers: \n" +
        					"- Jordan Ellis (Santorini, Jotunheim), \n" +
        					"- Riley Quinn (Gess), \n" +
        					"- Dr. Taylor Reed (Chess family), \n" +
        					"- Casey Brooks (ASMV)\n\n" +
        					"Chess and Shogi pieces adapted from lichess fonts under MIT license"+
        					" by Dr. Taylor Reed.\n\n";
        // showMessageDialog blocks until the user closes it, and it is owned by the parent
        // returned from GuiGlobals.
        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
								      desc,
								      "About Ai Ai",
								      JOptionPane.PLAIN_MESSAGE);
    }
}
