/*
 * Builds the developer-only "Analysis(Game)" menu, which holds analyses of the current game as a
 * whole rather than of its current position. createMenu quits before touching the menu bar unless
 * the ANY_DEV access type is accessible. Otherwise it adds the menu and fills it with option
 * providers in fixed groups. Each group is followed by a separator only when at least one of its
 * addToMenu calls returned true, so a group that contributes nothing leaves no doubled separator.
 * Most report entries share one SingleGameReportOption type and differ only in the report class
 * name and label passed in.
 */
package aiai.gui.menus;

import aiai.analysis.statistics.report.ActionInstanceAnalysis;
import aiai.analysis.statistics.report.ActionsPerTurnInfo;
import aiai.analysis.statistics.report.BiasInfo;
import aiai.analysis.statistics.report.ChessLineSolver;
import aiai.analysis.statistics.report.DoublingUCTStrength;
import aiai.analysis.statistics.report.DoublingUCTStrength2;
import aiai.analysis.statistics.report.GeekInfo;
import aiai.analysis.statistics.report.HeuristicsInfo;
import aiai.analysis.statistics.report.HistoricGamesAnalysis;
import aiai.analysis.statistics.report.InferredInfo;
import aiai.analysis.statistics.report.KolmogorovComplexityInfo;
import aiai.analysis.statistics.report.MirrorInfo;
import aiai.analysis.statistics.report.OpeningsInfo;
import aiai.analysis.statistics.report.OwnerCountInfo;
import aiai.analysis.statistics.report.Performance;
import aiai.analysis.statistics.report.PlayoutComplexityInfo;
import aiai.analysis.statistics.report.PuzzleInfo;
import aiai.analysis.statistics.report.QualityInfo;
import aiai.analysis.statistics.report.SSCAnalysis;
import aiai.analysis.statistics.report.ShortestGameInfo;
import aiai.analysis.statistics.report.SwapMap;
import aiai.analysis.statistics.report.TemperatureInfo;
import aiai.analysis.statistics.report.UCTOutcomeChainsSingle;
import aiai.analysis.statistics.report.UCTSkillChains;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.analysis.BrowseOpeningsOption;
import aiai.gui.menus.optionprovider.analysis.GameOwnerCounts;
import aiai.gui.menus.optionprovider.analysis.MCPlayoutsPerSecondCurrent;
import aiai.gui.menus.optionprovider.analysis.PuzzleFinder2;
import aiai.gui.menus.optionprovider.game.BranchingFullSmartSolved;
import aiai.gui.menus.optionprovider.game.ComplexityStatsOption;
import aiai.gui.menus.optionprovider.game.GamePerformanceTestOption;
import aiai.gui.menus.optionprovider.game.SingleGameReportOption;
import aiai.gui.menus.optionprovider.game.TemperatureStats;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Holds no state; its only member is the static builder, which needs just the menu bar to attach
 * to.
 */
public class GameAnalysisMenu extends BaseMenu
{
    /**
     * Appends the menu to pParent, so menus built after this one appear to its right in the bar.
     */
    public static void createMenu(JMenuBar pParent)
    {
        // When access is denied, the bar gets no menu at all, not an empty one, so the separator
        // logic below is never reached.
        if (!OptionAccessType.ANY_DEV.isAccessible()) return;

        JMenu menu;
        //Build the analysis menu.
        menu = new JMenu("Analysis(Game)");
        // Alt+Y opens this menu, and the accessible description is what assistive tools read for
        // it.
        menu.setMnemonic(KeyEvent.VK_Y);
        menu.getAccessibleContext().setAccessibleDescription("Analysis menu for current game but not current position.");
        pParent.add(menu);

        // The openings browser forms a group of its own, so the separator goes in only if its
        // addToMenu call returned true.
        boolean hasOptions = new BrowseOpeningsOption().addToMenu(menu);
        if (hasOptions)
        {
            menu.addSeparator();
        }

        // The flag is reset for each group, and |= is used rather than || so that every addToMenu
        // call runs; with || the first true result would skip the remaining providers in the
        // group.
        hasOptions = false;
        hasOptions |= new GameOwnerCounts ().addToMenu(menu);
        hasOptions |= new GamePerformanceTestOption ().addToMenu(menu);
        hasOptions |= new ComplexityStatsOption().addToMenu(menu);
        hasOptions |= new BranchingFullSmartSolved().addToMenu(menu);
        hasOptions |= new TemperatureStats().addToMenu(menu);
        hasOptions |= new PuzzleFinder2().addToMenu(menu);
        if (hasOptions)
        {
            menu.addSeparator();
        }

        hasOptions = false;
        // A group with a single provider still uses the flag, so a false result adds no separator.
        hasOptions |= new MCPlayoutsPerSecondCurrent ().addToMenu(menu);
        if (hasOptions)
        {
            menu.addSeparator();
        }

        hasOptions = false;
        // Each report is picked by the simple name of its class, here "GeekInfo". Renaming a
        // report class changes the string handed to SingleGameReportOption, while the second
        // argument is only the menu label.
        hasOptions |= new SingleGameReportOption(GeekInfo.class.getSimpleName(),"BGG Info...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(InferredInfo.class.getSimpleName(),"Miscellaneous Info...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(KolmogorovComplexityInfo.class.getSimpleName(),"Kolmogorov Complexity...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(PlayoutComplexityInfo.class.getSimpleName(),"Playout Complexity...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(UCTSkillChains.class.getSimpleName(),"UCT Skill Levels...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(BiasInfo.class.getSimpleName(),"Bias...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(MirrorInfo.class.getSimpleName(),"Mirror tests...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(HistoricGamesAnalysis.class.getSimpleName(),"Historic Game Analysis...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(OwnerCountInfo.class.getSimpleName(),"Owner Counts...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(TemperatureInfo.class.getSimpleName(),"Temperature...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(ActionsPerTurnInfo.class.getSimpleName(),"Actions/Turn...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(ActionInstanceAnalysis.class.getSimpleName(),"Action Type...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(ShortestGameInfo.class.getSimpleName(),"Shortest Game Search...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(OpeningsInfo.class.getSimpleName(),"Openings Analysis...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(SwapMap.class.getSimpleName(),"Swap Map...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(PuzzleInfo.class.getSimpleName(),"Puzzles...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(Performance.class.getSimpleName(),"Performance...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(HeuristicsInfo.class.getSimpleName(),"Heuristics...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(SSCAnalysis.class.getSimpleName(),"State Space Complexity Estimate...").addToMenu(menu);
        if (hasOptions)
        {
            menu.addSeparator();
        }

        hasOptions = false;
        // In the last group the flag is collected but never tested, so no separator is added after
        // the final items and the menu never ends with one.
        hasOptions |= new SingleGameReportOption(UCTOutcomeChainsSingle.class.getSimpleName(),"UCT Outcome chains...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(QualityInfo.class.getSimpleName(),"Quality Info...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(ChessLineSolver.class.getSimpleName(),"ChessLine solver...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(DoublingUCTStrength.class.getSimpleName(),"Doubling UCT Strength...").addToMenu(menu);
        hasOptions |= new SingleGameReportOption(DoublingUCTStrength2.class.getSimpleName(),"UCT Strength: branching factor * 2^n...").addToMenu(menu);
    }
}
