/*
 * Rates every move of the current game by replaying its action history from a copy of the initial
 * state. The user first sets GUCT parameters, and also AlphaBeta parameters when the game is
 * heuristic. A cancelled dialog ends the action before any search is set up or any worker starts.
 * A background worker then searches each position before its move is applied and reads scores from
 * the search's root node for two moves: the played move and the move the search picked. The
 * results are kept in arrays indexed by move number and shown as stacked histograms in one dialog.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.analysis.utility.Trajectory;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.LongDurationWarning;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.node.DisplayNode;

/**
 * Replays the current game's move history, rating each played move and each searched best move
 * with UCT (and AlphaBeta for heuristic games), and shows the ratings as histograms.
 * 
 */
public class GameTrajectory extends CommonOptionProvider
{
	private static final String ACTION_NAME = "Game Trajectory...";	
	private static final long serialVersionUID = -4528296207534015885L;
    
	/**
	 * Constructor
	 */
	public GameTrajectory() 
	{
		super(ACTION_NAME, null, ACTION_NAME, 
				-1, null, OptionAccessType.GAME_DEV);
	}

	@Override
	public void actionPerformed(final ActionEvent e) 
	{
    	final DomainWrapper dw = Context.getDomainWrapper();
    	analyseInWorkerThread(dw);
	}
		
