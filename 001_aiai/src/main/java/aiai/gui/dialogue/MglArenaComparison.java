/*
 * Lists the mgl game definition files found by FileUtils, sorted by name, for multiple selection
 * beside spinners for threads, random opening moves, think time and search depth. The public
 * fields start as the defaults that seed the spinners. OK copies the selection and the spinner
 * values into them, sets isCancelled to false and disposes. Cancel and the window's close button
 * dispose with the defaults and isCancelled true. The dialogue is application-modal, so the
 * caller's setVisible(true) returns only after it closes, and the fields can be read then.
 */
package aiai.gui.dialogue;

import aiai.core.utility.FileUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import springutils.GuiGlobals;

/**
 * Modal choice of the game definitions (two or more) to play against each other in the arena,
 * with the arena settings. isCancelled is false only after OK.
 */
public class MglArenaComparison extends JDialog
{
	private static final long serialVersionUID = -1306346787296434853L;

	public boolean isCancelled = true;
	public List<String> selectedFiles = new ArrayList<>();
	public int numThreads = 1;
	public int randomMoves = 2;
	public double thinkTime = 1.0;
	/**
	 * -1, the lowest value the spinner allows, means search by think time, as the spinner label
	 * says.
	 */
	public int depth = -1;

	public MglArenaComparison() throws Exception
	{
		super(GuiGlobals.getDefaultDialogParent(), "Compare game implementations", ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		List<String> files = FileUtils.findMatchingFiles("mgl", "mgl");
		Collections.sort(files);
		JList<String> list = new JList<>(files.toArray(new String[0]));
		JSpinner threads = new JSpinner(new SpinnerNumberModel(numThreads, 1, 64, 1));
		JSpinner random = new JSpinner(new SpinnerNumberModel(randomMoves, 0, 50, 1));
		// A double model because thinkTime is a double: from 1.0 the value steps by 0.5 within 0.1
		// to 600.0.
		JSpinner time = new JSpinner(new SpinnerNumberModel(thinkTime, 0.1, 600.0, 0.5));
		JSpinner plies = new JSpinner(new SpinnerNumberModel(depth, -1, 100, 1));

		JPanel settings = new JPanel(new GridLayout(0, 2, 8, 4));
		settings.add(new JLabel("Threads"));
		settings.add(threads);
		settings.add(new JLabel("Random moves at start"));
		settings.add(random);
		settings.add(new JLabel("Think time (s)"));
		settings.add(time);
		settings.add(new JLabel("Search depth (-1: by time)"));
		settings.add(plies);

		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			// A copy of the selected rows; it is empty if nothing is selected.
			selectedFiles = new ArrayList<>(list.getSelectedValuesList());
			numThreads = (Integer) threads.getValue();
			randomMoves = (Integer) random.getValue();
			// Read through Number because this spinner holds a double; the other three models are
			// integer models, so their Integer casts hold.
			thinkTime = ((Number) time.getValue()).doubleValue();
			depth = (Integer) plies.getValue();
			isCancelled = false;
			dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);

		add(new JScrollPane(list), BorderLayout.CENTER);
		add(settings, BorderLayout.EAST);
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
	}
}
