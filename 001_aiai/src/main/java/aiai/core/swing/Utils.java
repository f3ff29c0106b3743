package aiai.core.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Small Swing layout helpers.
 */
public final class Utils
{
	private Utils() {}

	/**
	 * The component in a horizontal box, pushed to the left by glue.
	 */
	public static Component leftJustify(JComponent c)
	{
		Box b = Box.createHorizontalBox();
		b.add(c);
		// The glue takes all the spare width, so c keeps its preferred width at the left.
		b.add(Box.createHorizontalGlue());
		return b;
	}

	/**
	 * The component in a vertical box, pushed to the top by glue.
	 */
	public static Component topJustify(JComponent c)
	{
		Box b = Box.createVerticalBox();
		b.add(c);
		b.add(Box.createVerticalGlue());
		return b;
	}

	/**
	 * A new panel laid out along boxAxis (a BoxLayout axis), added to parent.
	 */
	public static JPanel addPanel(Container parent, int boxAxis)
	{
		JPanel panel = new JPanel();
		// BoxLayout is bound to the container it is built for, so the panel itself must be passed
		// to it.
		panel.setLayout(new BoxLayout(panel, boxAxis));
		parent.add(panel);
		return panel;
	}
}
