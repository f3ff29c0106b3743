/*
 * Builds a modal dialog that lets the user pick one power per player. Each player gets a combo box
 * and a preview image. The dialog opens with a default set of powers: two players get a set from
 * the helper's stats, and other counts get random picks repeated until the helper accepts them.
 * Each combo change updates powerNames and the player's image. OK checks the combination and may
 * ask the user to confirm it, while Cancel sets userCancelled. The caller reads powerNames and
 * userCancelled once the modal call returns. The protected helper methods are the points a
 * subclass overrides.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.analysis.game.santorini.SantoriniHelper;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SantoriniPowerSelection extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 5539585005677273465L;
	/**
	 * The prefix is joined with the player index ("power_0" to "power_3") to form the combo action
	 * commands that actionPerformed matches.
	 */
	private static final String POWER_ = "power_";
	private static final String BUTTON_TEXT_OK = "OK";
	private static final String BUTTON_TEXT_CANCEL = "Cancel";

	JComboBox<String>[] powerList;
	JLabel[] powerImages;
	public String[] powerNames;
	public boolean userCancelled = false;

	/**
	 * Row index is the player count, so only counts 2 to 4 have place labels; rows 0 and 1 are
	 * empty.
	 */
	private static final String[][] PLACES = { {}, {}, { "First player", "Second player" },
			{ "First player", "Second player", "Third player" },
			{ "Team 1/First", "Team 2/First", "Team 1/Second", "Team 2/Second" } };

	@SuppressWarnings("unchecked")
	public SantoriniPowerSelection(int numPlayers, boolean showExperimental)
	{
		super((Frame) Context.get("mainWindow"), "Select powers", Dialog.ModalityType.APPLICATION_MODAL);

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
		getContentPane().add(top);

		String[] powers = powerList(numPlayers, showExperimental, "PUBLISHED");

		powerImages = new JLabel[numPlayers];
		powerList = new JComboBox[numPlayers];

		JPanel powerArea = new JPanel();
		powerArea.setLayout(new BoxLayout(powerArea, BoxLayout.LINE_AXIS));

		if (numPlayers!=2)	// other player counts - pick a random valid selection and give this as the default
		{
			powerNames = new String[numPlayers];
			boolean valid = false;
			while (!valid)
			{
				for (int p = 0; p < numPlayers; p++)
					powerNames[p] = powers[ThreadLocalRandom.current().nextInt(powers.length-1)+1];
				// An empty reasons string means the set is accepted; any other result starts a
				// fresh random draw.
				valid = validateCombination(powerNames).isEmpty();
			}			
		}
		else
		{
			powerNames = chooseFromStats(showExperimental,"PUBLISHED");
		}

		for (int p = 0; p < numPlayers; p++)
		{
			top.add(new JLabel(PLACES[numPlayers][p]));
			powerList[p] = new JComboBox<>(powers);
			// The selection is set before the listener is added, so this call does not reach
			// updateListItem before powerImages[p] exists.
			powerList[p].setSelectedItem(powerNames[p]);
			top.add(powerList[p]);
			
			powerList[p].setActionCommand(POWER_ + p);
			powerList[p].addActionListener(this);

			// Image indices are 1-based here, matching the idx + 1 used in updateListItem.
			final BufferedImage powerImage = powerImage(powerNames[p], p + 1);
			powerImages[p] = new JLabel(new ImageIcon(powerImage));
			powerArea.add(powerImages[p]);
		}

		top.add(new JLabel("Selected powers:"));
		top.add(powerArea);

		JPanel buttonArea = new JPanel();
		buttonArea.setLayout(new BoxLayout(buttonArea, BoxLayout.LINE_AXIS));
		top.add(buttonArea);

		JButton b1 = new JButton("OK");
		b1.setActionCommand(BUTTON_TEXT_OK);
		b1.addActionListener(this);
		buttonArea.add(b1);
		JButton b2 = new JButton("Cancel");
		b2.setActionCommand(BUTTON_TEXT_CANCEL);
		b2.addActionListener(this);
		buttonArea.add(b2);

		pack();
		setLocationRelativeTo((Frame) Context.get("mainWindow"));
	}

	// the game's helper calls, which a subclass for another game of the family replaces
	protected String[] powerList(int numPlayers, boolean showExperimental, String filter)
	{
		return SantoriniHelper.powerList(numPlayers, showExperimental, filter);
	}

	protected String[] chooseFromStats(boolean showExperimental, String filter)
	{
		return SantoriniHelper.chooseFromStats(showExperimental, filter);
	}

	protected String validateCombination(String... powerNames)
	{
		return SantoriniHelper.validateCombination(powerNames);
	}

	protected BufferedImage powerImage(String power, int index)
	{
		return SantoriniHelper.powerImage(power, index);
	}

	private void updateListItem(final int idx)
	{
		// Keeping powerNames in step with the combo box means the OK branch validates what is
		// currently shown.
		this.powerNames[idx] = (String) powerList[idx].getSelectedItem();
		powerImages[idx].setIcon(new ImageIcon(powerImage(powerNames[idx], idx + 1)));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		switch (e.getActionCommand())
		{
		// Only indices 0 to 3 are handled, which matches the at most four rows in PLACES.
		case POWER_ + 0:
			updateListItem(0);
			break;
		case POWER_ + 1:
			updateListItem(1);
			break;
		case POWER_ + 2:
			updateListItem(2);
			break;
		case POWER_ + 3:
			updateListItem(3);
			break;
		case BUTTON_TEXT_OK:
			// check validity of combination
			final String reasons = validateCombination(powerNames);
			if (!reasons.isEmpty())
			{
				int response = JOptionPane.showConfirmDialog(null,
                        "This combination of powers will not play well together for the following reasons:\n\n"+reasons+"\n" +
						"Do you wish to continue?", 
                        "Interaction Warning",
                        JOptionPane.YES_NO_OPTION);
				// Choosing No or closing the warning leaves the dialog open so the user can change
				// the selection.
				if (response != JOptionPane.YES_OPTION)
					break;	// continue, and edit options
			}
			userCancelled = false;
			// Hiding a modal dialog returns control to the code that showed it.
			setVisible(false);
			break;
		case BUTTON_TEXT_CANCEL:
			userCancelled = true;
			setVisible(false);
			break;
		default:
			// Any command not built by this class is treated as a programming error.
			throw new UnsupportedOperationException("Unexpected message " + e.getActionCommand() + " in actionPerformed");
		}

		return;
	}

}
