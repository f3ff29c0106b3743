/*
 * Replays the current game's action history on a deep copy of its initial state, recording for
 * each turn who was to move and how many actions they had. It then draws those counts as a bar
 * chart, one column per turn coloured by mover, and shows the same numbers as comma-separated text
 * beneath the chart in a dialog. The replay pass must finish before drawing because it also finds
 * the largest count, which scales every column's height. Everything runs synchronously on the
 * calling thread.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * 
 * Option which displays a chart of move options (at each turn) throughout a game
 * 
 *
 */
public class GameOptionCounts extends CommonOptionProvider
{

  private final static String ACTION_NAME = "Move Option Counts...";
  private static final long serialVersionUID = -3946887565799358581L;
  /**
   * WIDTH is only a target: the real chart width is colWidth times the number of turns, e.g. 7
   * turns gives colWidth 171 and a 1197-pixel chart, while more than 1200 turns clamps colWidth to
   * 1 and makes the chart wider than WIDTH.
   */
  private final static int WIDTH = 1200, HEIGHT = 300; 
  
  /**
   * Sole constructor
   */
  public GameOptionCounts()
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
   * @param dw wrapper of the domain whose game history is charted
   */
  public static void analyseInWorkerThread(final DomainWrapper dw)
  {    
    // Set up arrays for counts to be stored in
    final int history[] = dw.actionHistory();
    final int owners[] = new int[history.length];
    int moveCount[] = new int[history.length];
    final String movesSoFar[] = dw.movesSoFar();

    // Get a domain copy and run through to populate counts
    Domain dom = dw.initialState().deepCopy();
    // Largest action count over all turns; it is the divisor when scaling column heights, so the
    // tallest column fills the full HEIGHT.
    int max = 0;
    // After this loop dom sits at the final position, and later calls only use it for player
    // names. With an empty history the loop does nothing, so running it before the empty check is
    // harmless.
    for (int i = 0; i < history.length; ++i)
    {
      owners[i] = dom.getOwner();
      moveCount[i] = dom.numActions();
      max = Math.max(max, moveCount[i]);
      dom.applyNthAction(history[i]);
    }
    
    // Can't do much with an empty history
    if (history.length == 0)
    {
      JOptionPane.showMessageDialog(null, "Nothing to show - no moves have been made in this game");
      return;
    }
    
    // Editor pane for data text
    StringBuilder sb = new StringBuilder();
    sb.append("<html>");
    sb.append("Turn,Player,Move Count");

    // Bar chart
    int colWidth = Math.max(1, WIDTH/history.length);
    int width = colWidth*history.length;
    int height = HEIGHT;
    BufferedImage chart = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = chart.createGraphics();
    g2d.setColor(Colours.SILVER.getColour());
    g2d.fillRect(0, 0, width, height);

    // Search for a "best font" to use for writing out to fit everything in
    Font bestFont = null;
    // Keeps the smallest font among all candidates so every label fits in its column. Each
    // candidate is prefixed with the full turn count to allow for the widest turn number. Labels
    // are rotated later, so the column width limits the text height and min(150, 3 × colWidth)
    // limits its length.
    for (final String moveName : movesSoFar)
    {
      Font font = FontUtilities.bestFontForLinearText(history.length + "." + moveName, Math.min(150,colWidth * 3), colWidth);
      if (bestFont == null || font.getSize() < bestFont.getSize())
        bestFont = font;
    }
    
    // Now create the formatted counts
    for (int midx = 0; midx < history.length; ++midx)
    {
      int x = colWidth * midx;
      
      // Multiplying before dividing keeps integer precision: with max 20 and 5 actions the column
      // is 300*5/20 = 75 pixels tall and starts at y = 225.
      int colHeight = HEIGHT * moveCount[midx] / max;
      int y = HEIGHT - colHeight;
      
      g2d.setColor(Colours.inferPlayerColour(owners[midx], dom.getPlayerName(owners[midx])).getColour());

      g2d.fillRect(x, y, colWidth, colHeight);
      
      g2d.setColor(Colours.BLACK.getColour());
      g2d.drawRect(x, y, colWidth, colHeight);
      
      
      // Labels are drawn only when columns are wider than 20 pixels, which with WIDTH 1200 means
      // at most 57 turns (1200/57 gives 21, 1200/58 gives 20).
      if (colWidth > 20)
      {
        String[] label = new String[]{midx+1+ ". " + movesSoFar[midx]};
        BufferedImage txt = FontUtilities.renderLines(label, bestFont, Colours.MAROON.getColour(), HEIGHT, colWidth, FontUtilities.Justification.LEFT);
        txt = ImageProcessing.trim(txt);
        txt = ImageProcessing.rotateAnticlockwise90(txt);
        // Centres the rotated label on its column and rests it on the chart's bottom edge.
        g2d.drawImage(txt, x+colWidth/2-txt.getWidth()/2, HEIGHT - txt.getHeight(), null);
      }
      
      sb.append("<br/>");
      // Text rows number turns from 0, whereas the chart labels start at 1.
      sb.append(midx).append(",").append(dom.getPlayerName(owners[midx])).append(",").append(moveCount[midx]);
    }
    
    sb.append("</html>");
    
    g2d.dispose();
    
    // Set up UI stuff
    final JDialog dlg = new JDialog((Frame) Context.get("mainWindow"));
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
    dlg.getContentPane().add(topPanel);

    Border loweredBevel = BorderFactory.createLoweredBevelBorder();
    topPanel.add(new JLabel("Moves per turn"));
    JLabel label = new JLabel(new ImageIcon(chart));
    label.setBorder(loweredBevel);
    topPanel.add(label);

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
  
}
