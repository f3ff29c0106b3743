/*
 * Builds the "Help/Info" menu, opened with Alt+H, from option providers in groups. An about/site
 * group comes first, followed by a separator if either provider returned true. Class and
 * definition documentation and chess glyph generation come last, with no separator after them.
 */
package aiai.gui.menus;

import aiai.gui.menus.optionprovider.info.AboutOption;
import aiai.gui.menus.optionprovider.info.GenerateChessGlyphs;
import aiai.gui.menus.optionprovider.info.VisitSiteOption;
import aiai.gui.menus.optionprovider.mgl.ClassDescriptionOption;
import aiai.gui.menus.optionprovider.mgl.DocumentedDefinitionsOption;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class HelpMenu extends BaseMenu
{
    public static void createMenu(JMenuBar pParent)
    {
        JMenu menu;
        //Build the help menu.
        menu = new JMenu("Help/Info");
        menu.setMnemonic(KeyEvent.VK_H);
        menu.getAccessibleContext().setAccessibleDescription("Help menu; displays information about the application, etc.");
        pParent.add(menu);

        // The flag starts from the about option's result, and |= still adds the site option when
        // that result is true.
        boolean hasOptions = new AboutOption().addToMenu(menu);
        hasOptions |= new VisitSiteOption().addToMenu(menu);
        if (hasOptions)
            menu.addSeparator();

        hasOptions = false;
        if (hasOptions)
            menu.addSeparator();

        // This last group's flag is not tested, so the menu ends without a separator.
        hasOptions = false;
        hasOptions |= new ClassDescriptionOption().addToMenu(menu);
        hasOptions |= new DocumentedDefinitionsOption().addToMenu(menu);
        hasOptions |= new GenerateChessGlyphs().addToMenu(menu);
    }
}
