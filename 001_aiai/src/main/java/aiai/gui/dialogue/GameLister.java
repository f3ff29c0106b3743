/*
 * A modal picker of game files: a text filter narrows the list, and highlighting an entry loads
 * that game into a preview panel. In RANDOM_GAME mode the preview plays random moves from the
 * start and a Swing timer cycles through those positions; in NONE mode only the start position is
 * shown. OK records the highlighted file and closes, Cancel closes with no file chosen, and
 * dispose stops the timer in both cases. Subclasses can override choose to do more with the chosen
 * file.
 */
package aiai.gui.dialogue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.utility.FileUtils;
import aiai.gui.GameViewPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import springutils.GuiGlobals;

/**
 * Modal list of game files with a filter and a preview of the highlighted game. After OK,
 * selectedFile holds the chosen file (null on cancel).
 */
public class GameLister extends JDialog
{
	private static final long serialVersionUID = -6113905419548512287L;

	/** What the preview shows */
	public enum AnimationMode
	{
		/** Random playouts of the highlighted game, move by move */
		RANDOM_GAME,
		/** The start position only */
		NONE
	}

	private static final int PREVIEW_SIZE = 400;
	private static final int MAX_PREVIEW_MOVES = 200;
	private static final int FRAME_MS = 400;

	public String selectedFile;

	private final AnimationMode mode;
	private final List<String> files;
	private final DefaultListModel<String> model = new DefaultListModel<>();
	private final JList<String> list = new JList<>(model);
	private final JTextField filter = new JTextField(20);
	private final GameViewPanel view = new GameViewPanel(PREVIEW_SIZE, PREVIEW_SIZE, true, false, Drawer.ActionDisplayOption.NONE);
	private final Timer timer;
	/**
	 * frame is the position index the preview shows and frames the number of moves loaded; 0
	 * frames means there is nothing to animate.
	 */
	private int frame, frames;

	/** Lists the files with the extension under the application's subFolder */
	public GameLister(AnimationMode mode, String subFolder, String extension) throws Exception
	{
		this(mode, "Choose game", relative(FileUtils.findMatchingFiles(subFolder, extension)));
	}

	protected GameLister(AnimationMode mode, String title, List<String> files)
	{
		super(GuiGlobals.getDefaultDialogParent(), title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.mode = mode;
		this.files = files;
		timer = new Timer(FRAME_MS, e -> {
			// Steps through positions 0..frames and wraps; with 3 moves, since a new preview
			// starts at the last position, the index runs 3, 0, 1, 2, 3, 0 and so on.
			if (frames > 0) view.setIndex(frame = (frame + 1) % (frames + 1));
		});

		filter.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override public void insertUpdate(DocumentEvent e) { applyFilter(); }
			@Override public void removeUpdate(DocumentEvent e) { applyFilter(); }
			@Override public void changedUpdate(DocumentEvent e) { applyFilter(); }
		});
		list.addListSelectionListener(e -> {
			// Waits until the selection settles, so a game is not loaded for every row passed
			// while the selection is still changing.
			if (!e.getValueIsAdjusting()) preview(list.getSelectedValue());
		});
		// Fills the list before any text is typed; an empty filter is contained in every name, so
		// all files show.
		applyFilter();

		JButton ok = new JButton("OK");
		ok.addActionListener(e -> choose(list.getSelectedValue()));
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);

		JPanel left = new JPanel(new BorderLayout());
		left.add(filter, BorderLayout.NORTH);
		left.add(new JScrollPane(list), BorderLayout.CENTER);
		add(left, BorderLayout.WEST);
		add(view, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(getOwner());
	}

	private static List<String> relative(List<String> files)
	{
		List<String> names = new ArrayList<>();
		for (String f : files)
			names.add(FileUtils.relativeFilename(f));
		// Sorted by relative name so the list has a stable order.
		Collections.sort(names);
		return names;
	}

	/** Shows the files whose name contains the filter text (any case) */
	private void applyFilter()
	{
		String text = filter.getText().trim().toLowerCase();
		model.clear();
		for (String f : files)
			if (f.toLowerCase().contains(text))
				model.addElement(f);
	}

	private void preview(String file)
	{
		// Stops the old animation first, so the timer does not step the previous game's frames
		// while the new one loads.
		timer.stop();
		frames = 0;
		if (file == null) return;
		try
		{
			DomainWrapper dw = DomainWrapper.defaultForTesting(file);
			List<Integer> moves = new ArrayList<>();
			if (mode == AnimationMode.RANDOM_GAME)
			{
				Domain dom = dw.newInstance();
				// Stops at the end of the game, after MAX_PREVIEW_MOVES moves, or when no action
				// is available, so a game that never ends still gives a bounded preview.
				while (!dom.isTerminal() && moves.size() < MAX_PREVIEW_MOVES && dom.numActions() > 0)
				{
					// m is an index into the current list of actions; these indices are passed to
					// loadGame to replay the same line.
					int m = ThreadLocalRandom.current().nextInt(dom.numActions());
					moves.add(m);
					dom.applyNthAction(m);
				}
			}
			view.loadGame(dw, moves.stream().mapToInt(Integer::intValue).toArray());
			frames = moves.size();
			frame = frames;
			// With no moves (NONE mode or a start position that is already terminal) the timer
			// stays off and the view stays still.
			if (frames > 0) timer.start();
		}
		catch (Exception ex)
		{
			// A file that fails to load leaves frames at 0, so the timer stays stopped and only
			// the stack trace is printed.
			ex.printStackTrace();
		}
	}

	/** Ends the dialog with this file chosen */
	protected void choose(String file)
	{
		selectedFile = file;
		dispose();
	}

	@Override
	public void dispose()
	{
		timer.stop();
		super.dispose();
	}
}
