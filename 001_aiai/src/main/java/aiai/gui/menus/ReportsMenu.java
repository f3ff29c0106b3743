/*
 * Builds the always-visible "Reports" menu, opened with Alt+Z, for analyses that span more than
 * one game. It has a performance and complexity group, then a separator if any of those addToMenu
 * calls returned true. A final group of listing and index reports follows with no trailing
 * separator.
 */
package aiai.gui.menus;

import aiai.gui.menus.optionprovider.analysis.CountUniquePositions;
import aiai.gui.menus.optionprovider.analysis.MCPlayoutsPerSecondAll;
import aiai.gui.menus.optionprovider.analysis.MCPlayoutsPerSecondCurrent;
import aiai.gui.menus.optionprovider.game.BGGRankedGamesOption;
import aiai.gui.menus.optionprovider.game.GameReportOption;
import aiai.gui.menus.optionprovider.game.GlobalPerformanceTestOption;
import aiai.gui.menus.optionprovider.game.IndexReportsOption;
import aiai.gui.menus.optionprovider.game.KComplexityStatsOption;
import aiai.gui.menus.optionprovider.game.PieceListOption;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class ReportsMenu extends BaseMenu
{
    public static void createMenu(JMenuBar pParent)
    {
        JMenu menu;
        //Build the reports menu.
        menu = new JMenu("Reports");
        menu.setMnemonic(KeyEvent.VK_Z);
        menu.getAccessibleContext().setAccessibleDescription("Reports menu; analysis spanning multiple games");
        pParent.add(menu);

        // GlobalPerformanceTestOption is added twice, with false and with true, giving two entries
        // from the same type. The playouts-per-second options come between those two entries.
        boolean hasOptions = new GlobalPerformanceTestOption(false).addToMenu(menu);
        hasOptions |= new MCPlayoutsPerSecondAll().addToMenu(menu);
        hasOptions |= new MCPlayoutsPerSecondCurrent ().addToMenu(menu);
        // The same option type as the first entry, with its constructor flag set to true.
        hasOptions |= new GlobalPerformanceTestOption(true).addToMenu(menu);
        hasOptions |= new KComplexityStatsOption().addToMenu(menu);
        hasOptions |= new CountUniquePositions().addToMenu(menu);
        if (hasOptions)
            menu.addSeparator();

        hasOptions = false;
        // This closing group's flag is reset but never read, so the menu ends without a separator.
        hasOptions |= new BGGRankedGamesOption().addToMenu(menu);
        hasOptions |= new IndexReportsOption().addToMenu(menu);
        hasOptions |= new PieceListOption().addToMenu(menu);
        hasOptions |= new GameReportOption().addToMenu(menu);
    }
}
