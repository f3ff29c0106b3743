package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.analysis.treeview.TreeViews;
import aiai.analysis.utility.Trajectory;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.FileUtils;
import aiai.core.utility.LongDurationWarning;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.node.DisplayNode;

/**
 * 
 * Option which creates a report on game playouts, and writes it to a file
 * to be opened in a browser.
 * 
 *
 */
public class GameAnalysisReport extends CommonOptionProvider
{

  private final static String ACTION_NAME = "Game Analysis Report...";
  private static final long serialVersionUID = 4567842311468134288L;
  
  /**
   * Sole constructor
   */
  public GameAnalysisReport()
  {
    super(
          ACTION_NAME, 
          null, ACTION_NAME, -1, 
        null, 
        OptionAccessType.GAME_DEV
        );
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    analyseInWorkerThread(Context.getDomainWrapper());
  }

  /**
   * Kicks off the whole thing...
   * @param dw wrapper of the domain whose game history is analysed
   */
  public static void analyseInWorkerThread(final DomainWrapper dw)
  {
    // Get a copy of the initial state of the domain
    final Domain dom = dw.initialState().deepCopy();
    
    // User is going to choose settings for the UCT search used in analysis
    final Search uct = new GUCT();
    // The defaults map is handed to the dialog and edited in place, so init below sees whatever
    // the user changed.
    Map<String, Object> uctParams = uct.defaults();
    
    // In this context we're not yet searching using the tree position for the current position
    uctParams.put("shortcutMode", Boolean.FALSE);
    // Automatically use UCB for our child selection policy
    uctParams.put("nodeSelectionMethod", GUCT.NodeSelectionMethod.UCB.toString());
    GenericMglEditorDialog uctSettingDlg = new GenericMglEditorDialog("GUCT Search Parameters", uctParams);
    uctSettingDlg.setVisible(true);
    // Cancelling the UCT dialog abandons the whole report before any work is queued.
    if (uctSettingDlg.isCancelled)
      return;
    else
      uct.init(uctParams);
    
    // User chooses settings for the AB search we use for analysis, if the domain is
    // playable by AB
    final Search ab = new AlphaBeta();
    Map<String, Object> abParams = ab.defaults();
    // AB defaults are always fetched, even for non-heuristic domains, so the duration estimate
    // below can still read a maxSearchSecs value from them.
    abParams.put("shortcutMode", Boolean.FALSE);
    if (dom.isHeuristic())
    {
      GenericMglEditorDialog abSettingDlg = new GenericMglEditorDialog("AB Search Parameters", abParams);
      abSettingDlg.setVisible(true);
      if (abSettingDlg.isCancelled)
        return;
      else
        ab.init(abParams);
    }
    
    // Lastly, we use an integer counter to drive the progress bar, so we need
    // to work out how many calls to the UCT / AB search we're going to do:
    // one per position in the game history, plus one per move available at
    // each of those positions.
    final int history[] = dw.actionHistory();
    // A separate copy is stepped through the history so that dom stays at the initial state for
    // the worker.
    final Domain temp = dom.deepCopy();
    int workScope = history.length;
    for (int mv : history)
    {
      try
      {
        // The count is taken before the move is applied, so it is the number of moves available at
        // the position where mv was chosen. A history of 3 positions with 20, 18 and 15 moves
        // gives a scope of 3 + 53 = 56.
        workScope += temp.numActions();
        temp.applyNthAction(mv);
      }
      catch (Exception e)
      {
        // Might as well print the trace here, the user will see it in the results anyway
        e.printStackTrace();
      }
    }
    
    // Warn the user if this might take a wee while
    double multiplier = JSONUtilities.findDouble(uctParams, "maxSearchSecs", 1.0);
    if (dom.isHeuristic())
    {
      // The AB time is added per unit of work, so with both limits at 1.0 and a scope of 56 the
      // estimate is 2.0 * 56 = 112 seconds.
      multiplier += JSONUtilities.findDouble(abParams, "maxSearchSecs", 1.0);
    }
    double duration = multiplier * workScope; 
    // The cast truncates, so estimates under one second become 0.
    String durationMessage = LongDurationWarning.longOperationMessage((int) duration);
    if (durationMessage != null)
    {
      JOptionPane.showMessageDialog((Frame) Context.get("mainWindow"), durationMessage);
    }
 
    final int workScopeFinal = workScope;
    
    final Workers.BackgroundWorker worker = Workers.getWorker("AI Sanity Check");
    worker.setBackgroundAction(new Workers.BackgroundAction()
    {          
      @Override
      public String doAction(PropertyChangeListener pcl)
      {
        try
        {
          // TODO: The method doTheWork is a bit longwinded and complicated, 
          // consider refactoring
          doTheWork(
            dom, 
            uct, 
            ab,
            history, 
            new SwingWorkerListener(worker), 
            dom.isHeuristic() ? workScopeFinal * 2 :  workScopeFinal
            );
        }
        catch (Throwable t)
        {
          // Print stack trace here, since the user will see this instead of the final output
          t.printStackTrace();
        }

        // The report is opened in the browser, so the worker has no text result of its own.
        return "";
      }
    });
    
    worker.execute();
  }
  
  
  /** It does all the work */
  static void doTheWork(
      final Domain dom, 
      final Search uct, 
      final Search ab, 
      final int history[],
      final SwingWorkerListener swl, 
      final int testCount) throws IOException, Exception
  {
    File logFile = getLogFile(dom);
    File folder = logFile.getParentFile();
    
    // We only use one drawer, since it's only used to create game position images. We don't
    // want to wait for it to be created over and over
    final Drawer drawer = dom.getDrawer(600, 400, DisplayFlag.uncluttered());

    List<String> reportLines = new ArrayList<>();
    List<String> detailLines = new ArrayList<>();
    
    reportLines.add("<html>");
    reportLines.add("<head></head>");
    reportLines.add("<body>");
    reportLines.add("<h1>" + dom.name() + " play analysis</h1>");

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

    swl.startWork(testCount);
    
    int workCount = 0;
    
    // A single counter across all image kinds keeps every file name in the timestamped folder
    // unique.
    int imageCount = 0;
    
    detailLines.add("<h1>Blow by Blow</h1>");
    detailLines.add("<table rules=\"all\">");
    detailLines.add("<tr><th>Current position</th><th>Search tree (UCT)</th><th>Move evaluation (UCT)<br>(Selected move in bold)</th><th>Search tree (AB)</th><th>Move evaluation (AB)</th></tr>");

    for (int midx = 0; midx < history.length; ++midx)
    {
      StringBuilder sb = new StringBuilder();
      sb.append("<tr>");
      
      // Save and reference current position
      BufferedImage domImg = new BufferedImage(640, 400, BufferedImage.TYPE_INT_ARGB);
      // This is drawn before the move is applied, so the row shows the position the move was
      // chosen from.
      drawer.render(ViewerType.HUMAN, dom.getOwner(), domImg.createGraphics(), dom, DisplayFlag.uncluttered(), false, true);
      File domImgFile = new File(folder, "dom"+(imageCount++)+".png");
      ImageIO.write(domImg, "png", domImgFile);
      sb.append("<td>").append("<img src=\"").append(domImgFile.getName()).append("\">").append("<br>").append(dom.stateDescription(ViewerType.HUMAN, dom.getOwner())).append("</td>");
      
      int mv = history[midx];
      movers[midx] = dom.getOwner();
      moveLabels[midx] = dom.actionDescription(mv);
      
      // In any case, run UCT to see what it thinks
      bestMovesUCT[midx] = uct.search(null, dom, null);
      swl.reportProgress(workCount++);
      
      // Save the value of the move actually played
      mvScoresUCT[midx] = getNodeScore(uct.rootNode(), mv);
      uctMvSummary[midx] = getSummary(uct.rootNode(), mv);
      
      // Save the value of the best move according to UCT
      int uctMv = DomainUtils.actionIndex(dom, bestMovesUCT[midx]);
      bestScoresUCT[midx] = getNodeScore(uct.rootNode(), uctMv);
      uctBestSummary[midx] = getSummary(uct.rootNode(), uctMv);
      
      // UCT search tree drawn to image
      BufferedImage uctTree = TreeViews.draw(uct, dom, 400, 400, null, (Map<String, Object>) Context.get("searchVisualiserSettings"));
      File uctFile = new File(folder, "uct"+(imageCount++)+".png");
      ImageIO.write(uctTree, "png", uctFile);
      sb.append("<td>").append("<img src=\"").append(uctFile.getName()).append("\">").append("</td>");
      
      // Build a table showing, for each move at this position, UCT's evaluation
      // of the resulting position
      StringBuilder moveTable = new StringBuilder();
      moveTable.append("<table><tr><th>Move</th><th>Value (as ").append(dom.getPlayerName(1)).append(")</th></tr>");
      // Each child is searched on a fresh copy, so dom stays at the current position for the rest
      // of the row.
      for (int child = 0; child < dom.numActions(); ++child)
      {
        Domain chDom = dom.deepCopy();
        chDom.applyNthAction(child);
        if (chDom.isTerminal())
        {
          // Terminal (ie win/loss/draw), so just describe the resulting state
          moveTable.append("<tr><td>").append(dom.actionDescription(child)).append("</td><td>").append(chDom.stateDescription(ViewerType.HUMAN, chDom.getOwner())).append("</td></tr>");
        }
        else
        {
          // Has to be done via search, since we're dealing with  copies of the domain
          String best = uct.search(null, chDom, null);
          swl.reportProgress(workCount++);
          int bestId = DomainUtils.actionIndex(chDom, best);
          // bestNode is a child of the child's search root, so the value shown is the best reply
          // to that move.
          DisplayNode bestNode = uct.rootNode().nthChild(bestId);
          moveTable.append("<tr><td>");
          if (mv == child)
            moveTable.append("<strong>");
          moveTable.append(dom.actionDescription(child));
          if (mv == child)
            moveTable.append("</strong>");
          moveTable.append("</td><td>");
          if (mv == child)
            moveTable.append("<strong>");
          // Values are shown from player 1's point of view, matching the column header.
          moveTable.append(bestNode.conciseDescription(1));
          if (mv == child)
            moveTable.append("</strong>");
          moveTable.append("</td></tr>");
        }
      }
      moveTable.append("</table>");
      
      sb.append("<td>").append(moveTable).append("</td>");
      
      // Non-heuristic domains produce rows with only three cells, while the header has five.
      if (dom.isHeuristic())
      {
        // Domain is suitable for AB, so run AB        
        bestMovesAB[midx] = ab.search(null, dom, null);
        swl.reportProgress(workCount++);
        
        // Save the value of the move actually played
        mvScoresAB[midx] = getNodeScore(ab.rootNode(), mv);
        abMvSummary[midx] = getSummary(ab.rootNode(), mv);
        
        // Save the value of the best move according to AB
        int abMv = DomainUtils.actionIndex(dom, bestMovesAB[midx]);
        bestScoresAB[midx] = getNodeScore(ab.rootNode(), abMv);
        abBestSummary[midx] = getSummary(ab.rootNode(), abMv);
        
        // AB search tree drawn to image
        BufferedImage abTree = TreeViews.draw(ab, dom, 400, 400, null, (Map<String, Object>) Context.get("searchVisualiserSettings"));
        File abFile = new File(folder, "ab"+(imageCount++)+".png");
        ImageIO.write(abTree, "png", abFile);
        sb.append("<td>").append("<img src=\"").append(abFile.getName()).append("\">").append("</td>");
        
        // Build a table showing, for each move at this position, AB's evaluation
        // of the resulting position
        StringBuilder abMoveTable = new StringBuilder();
        abMoveTable.append("<table><tr><th>Move</th><th>Value (as ").append(dom.getPlayerName(1)).append(")</th></tr>");
        for (int child = 0; child < dom.numActions(); ++child)
        {
          Domain chDom = dom.deepCopy();
          chDom.applyNthAction(child);
          if (chDom.isTerminal())
          {
            // Terminal (ie win/loss/draw), so just describe the resulting state
            abMoveTable.append("<tr><td>").append(dom.actionDescription(child)).append("</td><td>").append(chDom.stateDescription(ViewerType.HUMAN, chDom.getOwner())).append("</td></tr>");
          }
          else
          {
            // Has to be done via search, since we're dealing with  copies of the domain
            String best = ab.search(null, chDom, null);
            swl.reportProgress(workCount++);
            int bestId = DomainUtils.actionIndex(chDom, best);
            DisplayNode bestNode = ab.rootNode().nthChild(bestId);
            abMoveTable.append("<tr><td>");
            if (mv == child)
              abMoveTable.append("<strong>");
            abMoveTable.append(dom.actionDescription(child));
            if (mv == child)
              abMoveTable.append("</strong>");
            abMoveTable.append("</td><td>");
            if (mv == child)
              abMoveTable.append("<strong>");
            abMoveTable.append(bestNode.conciseDescription(1));
            if (mv == child)
              abMoveTable.append("</strong>");
            abMoveTable.append("</td></tr>");
          }
        }
        abMoveTable.append("</table>");
        
        sb.append("<td>").append(abMoveTable).append("</td>");
      }
      
      sb.append("</tr>");
      
      detailLines.add(sb.toString());
      
      // The move is applied only after all searches, because they all read dom as the current
      // position.
      dom.applyNthAction(mv);
    }
    
    detailLines.add("</table>");
    
    reportLines.addAll(detailLines);
    
    // dom is now at the final position and is passed here only as the domain.
    addHistogram(reportLines, folder, imageCount++, "UCT rating (played move)", dom, movers, moveLabels, mvScoresUCT, uctMvSummary);
    
    // The best-move strings stand in for the move labels, so these charts are labelled by UCT's
    // choices.
    addHistogram(reportLines, folder, imageCount++, "UCT rating (best move according to UCT)", dom, movers, bestMovesUCT, bestScoresUCT, uctBestSummary);
    
    if (dom.isHeuristic())
    {
      addHistogram(reportLines, folder, imageCount++, "AB rating (move played)", dom, movers, moveLabels, mvScoresAB, abMvSummary);
      
      addHistogram(reportLines, folder, imageCount++, "AB rating (best move according to AB)", dom, movers, bestMovesAB, bestScoresAB, abBestSummary);
    }
      
    reportLines.add("</body>\n");
    reportLines.add("</html>\n");
    
    Files.write(logFile.toPath(), reportLines);
    
    swl.endWork("");

    // This is a tricky bit of glue, may chuck exceptions on some platforms...
    Desktop.getDesktop().browse(new File(logFile.toString()).toURI());
  }
  
