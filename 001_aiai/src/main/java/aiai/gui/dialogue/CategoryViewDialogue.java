package aiai.gui.dialogue;

import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The games of one category (from the categories index), with a preview. After OK, fileToLaunch
 * holds the chosen game (null on cancel).
 */
public class CategoryViewDialogue extends GameLister
{
	private static final long serialVersionUID = 2977025713815451216L;

	public static final String CATEGORY_INDEX = "configuration/indexes/categories.mgi";

	public String fileToLaunch;

	public CategoryViewDialogue(String category) throws Exception
	{
		super(AnimationMode.RANDOM_GAME, category, gamesIn(category));
	}

	/** The games that the index lists under the category */
	@SuppressWarnings("unchecked")
	public static List<String> gamesIn(String category) throws Exception
	{
		Map<String, Object> index = JSONUtilities.stringToMap(FileUtils.loadResFile(CATEGORY_INDEX));
		Object games = index.get(category);
		// A missing or non-list entry gives an empty list. The result is a new list, but the cast
		// does not check that the elements are strings.
		return games instanceof List<?> ? new ArrayList<>((List<String>) games) : new ArrayList<>();
	}

	@Override
	protected void choose(String file)
	{
		fileToLaunch = file;
		// Recorded before super.choose, which disposes the dialog.
		super.choose(file);
	}
}
