/*
 * Tunes the UCT "explore" parameter by round robin. An editable dialog collects the value range,
 * step count, trial count and think time. These go to Tuner.tuneSearchParameterRoundRobin together
 * with UCT defaults whose search time is overridden, and the tuner's string becomes the report.
 * Cancelling returns an empty string, and a thrown exception is printed and gives null.
 */
package aiai.gui.menus.optionprovider.tuning;

import aiai.Context;
import aiai.analysis.Tuner;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.HashMap;
import java.util.Map;

import search.UCT;

/**
 * An option to allow tuning of the UCT exploration constant
 *
 */
public class TuneExplorationConstantOption extends BackgroundReportTask
{
	private static final long serialVersionUID = -7974402360659405094L;

	public TuneExplorationConstantOption()
	{
		super("Tune Exploration (Round Robin)...", null, "Tune Exploration (Round Robin)...", -1, null, OptionAccessType.ANY_DEV);
	}

	@Override
	public String doTheWork(SwingWorkerListener listener)
	{
		// Defaults: values from 0.1 to 2.0 in 20 steps, one trial each and 1.0 seconds of thinking
		// per move.
		Map<String,Object> vals = new HashMap<>();
		vals.put("minValue", 0.1);
		vals.put("maxValue", 2.0);
		vals.put("numSteps", 20);
		vals.put("numTrials", 1);
		vals.put("thinkTime", 1.0);
		GenericMglEditorDialog settings = new GenericMglEditorDialog("Tune Exploration Constant Parameters", vals);
		settings.setVisible(true);
		if (settings.isCancelled) return "";
		
		// Values are read back from the edited map as Number; intValue later truncates the step
		// and trial counts, e.g. 20.7 becomes 20.
		Number low = (Number)vals.get("minValue");
		Number high = (Number)vals.get("maxValue");
		Number step = (Number)vals.get("numSteps");
		Number trials = (Number)vals.get("numTrials");
		Number thinkTime = (Number)vals.get("thinkTime");

		//Pass in a map of the fixed values. This is to be used as the basis for each round robin match. 
		Map<String,Object> sParams = new UCT().defaults();
		// Think time replaces the UCT default under maxSearchSecs and stays fixed for every match.
		sParams.put("maxSearchSecs", thinkTime);
		try
		{
			DomainWrapper dw = Context.getDomainWrapper();
			// UCT is named by its canonical class name, and "explore" is the parameter varied from
			// low to high.
			return Tuner.tuneSearchParameterRoundRobin(listener, dw, UCT.class.getCanonicalName(), sParams, "explore", low, high, trials.intValue(), step.intValue());
		} catch (Exception e) {e.printStackTrace();}
		return null;
	}
}