	public static void analyseInWorkerThread(final DomainWrapper dw)
	{
		// The worker applies every played move to this copy, so the wrapper's own initial state is
		// left untouched by the replay.
		final Domain dom = dw.initialState().deepCopy();

    	// Get search parameters
    	final Search uct = new GUCT();
    	Map<String, Object> uctParams = uct.defaults();
    	// These overrides are made before the dialog opens, so they appear as starting values that
    	// the user can still change.
    	uctParams.put("shortcutMode", Boolean.FALSE);
    	uctParams.put("nodeSelectionMethod", GUCT.NodeSelectionMethod.UCB.toString());
    	
		final GenericMglEditorDialog uctSettingDlg = new GenericMglEditorDialog("GUCT Search Parameters", uctParams);
		uctSettingDlg.setVisible(true);
		if (uctSettingDlg.isCancelled)
			return;
		// The edited map is passed to init only after the dialog closes without being cancelled.
		uct.init(uctParams);

    	final Search ab = new AlphaBeta();
    	Map<String, Object> abParams = ab.defaults();
    	// For non-heuristic games this map is never shown and ab is never initialised, which is
    	// fine because ab is only searched when dom.isHeuristic() is true.
    	abParams.put("shortcutMode", Boolean.FALSE);

		// See if we need AB too
		if (dom.isHeuristic())
		{
			final GenericMglEditorDialog abSettingDlg = new GenericMglEditorDialog("AB Search Parameters", abParams);
			abSettingDlg.setVisible(true);
			if (abSettingDlg.isCancelled)
				return;
			ab.init(abParams);
		}

		final int[] history = dw.actionHistory();
		
    	// Time may be long
		double multiplier = JSONUtilities.findDouble(uctParams, "maxSearchSecs", 1.0);
		if (dom.isHeuristic())
			multiplier = multiplier + JSONUtilities.findDouble(abParams, "maxSearchSecs", 1.0);
		// The estimate is seconds per move times the number of moves: with 1.0 for UCT, 2.0 for AB
		// and 40 moves it is 120. The int cast truncates any fraction.
		final double duration = multiplier*history.length;
		final String durationMessage=LongDurationWarning.longOperationMessage((int)duration);
		// A null message means the estimate needs no warning.
		if (durationMessage != null)
			JOptionPane.showMessageDialog((Frame) Context.get("mainWindow"), durationMessage);

    	// Do things in our worker thread
		final Workers.BackgroundWorker worker = Workers.getWorker("AI Sanity Check");

		worker.setBackgroundAction
		(
			new Workers.BackgroundAction()
			{
				@Override
				public String doAction(final PropertyChangeListener listener) 
				{
					String result = "";				
			        try
			        {			
			        	// All these arrays are parallel and indexed by midx, the position of the
			        	// move in the history.
			        	int[] movers = new int[history.length];
			        	String[] moveLabels = new String[history.length];
			            String[] abMvSummary = new String[history.length];
			            String[] uctMvSummary = new String[history.length];
			        	String[] abBestSummary = new String[history.length];
			            String[] uctBestSummary = new String[history.length];
						double[] mvScoresAB = new double[history.length];
						double[] bestScoresAB = new double[history.length];
						String[] bestMovesAB = new String[history.length];
						double[] mvScoresUCT = new double[history.length];
						double[] bestScoresUCT = new double[history.length];
						String[] bestMovesUCT = new String[history.length];
						
						// Report progress per move
						SwingWorkerListener swl = new SwingWorkerListener(worker);
						swl.startWork(history.length);

			        	// Step through the played moves
			        	for (int midx = 0; midx < history.length; ++midx)
			        	{
							swl.reportProgress(midx);

			        		// Record the move about to be played
			        		final int mv = history[midx];
		        			// The owner and label are read before the move is applied, so they
		        			// describe the player who made it.
		        			movers[midx] = dom.getOwner();
		        			moveLabels[midx] = dom.actionDescription(mv);

							// UCT
							bestMovesUCT[midx] = uct.search(null, dom, null);

							// Move score by UCT
		        			mvScoresUCT[midx] = getNodeScore(uct.rootNode(), mv);
		        			// Both lookups read uct.rootNode(), so they must run after this move's
		        			// search and before the next search replaces the tree.
		        			uctMvSummary[midx] = getSummary(uct.rootNode(), mv);

		        			// Best score by UCT
		        			int uctMv = DomainUtils.actionIndex(dom, bestMovesUCT[midx]);
		        			// The best move comes back from search as a string, so it is turned
		        			// into an action index to look up its child node like the played move.
		        			bestScoresUCT[midx] = getNodeScore(uct.rootNode(), uctMv);
		        			uctBestSummary[midx] = getSummary(uct.rootNode(),  uctMv);

		        			// For non-heuristic games the AB arrays keep their defaults: 0.0
		        			// scores and null strings.
		        			if(dom.isHeuristic())
		        			{
			        			// Compute AB for next move
								bestMovesAB[midx] = ab.search(null, dom, null);
	
								// Score of played move by AB
			        			mvScoresAB[midx] = getNodeScore(ab.rootNode(), mv);
			        			abMvSummary[midx] = getSummary(ab.rootNode(),  mv);
	
			        			// Score of best move by AB
			        			int abMv = DomainUtils.actionIndex(dom, bestMovesAB[midx]);
			        			bestScoresAB[midx] = getNodeScore(ab.rootNode(), abMv);
			        			abBestSummary[midx] = getSummary(ab.rootNode(),  abMv);
		        			}
							// The played move is applied last, so the next pass searches the
							// following position. Everything above must read dom before this line.
							dom.applyNthAction(mv);
			        	}

			        	// No result string
			        	swl.endWork("");

			        	// Now we need to build a JDialog to hold our shiny new histogram chart
	    				final JDialog dlg = new JDialog((Frame) Context.get("mainWindow"));
	        		    final JPanel topPanel = new JPanel();
	        		    topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.PAGE_AXIS));
	        		    dlg.getContentPane().add(topPanel);

						// The played-move charts take the move descriptions as labels, while the
						// best-move charts take the strings returned by search.
						addHistogram(
								topPanel,
								"UCT rating (played move)", dom, movers,
								moveLabels, mvScoresUCT, uctMvSummary);

						addHistogram(
								topPanel,
								"UCT rating (best move according to UCT)",
								dom, movers, bestMovesUCT, bestScoresUCT, uctBestSummary);
						if(dom.isHeuristic())
						{
							addHistogram(
									topPanel,
									"AB rating (move played)", dom, movers,
									moveLabels, mvScoresAB, abMvSummary);
							addHistogram(
									topPanel,
									"AB rating (best move according to AB)",
									dom, movers, bestMovesAB, bestScoresAB, abBestSummary);
						}

	        		    dlg.pack();
	        		    dlg.setVisible(true);
			        }
			        catch (final Throwable t)
			        {
			        	// Any failure is only printed, and result stays the empty string.
			        	t.printStackTrace();
			        }
					
					return result;
				}
				
				// If no child exists at idx the score is 0.0. Otherwise the sign shows whose mean
				// it is: a mean of 0.3 stays 0.3 when scoreOwner() is 1 and becomes -0.3 for any
				// other owner.
				private double getNodeScore(final DisplayNode parent, final int idx)
			    {
			    	final DisplayNode child = parent.nthChild(idx);
			    	if (child == null) return 0.0;
			    	return child.scoreOwner() == 1 ? child.meanValue() : -child.meanValue();
			    }

			    // "???" marks a move with no child node in the searched tree.
			    private String getSummary(final DisplayNode parent, final int idx)
			    {
			    	final DisplayNode child = parent.nthChild(idx);
			    	if (child == null) return "???";
			    	return child.valueDescription();
			    }

				// Despite the parameter name mvScoresUCT, the AB score arrays are passed in here
				// too.
				private void addHistogram(final JPanel topPanel,
						final String title, final Domain domain, int[] movers,
						String[] moveLabels, double[] mvScoresUCT,
						String[] summary) {
					
					final Border loweredbevel = BorderFactory.createLoweredBevelBorder();					
			        topPanel.add(new JLabel(title));

		            // Each chart is rendered as a 1200 by 300 icon and shown in a label with a
		            // lowered bevel border.
		            JLabel label = new JLabel(Trajectory.trajectoryHistogramAsIcon(1200,  300, domain, movers, moveLabels, mvScoresUCT, summary));
		            label.setBorder(loweredbevel);
		            topPanel.add(label);
				}});
		
		// Run and return immediately	
		worker.execute();
	}

}
