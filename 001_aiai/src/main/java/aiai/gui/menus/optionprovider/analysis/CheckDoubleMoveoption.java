/*
 * Runs a PV double-move check on a background worker. It asks for a number of games and passes two
 * AlphaBeta searchers, the worker's progress listener and that count to PvDoubleMoveTest. The
 * returned text is then shown in a scrolling dialog.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.analysis.PvDoubleMoveTest;
import aiai.analysis.SearchUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.swing.StandardDialogs;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;

import search.AlphaBeta;

public class CheckDoubleMoveoption extends CommonOptionProvider
{
	private static final long serialVersionUID = 9181247950041090077L;
	private static final String ACTION_NAME = "Check PV double moves...";
	
	public CheckDoubleMoveoption()
	{
		super(ACTION_NAME, null,
			ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}
	
	
	public void actionPerformed(final ActionEvent e)
	{
		Workers.BackgroundWorker worker = Workers.getWorker(ACTION_NAME);
		worker.setBackgroundAction(new Workers.BackgroundAction() 
		{
			@Override
			public String doAction(PropertyChangeListener listener) 
			{
				String result = "";
				try
				{
					DomainWrapper dw = Context.getDomainWrapper();
					int numGames = StandardDialogs.getInt(null, 10, "Number of games", "1000");
					// The two searchers are built identically apart from the second argument, 1
					// versus 2.
					result = PvDoubleMoveTest.test
					(
						dw, 
						SearchUtils.getInstance(AlphaBeta.class.getCanonicalName(), 1, -1, null),
						SearchUtils.getInstance(AlphaBeta.class.getCanonicalName(), 2, -1, null),
						new SwingWorkerListener(worker),
						numGames
					);
					JDialog dlg = new ScrollingTextDialogue("Depth timings", result);
					dlg.setVisible(true);
				} 
				catch (Exception e) 
				{
					// If the test throws, result stays empty and no dialog appears; if only the
					// dialog fails, the test text is still returned.
					e.printStackTrace();
				}
				return result;
			}
		});
		
		// execute starts the background action and returns at once, so actionPerformed does not
		// wait for the check.
		worker.execute();
	}

}
