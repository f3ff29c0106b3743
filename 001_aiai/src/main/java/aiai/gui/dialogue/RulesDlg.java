/*
 * Shows a rules text in a scrolling dialog that is sized to fit the text but kept within 60% of
 * the scaled screen width and 80% of its height, then centred on the screen.
 */
package aiai.gui.dialogue;

import aiai.core.utility.Environment;
import aiai.gui.RulesPane;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class RulesDlg extends JDialog
{
	private static final long serialVersionUID = 3191680854133303266L;

	public RulesDlg(String rules)
	{
		RulesPane rulesPane = new RulesPane(rules);

		final Dimension dm = Environment.getScaledScreenResolution();

		// For example, on a 1920x1080 scaled screen a pane 2000 wide gives min(1152, 2050) = 1152,
		// and the scroll pane handles the overflow.
		final Dimension scaled = new Dimension(Math.min(dm.width* 6 / 10, rulesPane.getPreferredSize().width + 50),
				Math.min((dm.height * 8) / 10, rulesPane.getPreferredSize().height + 20));

		setSize(scaled);
		setPreferredSize(scaled);

		JScrollPane scrollPane = new JScrollPane(rulesPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane, BorderLayout.CENTER);

		pack();
		setLocationRelativeTo(null);
	}
}
