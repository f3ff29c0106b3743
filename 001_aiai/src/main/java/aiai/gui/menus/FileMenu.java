/*
 * Builds the File menu from fixed option providers followed by recent-file entries, and keeps
 * those entries in step as files are loaded. createMenu records in numPermanentItems how many
 * fixed items, separators included, come before the recent list, and stores the menu in Context as
 * "fileMenu". updateFileList depends on both: it moves the loaded file to the front of the shared
 * "recentFileNames" list and rebuilds only the items after that count. Until createMenu has run
 * and the list exists in Context, updateFileList returns without changing anything.
 */
package aiai.gui.menus;

import aiai.Context;
import aiai.core.utility.FileUtils;
import aiai.gui.menus.optionprovider.categories.FixMglOption;
import aiai.gui.menus.optionprovider.file.ChooseGameOption;
import aiai.gui.menus.optionprovider.file.FindFileOption;
import aiai.gui.menus.optionprovider.file.LoadOption;
import aiai.gui.menus.optionprovider.file.LoadRandomOption;
import aiai.gui.menus.optionprovider.file.LoadRecentFileOption;
import aiai.gui.menus.optionprovider.file.QuitOption;
import aiai.gui.menus.optionprovider.file.ReviewGameOption;
import aiai.gui.menus.optionprovider.file.SaveConfigOption;
import aiai.gui.menus.optionprovider.file.SaveGamePositionImageOption;
import aiai.gui.menus.optionprovider.file.SaveGamePositionOption;
import aiai.gui.menus.optionprovider.file.SaveGameSettingsOption;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Provides methods for the options in the File menu
 */
public class FileMenu extends BaseMenu
{
	
	/**
	 * Shared by createMenu and updateFileList; menu items at or past this index are treated as
	 * recent-file entries and removed on each update.
	 */
	private static int numPermanentItems = 0;
	/**
	 * Creates the File menu, followed by the recently loaded files.
	 * @param parent The base menu bar
	 */
	public static void createMenu(JMenuBar parent)
	{
		// File menu
		JMenu menu = new JMenu("File");
		menu.setMnemonic(KeyEvent.VK_F);
		menu.getAccessibleContext().setAccessibleDescription("File menu; options to load and save settings and games.");
		parent.add(menu);
		new ChooseGameOption().addToMenu(menu);
		new FindFileOption().addToMenu(menu);
        boolean hasOptions = new LoadOption().addToMenu(menu);
        hasOptions |= new LoadRandomOption().addToMenu(menu);
        hasOptions |= new SaveGameSettingsOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions = false;
        hasOptions |= new ReviewGameOption().addToMenu(menu);
        hasOptions |= new SaveGamePositionOption().addToMenu(menu);
        hasOptions |= new SaveGamePositionImageOption().addToMenu(menu);
        hasOptions |= new SaveConfigOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions = false;
		hasOptions |= new FixMglOption().addToMenu(menu);
		hasOptions |= new QuitOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();

		hasOptions = false;
		// Taken after the final separator, so separators count as items, and the recent entries
		// start exactly at this index.
		numPermanentItems = menu.getItemCount();
		List<String> recent = (List<String>)Context.get("recentFileNames");
		// 6 is passed as the default; the list itself is never trimmed here, only its first
		// maxSize entries are shown.
		int maxSize = Context.get("recentFileNamesMaxSize",6);
	    for(int i=0;recent!=null && i<maxSize && i<recent.size();i++)
	    {
	    	String label = recent.get(i);
	    	// Blank entries are skipped but i still advances, so each item's index matches its
	    	// position in the recent list.
	    	if (label==null || label.isEmpty()) continue;
	    	new LoadRecentFileOption(i,label).addToMenu(menu);
	    }
	    Context.put("fileMenu", menu);
	}
	
	/**
	 * This updates the file menu to reflect a newly loaded game file.
	 * @param recentFilename The filename to apply to the menu
	 */
	public static void updateFileList(String recentFilename)
	{
		JMenu menu = (JMenu)Context.get("fileMenu");
		List<String> recent = (List<String>)Context.get("recentFileNames");
    	if (menu==null || recent==null) return;
    	
		// Removing and then inserting at 0 moves an existing entry to the front without
		// duplicating it: loading b with [a, b, c] gives [b, a, c], and a new name d gives [d, a,
		// b, c].
		String temp = FileUtils.relativeFilename(recentFilename);
		recent.remove(temp);
		recent.add(0,temp);
		
		// Clear the old menu items
		while(numPermanentItems < menu.getItemCount()) 
			menu.remove(numPermanentItems);

		// Rebuilt from index 0 of the reordered list with the same limit and blank-entry rule as
		// createMenu.
		int maxSize = Context.get("recentFileNamesMaxSize",6);
	    for(int i=0;i<maxSize && i<recent.size();i++)
	    {
	    	String label = recent.get(i);
	    	if (label==null || label.isEmpty()) continue;
	    	new LoadRecentFileOption(i,label).addToMenu(menu);
	    }
	}
}
