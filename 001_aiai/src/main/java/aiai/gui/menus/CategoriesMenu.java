/*
 * Builds the Categories menu from two JSON index resources: a category-to-files map used for named
 * category submenus, and an author-to-files map used to fill the Prolific Designers, Designers A-Z
 * and Games A-Z trees. Letter submenus are created first by addMenuWithSubdivision into 26-slot
 * arrays, which the author loop then indexes by first letter. The Favourites submenu is stored in
 * Context under "menuFavourite" so refreshFavourites can rebuild it later from user Preferences. A
 * read or parse failure of either index is printed, and construction continues past it.
 */
package aiai.gui.menus;

import aiai.Context;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.categories.AddRemoveFavourite;
import aiai.gui.menus.optionprovider.categories.FixMglOption;
import aiai.gui.menus.optionprovider.categories.IndexOption;
import aiai.gui.menus.optionprovider.categories.SpecifiedCategory;
import aiai.gui.menus.optionprovider.file.LoadNamedFile;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Provides methods for the options in the Catgories menu
 */
public class CategoriesMenu extends BaseMenu
{

	/**
	 * Minimum number of distinct game base names for a designer to go under Prolific Designers
	 * rather than under their initial letter; e.g. files a/x.mgl, b/x.mgl and y.mgl count as two
	 * names, so that designer goes under their letter.
	 */
	private static final int THRESHHOLD = 3;

