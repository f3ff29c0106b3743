/*
 * Adds a game-developer menu action that tunes one numeric heuristic weight by round robin. It
 * offers each numeric entry of the game's "heuristics" config as a checkbox flag, next to range,
 * step, trial, think-time and depth fields, all in one editor dialog. It then checks that exactly
 * one flag is set, runs Tuner.tuneHeuristicRoundRobin on a background worker and shows the
 * returned text.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.Tuner;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public class TuneHeuristicOption  extends CommonOptionProvider {

	private static final long serialVersionUID = 6251331781316544727L;
	private static final String ACTION_NAME = "Tune Heuristic (RoundRobin)...";
	public TuneHeuristicOption() {
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			final DomainWrapper dw = Context.getDomainWrapper();
			final Map<String,Object> vals = new HashMap<String, Object>();
			// This cast is unchecked: if the config holds something other than a map under
			// "heuristics", the ClassCastException reaches the outer catch and is only printed.
			final Map<String,Object> options = (Map<String, Object>) dw.domConfig().get("heuristics");
			if(options == null)
			{
				JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "No heuristics found for this game", "No heuristics", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Only numeric heuristic values become selectable, each starting as a false flag;
			// entries of other types are skipped.
			for (java.util.Map.Entry<String,Object> ent: options.entrySet())
			{
				if(ent.getValue() instanceof Number)
				{
					vals.put(ent.getKey(), false);
				}
			}
			vals.put("minValue", 0);
			vals.put("maxValue", 100);
			vals.put("stepSize", 10);
			vals.put("numTrials", 1);
			vals.put("thinkTime",-1d);
			vals.put("depth", 4d);
			final GenericMglEditorDialog settings = new GenericMglEditorDialog("Tune Heuristic Parameters", vals);
			settings.setVisible(true);
			// The settings are read back from vals after the dialog returns, so this relies on the
			// dialog editing that map in place.
			if(settings.isCancelled) return;
			String key = null;
			// Only Boolean entries are checked here, so the numeric settings never count as
			// selections; with two heuristics ticked, the second one found triggers the Multiple
			// keys warning.
			for(Map.Entry<String, Object> ent : vals.entrySet())
			{
				if(ent.getValue() instanceof Boolean && (boolean)ent.getValue())
				{
					if(key != null)
					{
						JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Select exactly one key to tune", "Multiple keys", JOptionPane.WARNING_MESSAGE);
						return;
					}
					key = ent.getKey();
				}
			}
			if(key == null)
			{
				JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Select exactly one key to tune", "No key", JOptionPane.WARNING_MESSAGE);
				return;
			}
			final Number low = (Number)vals.get("minValue");
			final Number high = (Number)vals.get("maxValue");
			final Number step = (Number)vals.get("stepSize");
			final Number trials = (Number)vals.get("numTrials");
			final Number thinkTime = (Number)vals.get("thinkTime");
			final Number depth = (Number)vals.get("depth");
			// A final copy is needed because key is reassigned above, and the anonymous action
			// below can capture only effectively final locals.
			final String key2 = key;

			final Workers.BackgroundWorker worker = Workers.getWorker("Tuning " + key);
			worker.setBackgroundAction(new Workers.BackgroundAction(){

				@Override
				public String doAction(PropertyChangeListener listener)
				{
					String result = "";
					try {
						// intValue truncates, so the default depth 4.0 is passed as 4, while
						// thinkTime stays a double (-1.0 by default); on any exception the trace
						// is printed and the empty result is returned.
						result = Tuner.tuneHeuristicRoundRobin(new SwingWorkerListener(worker), dw, key2, low.intValue(), high.intValue(), step.intValue(), trials.intValue(), thinkTime.doubleValue(), depth.intValue());
						JDialog d = new ScrollingTextDialogue("Tune playouts results", result);
						d.setVisible(true);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					return result;
				}
			});
			worker.execute();


		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

}
