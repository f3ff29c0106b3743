/*
 * Background arena task that asks for arena parameters and then for two AI actors, and shows an
 * ArenaView that sets their search classes and configs against each other on the current domain.
 * Each step can end the task early: cancelled parameters, a null pick or a human actor all return
 * the empty result.
 */
package aiai.gui.menus.optionprovider.arena;

import aiai.Context;
import aiai.analysis.arena.ArenaView;
import aiai.core.domain.DomainWrapper;
import aiai.gui.actor.ActorInterface;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.Map;

/**
 * Choose two AIs and display graphs of play
 * */
public class AiVsAiOption extends ArenaOptionProvider
	{
	private static final long serialVersionUID = -2919082870999691039L;
	private static final String ACTION_NAME = "Graph AI vs AI...";
	
	public AiVsAiOption()
		{
		super(ACTION_NAME,null, ACTION_NAME, -1, OptionAccessType.ANY_DEV);
		}

	@Override protected String doTheWork(SwingWorkerListener listener)
		{
		String result = "";
		try
			{
			DomainWrapper dw = Context.getDomainWrapper();
			Map<String,Object> params = requestArenaViewParams();
			if (params == null) return result;
			ActorInterface ai1 = requestAI();
			if ((ai1 == null) || (ai1.isHuman())) return result;
			ActorInterface ai2 = requestAI();
			if ((ai2 == null) || (ai2.isHuman())) return result;

			// The two AIs supply their search class names and configs at matching indexes, the
			// fourth argument is null, and the domain list holds just the current domain's name.
			ArenaView av = new ArenaView(params,
					new String[] { ai1.getSearchClass().getName(),ai2.getSearchClass().getName() },
					new Map[] { ai1.getSearchConfig(),ai2.getSearchConfig() },null,new String[] { dw.domain().name() },dw);
			av.showTests();
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
		return result;
		}
	}
