package aiai.gui.utility;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.sidebar.FeedbackAggregator;
import aiai.gui.sidebar.FeedbackPane;

import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

import search.book.openings.OpeningTable;

/**
 * All predefined workers that search AI can use in background threads during the evaluation so
 * that UI remains responsive.
 *
 * This includes making a move in the current player's behalf, or displaying the position evaluation while
 * the human player is thinking.
 */
public class Workers {

    // Worker that reports to its own feedback pane while running.
    public static class BackgroundWorker extends SwingWorker<String, String> {
        private BackgroundAction backgroundAction; // here we define what to do in background thread
        private final FeedbackPane listener;

        public BackgroundWorker (String label) {
            listener = FeedbackAggregator.getFeedbackPane(label);
            this.addPropertyChangeListener(listener);
        }


        /**
         * Sets the action that is run in the background thread.
         */
        public void setBackgroundAction(BackgroundAction bg) {
            this.backgroundAction = bg;
        }

        @Override
        protected String doInBackground() {
            // backgroundAction must be set before execute(), or this throws a
            // NullPointerException.
            return backgroundAction.doAction(listener);
        }

        @Override
        protected void done() {
            // The feedback pane is removed when the work ends, whether it completed, failed or was
            // cancelled.
            FeedbackAggregator.removeFeedbackPane(listener);
        }

       
    }

    /** Let the AI of the player to move make one move, taken from the opening book if possible. */
    public static void moveInWorkerThread() {
        // run worker
        Domain dom = Context.getDomainWrapper().domain();
        int toMove = dom.getOwner();
        ActorInterface ai = ActorManager.aiForPlayer(toMove);
        if (ai != null && !ai.isHuman()) {
            // The opening book is used only when enabled and the initial state passes
            // DomainUtils.isHashSafe.
            if (Context.get("useOpenings", true) && DomainUtils.isHashSafe(Context.getDomainWrapper().initialState())) {
                System.out.println("Looking for opening");
                OpeningTable table = Context.getOpenings();
                if (table != null) {
                    int bestMove = table.getBestMoveFromPosition(Context.getDomainWrapper().domain());
                    // A negative result means the book has no move for this position, so a search
                    // is run instead.
                    if (bestMove >= 0) {
                        String move = Context.getDomainWrapper().domain().actionDescription(bestMove);
                        System.out.println("Opening move selected: " + move);
                        DomainNotifier.applyAction(move, ai);
                        // The book move is applied straight away, with no worker and no minimum
                        // pause.
                        return;
                    }
                }
            }
            SwingWorker<String, String> t = new SwingWorker<String, String>() {

                final long start = System.currentTimeMillis();
                final long duration = Context.get("minimumPauseBetweenMovesMs", 100);

                @Override
                protected String doInBackground() throws Exception {
                    return ai.oneMove(this);
                }

                @Override
                protected void done() {
                    try {

                        String move = get();
                        long elapsed = System.currentTimeMillis() - start;
                        // E.g. with the default 100 ms and a move found in 30 ms, this sleeps 70
                        // ms. done() runs on the Swing event thread, so the UI is blocked while it
                        // sleeps.
                        if (elapsed < duration) {
                            // Wait longer, so moves are not made faster than the minimum pause
                            Thread.sleep(duration - elapsed);
                        }
                        DomainNotifier.applyAction(move, ai);

                    } catch (Exception e) {
                        // If the search threw or was cancelled, get() fails and no move is
                        // applied.
                        e.printStackTrace();
                    }
                }
            };


            t.addPropertyChangeListener((PropertyChangeListener) Context.get("statusBar"));
            t.addPropertyChangeListener((PropertyChangeListener) Context.get("playerInfo"));
            t.execute();
        }
    }

    /** Search the current position and show the result, without making a move. */
    public static void thinkInWorkerThread() {
        // run worker
        Domain dom = Context.getDomainWrapper().domain();
        int toMove = dom.getOwner();
        ActorInterface playerAi = ActorManager.aiForPlayer(toMove);
        // Use the AI supplied for the player if it isn't human.  Otherwise, use any computer.
        ActorInterface ai = (playerAi == null || playerAi.isHuman()) ? ActorManager.defaultActor() : playerAi;
        if (ai != null && !ai.isHuman()) {
            SwingWorker<String, String> t = new SwingWorker<String, String>() {

                @Override
                protected String doInBackground() throws Exception {
                    return ai.oneMove(this);
                }

                @Override
                protected void done() {
                    try {
                        // The view is refreshed from a copy of the current position; no move is
                        // made.
                        Domain searchContext = Context.getDomainWrapper().domain().deepCopy();
                        DisplayController.refreshView(searchContext, ai.getSearch(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            t.addPropertyChangeListener((PropertyChangeListener) Context.get("statusBar"));
            t.addPropertyChangeListener((PropertyChangeListener) Context.get("playerInfo"));
            t.execute();
        }
    }
    public static abstract class BackgroundAction {
        public abstract String doAction(PropertyChangeListener listener);

    }


    /**
     *
     * @return a worker to be executed on a background thread
     */
    public static BackgroundWorker getWorker(String label) {
    	return new BackgroundWorker(label);
    }


}
