/*
 * Asks for a uniqueness choice taken from NaviaDratpHelper and for two army size limits, each from
 * 1 to 7. OK stores the choice, puts the smaller spinner value in ll and the larger in ul, and
 * clears userCancelled. Both buttons only hide the dialogue, so the caller reads the public fields
 * after the modal setVisible returns.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.analysis.game.naviadratp.NaviaDratpHelper;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Chooses how random armies are drawn: the uniqueness of Maseitai and the lower and upper limits
 * of the army size.
 */
public class NaviaDratpRandomArmySelection extends JDialog
{
	private static final long serialVersionUID = -6903470145186553790L;

	public boolean userCancelled = true;
	public String uniquenessSel;
	/**
	 * After OK, ll is never above ul. Both stay 0 until OK is pressed.
	 */
	public int ll, ul;

	public NaviaDratpRandomArmySelection()
	{
		super((Frame) Context.get("mainWindow"), "Random armies", Dialog.ModalityType.APPLICATION_MODAL);
		JPanel top = new JPanel(new GridLayout(4, 2));
		getContentPane().add(top);
		JComboBox<String> uniqueness = new JComboBox<>(NaviaDratpHelper.getUniquenessSelections());
		JSpinner lower = new JSpinner(new SpinnerNumberModel(5, 1, 7, 1));
		JSpinner upper = new JSpinner(new SpinnerNumberModel(7, 1, 7, 1));
		top.add(new JLabel("Unique Maseitai"));
		top.add(uniqueness);
		top.add(new JLabel("Fewest Maseitai"));
		top.add(lower);
		top.add(new JLabel("Most Maseitai"));
		top.add(upper);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			uniquenessSel = (String) uniqueness.getSelectedItem();
			int a = (Integer) lower.getValue(), b = (Integer) upper.getValue();
			// Either spinner may hold the larger value: lower 6 and upper 3 give ll 3 and ul 6.
			ll = Math.min(a, b);
			ul = Math.max(a, b);
			userCancelled = false;
			setVisible(false);
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> {
			userCancelled = true;
			setVisible(false);
		});
		top.add(ok);
		top.add(cancel);
		pack();
		setLocationRelativeTo((Frame) Context.get("mainWindow"));
	}
}
