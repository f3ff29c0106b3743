/*
 * Runs Solver.test in a SwingWorker on a deep copy of the current position and passes the dialogue
 * itself as the WorkerListener. The solver's callbacks arrive on the worker thread, and each one
 * is forwarded through invokeLater so that the progress bar and the HTML log change only on the
 * Swing thread. The volatile stopRequested flag, set by Stop and read through isStopRequested, is
 * the only channel back to the solver. When the worker ends, done replaces the accumulated log
 * with the solver's returned text, or with an error message, and enables Solve again.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.analysis.position.Solver;
import aiai.core.domain.DomainWrapper;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import search.WorkerListener;
import springutils.GuiGlobals;

/**
 * Solves the current position by iterative deepening, showing each depth as it is reached, until
 * the result is proven, the time runs out or Stop is pressed.
 */
public class IterativeSolverDialogue extends JDialog implements WorkerListener
{
	private static final long serialVersionUID = 6014795513466418085L;

	private final JEditorPane output = new JEditorPane("text/html", "");
	private final JProgressBar progress = new JProgressBar();
	private final JButton solve = new JButton("Solve");
	/**
	 * Holds every reported message as HTML lines separated by br tags; only start and the
	 * invokeLater runnables touch it, so it stays on the event thread.
	 */
	private final StringBuilder log = new StringBuilder();
	/**
	 * Volatile because Stop writes it on the event thread while the solver thread reads it through
	 * isStopRequested.
	 */
	private volatile boolean stopRequested;

	public IterativeSolverDialogue()
	{
		super(GuiGlobals.getDefaultDialogParent(), "Iterative Solver", ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		output.setEditable(false);
		JScrollPane scroll = new JScrollPane(output);
		scroll.setPreferredSize(new Dimension(500, 400));

		solve.addActionListener(e -> start());
		JButton stopButton = new JButton("Stop");
		stopButton.addActionListener(e -> stop());
		JPanel buttons = new JPanel();
		buttons.add(solve);
		buttons.add(stopButton);

		add(progress, BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** Solves a copy of the current position in the background */
	private void start()
	{
		// The solver works on its own deep copy, so its moves never touch the shared game the
		// window shows.
		final DomainWrapper dw = Context.getDomainWrapper().deepCopy();
		stopRequested = false;
		// Disabling Solve keeps a second worker from sharing log and stopRequested; done enables
		// it again.
		solve.setEnabled(false);
		log.setLength(0);
		new SwingWorker<String, Void>()
		{
			@Override
			protected String doInBackground() throws Exception
			{
				return Solver.test(dw, IterativeSolverDialogue.this);
			}

			@Override
			protected void done()
			{
				try
				{
					// get rethrows a solver exception wrapped in an ExecutionException, so a
					// failed run lands in the catch and its message is shown.
					output.setText(get());
				}
				catch (Exception ex)
				{
					output.setText("<html>Solver failed: " + ex.getMessage() + "</html>");
				}
				solve.setEnabled(true);
			}
		}.execute();
	}

	/**
	 * Listener calls come from the worker thread, so every change to Swing components is queued
	 * onto the event thread here.
	 */
	private void show(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}

	@Override
	public void startWork(int endPoint)
	{
		show(() -> progress.setMaximum(endPoint));
	}

	@Override
	public void reportProgress(int stage)
	{
		show(() -> progress.setValue(stage));
	}

	@Override
	public void reportProgress(String msg)
	{
		show(() -> {
			log.append(msg).append("<br>");
			// The whole log is set again on each message, so the cost of an update grows with the
			// number of lines.
			output.setText("<html>" + log + "</html>");
		});
	}

	@Override
	public void reportProgress(String msg, int[] path, int len)
	{
		reportProgress(msg);
	}

	@Override
	public boolean isStopRequested()
	{
		return stopRequested;
	}

	@Override
	public void endWork(String msg)
	{
		// The message is not shown; the bar is only filled to its maximum.
		show(() -> progress.setValue(progress.getMaximum()));
	}

	@Override
	public void stop()
	{
		stopRequested = true;
	}
}
