/*
 * Menu option for one named category: the name passed at construction serves as label, description
 * and the value myCategory hands back to CategoriesOption.
 */
package aiai.gui.menus.optionprovider.categories;

import aiai.gui.menus.optionprovider.OptionAccessType;

/**
 * One of many categories listed on the menu.
 */
public class SpecifiedCategory extends CategoriesOption
{
    private static final long serialVersionUID = -628932389380768865L;
    private final String categoryName;

    public SpecifiedCategory(String categoryName, OptionAccessType access)
    {
        super(categoryName , null, categoryName, -1, access);
        this.categoryName = categoryName;
    }

    @Override
    protected String myCategory()
    {
        return categoryName;
    }
}
