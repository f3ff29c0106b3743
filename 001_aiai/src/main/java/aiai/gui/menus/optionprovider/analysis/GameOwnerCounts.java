/*
 * Replays the game's action history on a deep copy of its initial state. Before each action it
 * asks the domain for "OwnedPieceCounts" and writes one comma-separated row per turn, giving the
 * mover and the count for each player plus a neutral column. The rows are shown in an HTML dialog.
 * Any Throwable raised while building or showing the table, such as a domain that does not answer
 * that query with an int array, is replaced by a short error message.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 
 * Option which displays a table of owned piece counts (at each turn)
 * throughout a game.
 * 
 *
 */
public class GameOwnerCounts extends CommonOptionProvider
{

  private static final long serialVersionUID = 4924504471797305630L;
  private final static String ACTION_NAME = "Move Owned Piece Counts...";
  
  public GameOwnerCounts()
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
   * @param dw wrapper of the domain whose game history is tabulated
   */
  public static void analyseInWorkerThread(final DomainWrapper dw)
  {      
    final int history[] = dw.actionHistory();

    final Domain dom = dw.initialState().deepCopy();
    
    if (history.length == 0)
    {
      JOptionPane.showMessageDialog(null, "Nothing to show - no moves have been made in this game");
      return;
    }

    try
    {
      StringBuilder sb = new StringBuilder();
      sb.append("<html>");
      sb.append("Turn,To move");
      for (int p = 1; p <= dom.numAgents(); ++p)
      {
        sb.append(",#").append(dom.getPlayerName(p));
      }
      sb.append(",#Neutral/Unidientified");
      
      for (int midx = 0; midx < history.length; ++midx)
      {
        // Counts are read before the turn's action is applied, so row midx describes the position
        // in which action midx was chosen, and the position after the last action is never listed.
        // The array is indexed by player number, with index 0 holding neutral or unidentified
        // pieces, so it needs at least numAgents()+1 entries.
        int[] counts = (int[]) dom.query("OwnedPieceCounts");
        sb.append("<br/>");
        sb.append(midx).append(",").append(dom.getOwnerName());
        for (int p = 1; p <= dom.numAgents(); ++p)
        {
          sb.append(",").append(counts[p]);
        }
        sb.append(",").append(counts[0]);
        dom.applyNthAction(history[midx]);
      }
      sb.append("</html>");
    
      // Set up UI stuff
      final JDialog dlg = new JDialog((Frame) Context.get("mainWindow"));
      JPanel topPanel = new JPanel();
      topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
      dlg.getContentPane().add(topPanel);
  
      final JEditorPane area = new JEditorPane();
      area.setEditable(false);
      area.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
      area.setText(sb.toString());
      
      final JScrollPane pane = new JScrollPane();
      pane.getViewport().add(area);
      
      topPanel.add(pane, BorderLayout.CENTER);
      dlg.pack();
      dlg.setVisible(true);
    }
    catch (Throwable t)
    {
      // A single message replaces the whole table, even if only one turn's query failed.
      JOptionPane.showMessageDialog(null, "Cannot show owner counts for this game");
    }    
  }
}
