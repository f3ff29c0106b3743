/*
 * Base class for arena menu actions that run as background report tasks; it passes null as the
 * task's fifth constructor argument and provides a shared dialog for editing arena parameters.
 */
package aiai.gui.menus.optionprovider.arena;

import aiai.analysis.arena.ArenaView;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.util.Map;

import javax.swing.ImageIcon;

/**
 * An OptionProvider for arena tasks run in the background
 * */
public abstract class ArenaOptionProvider extends BackgroundReportTask
	{
	private static final long serialVersionUID = 6470215782724876003L;

	public ArenaOptionProvider(String text, ImageIcon icon, String desc,int mnemonic, OptionAccessType accessLevel)
		{
		super(text, icon, desc, mnemonic, null, accessLevel);
		}
	
	
	/**
	 * Ask the user for ArenaView parameters; returns null if cancelled
	 * */
	public static Map<String,Object> requestArenaViewParams()
	  {
		return requestArenaViewParams(null);
	  }

	public static Map<String,Object> requestArenaViewParams(Map<String,Object> extras)
		{
		// The dialog starts from ArenaView's parameter map and then applies the extras, so an
		// extra whose key matches a default replaces it. The dialog edits this same map, and the
		// map is returned unless the user cancelled.
		Map<String,Object> params = ArenaView.parameters();
		if (extras != null) params.putAll(extras);
		GenericMglEditorDialog settings = new GenericMglEditorDialog("Arena Parameters",params);
		settings.setVisible(true);
		if (settings.isCancelled) return null;
		return params;
		}

	}