	public static void createMenu(JMenuBar parent)
	{
		// Stays null if the categories index can't be loaded or parsed, and is then passed as is
		// to every addCatgegoryIfItExists call below.
		Map<String,Object> allCategories = null;
		try
		{
			String catFileBody = FileUtils.loadResFile("configuration/indexes/categories.mgi");
			allCategories = JSONUtilities.stringToMap(catFileBody);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Categories menu
		JMenu menu = new JMenu("Categories");
		menu.setMnemonic(KeyEvent.VK_C);
		menu.getAccessibleContext().setAccessibleDescription("Categories menu; load games by category, author, etc.");
		parent.add(menu);
		
		// Fetch from index
		boolean found = new IndexOption().addToMenu(menu);
		// The non-short-circuit |= means FixMglOption is always added even when IndexOption
		// returned true; the separator appears only if either call returned true.
		found |= new FixMglOption().addToMenu(menu);
		if (found) menu.addSeparator();
		
		// Add a place for user favourites
		JMenu favourites = new JMenu("Favourites");
		menu.add(favourites);
		// Registered before refreshFavourites, which looks the submenu up in Context and returns
		// without adding anything if it is absent.
		Context.put("menuFavourite",favourites);
		refreshFavourites();
		
		// Recent changes
		addCatgegoryIfItExists(menu, allCategories, "Recent Changes");

		// Awards
		{
			JMenu awards = new JMenu("Awards");
			menu.add(awards);
			new SpecifiedCategory("Combinatorial 2012",OptionAccessType.ALWAYS).addToMenu(awards);
			new SpecifiedCategory("Combinatorial 2013",OptionAccessType.ALWAYS).addToMenu(awards);
			new SpecifiedCategory("Combinatorial 2014",OptionAccessType.ALWAYS).addToMenu(awards);
			new SpecifiedCategory("Combinatorial 2015",OptionAccessType.ALWAYS).addToMenu(awards);
			new SpecifiedCategory("Combinatorial 2016",OptionAccessType.ALWAYS).addToMenu(awards);
			new SpecifiedCategory("Combinatorial 2017",OptionAccessType.ALWAYS).addToMenu(awards);
			new SpecifiedCategory("Combinatorial 2018",OptionAccessType.ALWAYS).addToMenu(awards);
			new SpecifiedCategory("Combinatorial 2019",OptionAccessType.ALWAYS).addToMenu(awards);
			new SpecifiedCategory("Combinatorial 2020",OptionAccessType.ALWAYS).addToMenu(awards);
			new SpecifiedCategory("Combinatorial 2021",OptionAccessType.ALWAYS).addToMenu(awards);
			new SpecifiedCategory("Combinatorial 2022",OptionAccessType.ALWAYS).addToMenu(awards);
			new SpecifiedCategory("Combinatorial 2023",OptionAccessType.ALWAYS).addToMenu(awards);
			new SpecifiedCategory("Unequal Spaces",OptionAccessType.ALWAYS).addToMenu(awards);
		}
		
		// Prolific authors (3 or more games)
		JMenu authorsP = new JMenu("Prolific Designers");
		menu.add(authorsP);
		
		// Authors A-Z
		JMenu authorsAZ = new JMenu("Designers A-Z");
		menu.add(authorsAZ);
		// One slot per letter A-Z; the five calls fill slots 0-4, 5-9, 10-14, 15-19 and 20-25, so
		// every slot is set before the author loop indexes into it.
		JMenu[] amenus = new JMenu[26];
		addMenuWithSubdivision(amenus, authorsAZ, 0, 5);
		addMenuWithSubdivision(amenus, authorsAZ, 5, 5);
		addMenuWithSubdivision(amenus, authorsAZ, 10, 5);
		addMenuWithSubdivision(amenus, authorsAZ, 15, 5);
		addMenuWithSubdivision(amenus, authorsAZ, 20, 6);

		// Other games
		JMenu others = new JMenu("Games A-Z");
		menu.add(others);
		JMenu[] menus = new JMenu[26];
		addMenuWithSubdivision(menus, others, 0, 5);
		addMenuWithSubdivision(menus, others, 5, 5);
		addMenuWithSubdivision(menus, others, 10, 5);
		addMenuWithSubdivision(menus, others, 15, 5);
		addMenuWithSubdivision(menus, others, 20, 6);
		try
		{
			String mglDefinitionString = FileUtils.loadResFile("configuration/indexes/authors.mgi");
			Map<String,Object> allConfig = JSONUtilities.stringToMap(mglDefinitionString);
			// The TreeSet orders designer names alphabetically, so their submenus are added in
			// that order.
			Set<String> authNames = new TreeSet<>();
			authNames.addAll(allConfig.keySet());
			List<String> unindexed = new ArrayList<>();
			for(String auth : authNames)
			{
				List<String> games = (List)allConfig.get(auth);
				// Sorted by base file name, not full path; List.sort is stable, so paths sharing a
				// base name keep their index order and the first of them wins below.
				games.sort((a,b) -> (new File(a)).getName().compareTo((new File(b)).getName()));
				Set<String> unique = new TreeSet<>();
				List<String> accepted = new ArrayList<>();
				JMenu authM = new JMenu(auth);
				for(String file : games)
				{
					String name = (new File(file)).getName();
					// add returns false for a repeated base name, so only the first path with each
					// name gets an item under the designer.
					if (unique.add(name))
					{
						new LoadNamedFile(name,file).addToMenu(authM);
						accepted.add(file);
					}
					// Every file of every designer is collected here, repeats included; repeats
					// are dropped only after the global sort below.
					unindexed.add(file);
				}
				if (unique.size()>=THRESHHOLD)
				{
					authorsP.add(authM);
				}
				else
				{
					// First character minus 'A', clamped to 0..25: "Smith" gives 18, a lowercase
					// 'a' gives 32 and clamps to 25 (Z), and a digit such as '3' gives a negative
					// value and clamps to 0 (A).
					int index = Math.max(Math.min(auth.charAt(0)-'A',amenus.length-1),0);
					amenus[index].add(authM);
				}
			}
			
			// Sorting by base name puts equal names next to each other, so comparing with the
			// previous name drops repeats; lastName starts null, so the first file is never
			// skipped.
			unindexed.sort((a,b) -> (new File(a)).getName().compareTo((new File(b)).getName()));
			String lastName = null;
			for(String f : unindexed)
			{
				String name = (new File(f)).getName();
				if (name.equals(lastName)) continue;
				// Same first-letter clamp as for designers, applied to the game's base name.
				int index = Math.max(Math.min(name.charAt(0)-'A',menus.length-1),0);
				new LoadNamedFile(name,f).addToMenu(menus[index]);
				lastName = name;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Add Variable Powers and Hidden Information categories
		addCatgegoryIfItExists(menu, allCategories, "Variable Powers");
		addCatgegoryIfItExists(menu, allCategories, "Hidden Information");
		
		// Add Special categories
		if (OptionAccessType.NEVER.isAccessible())
		{
			// These categories are added only when NEVER reports itself accessible.
			menu.addSeparator();
			addCatgegoryIfItExists(menu, allCategories, "broken");
			addCatgegoryIfItExists(menu, allCategories, "uncategorised");
			addCatgegoryIfItExists(menu, allCategories, "No instructions");
			addCatgegoryIfItExists(menu, allCategories, "No author!");
			addCatgegoryIfItExists(menu, allCategories, "BadHashes");
			menu.addSeparator();
			addCatgegoryIfItExists(menu, allCategories, "external");
		}
	}

	/**
	 * Adds a submenu labelled with count consecutive letters from 'A'+offset, e.g. offset 20 and
	 * count 6 give "UVWXYZ", and stores each single-letter child in menus[offset+i] for later
	 * lookup.
	 */
	private static void addMenuWithSubdivision(JMenu [] menus, JMenu parent, int offset, int count)
	{
		StringBuilder label = new StringBuilder();
		for(int i=0;i<count;i++) label.append(Character.toString('A'+offset+i));
		JMenu sub = new JMenu(label.toString());
		parent.add(sub);
		for(int i=0;i<count;i++)
		{
			JMenu letterMenu = new JMenu(Character.toString('A'+offset+i));
			menus[offset+i] = letterMenu;
			sub.add(letterMenu);
		}
	}

	/**
	 * Returns false and adds nothing when the category has no entry or an empty array; otherwise
	 * adds one item per file, labelled with its relative filename, and returns true.
	 */
	private static boolean addCatgegoryIfItExists(JMenu menu, Map<String,Object> allConfig, String category)
	{
		String [] files = JSONUtilities.findStringArray(allConfig,category);
		if (files==null || files.length==0) return false;
		
		// If there's files create the new option
		JMenu mCat = new JMenu(category);
		menu.add(mCat);
		for(String file : files)
		{
			new LoadNamedFile(FileUtils.relativeFilename(file),file).addToMenu(mCat);
		}
		return true;
	}
	

	/**
	 * Update Favourites menu when things change.
	 */
	public static void refreshFavourites()
	{
		JMenu favourites = (JMenu)Context.get("menuFavourite");
		if (favourites == null) return;
		// Cleared first so repeated refreshes don't duplicate entries.
		favourites.removeAll();
        try
        {
	        // Each key of the Preferences node for AddRemoveFavourite's package is a file path;
	        // keys() returns an array, so removing an invalid key inside the loop doesn't disturb
	        // the iteration.
	        for(String file : Preferences.userNodeForPackage(AddRemoveFavourite.class).keys())
	        {
	        	// A null result means the file can be loaded; any other string is the reason, and
	        	// that favourite is removed from Preferences, not just hidden.
	        	String errors = FileUtils.validateLoadFile(file);
	        	if (errors==null)
	        	{
	        		new LoadNamedFile(file,file).addToMenu(favourites);
	        	}
	        	else
	        	{
	        		System.out.println("Can't load " + file + ", removing from favourites.  Reason=" + errors );
	        		Preferences.userNodeForPackage(AddRemoveFavourite.class).remove(file);
	        	}
	        }
        }
        catch(BackingStoreException e)
        {
    		e.printStackTrace();
        }
	}
}
