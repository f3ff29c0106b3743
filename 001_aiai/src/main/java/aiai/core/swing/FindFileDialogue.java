/*
 * A modal file-finder dialogue that loads a keyword-to-paths index from a JSON resource when it is
 * built. Each edit of the text field rebuilds the list from every index key containing the typed
 * text, ranked by how closely the file path matches. OK, Cancel or a double-click on a non-empty
 * entry hides and disposes the dialogue. The result is left in selection: the chosen path, or null
 * when nothing was chosen.
 */
package aiai.core.swing;

import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A modal dialogue that lets you select a file */

public class FindFileDialogue extends JDialog implements ActionListener, DocumentListener
{
  /**
   * Above this many distinct matches, updateList shows no entries and reports only the count.
   */
  private static final int MAX_LIST_LENGTH = 500;
  
	private static final long serialVersionUID = -2703656845319672299L;
	private static final String BUTTON_TEXT_OK     = "OK";
  private static final String BUTTON_TEXT_CANCEL = "Cancel";
  private static final String INSTRUCTIONS =
  "<html>Valid keywords:<br/>"
+ "<table>"
+ "<tr><td><em>File name</em></td><td><em>Game name</em></td><td><em>Author</em></td></tr>"
+ "<tr><td><em>Year</em></td><td>Random Setup</td><td>Traditional</td></tr>"
+ "<tr><td>Asymmetric</td><td>Impartial</td><td>Deduction</td></tr>"
+ "<tr><td>King of the Hill</td><td>Word</td><td>Puzzle</td></tr>"
+ "<tr><td>Realtime</td><td>Themed</td><td>Wargame</td></tr>"
+ "<tr><td>Risk Management</td><td>Cooperative</td><td>Tix</td></tr>"
+ "<tr><td>Continuous Space</td><td>Multiplayer</td><td>Line</td></tr>"
+ "<tr><td>Project GIPF</td><td>Mancala games</td><td>Yavalath</td></tr>"
+ "<tr><td>Mill games</td><td>Tafl games</td><td>Chess</td></tr>"
+ "<tr><td>Draughts/Checkers</td><td>Shibumi</td><td>Pattern</td></tr>"
+ "<tr><td>Hunting</td><td>Nim</td><td>Backgammon</td></tr>"
+ "<tr><td>Hidden Information</td><td>Go</td><td>Minimal</td></tr>"
+ "<tr><td>Fictional</td><td>Kickstarter</td><td>Connection</td></tr>"
+ "<tr><td>Race</td><td>Capture</td><td>Maze</td></tr>"
+ "<tr><td>Stalemate</td><td>Territory</td><td>Scoring</td></tr>"
+ "<tr><td>Action points</td><td>Tile</td><td>Stacking</td></tr>"
+ "<tr><td>Strict Placement</td><td>Majority</td><td>Movement</td></tr>"
+ "<tr><td>Worker Placement</td><td>Variable Powers</td><td>Auction</td></tr>"
+ "</table></html>";
  private static final int VISIBLE_LIST_LENGTH = 25;

  private final DefaultListModel<String> model = new DefaultListModel<String>();
  private final JTextField searchString = new JTextField();
  private final JLabel feelgood = new JLabel("Enter keyword");
  final JList<String> list = new JList<String>(model);
  /**
   * Maps a keyword to the paths filed under it. Each value is streamed as a collection of path
   * strings, so the loaded JSON must have that shape.
   */
  private final Map<String, List<String>>kvs;
  
  /**
   * Stays null until OK or a double-click sets it. Cancel resets it to null.
   */
  public String selection = null;
    public FindFileDialogue(Window owner) throws IOException
  {
    super(owner,"Find File",Dialog.ModalityType.APPLICATION_MODAL);
		
    // Any IOException from loading the index escapes the constructor, so no dialogue is created.
    String mglDefinitionString = FileUtils.loadResFile("configuration/indexes/search.mgi");
    kvs = (Map) JSONUtilities.stringToJSON(mglDefinitionString);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
    getContentPane().add(topPanel);
		
    // Each insert, remove or change in the field calls updateList with the whole current text.
    searchString.getDocument().addDocumentListener(this);
    topPanel.add(searchString);
		
    topPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
		
    JPanel searchPanel = new JPanel();
    searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.LINE_AXIS));
		
    topPanel.add(searchPanel);
		
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent evt)
      {
        // A single click only selects. A double-click on an empty or missing entry leaves the
        // dialogue open.
        if (evt.getClickCount()<2) return;
        selection = list.getSelectedValue();

        if ((selection==null)||(selection.isEmpty())) return;
        setVisible(false);
        dispose();
      }
    });
		
    list.setVisibleRowCount(VISIBLE_LIST_LENGTH);
    // The prototype fixes the cell size, so the list width does not depend on measuring every
    // entry.
    list.setPrototypeCellValue("mgl/Chess Family/Chess/Anyname/ReallyLongFileName.mgl");
		
    searchPanel.add(new JScrollPane(list));
    searchPanel.add(Utils.topJustify(new JLabel(INSTRUCTIONS)));
		
    topPanel.add(Utils.leftJustify(feelgood));
		
    JPanel buttonPanel = new JPanel();
    topPanel.add(buttonPanel);
		
    JButton b1 = new JButton(BUTTON_TEXT_OK);
    buttonPanel.add(b1);
    b1.setActionCommand(BUTTON_TEXT_OK);
    b1.addActionListener(this);
		
    JButton b2 = new JButton(BUTTON_TEXT_CANCEL);
    buttonPanel.add(b2);
    b2.setActionCommand(BUTTON_TEXT_CANCEL);
    b2.addActionListener(this);
		
    pack();
		
    this.setLocationRelativeTo(owner);
  }

	
  @Override
  public void actionPerformed(ActionEvent event)
  {
    // The action commands are the button labels, so the string cases match the constants set on
    // each button.
    switch (event.getActionCommand())
    {
      case BUTTON_TEXT_CANCEL: 
      { 
        selection = null;
        setVisible(false); 
        dispose(); 
        break; 
      }
      case BUTTON_TEXT_OK:     
      {
        // OK with nothing selected stores null, the same outcome as Cancel.
        selection = list.getSelectedValue();
        setVisible(false); 
        dispose(); 
        break; 
      }
    }
  }


