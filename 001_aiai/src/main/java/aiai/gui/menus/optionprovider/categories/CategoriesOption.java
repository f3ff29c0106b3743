/*
 * Abstract menu action that opens a category browser for the category named by the subclass's
 * myCategory. If the user picks a file, it loads that file as the current domain and then redraws
 * the domain view and the display.
 */
package aiai.gui.menus.optionprovider.categories;

import aiai.Context;
import aiai.DisplayController;
import aiai.gui.DomainView;
import aiai.gui.dialogue.CategoryViewDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public abstract class CategoriesOption extends CommonOptionProvider
	{
	private static final long serialVersionUID = -3204772655932717850L;

	public CategoriesOption(String text, ImageIcon icon, String desc,int mnemonic, OptionAccessType accessLevel)
		{
		super(text,icon,desc,mnemonic,null,accessLevel);
		}

	protected abstract String myCategory();

	@Override
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			CategoryViewDialogue lister = new CategoryViewDialogue(myCategory());
			lister.setVisible(true);
			String selection = lister.fileToLaunch;
			if (selection != null)
				{
				// The view is looked up in Context under "domainView" and redrawn only after the
				// domain has been replaced; if it is missing, the null triggers an exception that
				// the catch below prints.
				DisplayController.setDomainWrapper(selection,-1);
				DomainView dv = (DomainView)Context.get("domainView");
				dv.forceRedraw();
				DisplayController.refreshView(null);
				}
			}
		catch (Exception ex) { ex.printStackTrace(); }
		}
	}
