/*
 * Menu action base class that runs a subclass's doTheWork as a background worker job and, when
 * that work returns non-empty text, shows it in a scrolling results dialog.
 */
package aiai.gui.menus.optionprovider;

import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A common pattern invokes tasks that take a while in the background, and then pops up a dialog reporting results.
 * This type abstracts the common pattern.
 */
public abstract class BackgroundReportTask extends CommonOptionProvider {
	public BackgroundReportTask(String text, ImageIcon icon, String desc, int mnemonic, Accelerators accelerator,
								   OptionAccessType accessLevel) {
		super(text, icon, desc, mnemonic, accelerator, accessLevel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The worker name and dialog title come from the action's Name with any ellipsis removed,
		// e.g. "Run analysis..." becomes "Run analysis".
		final String name = getValue("Name").toString().replace("...", "");
		final Workers.BackgroundWorker worker = Workers.getWorker(name);
		worker.setBackgroundAction(new Workers.BackgroundAction() {
			@Override
			public String doAction(PropertyChangeListener listener) {
				try {
					String result = doTheWork(new SwingWorkerListener(worker));
					if(result == null || result.isEmpty()) return "";
					// Swing components belong on the event dispatch thread, so the dialog is
					// queued there rather than built inside the background action.
					SwingUtilities.invokeLater(() -> {
						JDialog d = new ScrollingTextDialogue(name + " results", result);
						d.setVisible(true);
					});
					return result;
				} catch(Throwable t) {
					t.printStackTrace();
				}
				return "";
			}
		});
		worker.execute();
	}

	protected abstract String doTheWork(SwingWorkerListener listener) throws Exception;
}