  /**
   * @param dom the domain from which this is being run
   * @return the log file to write to
   */
  static File getLogFile(final Domain dom)
  {
    String baseFolder = FileUtils.getAppLocation();
    File base = new File(baseFolder);
    // A millisecond timestamp gives each run its own folder, so image names never clash across
    // runs.
    File folder = new File(base, "analysis/diff/"+System.currentTimeMillis());
    if (!folder.exists())
      folder.mkdirs();
    StringBuilder name = new StringBuilder();
    name.append(dom.getClass().getSimpleName()).append("_").append(dom.getInitialStateDescription()).append(".html");
    return new File(folder, FileUtils.sanitiseFileName(name.toString()));
  }

  /**
   * Gets the mean value of the selected child node, from player 1's point of view
   * @param parent node whose child is scored
   * @param idx index of the child
   * @return the child's mean value as seen by player 1
   */
  static double getNodeScore(final DisplayNode parent, final int idx)
  {
    DisplayNode child = parent.nthChild(idx);
    // Negation assumes zero-sum values, so a mean owned by any player other than 1 is flipped to
    // player 1's view.
    return child.scoreOwner() == 1 ? child.meanValue() : -child.meanValue();
  }
  
  /**
   * @param parent node whose child is summarised
   * @param idx index of the child
   * @return concise description of the subtree rooted at the specified child
   */
  static String getSummary(final DisplayNode parent, final int idx)
  {
    DisplayNode child = parent.nthChild(idx);
    // Player 1's viewpoint keeps these summaries consistent with getNodeScore.
    return child.conciseDescription(1);
  }
  
  /**
   * Adds a histogram of the specified values (as a line graph) to the current
   * report
   * @param reportLines report being built
   * @param folder folder for images
   * @param imgCount counter for images
   * @param title histogram title
   * @param domain domain
   * @param movers moving players on each turn
   * @param moveLabels text description of each move
   * @param mvScoresUCT scores for each move
   * @param summary concise summaries of statistics
   * @throws IOException if the image cannot be written
   */
  static void addHistogram(
      final List<String> reportLines,
      final File folder, 
      final int imgCount,
      final String title,
      final Domain domain,
      final int[] movers, 
      final String[] moveLabels,
      final double[] mvScoresUCT,
      final String[] summary) throws IOException
  {
    reportLines.add("<h2>Game Trajectory - " + title + "</h2>");
    
    BufferedImage histogram = Trajectory.trajectoryHistogram(1200, 300, domain, movers, moveLabels, mvScoresUCT, summary);
    File imgFile = new File(folder, "pos_"+imgCount+".png");
    ImageIO.write(histogram, "png", imgFile);
    reportLines.add("<p><img src=\"" + imgFile.getName() + "\"></p>");
  }
}
