/*
 * Background arena task that compares several game files. A dialog collects the files and run
 * settings, and each file gets its own domain wrapper and a search chosen for it. An ArenaView
 * then runs all of them. Fewer than two files stops the task with a message. The thread count and
 * the random opening moves go into the shared arena parameters, while the think time and depth go
 * into every per-file search config.
 */
package aiai.gui.menus.optionprovider.arena;

import aiai.analysis.arena.ArenaView;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.gui.dialogue.MglArenaComparison;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.Map;

import javax.swing.JOptionPane;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.SearchUtils;

import springutils.GuiGlobals;

public class ArenaCompareImplementations2 extends ArenaOptionProvider
	{
	private static final long serialVersionUID = 8165070643513584942L;
	private static final String ACTION_NAME = "Compare Implementations...";

	public ArenaCompareImplementations2()
		{
		super(ACTION_NAME, null, ACTION_NAME, -1, OptionAccessType.ANY_DEV);
		}

	@SuppressWarnings("rawtypes")
	@Override protected String doTheWork(SwingWorkerListener listener)
		{
		try
			{
			MglArenaComparison params = new MglArenaComparison();
			params.setVisible(true);
			if (params.isCancelled) return "";
			if (params.selectedFiles.size() < 2) { JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Must have at least two files to compare"); return ""; }
			Map<String,Object> arenaParams = ArenaView.parameters();
			arenaParams.put("numThreads", params.numThreads);
			arenaParams.put("randomMovesAtStart",params.randomMoves);
			String[] searchNames = new String[params.selectedFiles.size()];
			Map[] searchParams = new Map[searchNames.length];
			String[] domNames = new String[searchNames.length];
			DomainWrapper[] dws = new DomainWrapper[searchNames.length];
			for (int i=0;i<searchNames.length; ++i)
				{
				domNames[i] =  FileUtils.relativeFilename(params.selectedFiles.get(i));
				dws[i] = DomainWrapper.defaultForTesting(domNames[i]);
				// The search is chosen as follows: the domain's recommendation when it is
				// non-empty, otherwise AlphaBeta for a heuristic domain and GUCT for any other.
				String sName = dws[i].recommendSearch();
				if ((sName == null) || (sName.isEmpty()))
					sName = dws[i].domain().isHeuristic() ? AlphaBeta.class.getCanonicalName() : GUCT.class.getCanonicalName();
				System.out.println("Creating instance of "+sName);
				Search search = SearchUtils.namedSearch(sName);
				// The name is read from the instance that namedSearch returned rather than from
				// sName.
				searchNames[i] = search.getClass().getCanonicalName();
				searchParams[i] = (Map)dws[i].searchConfig();
				// The domain's own search config is used when it exists, otherwise the search's
				// defaults; whichever map is used then gets the dialog's think time and depth and
				// is put into quiet mode.
				if (searchParams[i] == null) searchParams[i] = search.defaults();
				searchParams[i].put("maxSearchSecs", params.thinkTime);
				searchParams[i].put("searchDepth", params.depth);
				searchParams[i].put("quietMode", true);
				}
			try
				{
				// The searchNames array is passed as both the second and the fourth argument.
				ArenaView av = new ArenaView(arenaParams,searchNames, searchParams, searchNames, domNames, dws);
				av.showTests();
				}
			catch (Exception ex)
				{
				ex.printStackTrace();
				}
			
		
			}
		catch (Throwable t)
			{
			t.printStackTrace();
			}
		return "";
		}
	}
