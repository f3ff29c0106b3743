/*
 * Shows a modal dialog for browsing saved game logs. A combo box lists the names from
 * `listLogs(subpath)` and a `GameViewPanel` shows the selected game. Toolbar buttons step through
 * games and moves, delete or rename the selected file, or pick it for opening. Every control
 * reports to `actionPerformed` by its action-command string. Each branch that changes the combo
 * selection also calls `loadGame`, which keeps the view and the list in step. `selectedFile` stays
 * null unless Open is pressed.
 */
package aiai.gui;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.icons.main.GlyphImages;
import aiai.gui.utility.ControlUtilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import springutils.GuiGlobals;

public class SaveGameViewer extends JDialog implements ActionListener
{
  private static final long serialVersionUID = 8236658412722648031L;
  /**
   * Action-command strings. Each button gets one through `makeNavigationButton`, and
   * `actionPerformed` switches on them, so each value must stay a distinct compile-time constant
   * for the case labels.
   */
  private static final String DELETE = "Delete";
  private static final String UP = "UP";
  private static final String DOWN = "DOWN";
  private static final String LEFT = "LEFT";
  private static final String RIGHT = "RIGHT";
  private static final String SEARCH_BOX_CMD = "SEARCH_BOX";
  private static final String RENAME = "RENAME";
  private static final String OPEN = "OPEN";
  GameViewPanel view;
  private JComboBox<String> searchBox;
  DomainWrapper currentGame;
  String[] moveList;
  List<String> allLogs;
  protected BufferedImage imgBackground = null;
  /**
   * Null until the Open branch stores the highlighted log name here just before hiding the dialog.
   */
  public String selectedFile = null;
  
