/*
 * Tunes the UCT "explore" parameter by playing candidate values against a reference. An editable
 * dialog gathers range, steps, trials and think time. Tuner.tuneSearchParameterVsReference
 * receives these and UCT defaults whose search time is set from the dialog, and its result string
 * is returned as the report. Cancelling yields an empty string, and an exception is printed and
 * yields null.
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
 * An option to allow tuning of the UCT exploration constant against a reference
 *
 */
public class TuneExplorationConstantVsReferenceOption extends BackgroundReportTask
{
	private static final long serialVersionUID = 4784882580434974027L;

	public TuneExplorationConstantVsReferenceOption()
	{
		super("Tune Exploration (vs Reference)...", null, "Tune Exploration (vs Reference)...", -1, null, OptionAccessType.ANY_DEV);
	}

	@Override
	public String doTheWork(SwingWorkerListener listener)
	{
		// Defaults are a narrower range than round robin, 0.5 to 1.5 in 10 steps, with 20 trials
		// per value and 1.0 seconds of thinking.
		Map<String,Object> vals = new HashMap<>();
		vals.put("minValue", 0.5);
		vals.put("maxValue", 1.5);
		vals.put("numSteps", 10);
		vals.put("numTrials", 20);
		vals.put("thinkTime", 1.0);
		GenericMglEditorDialog settings = new GenericMglEditorDialog("Tune Exploration Constant Parameters", vals);
		settings.setVisible(true);
		if (settings.isCancelled) return "";
		
		// Entries are cast to Number because the dialog may store any numeric type; counts are
		// truncated by intValue.
		Number low = (Number)vals.get("minValue");
		Number high = (Number)vals.get("maxValue");
		Number step = (Number)vals.get("numSteps");
		Number trials = (Number)vals.get("numTrials");
		Number thinkTime = (Number)vals.get("thinkTime");

		//Pass in a map of the fixed values. This is to be used as the basis for each match. 
		Map<String,Object> sParams = new UCT().defaults();
		// maxSearchSecs takes the chosen think time and overrides the UCT default for every match.
		sParams.put("maxSearchSecs", thinkTime);
		try
		{
			DomainWrapper dw = Context.getDomainWrapper();
			// The searcher is identified by UCT's canonical name, and "explore" is the parameter
			// varied across the range.
			return Tuner.tuneSearchParameterVsReference(listener, dw, UCT.class.getCanonicalName(), sParams, "explore", low, high, trials.intValue(), step.intValue());
		} catch (Exception e) {e.printStackTrace();}
		return null;
	}
}
