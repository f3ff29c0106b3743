/*
 * Asks for a thinking time with a slider whose positions step through a fixed ladder, from a tenth
 * of a second up to an hour. The slider starts at the step for the context's "thinkTime" (default
 * 1s). The method returns the chosen step in seconds, or -1 on cancel or close.
 */
package aiai.gui.dialogue;

import aiai.Context;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

public class ThinkTimeSliderDialogue
{
	/**
	 * SCALE and SCALE_VALS are parallel arrays, so a slider position indexes both the label and
	 * the seconds value.
	 */
	static final String[] SCALE = new String[]
	{ "1/10s", "1/5s", "1/2s", "1s", "2s", "5s", "10s", "15s", "30s", "1m", "90s", "2m", "3m", "5m", "10m", "15m", "30m", "1h" };
	static final double[] SCALE_VALS = new double[]
	{ 0.1, 0.2, 0.5, 1.0, 2.0, 5.0, 10.0, 15.0, 30.0, 60.0, 90.0, 120.0, 180.0, 300.0, 600.0, 900.0, 1800.0, 3600.0 };

	/**
	 * Ask the user for a thinking time using a slider
	 * 
	 * @return chosen thinking time in seconds, or -1 if cancelled
	 */
	public static double getValue()
	{
		final JFrame parent = new JFrame();

		final JOptionPane optionPane = new JOptionPane();
		Double duration = (Double) Context.get("thinkTime");
		double d = duration == null ? 1.0: duration;

		// idx-1 ends at the largest step not above d. For d=45 the loop stops at idx 9 (60 > 45),
		// giving position 8 (30s). For d=0.05 it stops at idx 1, giving position 0. For d > 3600
		// it gives position 17.
		int idx = 1;
		while (idx < SCALE_VALS.length && SCALE_VALS[idx]<=d)
			idx++;		// find insertion point if there isn't an exact match
		JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, SCALE.length-1, idx-1);
		
		int minor = 1;
		int major = 60;

		slider.setMinorTickSpacing(minor);
		slider.setMajorTickSpacing(major);
		slider.setPaintTicks(true);

		// The keys are slider positions, so each tick shows its ladder text instead of the raw
		// index.
		Dictionary<Integer, JComponent> labels = new Hashtable<>();
		for (int i=0; i<SCALE.length; i++)
			labels.put(i, new JLabel(SCALE[i]));

		slider.setLabelTable(labels);
		slider.setPaintLabels(true);
		
		// Only a released slider updates the input value; the message is rebuilt so its caption
		// names the current step.
		final ChangeListener changeListener = changeEvent -> { 
                JSlider theSlider = (JSlider) changeEvent.getSource();
                if (!theSlider.getValueIsAdjusting())
                {
                    optionPane.setInputValue(theSlider.getValue());
                    optionPane.setMessage(new Object[]
                    { "Adjust thinking time ("+SCALE[theSlider.getValue()]+")", slider });
                }
            };
		slider.addChangeListener(changeListener);
		optionPane.setInputValue(idx-1);
		optionPane.setMessage(new Object[]
			    { "Adjust thinking time ("+SCALE[((Number) optionPane.getInputValue()).intValue()]+")", slider });
		optionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
		optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);

		final JDialog dialog = optionPane.createDialog(parent, "Select thinking time");
		dialog.setSize(new Dimension(600, 200));
		dialog.setLocationRelativeTo((Frame) Context.get("mainWindow"));
		dialog.setVisible(true);
		Object selectedValue = optionPane.getValue();
		// Closing the window leaves the value null, and Cancel gives CANCEL_OPTION; both return
		// -1.
		if (selectedValue == null || selectedValue.equals(JOptionPane.CANCEL_OPTION))
			return -1;
		
		// The input value is a slider position, which is mapped to seconds: position 9, for
		// example, returns 60.0.
		return SCALE_VALS[((Number) optionPane.getInputValue()).intValue()];
	}

}
