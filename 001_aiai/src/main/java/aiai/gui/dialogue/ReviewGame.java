/*
 * A modeless dialog for reviewing a finished game: a move list, a board view and an annotation
 * editor stay on the same position, and text typed into the editor is written back to the game
 * when another position is chosen. Toolbar buttons send action commands that actionPerformed
 * dispatches to navigation, a one-off search of the shown position, GIF export, saving, or a full
 * annotation run. The annotation run times a short probe search, asks for a thinking budget, then
 * annotates one position per step. Each step schedules the next with invokeLater, and the steps
 * share dom, lastSearch, the variance and solved arrays and the progress monitor. After the last
 * step, a pass marks where the middle game and the end game begin.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.analysis.Annotate;
import aiai.analysis.SearchUtils;
import aiai.analysis.treeview.TreeViews;
import aiai.analysis.utility.NodeUtilities;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.icons.main.GlyphImages;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.Conversion;
import aiai.core.utility.ParsePageList;
import aiai.gui.GameViewPanel;
import aiai.gui.menus.optionprovider.analysis.GameTrajectory;
import aiai.gui.sidebar.MoveAnalysisJTree;
import aiai.gui.utility.ControlUtilities;
import aiai.gui.utility.ExtraDialogs;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import search.GUCT;
import search.Search;
import search.book.endings.EndGameTable;
import search.node.DisplayNode;

import springutils.GuiGlobals;

public class ReviewGame extends JDialog implements ActionListener, ListSelectionListener
{
	/**
	 * Keys of the parameter map edited in the animation settings dialog; the export code casts
	 * each value back to Integer, Boolean or String, so every edited value must keep the type it
	 * was given here.
	 */
	private static final String GIF_WIDTH = "imageWidth";
	private static final String GIF_HEIGHT = "imageHeight";
	private static final String ANIMATION_SPEED_MS = "animationSpeed(ms)";
	private static final String LOOP_ANIMATION = "loopAnimation";
	private static final String REPEAT_LAST = "repeatLast";
	private static final String REPEAT_FIRST = "repeatFirst";
	private static final String MOVE_NUMBERS = "moveNumbers";
	private static final String PRELUDE = "prelude";
	private static final String AFTERWORD = "afterword";
	private static final String INCLUDE_ANNOTATION = "includeAnnotation";
	private static final String FOREGROUND_COLOUR = "foregroundColour";
	private static final String BACKGROUND_COLOUR = "backgroundColour";
	private static final String PAGE_LIST = "pageList";

	/** Automatically generated */
	private static final long serialVersionUID = -4518439186062547833L;
	
	/**
	 * Action commands sent by the toolbar buttons; actionPerformed switches on these strings, so
	 * each one must be unique and match the command the button was made with.
	 */
	private static final String START = "to start";
	private static final String END = "to end";
	private static final String LEFT = "LEFT";
	private static final String RIGHT = "RIGHT";
	private static final String ANNOTATE = "Annotate";
	private static final String ANALYSE = "Analyse";
	private static final String SECOND_GUESS = "AiChoices";
	private static final String ANIMATE = "Animate";
	private static final String NUMBERING = "Numbering";
	private static final String SAVE = "Save";
	
	private final GameViewPanel view;
	/**
	 * The reviewed game; its annotation array is indexed like moveList, so slot 0 belongs to the
	 * start position.
	 */
	final DomainWrapper currentGame;
	private final EndGameTable endings;
	final JEditorPane annotationArea;
	/**
	 * Stays -1 until the constructor shows the final position, so that first call to
	 * setCurrentIndex has no previous annotation to write back.
	 */
	int currentIndex = -1;
	/**
	 * Entry 0 is "Start" and entry i is the i-th move, so index i is the position after i moves.
	 */
	String[] moveList;
	private boolean showNumbers = false;
	
	/**
	 * Created by annotate and updated by each chained annotateDoTheWork step.
	 */
	ProgressMonitor monitor;
	/** variance[i] is the variance for position number i */
	double[] variance;
	/** If solved[i] >= 0 then it gives the depth at which the leaf-node is found (or -1) */
	int[] solved;
	/**
	 * The search of the position just before the next move to annotate; annotateDoTheWork reuses
	 * it as that move's weak search, so each position needs only one search.
	 */
	Search lastSearch = null;
	
	public ListPlus moveDisplay;
	
	/**
	 * Shows the annotation of the row under the mouse as its tooltip; this works because list rows
	 * and annotation slots share the same indices.
	 */
	class ListPlus extends JList<String> 
	{
		/** Automatically generated */
		private static final long serialVersionUID = 6768859539755270062L;

		public ListPlus(String[] strings)
		{
			super(strings);
		}
		
	    public String getToolTipText(MouseEvent e)
	    {
	        // Swing returns the nearest row for a point between or below rows, and returns -1 only
	        // when the list has no rows.
	        int index = locationToIndex(e.getPoint());
	        if (index > -1)
	        {
	        	// We are using commentary as our tooltip thing
	        	return currentGame.annotation()[index];
	        }
	        return null;
	    }
	}
	
	
    public ReviewGame(DomainWrapper dw)
    {
    	super((Frame) Context.get("mainWindow"), "Game Review", Dialog.ModalityType.MODELESS);
    	this.currentGame = dw;
    	this.endings = new EndGameTable(dw);
    	
    	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    	JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
        getContentPane().add(topPanel);

        JPanel gameStuff = new JPanel();
        gameStuff.setLayout(new BoxLayout(gameStuff, BoxLayout.LINE_AXIS));
        topPanel.add(gameStuff);

        // For a three-move game, moveList becomes ["Start", m1, m2, m3], and the copy shifts the
        // moves up by one place.
        moveList = new String[currentGame.historyCount() + 1];
        System.arraycopy(dw.movesSoFar(), 0, moveList, 1, moveList.length-1);
        moveList[0] = "Start";
        
        // Indexed like moveList and filled only by an annotation run; index 0 is never written,
        // because the run's steps start at 1.
        this.variance = new double[moveList.length];
        this.solved = new int[moveList.length];
        moveDisplay = new ListPlus(moveList);
        
        JScrollPane listScrollPane = new JScrollPane(moveDisplay);
        gameStuff.add(listScrollPane);
        
        // Board flags come from the stored display settings, plus AVAILABLE_MOVE; GIF export
        // builds its flags the same way so the animation matches this view.
        String[] keys = DisplayFlag.mglKeys();
        Map<String, Object> map = Context.get(keys);
        EnumSet<DisplayFlag> flags = DisplayFlag.flagsFromMgl(map);
        flags.add(DisplayFlag.AVAILABLE_MOVE);
		view = new GameViewPanel(false, Drawer.ActionDisplayOption.NONE, flags);
		view.loadGame(dw, (String) null);
        gameStuff.add(view);
        
        JButton left = ControlUtilities.makeNavigationButton(GlyphImages.LEFT, LEFT, "Previous move", "Prev. Move", this);
        JButton right = ControlUtilities.makeNavigationButton(GlyphImages.RIGHT, RIGHT, "Next move", "Next Move", this);
        JButton start = ControlUtilities.makeNavigationButton(GlyphImages.TO_START, START, "To Start", "First move", this);
        JButton end = ControlUtilities.makeNavigationButton(GlyphImages.TO_END, END, "To End", "Last Move", this);
        JButton annotate = ControlUtilities.makeNavigationButton(GlyphImages.ANNOTATE, ANNOTATE, "Annotate", "Annotate", this);
        JButton analyse = ControlUtilities.makeNavigationButton(GlyphImages.THINK, ANALYSE, "Analyse", "Analyse", this);
        JButton aiChoices = ControlUtilities.makeNavigationButton(GlyphImages.EXAMINE_AI_CHOICES, SECOND_GUESS, "AI Explainer", "AI Explainer", this);
        JButton saveGame = ControlUtilities.makeNavigationButton(GlyphImages.SAVE_AS, SAVE, "Save game", "Save game", this);
        JButton animate = ControlUtilities.makeNavigationButton(GlyphImages.SAVE_MOVIE, ANIMATE, "Save animation", "Save animation", this);
        JButton numbering = ControlUtilities.makeNavigationButton(GlyphImages.NUMBERING, NUMBERING, "Move numbering", "Move numbering", this);

        this.annotationArea = new JEditorPane();
    	annotationArea.setBorder(BorderFactory.createTitledBorder("Annotation"));
        topPanel.add(annotationArea);

        JToolBar toolBar = new JToolBar("Still draggable");
        toolBar.setFloatable(false);
        toolBar.add(start);
        toolBar.add(left);
        toolBar.add(right);
        toolBar.add(end);
        
    	toolBar.add(annotate);
    	toolBar.add(analyse);
    	
    	toolBar.add(aiChoices);
    	toolBar.add(numbering);
    	toolBar.add(saveGame);
        toolBar.add(animate);
        
        topPanel.add(toolBar);
    
 
        // Show the final position
        setCurrentIndex(view.end());
        
        pack();
    	setLocationRelativeTo((Frame) Context.get("mainWindow"));
    	
        // The listener is added after the initial selection, so building the dialog does not fire
        // valueChanged.
        moveDisplay.getSelectionModel().addListSelectionListener(this);
    }
    
    /**
     * Saves the editor text into the slot of the position being left, then loads the new slot;
     * saving must come first or the edits are lost. changeAnnotext is deferred, so the text area
     * changes only after this call returns. Reselecting the same index does nothing.
     */
    private void setCurrentIndex(int newIndex)
    {
        if (currentIndex == newIndex) return;

        if (currentIndex >= 0)
        {
            String annotation = annotationArea.getText();
            currentGame.annotate(currentIndex, annotation);
        }
        
        changeAnnotext(currentGame.annotation()[newIndex]);
        moveDisplay.setSelectedIndex(newIndex);

        currentIndex = newIndex;
        view.setIndex(newIndex);
        repaint();
    }


	public void actionPerformed(ActionEvent e)
	{
		try
		{
			int newIndex = 0;
			switch (e.getActionCommand())
			{
			// Each search-based action catches its own failure to show a message box; other
			// failures reach the outer catch, which only prints them.
			case SECOND_GUESS:
			{
				try
				{
					secondGuess();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Search failed - can't analyse this game :(");
				}
			   return;
			}
			case NUMBERING:
				// The same flag drives the board view and becomes the default MOVE_NUMBERS value
				// for GIF export.
				showNumbers = ! showNumbers;
				view.moveNumbers = showNumbers;
				view.repaint();
				return;
			case ANNOTATE:
				try
				{
					annotate();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Search failed - can't annotate this game :(");
				}
				return;
			
			case ANALYSE:
				try
				{
					analyse();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Search failed - can't analyse this game :(");
				}
				return;
				
			case START:
				newIndex = 0;
				setCurrentIndex(newIndex);
				return;

			case LEFT:
				// Clamped, so pressing LEFT at index 0 gives 0 again and setCurrentIndex returns
				// at once; RIGHT is clamped the same way at the last index.
				newIndex = Math.max(currentIndex-1, 0);
				setCurrentIndex(newIndex);
				return;

			case RIGHT:
				newIndex = Math.min(currentIndex+1, moveList.length-1);
				setCurrentIndex(newIndex);
				return;

			case END:
				newIndex = moveList.length-1;
				setCurrentIndex(newIndex);
				return;
				
			case ANIMATE:
			{
				// The file is chosen first. Then the settings dialog edits params in place, and
				// the values are read back afterwards. Cancelling either dialog writes nothing.
				String gifXtn = "gif";
				String fileName = ExtraDialogs.selectFile(null, false, "GIF Animation (." + gifXtn.toUpperCase() + ")", gifXtn);
				if (fileName != null)
				{
					final Map<String, Object> params = new HashMap<String, Object>();
					params.put(GIF_WIDTH, Integer.valueOf(800));
					params.put(GIF_HEIGHT, Integer.valueOf(800));
					params.put(ANIMATION_SPEED_MS, Integer.valueOf(1000));
					params.put(LOOP_ANIMATION, Boolean.valueOf(true));
					params.put(REPEAT_FIRST, Integer.valueOf(0));
					params.put(REPEAT_LAST, Integer.valueOf(0));
					params.put(MOVE_NUMBERS, Boolean.valueOf(showNumbers));
					params.put(PRELUDE, "");
					params.put(AFTERWORD, "");
					// TODO should default to current board settings...
					params.put(FOREGROUND_COLOUR, "0xFF8000");
					params.put(BACKGROUND_COLOUR, "0x000000");
					params.put(INCLUDE_ANNOTATION, true);
					// With four list entries, the default page list reads "0-4"; ParsePageList
					// then reads it against moveList.length.
					params.put(PAGE_LIST, "0-"+moveList.length);
					GenericMglEditorDialog settings = new GenericMglEditorDialog("Choose Animation Parameters", params);
					settings.setVisible(true);
					if (settings.isCancelled) return;
					
					// The export is queued on the event thread, so it runs after this event and
					// the closed settings dialog have been handled.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							String gifFile = fileName;
							// Adds the extension only when the name doesn't already end with it,
							// so "game" becomes "game.gif".
							if (! fileName.endsWith(gifXtn))
								gifFile += "." + gifXtn;
							
							String[] keys = DisplayFlag.mglKeys();
							Map<String, Object> map = Context.get(keys);
							EnumSet<DisplayFlag> flags = DisplayFlag.flagsFromMgl(map);
							flags.add(DisplayFlag.AVAILABLE_MOVE);
							
							currentGame.saveGifAnimation(gifFile, 
									((Integer) params.get(GIF_WIDTH)).intValue(), 
									((Integer) params.get(GIF_HEIGHT)).intValue(), 
									flags, 
									((Integer) params.get(ANIMATION_SPEED_MS)).intValue(),
									((Boolean) params.get(LOOP_ANIMATION)).booleanValue(),
									((Boolean) params.get(MOVE_NUMBERS)).booleanValue(),
									true,	// For now always draw edges
									((Integer) params.get(REPEAT_FIRST)).intValue(),
									((Integer) params.get(REPEAT_LAST)).intValue(),
									((Boolean) params.get(INCLUDE_ANNOTATION)).booleanValue(),
									((String) params.get(PRELUDE)),
									((String) params.get(AFTERWORD)),
									Conversion.stringToColor((String) params.get(FOREGROUND_COLOUR)),
									Conversion.stringToColor((String) params.get(BACKGROUND_COLOUR)),
									ParsePageList.parse((String) params.get(PAGE_LIST), moveList.length));
						}
					});
				}
				return;
			}
			
			case SAVE:
			{
				String fileName = ExtraDialogs.selectFile(null, false, "Lorderix Saved Game", "mgs");
				if (fileName != null)
				{
					// Same extension rule as the GIF export, here for "mgs".
					if (! fileName.endsWith("mgs"))
						fileName += ".mgs";
					currentGame.save(fileName, true, null);
				}
				return;
			}
				
			}
			// Every case above returns, so this is reached only for an unknown command; the catch
			// below prints it instead of passing it on.
			throw new UnsupportedOperationException("Unexpected message " + e.getActionCommand() + " in AiSelectionDialog/actionPerformed");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
    
    
	/**
	 * Runs one GUCT search on the domain taken from the view, using parameters edited in a dialog
	 * that changes the defaults map before init reads it. Because the search runs synchronously
	 * inside the button handler, the UI waits for it. A new dialog then shows the move tree and a
	 * drawing of the search side by side.
	 */
	private void analyse() throws Exception
	{
		Domain dom = view.domainCopy();
		
		Search s = new GUCT();
		Map<String, Object> mgl = s.defaults();
		
		GenericMglEditorDialog settings = new GenericMglEditorDialog("Search Parameters", mgl);
		settings.setVisible(true);
		if (settings.isCancelled) return;
		
		s.init(mgl);
		
		s.search(null, dom, endings);
		
		JDialog dlg = new JDialog();
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.LINE_AXIS));
		dlg.getContentPane().add(topPanel);
		
		MoveAnalysisJTree tree = new MoveAnalysisJTree(30, 300);
		// When the search has no stats, the tree gets null instead of a sorted node list.
		tree.updateTable(dom, s.rootNode(), s.stats() == null ? null : (DisplayNode []) s.stats().get("SortedNodeList"));
		topPanel.add(tree);
		
		BufferedImage bi = TreeViews.draw(s, dom, 600, 600, null, (Map<String,Object>) Context.get("searchVisualiserSettings"));
		ImageIcon icon = new ImageIcon(bi);
		JLabel label = new JLabel(icon);

		Border loweredbevel = BorderFactory.createLoweredBevelBorder();
		label.setBorder(loweredbevel);

		topPanel.add(label);

		dlg.pack();
		dlg.setVisible(true);
	}
	
	private void secondGuess()
	{
		GameTrajectory.analyseInWorkerThread(currentGame);
	}	
	
    /**
     * Has two phases: a probe search sizes a suggested budget, and a slider returns the chosen
     * total time. The first position is then searched here, and each later position is handled by
     * chained annotateDoTheWork steps.
     */
    private void annotate() throws Exception
    {
    	Domain test = currentGame.initialState().deepCopy();
    	
    	int baseActions = test.numActions();
		
    	Search s = SearchUtils.getBestInstance(1.0);
    	
    	// Just to see how long a small timed search takes
    	s.search(null, test, endings);

    	// Example: 20 actions give minIts 8000; if the probe ran 2000 iterations, weakTime is 4,
    	// and 31 list entries give totalTime 5*31 = 155. If no iteration count is reported,
    	// weakTime is 1 and totalTime is 2 per entry.
    	int minIts = baseActions * baseActions * baseActions;
    	Integer ips = (Integer) s.stats().get("Iterations");
    	// Q. if no iterations then we must be super fast, not super slow, right?
    	double weakTime = Math.max(ips == null ? 1 : (minIts / (double) ips.intValue()), 1);
    	// One second per ply at minimum
    	double totalTime = ((1+weakTime) * moveList.length);

    	StringBuilder sb = new StringBuilder();
    	sb.append("<html><body style='width: 600px;'>");
    	sb.append("<p>Disclaimer: this animation scheme is experimental at best, and I suggest that you treat it as mere inspiration for your own annotations.</p>");
    	sb.append("<p>&nbsp;</p>");
    	sb.append("<p>Some of the notation is based on chess annotation, and <em>\"Towards A World-Champion Level Computer Chess Tutor\"</em> by David Levy ");
    	sb.append("had some useful suggestions; but the AI is based on UCT, not AlphaBeta so most is my own ideas.</p>");
    	
    	sb.append("<TABLE>");
    	sb.append("<TR>");
    	sb.append("<TH>Win (p1)</TH><TD>1-0</TD><TD>&nbsp;</TD>");
    	sb.append("<TH>Win (p2)</TH><TD>0-1</TD><TD>&nbsp;</TD>");
    	sb.append("<TH>Draw</TH><TD>\u00bd-\u00bd</TD>");
    	sb.append("</TR>");
    	sb.append("<TR>");
    	sb.append("<TH>Winning (p1)</TH><TD>+-</TD><TD>&nbsp;</TD>");
    	sb.append("<TH>Winning (p2)</TH><TD>-+</TD><TD>&nbsp;</TD>");
    	sb.append("<TH>Even</TH><TD>=</TD>");
    	sb.append("</TR>");
    	sb.append("<TR>");
    	sb.append("<TH>Ahead (p1)</TH><TD>+=</TD><TD>&nbsp;</TD>");
    	sb.append("<TH>Ahead (p2)</TH><TD>=+</TD><TD>&nbsp;</TD>");
    	sb.append("<TH>Unclear</TH><TD>\u221e</TD>");
    	sb.append("</TR>");
    	sb.append("<TR>");
    	sb.append("<TH>Brilliant</TH><TD>!!</TD><TD>&nbsp;</TD>");
    	sb.append("<TH>Good</TH><TD>!</TD><TD>&nbsp;</TD>");
    	sb.append("<TH>Interesting</TH><TD>!?</TD>");
    	sb.append("</TR>");
    	sb.append("<TR>");
    	sb.append("<TH>Blunder</TH><TD>??</TD><TD>&nbsp;</TD>");
    	sb.append("<TH>Mistake</TH><TD>?</TD><TD>&nbsp;</TD>");
    	sb.append("<TH>Dubious</TH><TD>?!</TD>");
    	sb.append("</TR>");
    	sb.append("</TABLE>");
    	
    	sb.append("<p>&nbsp;</p>");
    	sb.append("<p>Suggested minimum settings: ");
    	// The cast binds before the division, so the value is truncated: 155 becomes "2m".
    	if (totalTime <=1)
    	{
    		sb.append(" 1s "); 
    	}
    	else if (totalTime < 60)
    	{
    		sb.append((int) totalTime).append("s"); 
    	}
    	else if (totalTime < 3600)
    	{
    		sb.append((int) totalTime/60).append("m"); 
    	}
    	else
    	{
    		sb.append((int) totalTime/3600).append("h"); 
    	}
    	sb.append("</p>");
    	
    	int response = 0;
    	// For annotation: I recommend 30 or more iterations (10 for 'preferred') so our settings should be user-friendly
    	// Probably result in 30-100 iterations per
    	double mode = Math.max(totalTime, 10*moveList.length);
    	double min = mode / 30.0, max = min * 100.0;
    	
    	int modeM = (int) Math.ceil(mode/60), minM = (int) Math.ceil(min/60), maxM = (int) Math.ceil(max/60);
    	
        if (maxM > 10)
        {
        	sb.append("<p>Units: minutes.</p></body></html>");      	
        	response = 60*SliderDialogue.getValue("Select thinking time...", sb.toString(), minM, maxM, modeM, true);
        }
        else
        {
        	sb.append("<p>Units: seconds.</p></body></html>");      	
        	response = SliderDialogue.getValue("Select thinking time...", sb.toString(), (int) min, (int) max, (int) mode, true);
        }
        // A zero or negative response ends the run before any annotation is written.
        if (response <= 0) return;
        monitor = new ProgressMonitor(this, "Annotation Progress", "Starting...", 0, moveList.length);
    	
    	// dom is advanced one move per step through the chain and always holds the position before
    	// the move being annotated.
    	Domain dom = currentGame.initialState().deepCopy();
    	Domain initialState = currentGame.initialState().deepCopy();
    	
    	// This is the length of time we actually have to annotate a typical position
    	final double timer = ((double) response / moveList.length);
    	Search first = SearchUtils.getBestInstance(timer);
    	first.search(null, dom, endings);
    	// The start position gets its own annotation, and this search becomes lastSearch so step 1
    	// reuses it as its weak search.
    	currentGame.annotate(0, Annotate.first(dom, first));
    	lastSearch = first;
    	
    	if (1 < moveList.length)
    	{
	    	// Each step is queued with invokeLater, so steps run one at a time on the event
	    	// thread, and other events, such as the monitor's cancel button, are handled in
	    	// between.
	    	SwingUtilities.invokeLater(new Runnable()
	    	{
				@Override
				public void run()
				{
			    	annotateDoTheWork(timer, dom, initialState, 1);
				}
	    	});
    	}
    }
    
    // TODO Take the MGL as parameters for the other Searches...
    void annotateDoTheWork(double timer, Domain dom, Domain initialState, int index)
    {
    	try
    	{
	    	Search weak;
	    	if (lastSearch != null)
	    		weak = lastSearch;
	    	else
	    	{
		    	weak = SearchUtils.getBestInstance(timer);
		    	weak.search(null, dom, endings);
	    	}
	    	// Both values come from the weak search's root, that is, the position before this
	    	// move; the final pass reads them to choose the phase marks.
	    	variance[index] = calcVariance(weak.rootNode());
	    	solved[index] = NodeUtilities.getDepth(weak.rootNode());
	    	System.out.println("Variance[" + index + "]=" + variance[index]);
	    	
	    	Domain postMove = dom.deepCopy();
	    	String move = moveList[index];
	    	String notes = "";
	    	
	    	// The move is applied to a copy, so dom stays the pre-move position that Annotate.last
	    	// and Annotate.annotate need.
	    	DomainUtils.applyAction(postMove, move);
	    	// When the move ends the game, no search follows it, and neither dom nor lastSearch
	    	// changes.
	    	if (postMove.isTerminal())
	    	{
	    		notes = Annotate.last(dom, weak, move);
		    	currentGame.annotate(index, notes);
	    	}
	    	else
	    	{
	        	Search strong = SearchUtils.getBestInstance(timer);
	    		strong.search(null, postMove, endings);
	    		notes = Annotate.annotate(dom, weak, strong, move);
		    	currentGame.annotate(index, notes);
		    	
		    	System.out.println("Applying " + index + ". " + move);
		    	DomainUtils.applyAction(dom, move);
		    	if (dom.isTerminal())
		    		System.out.println("Domain now in terminal state");
		    	lastSearch = strong;
	    	}
	    	
	    	monitor.setProgress(index);
	    	monitor.setNote(notes);
	    	
	    	// Cancel is checked after this step's notes are stored, so positions already annotated
	    	// keep their text, and the final marking pass is skipped.
	    	if (monitor.isCanceled())
	    	{
	    		System.out.println("User cancelled");
	    		return;
	    	}
	    	
	    	if (index+1 < moveList.length)
	    	{
		    	SwingUtilities.invokeLater(new Runnable()
		    	{
					@Override
					public void run()
					{
				    	annotateDoTheWork(timer, dom, initialState, index+1);
					}
		    	});
	    	}
	    	else	    	
	    	{
	    		// The final position's description goes into the slot after the last move's index.
	    		// The editor is then refreshed, because the chain rewrote annotations without
	    		// going through setCurrentIndex, which also replaces any unsaved text in the
	    		// editor.
	    		currentGame.annotate(moveList.length, dom.stateDescription(ViewerType.HUMAN, dom.getOwner()));
	    		changeAnnotext(currentGame.annotation()[currentIndex]);
	    		// Finally we'll look for middle- and end-game start points.
	    		// The first solved position marks the end-game; the first position with
	    		// high variance before that marks the middle-game.
	    		boolean foundMiddle = false;
	    		boolean foundEnd = false;
	    		// The scan stops at the first solved position, and the middle-game mark can only
	    		// fall before it. Example: with variance 0.1, 0.3, 0.5 at indices 1 to 3 and
	    		// solved[3] >= 0, index 2 gets the middle-game mark and index 3 gets the end-game
	    		// mark.
	    		for (int i = 1; i < moveList.length && ! foundEnd; ++i)
	    		{
	    			if (solved[i] >= 0)
	    			{
	    				String ann = currentGame.annotation()[i];
	    				currentGame.annotate(i, ann + " The beginning of the end game.");
	    				foundEnd = true;
	    			}
	    			else if ( ! foundMiddle && variance[i] > 0.2)
	    			{
	    				String ann = currentGame.annotation()[i];
	    				currentGame.annotate(i, ann + " The beginning of the middle game.");
	    				foundMiddle = true;
	    			}
	    		}
	    		monitor.close();
	    	}
    	}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		int newIndex = moveDisplay.getSelectedIndex();
		setCurrentIndex(newIndex);
	}

	/**
	 * The text is set later on the event thread, after the current handler finishes;
	 * setCurrentIndex and the end of an annotation run both rely on this.
	 */
	public void changeAnnotext(final String value)
	{
    	SwingUtilities.invokeLater(new Runnable()
    	{
			public void run()
			{
		    	annotationArea.setText(value);
			}
    	});
	}    
	
	/**
	 * Returns the population standard deviation of the non-null children's mean values, sqrt(mean
	 * of squares minus square of mean). Example: children at 0.5 and -0.5 give sqrt(0.25 - 0) =
	 * 0.5. A node with no non-null children gives 0. The end of the annotation run compares this
	 * value with 0.2.
	 */
	private static double calcVariance(DisplayNode n)
	{
		float max = -1f, min = 1f, sum = 0f, sumSq = 0f;
		int count = 0;
		for (DisplayNode child : n.children())
		{
			if (child != null)
			{
				float val = child.meanValue();
				max = Math.max(max, val);
				min = Math.min(min, val);
				sum += val;
				sumSq += val * val;
				++count;
			}
		}
		if (count == 0)
		{
			return 0.0;
		}
		
		return (float) Math.sqrt((sumSq / count) - ((sum*sum)/(count*count)));
	}	

}
