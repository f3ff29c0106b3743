/*
 * Builds the always-visible "Game" menu and keeps its game-specific items in step with the loaded
 * game. createMenu fills the menu in four groups of option providers, each followed by a separator
 * only when one of its addToMenu calls returned true. The last group, which starts specific games,
 * has no separator after it. gameChanged is meant to run whenever the current game changes. It
 * looks up menu items stored in Context under fixed keys and shows, hides, enables or disables
 * them from the domain's configuration.
 */
package aiai.gui.menus;

import aiai.Context;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.Jotunheim.JotunheimGameOption;
import aiai.gui.menus.optionprovider.Santorini.SantoriniGameOption;
import aiai.gui.menus.optionprovider.game.AvailableActionsOption;
import aiai.gui.menus.optionprovider.game.EditGameOption;
import aiai.gui.menus.optionprovider.game.GamePalimpsestOption;
import aiai.gui.menus.optionprovider.game.NaviaDratpGameOption;
import aiai.gui.menus.optionprovider.game.NaviaDratpRandomGameOption;
import aiai.gui.menus.optionprovider.game.RedoGameOption;
import aiai.gui.menus.optionprovider.game.RestartGameOption;
import aiai.gui.menus.optionprovider.game.ReviewGameOption;
import aiai.gui.menus.optionprovider.game.SetBoardSizeOption;
import aiai.gui.menus.optionprovider.game.SetGameParameters;
import aiai.gui.menus.optionprovider.game.ShowGameRulesOption;
import aiai.gui.menus.optionprovider.game.UndoGameOption;
import aiai.gui.menus.optionprovider.game.VisitBggPageOption;
import aiai.gui.menus.optionprovider.game.VisitGameUrlOption;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GameMenu extends BaseMenu
{
    /**
     * Public so that other code can refer to this menu by its title.
     */
    public static final String MENU_GAME = "Game";

    /**
     * Alt+G opens the menu. The first group's flag starts from the restart option's result, and |=
     * makes sure the undo, redo, size and parameter options are still added.
     */
    public static void createMenu(JMenuBar pParent)
    {
        JMenu menu;
        //Build the game menu.
        menu = new JMenu(MENU_GAME);
        menu.setMnemonic(KeyEvent.VK_G);
        menu.getAccessibleContext().setAccessibleDescription("Game menu; game-specific parameters.");
        pParent.add(menu);

        boolean hasOptions = new RestartGameOption().addToMenu(menu);
        hasOptions |= new UndoGameOption().addToMenu(menu);
        hasOptions |= new RedoGameOption().addToMenu(menu);
        hasOptions |= new SetBoardSizeOption().addToMenu(menu);
        hasOptions |= new SetGameParameters().addToMenu(menu);
        if (hasOptions)
            menu.addSeparator();

        // The flag is reset so the next separator depends only on the options in the following
        // group.
        hasOptions = false;

        hasOptions |= new AvailableActionsOption(Drawer.ActionDisplayOption.NONE).addToMenu(menu);
        hasOptions |= new EditGameOption().addToMenu(menu);
        hasOptions |= new ShowGameRulesOption().addToMenu(menu);
        hasOptions |= new VisitBggPageOption().addToMenu(menu);
        hasOptions |= new VisitGameUrlOption().addToMenu(menu);
        if (hasOptions)
            menu.addSeparator();

        hasOptions = false;
        hasOptions |= new ReviewGameOption().addToMenu(menu);
        hasOptions |= new GamePalimpsestOption().addToMenu(menu);
        if (hasOptions)
            menu.addSeparator();

        // Entries that start particular games, built with constructor arguments (2 or 3, and
        // false). No separator follows them because they close the menu.
        hasOptions = false;
        hasOptions |= new JotunheimGameOption(2, false).addToMenu(menu);
        hasOptions |= new SantoriniGameOption(2, false).addToMenu(menu);
        hasOptions |= new SantoriniGameOption(3, false).addToMenu(menu);
        hasOptions |= new NaviaDratpGameOption().addToMenu(menu);
        hasOptions |= new NaviaDratpRandomGameOption().addToMenu(menu);
    }

    /**
     * Notification that the current game changed, so the game-specific menu options (BGG URL, game URL,
     * board parameters, board size) can be shown, hidden, enabled or disabled.
     */
    public static void gameChanged()
    {
        // Each item is fetched from Context by key and checked for null, so a missing registration
        // is skipped quietly instead of raising an exception.
        JMenuItem item;
        item = (JMenuItem) Context.get("bggUrl");
        if (item != null)
        {
            // The "detail" object is read again for each item, and findString falls back to "", so
            // a missing or empty "bgg_url" hides the item.
            Object gameDetail = JSONUtilities.valueForKey(Context.getDomainWrapper().domConfig(), "detail");
            String bggurl = JSONUtilities.findString(gameDetail, "bgg_url", "");
            item.setVisible(!bggurl.isEmpty());
        }

        item = (JMenuItem) Context.get("gameUrl");
        if (item != null)
        {
            Object gameDetail = JSONUtilities.valueForKey(Context.getDomainWrapper().domConfig(), "detail");
            // The same rule applies to the game's own "url": the item is visible only when the
            // string is non-empty.
            String url = JSONUtilities.findString(gameDetail, "url", "");
            item.setVisible(!url.isEmpty());
        }

        // The parameters item and the board-size item use opposite conditions, so at most one of
        // them is ever enabled and visible. For a parameterised game, parameters are shown and
        // board size is hidden, and the reverse holds otherwise.
        item = (JMenuItem) Context.get("menuItemBoardParams");
        if (item != null)
            item.setEnabled(Context.getDomainWrapper().isParameterised());
        if (item != null)
            item.setVisible(Context.getDomainWrapper().isParameterised());

        item = (JMenuItem) Context.get("menuItemBoardSize");
        if (item != null)
            item.setEnabled(!Context.getDomainWrapper().isParameterised());
        if (item != null)
            item.setVisible(!Context.getDomainWrapper().isParameterised());

    }
}
