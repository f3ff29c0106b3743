package aiai.gui.menus;

import aiai.gui.menus.optionprovider.OptionProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Base class for menu utilities
 *
 */
public abstract class BaseMenu 
{
	/* Add a checkbox menu item to menu
	 * @param menu The menu to add to
	 * @param label The label for the item
	 * @param keys Key lookup by label
	 * @param il The item listener.
	 */
	protected static JCheckBoxMenuItem addCheckboxToMenu(JMenu menu, String label, Map<String,Integer> keys, ItemListener il)
	{
		// A label with no entry in keys gets key -1, meaning no accelerator.
		Integer klookup = keys.get(label);
		int key = klookup==null ? -1 : klookup.intValue();
        JCheckBoxMenuItem cbMenuItem = new JCheckBoxMenuItem(label);
        // The mnemonic is set even when key is -1.
        cbMenuItem.setMnemonic(key);
        // Checkbox shortcuts use the META modifier, unlike the ALT modifier used for plain items.
        if (key>=0) cbMenuItem.setAccelerator(KeyStroke.getKeyStroke(key, ActionEvent.META_MASK));
		cbMenuItem.addItemListener(il);
		menu.add(cbMenuItem);
		return cbMenuItem;
	}
	
	/* Add a menu item to menu
	 * @param menu The menu to add to
	 * @param label The label for the item
	 * @param keys Key lookup by label
	 * @param al The event listener.
	 */
	protected static JMenuItem addToMenu(JMenu menu, String label, Map<String,Integer> keys, ActionListener al)
	{
		Integer klookup = keys.get(label);
		int key = klookup==null ? -1 : klookup.intValue();
        JMenuItem menuItem = new JMenuItem(label,key);
        // Plain menu item shortcuts use ALT, so the same key can serve a checkbox with META and an
        // item with ALT.
        if (key>=0) menuItem.setAccelerator(KeyStroke.getKeyStroke(key, ActionEvent.ALT_MASK));
		menuItem.addActionListener(al);
		menu.add(menuItem);
		return menuItem;
	}

	/* Add an option provider to menu
	 * @param menu The menu to add to
	 * @param op The option provider to add
	 */
	protected static JMenuItem addToMenu(JMenu menu,OptionProvider op )
	{
		// Always returns null, so callers get no menu item back from this overload.
		menu.add(op);
		return null;
	}

	/* Add a menu item to menu
	 * @param menu The menu to add to
	 * @param label The label for the item
	 * @param key The key index.  (-1 for nothing)
	 * @param al The event listener.
	 */
	protected static JMenuItem addToMenu(JMenu menu, String label, int key, ActionListener al)
	{
        // Here the caller passes the key directly; -1 gives no accelerator.
        JMenuItem menuItem = new JMenuItem(label,key);
        if (key>=0) menuItem.setAccelerator(KeyStroke.getKeyStroke(key, ActionEvent.ALT_MASK));
		menuItem.addActionListener(al);
		menu.add(menuItem);
		return menuItem;
	}

	/* Create a new menu
	 * @param menuBar The menuBar to add to
	 * @param label The label for the item
	 * @param key The key index.  (-1 for nothing)
	 * @param context The description
	 */
	protected static JMenu newMenu(JMenuBar menuBar, String label, int key, String context)
	{
        JMenu menu = new JMenu(label);
        // Key -1 leaves the menu without a mnemonic.
        if (key>=0) menu.setMnemonic(key);
        menu.getAccessibleContext().setAccessibleDescription(context);
        menuBar.add(menu);
        return menu;
	}
}
