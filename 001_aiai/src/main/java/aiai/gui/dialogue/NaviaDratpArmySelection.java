/*
 * Builds two columns, one per player. Each column holds a Navia combo box, seven Maseitai combo
 * boxes seeded from NaviaDratpHelper.getRandomArmy, and a button that draws that side's army
 * again. Any selection in a combo box shows that piece in the shared preview label. OK copies both
 * Navias and both armies into the public fields and clears userCancelled, and Cancel sets it
 * again. Both buttons only hide the dialogue, so the caller reads the fields after the modal
 * setVisible returns, and a reshown dialogue keeps its choices.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.analysis.game.naviadratp.NaviaDratpHelper;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chooses the Navia and the seven Maseitai of each side; the picture shows the piece last chosen.
 */
public class NaviaDratpArmySelection extends JDialog
{
	private static final long serialVersionUID = 4415372021939087731L;
	private static final int ARMY_SIZE = 7;
	private static final int IMAGE_W = 420, IMAGE_H = 120;

	/**
	 * Stays true until OK. Closing the window leaves it true as well.
	 */
	public boolean userCancelled = true;
	public String navia1, navia2;
	public List<String> army1, army2;

	/**
	 * The generic arrays are created raw, which is why the constructor suppresses unchecked
	 * warnings.
	 */
	private final JComboBox<String>[] navias;
	private final JComboBox<String>[][] armies;
	private final JLabel preview = new JLabel();

	@SuppressWarnings("unchecked")
	public NaviaDratpArmySelection()
	{
		super((Frame) Context.get("mainWindow"), "Select armies", Dialog.ModalityType.APPLICATION_MODAL);
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
		getContentPane().add(top);

		String[] naviaNames = NaviaDratpHelper.naviaNames().toArray(new String[0]);
		String[] maseitaiNames = NaviaDratpHelper.maseitaiNames().toArray(new String[0]);
		navias = new JComboBox[2];
		armies = new JComboBox[2][ARMY_SIZE];
		JPanel sides = new JPanel(new GridLayout(1, 2));
		for (int p = 0; p < 2; p++)
		{
			JPanel side = new JPanel(new GridLayout(ARMY_SIZE + 3, 1));
			side.add(new JLabel(p == 0 ? "First player" : "Second player"));
			navias[p] = new JComboBox<>(naviaNames);
			// With two or more Navias, p % length gives the two sides different defaults, the
			// first and the second name.
			navias[p].setSelectedIndex(p % naviaNames.length);
			navias[p].addActionListener(e -> showPiece((String) ((JComboBox<?>) e.getSource()).getSelectedItem()));
			side.add(navias[p]);
			String[] army = NaviaDratpHelper.getRandomArmy();
			for (int i = 0; i < ARMY_SIZE; i++)
			{
				armies[p][i] = new JComboBox<>(maseitaiNames);
				// getRandomArmy must return at least ARMY_SIZE names. On a non-editable combo box,
				// a name that is not in the list leaves the selection unchanged.
				armies[p][i].setSelectedItem(army[i]);
				armies[p][i].addActionListener(e -> showPiece((String) ((JComboBox<?>) e.getSource()).getSelectedItem()));
				side.add(armies[p][i]);
			}
			// An effectively final copy of p, because the lambda cannot capture the loop variable.
			final int player = p;
			JButton random = new JButton("Random army");
			random.addActionListener(e -> {
				String[] a = NaviaDratpHelper.getRandomArmy();
				// Each setSelectedItem fires the combo box's listener, so the preview ends on the
				// last piece set.
				for (int i = 0; i < ARMY_SIZE; i++) armies[player][i].setSelectedItem(a[i]);
			});
			side.add(random);
			sides.add(side);
		}
		top.add(sides);
		top.add(preview);
		// The first picture is the first Navia, shown before the user picks anything.
		showPiece(naviaNames[0]);

		JPanel buttons = new JPanel();
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			navia1 = (String) navias[0].getSelectedItem();
			navia2 = (String) navias[1].getSelectedItem();
			army1 = chosen(0);
			army2 = chosen(1);
			userCancelled = false;
			setVisible(false);
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> {
			userCancelled = true;
			setVisible(false);
		});
		buttons.add(ok);
		buttons.add(cancel);
		top.add(buttons);
		pack();
		setLocationRelativeTo((Frame) Context.get("mainWindow"));
	}

	private List<String> chosen(int p)
	{
		List<String> army = new ArrayList<>();
		// The names are in the order of the combo boxes, top to bottom.
		for (JComboBox<String> c : armies[p]) army.add((String) c.getSelectedItem());
		return army;
	}

	private void showPiece(String name)
	{
		if (name == null) return;
		// The image is always 420 by 120, with the font chosen by getBestFont for that size.
		preview.setIcon(new ImageIcon(NaviaDratpHelper.powerImage(name, IMAGE_W, IMAGE_H, NaviaDratpHelper.getBestFont(IMAGE_W, IMAGE_H))));
	}
}
