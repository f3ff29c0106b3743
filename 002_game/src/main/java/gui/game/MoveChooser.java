/*
 * Shows a modal dialog that lists every action the domain currently offers, previews the board
 * after the highlighted action, and lets the user confirm one. The list is filled from the
 * domain's action descriptions. Selecting an entry triggers valueChanged, which applies that
 * action to a deep copy and renders the copy into the label. The move button stores the chosen
 * description in selectedMove and hides the dialog, and the close button leaves it null, so the
 * caller reads selectedMove once the blocking setVisible(true) returns.
 */
package gui.game;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.TurnType;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.Environment;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.EnumSet;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MoveChooser extends JDialog implements ActionListener, ListSelectionListener
{
  private static final long serialVersionUID = 7462310788145335233L;

  private static final String MOVE = "Make move";
  private static final String CLOSE = "Close";

  private final JLabel view;

  private final JList<String> searchBox;
  /**
   * Description of the confirmed action, read by the caller after the dialog hides; it stays null
   * when the user closes or cancels.
   */
  String selectedMove;
  private final Domain domain;

  public MoveChooser(final ViewOrEditGameDlg parent, final Domain domain)
  {
    super(parent, "Move selection", Dialog.ModalityType.APPLICATION_MODAL);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.domain = domain;

    final JPanel topPanel = new JPanel();
    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
    getContentPane().add(topPanel);

    final JPanel filePanel = new JPanel();
    filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.LINE_AXIS));
    topPanel.add(filePanel);

    // There is one list entry per action index, so list position i maps directly to action i in
    // actionDescription and in the weights array.
    final int numActions = domain.numActions();
    final String[] model = new String[numActions];

    for (int i = 0; i < numActions; i++)
    {
      model[i] = getDescription(domain, i);
    }

    this.searchBox = new JList<String>(model);
    this.searchBox.addListSelectionListener(this);
    filePanel.add(new JScrollPane(searchBox));

    this.view = new JLabel();
    filePanel.add(view);
    updateView(domain);

    final JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
    topPanel.add(buttonPanel);

    final JButton move = new JButton(MOVE);
    move.setActionCommand(MOVE);
    move.addActionListener(this);
    buttonPanel.add(move);

    final JButton close = new JButton(CLOSE);
    close.setActionCommand(CLOSE);
    close.addActionListener(this);
    buttonPanel.add(close);

    // Selecting the first entry fires valueChanged, so the dialog opens already previewing action
    // 0 rather than the current position.
    searchBox.setSelectedIndex(0);
    this.pack();
    this.setLocationRelativeTo(parent);
  }

  /**
   * Descriptions come from the domain
   * For random nodes they are supplemented with information about probability. 
   */
  private static String getDescription(final Domain domain, final int n)
{
    // For random turns each weight is turned into a whole percentage by truncation, e.g. a weight
    // of 0.333 gives 33.3, which is cast to 33 and shown as "(33%)".
    if (domain.getTurnType() == TurnType.RANDOM)
    {
      final double[] weights = domain.randomActionWeights();
      return domain.actionDescription(n) + " (" + (int) (100 * weights[n]) + "%)";
    }
    return domain.actionDescription(n);
}

  @Override
  public void actionPerformed(final ActionEvent e)
  {
    try
    {
      switch (e.getActionCommand())
      {
        case MOVE:
        {
          // Returns the plain description rather than the list text, so a percentage suffix added
          // for random turns is never part of the move; with no selection (index -1) the result is
          // null, as after closing.
          selectedMove = searchBox.getSelectedIndex() < 0 ? null : domain.actionDescription(searchBox.getSelectedIndex());
          setVisible(false);
          return;
        }
        case CLOSE:
        {
          selectedMove = null;
          setVisible(false);
          return;
        }
        default:
          System.out.println("Unexpected message " + e.getActionCommand()
              + " in AiSelectionDialog/actionPerformed");
          return;
      }
    }
    catch (final Exception ex)
    {
      ex.printStackTrace();
    }
  }

 
  @Override
  public void valueChanged(final ListSelectionEvent e)
  {
    // Ignores the intermediate events fired while a selection is still changing, so the preview is
    // built once for each final selection.
    if (e.getValueIsAdjusting())
    {
      return;
    }
    try
    {
      final String move = domain.actionDescription(searchBox.getSelectedIndex());
      // The action is applied to a copy, so previewing never changes the game's real domain.
      final Domain newDom = domain.deepCopy();
      DomainUtils.applyAction(newDom, move);
      updateView(newDom);
    }
    catch (final Exception ex)
    {
      ex.printStackTrace();
    }
  }


  private void updateView(final Domain newDom)
{
    final Dimension dm = Environment.getScaledScreenResolution();
    // The preview is half the scaled screen width and seven tenths of its height, e.g. 1920 by
    // 1080 gives 960 by 756 pixels.
    final int width = dm.width * 5 / 10;
    final int height = dm.height * 7 / 10;
    final EnumSet<DisplayFlag> flags = DisplayFlag.uncluttered();
    final Drawer d = newDom.getDrawer(width, height, flags);

    final BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g2d = bi.createGraphics();
    d.render(ViewerType.HUMAN, newDom.getOwner(), g2d, newDom, flags, false, true);
    g2d.dispose();

    view.setIcon(new ImageIcon(bi));
  }
}
