/*
 * Background arena task that plays two external search implementations against each other on the
 * current domain. Two class paths and a search duration are filled into the arena parameter dialog
 * in advance. After the user edits them, each path becomes the classPath of its own
 * ExternalSearchWrapperV1 config. Both searches, each labelled by its path, are then handed to an
 * ArenaView.
 */
package aiai.gui.menus.optionprovider.arena;

import aiai.Context;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.SearchRef;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.ExternalSearchWrapperV1;
import search.Search;

public class Externals extends ArenaOptionProvider
	{
	private static final long serialVersionUID = -1411648996427396945L;
	private static final String ACTION_NAME = "External AI vs AI";

	public Externals()
		{
		super(ACTION_NAME, null, ACTION_NAME, -1, OptionAccessType.AI_DEV);
		}

	@Override protected String doTheWork(SwingWorkerListener listener)
		{
		String result = "";
		try
			{
			DomainWrapper dw = Context.getDomainWrapper();
			Map<String,Object> extras = new HashMap<String,Object>();
			extras.put("searchDuration(s)", 0.5);
			extras.put("externalSearch1","solvaza.UCT");
			extras.put("externalSearch2","solvaza.MCTTS");
			extras.put("searchDuration(s)", 0.5);
			Map<String,Object> params = requestArenaViewParams(extras);
			if (params == null) return result;
			
			Search search1 = new ExternalSearchWrapperV1();
			// Each wrapper starts from its own defaults and takes its class path from the edited
			// parameters, while the single edited duration is copied into both configs.
			Map<String,Object> params1 = search1.defaults();
			params1.put("classPath", params.get("externalSearch1").toString());
			params1.put("searchDuration(s)", params.get("searchDuration(s)"));

			Search search2 = new ExternalSearchWrapperV1();
			Map<String,Object> params2 = search2.defaults();
			params2.put("classPath", params.get("externalSearch2").toString());
			params2.put("searchDuration(s)", params.get("searchDuration(s)"));
			
			List<SearchRef> searches = new ArrayList<SearchRef>();
			searches.add(new SearchRef(ExternalSearchWrapperV1.class.getName(),params1,params.get("externalSearch1").toString()));
			searches.add(new SearchRef(ExternalSearchWrapperV1.class.getName(),params2,params.get("externalSearch2").toString()));
			// The first argument is null here; the edited map is passed as the arena settings, and
			// the domain list holds only the current domain.
			ArenaView av = new ArenaView(null,params,searches,new String[]{dw.domain().name()},dw);
			av.showTests();
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
		return result;
		}
	}