  public SaveGameViewer(String fileName, String subpath) throws Exception
  {
    // Application-modal, so a caller's `setVisible(true)` blocks until this dialog is hidden or
    // disposed.
    super((Frame) Context.get("mainWindow"), "File viewer", Dialog.ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
    getContentPane().add(topPanel);

    // Each log name is used three ways: as display text, as the argument to `loadGame`, and as a
    // `File` path in the delete and rename branches.
    allLogs = DomainWrapper.defaultForTesting(fileName).listLogs(subpath);
    searchBox = new JComboBox<>(allLogs.toArray(new String[0]));
    topPanel.add(searchBox);

    // Create view
    this.view = new GameViewPanel(true,false,Drawer.ActionDisplayOption.NONE);
    
    // Load initial game
    searchBox.setSelectedIndex(0);
    view.loadGame(allLogs.get(0));
    // The listener is attached only after the first game is loaded, so the initial selection never
    // reaches the `SEARCH_BOX` branch.
    searchBox.setActionCommand(SEARCH_BOX_CMD);
    searchBox.addActionListener(this);
    topPanel.add(view);

    JButton left = ControlUtilities.makeNavigationButton(GlyphImages.LEFT, LEFT, "Previous game", "Prev. Game", this);
    JButton right = ControlUtilities.makeNavigationButton(GlyphImages.RIGHT, RIGHT, "Next game", "Next Game", this);
    JButton up = ControlUtilities.makeNavigationButton(GlyphImages.UP, UP, "Previous move", "Prev. Move", this);
    JButton down = ControlUtilities.makeNavigationButton(GlyphImages.DOWN, DOWN, "Next move", "Next Move", this);
    JButton deleteButton = ControlUtilities.makeNavigationButton(GlyphImages.DELETE, DELETE, "Delete", "Delete", this);
    JButton rename = ControlUtilities.makeNavigationButton(GlyphImages.SAVE_AS, RENAME, "Rename", "Rename", this);
    JButton open = ControlUtilities.makeNavigationButton(GlyphImages.OPEN, OPEN, "Open in main window", "Open", this);
    JToolBar toolBar = new JToolBar("Still draggable");
    toolBar.setFloatable(false);
    toolBar.add(left);
    toolBar.add(up);
    toolBar.add(down);
    toolBar.add(right);
    toolBar.add(deleteButton);
    toolBar.add(rename);
    toolBar.add(open);
    topPanel.add(toolBar);

    pack();
  }


  /**
   * This class is notified of events from its widgets, and then
   * decides what to do.
   *
   * @param e A message from one of the GUI widgets.
   */
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Every branch runs inside the surrounding try, so a failure in file handling or loading is
      // printed and the dialog stays open.
      switch (e.getActionCommand())
      {
        // Selection stays at the same index, clamped to the new last entry. For example, deleting
        // index 2 of 3 leaves 2 items, so index becomes 1. Deleting the only entry gives index -1,
        // and `getItemAt(-1)` hands null to `loadGame`.
        case DELETE:
        {
          int index = searchBox.getSelectedIndex();
          String fileName = searchBox.getItemAt(index);
          searchBox.removeItemAt(index);
          File f = new File(fileName);
          f.delete();
          if (index >= searchBox.getItemCount())
            index = searchBox.getItemCount() - 1;
          searchBox.setSelectedIndex(index);
          view.loadGame(searchBox.getItemAt(index));
          break;
        }
        case RENAME:
        {
          // Rename asks for a destination and refuses an existing one. `renameTo` reports failure
          // by returning false rather than throwing, and each refusal returns before the list is
          // touched.
          JFileChooser saveFile = new JFileChooser();
          saveFile.setFileFilter(new FileNameExtensionFilter("MGS file", "mgs"));
          int retVal = saveFile.showSaveDialog(null);
          if (retVal != JFileChooser.APPROVE_OPTION)
            return;

          int index = searchBox.getSelectedIndex();
          String fileName = searchBox.getItemAt(index);
          File destName = saveFile.getSelectedFile();
          File f = new File(fileName);
          if (destName.exists())
          {
            JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
                                          destName.getAbsolutePath() + " already exists",
                                          "Can't rename file.", JOptionPane.PLAIN_MESSAGE);
            return;
          }

          if( ! f.renameTo(destName) )
          {
            JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
                                          "Error renaming " + fileName
                                          + " to " + destName.getAbsolutePath(),
                                          "Can't rename file.", JOptionPane.PLAIN_MESSAGE);
            return;
          }
          // The renamed file no longer exists at the listed path, so its entry is removed and the
          // new name is not added. Selection then clamps as in Delete.
          searchBox.removeItemAt(index);

          if (index >= searchBox.getItemCount())
            index = searchBox.getItemCount() - 1;
          searchBox.setSelectedIndex(index);
          view.loadGame(searchBox.getItemAt(index));

          break;
        }
        // Move stepping is handled entirely by the view; the combo selection is unchanged.
        case UP:
          view.up();
          break;
        case DOWN:
          view.down();
          break;
        // No wrap-around: at the first game, Left does nothing.
        case LEFT:
        {
          int index = searchBox.getSelectedIndex() - 1;
          if (index < 0)
            break;
          searchBox.setSelectedIndex(index);
          view.loadGame(searchBox.getItemAt(index));
          break;
        }
        // At the last game, Right does nothing.
        case RIGHT:
        {
          int index = searchBox.getSelectedIndex() + 1;
          if (index >= searchBox.getItemCount())
            break;
          searchBox.setSelectedIndex(index);
          view.loadGame(searchBox.getItemAt(index));
          break;
        }
        // Reached when the user picks an entry from the combo box itself.
        case SEARCH_BOX_CMD:
           view.loadGame((String) searchBox.getSelectedItem());
           break;
        case OPEN:
        {
          int index = searchBox.getSelectedIndex();
          this.selectedFile = searchBox.getItemAt(index);
          // Hiding rather than disposing keeps `selectedFile` readable once the modal `setVisible`
          // call returns.
          this.setVisible(false);
          
          break;
        }
        default:
          System.out.println("Unexpected message " + e.getActionCommand()
                             + " in AiSelectionDialog/actionPerformed");
      }
    }
    catch (Exception ex)
    {
       ex.printStackTrace();
    }
  }
}
