package aiai.gui.dialogue;

import aiai.Context;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SliderDialogue
{
	/**
	 * Return an int value using a slider
	 * 
	 * @param min       lower slider range
	 * @param max       higher slider range
	 * @param start     initial value
	 * @param isTime    not used
	 * @return value the user has chosen, or -1 when the dialog is cancelled or closed
	 */
	public static int getValue(final String title, final String htmlPrompt, final int min, final int max, int start,
			boolean isTime)
	{
		// A fresh unseen frame serves as the owner; the dialog is then placed over the main
		// window.
		final JFrame parent = new JFrame();

		final JOptionPane optionPane = new JOptionPane();
		JSlider slider = new JSlider(JSlider.HORIZONTAL, min, max, start);
		// Ticks default to 1% and 10% of the range, but never below 1. Example: range 0..250 gives
		// minor 2 and major 25.
		int minor = Math.max(1, (max-min)/100);
		int major = Math.max(1, (max-min)/10);
		
		// Minor ticks are only set when they do not divide the major spacing; in the 0..250
		// example 25 % 2 is 1, so minor ticks appear.
		if (major % minor != 0)
		{
			if (minor < major)
				slider.setMinorTickSpacing(minor);
		}
		slider.setMajorTickSpacing(major);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);

		final ChangeListener changeListener = new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent changeEvent)
			{
				JSlider theSlider = (JSlider) changeEvent.getSource();
				if (!theSlider.getValueIsAdjusting())
				{
					// The input value is only updated when dragging ends. It starts at start, so
					// OK returns the last released value; Cancel and closing return -1.
					optionPane.setInputValue(theSlider.getValue());
				}
			}
		};
		slider.addChangeListener(changeListener);
		optionPane.setMessage(new Object[]
		{ htmlPrompt, slider });
		optionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
		optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		optionPane.setInputValue(start);
		final JDialog dialog = optionPane.createDialog(parent, title);
		dialog.setLocationRelativeTo((Frame) Context.get("mainWindow"));
		dialog.setVisible(true);
		Object selected = optionPane.getValue();
		if (!(selected instanceof Integer) || ((Integer) selected).intValue() != JOptionPane.OK_OPTION)
			return -1;
		return ((Number) optionPane.getInputValue()).intValue();
	}

}
