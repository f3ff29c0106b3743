/*
 * Background task that asks for a maximum search depth (10 by default), runs the ABDepthSpeed
 * timings for the current domain up to that depth, and shows the text in a scrolling dialog. The
 * same text is returned as the task's result.
 */
package aiai.gui.menus.optionprovider.arena;

import aiai.Context;
import aiai.analysis.performance.ABDepthSpeed;
import aiai.core.domain.DomainWrapper;
import aiai.core.swing.StandardDialogs;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import javax.swing.JDialog;

public class ProvideABDepthSpeed extends ArenaOptionProvider
	{
	private static final String ACTION_NAME = "\u03b1\u03b2 speed by depth";
	private static final long serialVersionUID = -4692884882568035539L;

	public ProvideABDepthSpeed()
		{
		super(ACTION_NAME, null, ACTION_NAME, -1, OptionAccessType.ANY_DEV);
		}

	@Override protected String doTheWork(SwingWorkerListener listener)
		{
		String result = "";
		try
			{
			DomainWrapper dw = Context.getDomainWrapper();
			int maxDepth = StandardDialogs.getInt(null,10,"Maximum depth","10");
			result = ABDepthSpeed.plumDepths(dw, null, maxDepth);
			JDialog dlg = new ScrollingTextDialogue("Depth timings",result);
			dlg.setVisible(true);
			}
		catch (Exception ex)
			{
			// On any exception the trace is printed and the method returns whatever was assigned
			// before the failure, which is the empty string if plumDepths never returned.
			ex.printStackTrace();
			}
		return result;
		}
	}
