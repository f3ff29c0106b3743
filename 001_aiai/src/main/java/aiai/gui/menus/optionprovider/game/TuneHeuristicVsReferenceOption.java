/*
 * Adds a game-developer menu action that tunes one numeric heuristic weight against a reference,
 * through Tuner.tuneHeuristicsVsReference. It turns the numeric entries of the game's "heuristics"
 * config into selectable flags and adds numeric settings to the same map. It edits them in one
 * dialog and insists on exactly one selected flag. It then hands the values to a background
 * worker, which shows the tuner's text result in a scrolling dialog.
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

public class TuneHeuristicVsReferenceOption  extends CommonOptionProvider {

	private static final long serialVersionUID = -4222174660915307652L;
	private static final String ACTION_NAME = "Tune Heuristic (vs Reference)...";
	public TuneHeuristicVsReferenceOption() {
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			final DomainWrapper dw = Context.getDomainWrapper();
			final Map<String,Object> vals = new HashMap<String, Object>();
			// If "heuristics" is present but not a map, this cast fails and the outer catch only
			// prints the trace.
			final Map<String,Object> options = (Map<String, Object>) dw.domConfig().get("heuristics");
			if(options == null)
			{
				JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "No heuristics found for this game", "No heuristics", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Each numeric heuristic becomes an unticked Boolean flag; entries that are not
			// numbers cannot be chosen.
			for (java.util.Map.Entry<String,Object> ent: options.entrySet())
			{
				if(ent.getValue() instanceof Number)
				{
					vals.put(ent.getKey(), false);
				}
			}
			// The defaults differ from the round-robin option: values from 0 to 256 in steps of
			// 32.
			vals.put("minValue", 0);
			vals.put("maxValue", 256);
			vals.put("stepSize", 32);
			vals.put("numTrials", 1);
			vals.put("thinkTime",-1d);
			vals.put("depth", 4d);
			final GenericMglEditorDialog settings = new GenericMglEditorDialog("Tune Heuristic Parameters", vals);
			settings.setVisible(true);
			// The settings are taken from vals after the dialog closes, so the dialog is expected
			// to write its edits into this map.
			if(settings.isCancelled) return;
			String key = null;
			// Numeric settings never pass the Boolean test, so only heuristic flags count; a
			// second ticked flag aborts with the Multiple keys warning.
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

			// key is reassigned in the loop, so this final copy is what the anonymous action below
			// can capture.
			final String key2 = key;

			final Workers.BackgroundWorker worker = Workers.getWorker("Tuning " + key);
			worker.setBackgroundAction(new Workers.BackgroundAction(){

				@Override
				public String doAction(PropertyChangeListener listener)
				{
					String result = "";
					try {
						// Numbers are narrowed with intValue, so a depth of 4.0 becomes 4, while
						// thinkTime is kept as a double; failures are printed, and the empty
						// string is returned.
						result = Tuner.tuneHeuristicsVsReference(new SwingWorkerListener(worker), dw, key2, low.intValue(), high.intValue(), step.intValue(), trials.intValue(), thinkTime.doubleValue(), depth.intValue());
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