@Override
public void insertUpdate(DocumentEvent e)
{
  updateList(searchString.getText());
}


@Override
public void removeUpdate(DocumentEvent e)
{
  updateList(searchString.getText());
}


@Override
public void changedUpdate(DocumentEvent e)
{
  updateList(searchString.getText());
}

private void updateList(String text)
{
  // Both the label and the list are cleared first, so each early return leaves an empty list with
  // a single message. Texts of zero or one character never search.
  feelgood.setText("");
  model.clear();
  if (text.length()<=1)
  {
    feelgood.setText("More characters required");
    return;
  }
  
  // Only the search text is stripped of accents and lowercased. Keys are compared as stored, so a
  // key matches only if it is held in that form.
  String searchText = removeDiacriticalMarks(text).toLowerCase();
  // Collecting into a Set drops a path listed under several matching keywords, so it is shown
  // once.
  Set<String>set = kvs.entrySet().stream()
    .filter(entry -> entry.getKey().contains(searchText))
    .map(entry -> entry.getValue())
    .flatMap(Collection::stream)
    .collect(Collectors.toSet());
  
  if (set.size()==0)
  {
    feelgood.setText("No matches found");
    return;
  }
  
  if (set.size()>MAX_LIST_LENGTH)
  {
    feelgood.setText("Too many matches (" + set.size()+ ")");
    return;
  }
    
  String[] vals = set.toArray(new String[0]);
  // Lower matchQuality sorts first. Ties go first to paths starting with the search text, then to
  // case-sensitive alphabetical order.
  Arrays.sort(vals,(a,b) ->
  {
    // sort in order of: match quality, starting with the search text, alphabetically
    int aMatch = matchQuality(searchText,a);
    int bMatch = matchQuality(searchText,b);
    if (aMatch != bMatch) return (int)Math.signum(aMatch-bMatch);
    if ((a.toLowerCase().startsWith(searchText)))
    {
      if (b.toLowerCase().startsWith(searchText)) return a.compareTo(b);
      return -1;
    }
    else if ((b.toLowerCase().startsWith(searchText))) return 1;
    else return a.compareTo(b);
  });
  
  for (String s : vals)
    model.addElement(s);
  
 // The count shown equals the number of entries added, since every match is displayed.
 feelgood.setText(set.size() + " matches displayed");
}

/** Give a score indicating how good a match this is */
private static int matchQuality(String search,String item)
{
  // Scores in order: exact file name search.mgl gives -2×length; a file name starting with the
  // text gives -length; "/search.mgl" or "/search" gives minus its last index; a plain substring
  // gives plus its first index; no match gives the length. For example, with "chess",
  // "mgl/Chess/chess.mgl" (19 chars) scores -38 and "mgl/a/chessboard.mgl" (20 chars) scores -20,
  // so the former ranks first.
  String[] parts = item.split("/");
  if (parts[parts.length-1].toLowerCase().equals(search+".mgl")) return -2*item.length();
  if (parts[parts.length-1].toLowerCase().startsWith(search)) return -item.length();
  
  int test = item.toLowerCase().lastIndexOf("/" + search + ".mgl");
  if (test >= 0) return -test;
  
  test = item.toLowerCase().lastIndexOf("/" + search);
  if (test >= 0) return -test;
  
  test = item.toLowerCase().indexOf(search);
  if (test >= 0) return test;
  
  return item.length();
}


/**
 * Remove diacritical marks from string. The decomposition will be canonical
 * decomposition.
 *
 * @param string
 *          String to remove diacritical marks from.
 * @return String without diacritical marks.
 */
private static String removeDiacriticalMarks(String string) {
    // NFD splits an accented letter into its base letter and combining marks, and the regex
    // deletes the marks, so "é" becomes "e".
    return Normalizer.normalize(string, Normalizer.Form.NFD)
            .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
}
}
