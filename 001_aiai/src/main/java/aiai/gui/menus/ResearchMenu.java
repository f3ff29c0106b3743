/*
 * Builds the developer-only "Research" menu, opened with Alt+R, which holds experiment launchers.
 * It returns before touching the bar unless ANY_DEV is accessible. It then adds providers in six
 * groups: general experiments, Santorini rankings, Jotunheim rankings, parallel tests, comparison
 * checks and glyph image generation. Every group but the last is followed by a separator only if
 * at least one of its addToMenu calls returned true.
 */
package aiai.gui.menus;

import aiai.gui.menus.optionprovider.Jotunheim.JotunheimOneVsManyRankings;
import aiai.gui.menus.optionprovider.Jotunheim.JotunheimPowerRankings;
import aiai.gui.menus.optionprovider.Jotunheim.JotunheimPowerRankingsSubset;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.Santorini.CheckVariableTimeLimits;
import aiai.gui.menus.optionprovider.Santorini.SantoriniOneVsManyRankings;
import aiai.gui.menus.optionprovider.Santorini.SantoriniPowerRankings;
import aiai.gui.menus.optionprovider.Santorini.SantoriniPowerRankingsSubset;
import aiai.gui.menus.optionprovider.Santorini.SantoriniWeakAIRankings;
import aiai.gui.menus.optionprovider.analysis.CheckDoubleMoveoption;
import aiai.gui.menus.optionprovider.game.CompareSelection;
import aiai.gui.menus.optionprovider.game.GenerateGlyphImageOption;
import aiai.gui.menus.optionprovider.research.EloTest;
import aiai.gui.menus.optionprovider.research.ParallelTestOption;
import aiai.gui.menus.optionprovider.research.UctVsBanditOption;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class ResearchMenu extends BaseMenu
{
    public static void createMenu(JMenuBar pParent)
    {
        // If access is denied, no menu is created and the bar goes without it.
        if (!OptionAccessType.ANY_DEV.isAccessible()) return;

        JMenu menu;

        //Build the research menu.
        menu = new JMenu("Research");
        menu.setMnemonic(KeyEvent.VK_R);
        menu.getAccessibleContext().setAccessibleDescription("Research menu; experiments which probably make no sense to anyone other than Robin.");
        pParent.add(menu);

        // The flag starts from the first provider's result, and |= ensures the time-limit check
        // and the Elo test are still added.
        boolean hasOptions = new UctVsBanditOption().addToMenu(menu);
        hasOptions |= new CheckVariableTimeLimits().addToMenu(menu); 
        hasOptions |= new EloTest().addToMenu(menu);
        if (hasOptions)
            menu.addSeparator();

        hasOptions = false;
        // The four Santorini ranking entries form one group, with a separator after them if any
        // was added.
        hasOptions |= new SantoriniPowerRankings().addToMenu(menu);
        hasOptions |= new SantoriniPowerRankingsSubset().addToMenu(menu);
        hasOptions |= new SantoriniOneVsManyRankings().addToMenu(menu);
        hasOptions |= new SantoriniWeakAIRankings().addToMenu(menu);
        if (hasOptions)
            menu.addSeparator();

        hasOptions = false;
        // Jotunheim ranking entries form the next group and are separated in the same way.
        hasOptions |= new JotunheimPowerRankings().addToMenu(menu);
        hasOptions |= new JotunheimPowerRankingsSubset().addToMenu(menu);
        hasOptions |= new JotunheimOneVsManyRankings().addToMenu(menu);
        if (hasOptions)
            menu.addSeparator();

        hasOptions = false;
        // A group with one provider, separated only if that provider returned true.
        hasOptions |= new ParallelTestOption().addToMenu(menu);
        if (hasOptions)
            menu.addSeparator();

        hasOptions = false;
        hasOptions |= new CheckDoubleMoveoption().addToMenu(menu);
        hasOptions |= new CompareSelection().addToMenu(menu);
        if (hasOptions)
            menu.addSeparator();
        // The glyph image option stands alone at the end, so its flag is not read and no separator
        // follows it.
        hasOptions = false;
        hasOptions |= new GenerateGlyphImageOption().addToMenu(menu);
    }
}
