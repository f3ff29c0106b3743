/*
 * Builds the developer-only "Analysis(Position)" menu for analysing the current position. It
 * returns before touching the bar unless ANY_DEV is accessible. It adds position counting and
 * solving options, then a group of reports. The reports use the same classes as the game analysis
 * menu but pass a third constructor argument, true. A separator goes between the two groups only
 * if the first added something.
 */
package aiai.gui.menus;

import aiai.analysis.statistics.report.ActionInstanceAnalysis;
import aiai.analysis.statistics.report.ActionsPerTurnInfo;
import aiai.analysis.statistics.report.HeuristicsInfo;
import aiai.analysis.statistics.report.OwnerCountInfo;
import aiai.analysis.statistics.report.TemperatureInfo;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.analysis.CurrentPositionOption;
import aiai.gui.menus.optionprovider.analysis.CurrentPositionSolver;
import aiai.gui.menus.optionprovider.analysis.GameOptionCounts;
import aiai.gui.menus.optionprovider.analysis.IterativePositionSolver;
import aiai.gui.menus.optionprovider.game.SingleGameReportOption;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class PositionAnalysisMenu extends BaseMenu
{
    public static void createMenu(JMenuBar pParent)
    {
        // With no access the menu is left out of the bar entirely.
        if (!OptionAccessType.ANY_DEV.isAccessible()) return;

        //Build the menu.
        JMenu menu = new JMenu("Analysis(Position)");
        menu.setMnemonic(KeyEvent.VK_Y);
        menu.getAccessibleContext().setAccessibleDescription("Position Analysis menu; functions to nalyse the current position.");
        pParent.add(menu);

        // The flag starts false and is combined with |=, so all four position options are added
        // whatever any one of them returns.
        boolean hasOptions = false;
        hasOptions |= new GameOptionCounts().addToMenu(menu);
        hasOptions |= new CurrentPositionOption().addToMenu(menu);
        hasOptions |= new CurrentPositionSolver().addToMenu(menu);
        hasOptions |= new IterativePositionSolver().addToMenu(menu);
        if (hasOptions)
            menu.addSeparator();

        hasOptions = false;
        // Each report is identified by the simple name of its class. Unlike the game-level
        // entries, these pass true as a third argument to SingleGameReportOption.
        hasOptions |= new SingleGameReportOption(ActionInstanceAnalysis.class.getSimpleName(),"Action Type...",true).addToMenu(menu);
        hasOptions |= new SingleGameReportOption(TemperatureInfo.class.getSimpleName(),"Temperature...",true).addToMenu(menu);
        hasOptions |= new SingleGameReportOption(OwnerCountInfo.class.getSimpleName(),"Owner Counts...",true).addToMenu(menu);
        hasOptions |= new SingleGameReportOption(ActionsPerTurnInfo.class.getSimpleName(),"Actions/Turn...",true).addToMenu(menu);
        // This is the final group, so its flag is not checked and no separator follows.
        hasOptions |= new SingleGameReportOption(HeuristicsInfo.class.getSimpleName(),"Heuristics...",true).addToMenu(menu);

    }
}
