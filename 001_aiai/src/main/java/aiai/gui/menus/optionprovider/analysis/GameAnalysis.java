/*
 * Replays the current game's action history from the initial state. At every ply a GUCT search,
 * and for heuristic domains also an AlphaBeta search, rates both the move actually played and the
 * move that search prefers. Parameters for both searches are edited in dialogs first, and a
 * warning appears when the estimated run time is long. The searches run on a background worker and
 * fill per-ply arrays. These are drawn as two or four bar charts in one dialog, one column per
 * ply.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.utility.LongDurationWarning;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.node.DisplayNode;

public class GameAnalysis extends CommonOptionProvider
{
	private static final long serialVersionUID = -6843555973552092419L;
	private static final String ACTION_NAME = "AI Sanity Check...";

	public GameAnalysis()
	{
		super(ACTION_NAME, (ImageIcon)null,
			ACTION_NAME, -1, null, OptionAccessType.AI_DEV);
	}
	
	@Override
	public void actionPerformed(final ActionEvent e)
	{
		analyseInWorkerThread(Context.getDomainWrapper());
	}
	
	/**
	 * Static and given the wrapper explicitly, so it does not depend on an option instance;
	 * cancelling either parameter dialog aborts before any search.
	 */
	public static void analyseInWorkerThread(DomainWrapper dw)
	{
		// The replay starts from the initial state, not the current one, and advances by applying
		// each recorded action to dom.
		final Domain dom = dw.initialState().deepCopy();
				
		Search uct = new GUCT();
		Map<String, Object> uctParams = uct.defaults();
		// These settings are placed in the map before the dialog, so the user sees them and may
		// still change them.
		uctParams.put("shortcutMode", Boolean.FALSE);
		uctParams.put("nodeSelectionMethod", GUCT.NodeSelectionMethod.UCB.toString());

		GenericMglEditorDialog uctSettingDlg = new GenericMglEditorDialog("GUCT Search Parameters", uctParams);
		uctSettingDlg.setVisible(true);
		if (uctSettingDlg.isCancelled) return;
		
		uct.init(uctParams);
		
		Search ab = new AlphaBeta();
		Map<String, Object> abParams = ab.defaults();
		abParams.put("shortcutMode", Boolean.FALSE);
		// AlphaBeta is configured and run only for heuristic domains; otherwise its arrays stay
		// unfilled and its charts are left out.
		if (dom.isHeuristic())
		{
			GenericMglEditorDialog abSettingDlg = new GenericMglEditorDialog("AB Search Parameters", abParams);
			abSettingDlg.setVisible(true);
			if (abSettingDlg.isCancelled) return;
		
			ab.init(abParams);
		}
		
		final int[] history = dw.actionHistory();
		
		// Estimated seconds are the summed per-move limits times the number of plies; each limit
		// defaults to 1. For example, 1 for UCT and 2 for AB over 40 actions gives 3 × 40 = 120.
		double multiplier = JSONUtilities.findDouble(uctParams, "maxSearchSecs", 1);
		if (dom.isHeuristic())
		{
			multiplier += JSONUtilities.findDouble(abParams, "maxSearchSecs", 1);
		}
		double duration = multiplier * history.length;
		String durationMessage = LongDurationWarning.longOperationMessage((int)(duration));
		// The warning is informational only and does not stop the analysis.
		if (durationMessage != null)
		{
			JOptionPane.showMessageDialog((Frame)Context.get("mainWindow"), durationMessage);
		}

		Workers.BackgroundWorker worker = Workers.getWorker("AI Sanity Check");
		worker.setBackgroundAction(new Workers.BackgroundAction()
		{
			@Override
			public String doAction(PropertyChangeListener listener) 
			{
				String result = "";				
				
				try
				{				
					int[] mvPlayers = new int[history.length];
					String[] mvStrUCT = new String[history.length];
					String[] moveSummaryAB = new String[history.length];
					String[] moveSummaryUCT = new String[history.length];
					String[] bestSummaryAB = new String[history.length];
					String[] bestSummaryUCT = new String[history.length];
					double[] mvValAB = new double[history.length];
					double[] bestValAB = new double[history.length];
					String[] bstMvStrAB = new String[history.length];
					double[] mvValUCT = new double[history.length];
					double[] bestValUCT = new double[history.length];
					String[] bstMvStrUCT = new String[history.length];
					
					SwingWorkerListener swl = new SwingWorkerListener(worker);
					// Progress is counted in plies, reported with the current index before each
					// ply is searched.
					swl.startWork(history.length);
					
					for (int midx = 0; midx < history.length; ++midx)
					{
						swl.reportProgress(midx);
						int mv = history[midx];
						
						// Owner and description are read before the move is applied, so they
						// belong to the player making this move from this position.
						mvPlayers[midx] = dom.getOwner();
						mvStrUCT[midx] = dom.actionDescription(mv);
						
						// Each score is read from the searcher's root node right after its search,
						// using the played index and the best move's index found from its
						// notation.
						bstMvStrUCT[midx] = uct.search(null, dom, null);
						mvValUCT[midx] = getNodeScore(uct.rootNode(), mv);
						moveSummaryUCT[midx] = getSummary(mvStrUCT[midx], uct.rootNode(), mv);
						int uctmv = DomainUtils.actionIndex(dom, bstMvStrUCT[midx]);
						bestValUCT[midx] = getNodeScore(uct.rootNode(), uctmv);
						bestSummaryUCT[midx] = getSummary(bstMvStrUCT[midx], uct.rootNode(), uctmv);
						
						if (dom.isHeuristic())
						{
							bstMvStrAB[midx] = ab.search(null, dom, null);
							mvValAB[midx] = getNodeScore(ab.rootNode(), mv);
							// mvStrUCT holds the played move's description, which getSummary does
							// not use anyway.
							moveSummaryAB[midx] = getSummary(mvStrUCT[midx], ab.rootNode(), mv);
							int abmv = DomainUtils.actionIndex(dom, bstMvStrAB[midx]);
							bestValAB[midx] = getNodeScore(ab.rootNode(), abmv);
							bestSummaryAB[midx] = getSummary(bstMvStrAB[midx], ab.rootNode(), abmv);
						}

						// Applying the played move last keeps dom in step with history for the
						// next ply.
						dom.applyNthAction(mv);
					}
					
					swl.endWork("");
					JDialog dlg = new JDialog((Frame)Context.get("mainWindow"));
					JPanel topPanel = new JPanel();
					topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
					dlg.getContentPane().add(topPanel);
							
					addHistogram(topPanel, "UCT rating (played move)", dom, mvPlayers, mvStrUCT, mvValUCT, moveSummaryUCT);
					addHistogram(topPanel, "UCT rating (best move according to UCT)", dom, mvPlayers, bstMvStrUCT, bestValUCT, bestSummaryUCT);
					if (dom.isHeuristic())
					{
						addHistogram(topPanel, "AB rating (move played)", dom, mvPlayers, mvStrUCT, mvValAB, moveSummaryAB);
						addHistogram(topPanel, "AB rating (best move according to AB)", dom, mvPlayers, bstMvStrAB, bestValAB, bestSummaryAB);
					}
					
					dlg.pack();
					dlg.setVisible(true);
									
				} 
				catch (Throwable t)
				{
					// The worker's result is always the empty string, whether or not this is
					// reached.
					t.printStackTrace();
				}
				return result;
			}

			// the score is made symmetrical (from player 1's point of view) for the visualisation
			private double getNodeScore(DisplayNode parent, final int idx)
			{
				// For example, a child whose score owner is 2 and whose mean is 0.4 is plotted as
				// −0.4.
				DisplayNode child = parent.nthChild(idx);
				return ((child.scoreOwner() == 1) ? child.meanValue() : -child.meanValue());
			}
			
			// Text is the child's value description followed by its visit count; the name argument
			// is unused.
			private String getSummary(final String name, DisplayNode parent, final int idx)
			{
				DisplayNode child = parent.nthChild(idx);
				return child.valueDescription() + ", v=" + child.visits();
			}

			
			// Stacks a title label and a bordered image label in the vertical panel.
			private void addHistogram(JPanel topPanel, String title, Domain domain, int[] mvPlayers, String[] movernames, double[] mvValUCT, String[] summary) 
			{
				final Border loweredbevel = BorderFactory.createLoweredBevelBorder();
				topPanel.add(new JLabel(title));
				JLabel label = new JLabel(drawHistogram(domain, mvPlayers, movernames, mvValUCT, summary));
				label.setBorder(loweredbevel);
				topPanel.add(label);
			}

			private Icon drawHistogram(Domain domain, int[] mvPlayers, String[] movernames, double[] mvVals, String[] summary) 
			{
				// The columns share a 3000-pixel budget by integer division: 45 plies give
				// 66-pixel columns and a 2970-pixel-wide image.
				int colWidth = 3000 / movernames.length;
				int width = colWidth * movernames.length;
				int height = 300;
				BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); 				
				Graphics2D g2d = bi.createGraphics();
				g2d.setColor(Colours.SILVER.getColour());
				g2d.fillRect(0, 0, width, height);

				// The smallest font that fits any label is used for every column. Its sample text
				// is prefixed with the ply count to allow for the widest index, and it is measured
				// against at most 150 pixels or three columns.
				Font bestFont = null;
				for (String s : movernames)
				{
					Font f = FontUtilities.bestFontForLinearText(movernames.length + "." + s, Math.min(150, colWidth * 3), colWidth);
					if (bestFont == null || f.getSize() < bestFont.getSize())
					{
						bestFont = f;
					}
				}

				for (int midx = 0; midx < movernames.length; ++midx)
				{
					int x = colWidth * midx;
					// A magnitude of 1 spans half the image (150 pixels), and 0.5 spans 75.
					int colHeight = (int)((height / 2.0) * Math.abs(mvVals[midx]));
					// positive scores rise above the centre line, negative ones hang below it
					int y = mvVals[midx] > 0 ? (height / 2) - colHeight : (height/2);
					// The bar colour comes from the player who made the move at that ply.
					g2d.setColor(Colours.inferPlayerColour(mvPlayers[midx], domain.getPlayerName(mvPlayers[midx])).getColour());
					g2d.fillRect(x, y, colWidth, colHeight);
					g2d.setColor(Colours.BLACK.getColour());
					g2d.drawRect(x, y, colWidth, colHeight);
					// label the column with the move and its summary
					String[] label = new String[] { (1+midx) + ". " + movernames[midx], summary[midx] };
					// Labels are rendered horizontally, trimmed and rotated anticlockwise so they
					// read upward, then centred on the column and the centre line.
					BufferedImage txt = FontUtilities.renderLines(label, bestFont, Colours.MAROON.getColour(), height, colWidth, FontUtilities.Justification.LEFT);
					txt = ImageProcessing.trim(txt);
					txt = ImageProcessing.rotateAnticlockwise90(txt);
					g2d.drawImage(txt, x + (colWidth / 2) - (txt.getWidth()/2), (height / 2) - (txt.getHeight()/2), null);
				}
				// The graphics context is released before the image is wrapped in an icon.
				g2d.dispose();	
				return new ImageIcon(bi);

			}
		});
		// execute returns at once, because the parameter and warning dialogs have already run on
		// the caller's thread.
		worker.execute();
		
	}
}
