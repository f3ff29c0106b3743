/*
 * Developer-only menu action that asks the user to pick an AI and runs an alpha-beta postmortem
 * analysis of the current game, with the resulting report shown through BackgroundReportTask.
 */
package aiai.gui.menus.optionprovider;

import aiai.Context;
import aiai.analysis.performance.ABPostmortemAnalysis;
import aiai.core.domain.DomainWrapper;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.AiSelectionDialog;
import aiai.gui.utility.SwingWorkerListener;

public class ABPostmortem extends BackgroundReportTask {
	private static final long serialVersionUID = 7561752867387750549L;

	public ABPostmortem() {
		super("αβ search postmortem", null, "αβ search postmortem",
				NO_MNEMONIC, null, OptionAccessType.ANY_DEV);
    }

	@Override
	protected String doTheWork(final SwingWorkerListener listener) throws Exception {
		// find game
		final DomainWrapper dw = Context.getDomainWrapper();
		// find search
		AiSelectionDialog aiDlg = new AiSelectionDialog(-1, ActorManager.defaultActor(), false);
		aiDlg.setVisible(true);
		ActorInterface newAi = aiDlg.updatedActor;
		// No AI picked, or a human actor chosen: returning null tells BackgroundReportTask to show
		// no results dialog.
		if(newAi == null || newAi.isHuman()) return null;

		return ABPostmortemAnalysis.searchAndReport(dw, listener, newAi.getSearch().getClass().getName(), newAi.getSearchConfig());
	}
}
