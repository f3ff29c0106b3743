package aiai.gui.utility;

import aiai.Context;
import aiai.core.domain.Domain;

import java.util.Arrays;

import javax.swing.SwingWorker;

import search.WorkerListener;

/**
 * Passes search progress on to a SwingWorker as property change events.
 *
 * Three kinds of progress are reported:
 * <ul>
 *     <li>Progress bar: upper bound and current stage</li>
 *     <li>Feel-good text: made by UCT, AB, or a combination of both</li>
 *     <li>Current line in the alpha-beta search tree</li>
 * </ul>
 */
public class SwingWorkerListener implements WorkerListener {
    public static final String KEY_UPPER_BOUND = "upperBound";
    public static final String KEY_CURRENT = "current";
    public static final String KEY_FEEL_GOOD = "feelGoodUCT";
    public static final String KEY_FEEL_GOOD_AB = "feelGoodAB";
    public static final String KEY_FINISH = "finish";
    public static final String KEY_UPPER_LIMIT = "upperLimit";
    public static final String KEY_LOWER_LIMIT = "lowerLimit";

    public static int[] lastLine = null;    // for cacheing the last AB PV processed
    public static String uctText = "";
    public static String abText = "";

    private static final boolean debug = false;

    private final SwingWorker<String, String> _worker;
    /**
     * Volatile because stop() and isStopRequested() may run on different threads.
     */
    private volatile boolean isCancelled = false;

    public SwingWorkerListener(SwingWorker<String, String> worker) {
        _worker = worker;
    }
    
    /**
     * Sets the upper bound of the progress bar, firing property UPPER_BOUND
     * @param endPoint
     */
    public void startWork(int endPoint) {
        // Both texts are static and shared by all listeners, so starting work clears text left
        // over from an earlier search.
        uctText = "";
        abText = "";
        if(_worker != null){
            _worker.firePropertyChange(KEY_UPPER_BOUND, null, endPoint);
        }
    }
    
    /**
     * Update of progress bar after each iteration
     * @param stage
     */
    public void reportProgress(int stage){
    	if(_worker != null){
            _worker.firePropertyChange(KEY_CURRENT, null, stage);
        }
    }

    // Report progress of UCT algorithm in textual format.
    public void reportProgress(final String feelGoodMessage){
    	if(_worker != null){
            uctText = feelGoodMessage;
            // The combined text is HTML, with a line break only when both the UCT and alpha-beta
            // parts are non-empty.
            _worker.firePropertyChange(KEY_FEEL_GOOD, null, "<html>" +
                    uctText +
                    (!abText.isEmpty() && !uctText.isEmpty() ? "<br>" : "") +
                    abText + "</html>");
        }
    }

    // Report progress of Alpha-beta algorithm in textual format.
    public void reportProgress(final String feelGoodMessage, int[] path, int len) {

        StringBuilder bldr = new StringBuilder();
        try {
            Domain dom = Context.getDomainWrapper().domain().deepCopy();
            // lastLine is refreshed only when the setting is on and the line changed; path must
            // not be null here, or clone throws and is caught below.
            if (Context.get("ShowABFeedback", false) && (!Arrays.equals(path, lastLine))) {
                lastLine = path.clone();
            }
            bldr.append("αβ is thinking: ");
            bldr.append(feelGoodMessage);
            bldr.append(" ");
            String save = "";
            // The loop stops at len, at the end of path, at the first entry not below
            // dom.numActions(), or after a negative entry has been shown as "??". Each move is
            // applied to a deep copy so later entries are described in the position they are
            // played from.
            for (int i = 0; path != null && i < path.length && i < len && path[i] < dom.numActions(); i++) {
                int move = path[i];
                switch (dom.getTurnType()) {
                    case RANDOM:
                        save = "random";
                        break;
                    default:
                        save = (move < 0) ? "??" : dom.actionDescription(move);
                        break;
                }
                if (i < 3) {
                    if (i > 0) {
                        bldr.append(" / ");
                    }
                    bldr.append(save);
                }
                if (move < 0) {
                    break;
                }
                dom.applyNthAction(move);
            }
            // When len is above 3, the last move described is appended after an ellipsis, e.g. "a
            // / b / c / ... / f". If the loop stopped early, this repeats the last move it
            // reached.
            if (len > 3) {
                bldr.append(" / ... / ").append(save);
            }

            abText = bldr.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The event fires even if building the text failed, reusing the previous abText.
        if (_worker != null) {
            // Append alpha-beta status.  Line break if we also have a UCT line.
            _worker.firePropertyChange(KEY_FEEL_GOOD, null, "<html>" +
                    uctText +
                    (!abText.isEmpty() && !uctText.isEmpty() ? "<br/>" : "") +
                    abText + "</html>");
        }
    }

    @Override
    public boolean isStopRequested() {
        return isCancelled;
    }

    /**
     * Stop working, fire FINISH properties
     * @param endMessage
     */
    public void endWork(String endMessage){
    	// Clearing the texts on finish keeps the next search from showing stale lines.
    	uctText = "";
        abText = "";
        if(_worker != null){
            _worker.firePropertyChange(KEY_FINISH, null, endMessage);
        }
    }

    @Override
    public void stop() {
        System.out.println("Cancelling search");
        isCancelled = true;
    }
}
