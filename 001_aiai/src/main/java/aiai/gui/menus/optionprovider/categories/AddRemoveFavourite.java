/*
 * Menu action that toggles whether the current game file is a favourite, storing the flag in this
 * package's user Preferences keyed by the file's relative name. After each toggle, refresh updates
 * the shared menu item text, the status bar button's icon, tooltip and enabled state, and the
 * favourites in the categories menu. refresh is public and static, so it can run without an
 * instance. addToMenu stores the created menu item in Context so that refresh can find it.
 */
package aiai.gui.menus.optionprovider.categories;

import aiai.Context;
import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;
import aiai.core.utility.FileUtils;
import aiai.gui.menus.CategoriesMenu;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JMenu;

public class AddRemoveFavourite extends CommonOptionProvider
	{
	private static final String ACTION_NAME = "Add/Remove from favourites";
	private static final long serialVersionUID = -188482744770799083L;

	public AddRemoveFavourite()
		{
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ALWAYS);
		}

	@Override
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			String name = FileUtils.relativeFilename(Context.getDomainWrapper().getFileName());

			// Favourites are stored as boolean preferences keyed by the relative file name
			if (Preferences.userNodeForPackage(getClass()).getBoolean(name, false))
				{
				// The key is removed rather than set to false, so a game that is not a favourite
				// leaves no entry behind.
				Preferences.userNodeForPackage(getClass()).remove(name);
				}
			else
				{
				Preferences.userNodeForPackage(getClass()).putBoolean(name, true);
				}
			refresh();
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
		}

	public static void refresh()
		{
		try
			{
			// A game built in memory has no file, so it is not a favourite and its star is disabled
			String file = Context.getDomainWrapper().getFileName();

			boolean isFavourite = file != null && Preferences.userNodeForPackage(AddRemoveFavourite.class).getBoolean(FileUtils.relativeFilename(file), false);
			String altText = isFavourite ? "Remove from favourites" : "Add to favourites";
			GlyphImages glyph = isFavourite ? GlyphImages.FAVOURITE : GlyphImages.NOT_FAVOURITE;
			// Both widgets are looked up in Context and skipped when absent, so refresh still
			// works before the menu item or the status bar button has been registered.
			JMenuItem item = (JMenuItem)Context.get("menuItemFavourite");
			if (item != null)
				item.setText(altText);
			JButton button = (JButton)Context.get("statusBarFavourite");
			if (button != null)
				{
				button.setIcon(glyph.toIcon(IconDecorations.NONE));
				button.setToolTipText(altText);
				button.setEnabled(file != null);
				}
			CategoriesMenu.refreshFavourites();
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
		}
	

	/** Registers the menu item, which is updated when the game changes */
	@Override
	public boolean addToMenu(JMenu menu) {
		if (!super.addToMenu(menu)) return false;
		// The item just added is taken to be the last one in the menu, which holds only if
		// super.addToMenu appends at the end.
		Context.put("menuItemFavourite", menu.getItem(menu.getItemCount() - 1));
		return true;
	}
}
