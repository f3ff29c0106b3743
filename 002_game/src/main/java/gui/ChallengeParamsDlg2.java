/*
 * Modal dialog that collects the settings for a new challenge: a game file, an optional board
 * size, an ordered list of players, turn-order randomisation, a description and a days-per-move
 * timeout. The file comes from a search dialogue or a file chooser and is checked by
 * doFileValidation, which follows placeholder redirects and rejects files not meant for online
 * play. Players are moved by drag and drop between a Players list, seeded with the current user,
 * and an All users list; each list has its own NameTransferHandler. On OK the file is parsed again
 * into dw, the Players list is joined into usernames, and validateUsername checks it against dw's
 * agent count. Callers read the public fields afterwards, and wasCancelled becomes false only
 * after an accepted OK.
 */
package gui;

import aiai.core.domain.DomainWrapper;
import aiai.core.swing.FindFileDialogue;
import aiai.core.swing.StandardDialogs;
import aiai.core.swing.Utils;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

import remote.Identity;
import remote.RemoteCalls;

import springutils.SpringUtilities;

//=================================================================
// ChallengeParamsDlg2
//=================================================================
/*
    Challenge Params Dialogue
    -------------------------
    
    The user can select the domain and the opponents directly.
    
    It uses 'drag and drop' to allow the user to move users between lists of 'challenged' users and
    'all' users.
 */

public class ChallengeParamsDlg2 extends JDialog implements ActionListener 
{
    private static final long serialVersionUID = 4158766090091901557L;
    
    private static final String BUTTON_TEXT_OK          = "OK";
    private static final String BUTTON_TEXT_CANCEL      = "Cancel";
    private static final String BUTTON_TEXT_SELECT_FILE = "File...";
    private static final String BUTTON_TEXT_FIND_FILE   = "Search...";
    /**
     * Player names in Players-list order, joined with commas. Set on OK and cleared to null on
     * Cancel.
     */
    public  String  usernames;
    public  String  description;
    /**
     * Days per move. -1, which is also the result when the text is not a number, means unlimited
     * time.
     */
    public  int     timeout;
    /**
     * Starts true, so closing the window with its frame button also reads as cancelled. Only an OK
     * that passes validateUsername sets it to false.
     */
    public  boolean wasCancelled = true;
    /**
     * Domain parsed from the chosen file on OK. validateUsername reads the number of agents from
     * it.
     */
    public  DomainWrapper dw;
    private final JTextField  selectedFilename;             // The filename of the selected game. READ-ONLY.
    JList<String> challengedUserList;
    JList<String> allUsers;
    private final JTextField  enterDescription;            // User inputs an optional description.
    private final JTextField  enterTimeout;                // how long until the player times out.
    /**
     * Path of the chosen game. Null or empty means no usable game has been chosen.
     * doFileValidation may replace it with a redirect target or reset it to null.
     */
    private       String filename;
    /**
     * Board size last read from enterBoardSize, or -1 when that text does not parse.
     */
    private       int      boardSize;
    private final JTextField  enterBoardSize;              // -1 means use a default for the game
    /**
     * Public so the caller can read whether turn order should be shuffled. It starts checked.
     */
    public        JCheckBox randomiseTurnOrder;
       
    
   
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    //---------------------------------------------------------------------------------------------
    public ChallengeParamsDlg2(final String users[])
    {
        // APPLICATION_MODAL means a caller's setVisible(true) does not return until OK or Cancel
        // hides the dialog, so the public fields are ready to read at that point.
        super(Main.mainWindow, "New Challenge", Dialog.ModalityType.APPLICATION_MODAL);
               
        // Setup the window stuff.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        ((JPanel)getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // Create a vertical box
        final JPanel top = new JPanel(); 
        // Everything below is stacked top to bottom in this one panel, in the order it is added.
        top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS)); 
        getContentPane().add(top);
        
        // Create the field where the file name is selected.
        addText(top, "Select filename:");
        
        // Add a row for file name selection.
        JPanel fpanel = new JPanel();
        fpanel.setLayout(new BoxLayout(fpanel, BoxLayout.LINE_AXIS)); 
        top.add(fpanel);
        {
            this.selectedFilename = new JTextField();
            // Display only. The filename changes only through the Search and File buttons beside
            // it.
            this.selectedFilename.setEditable(false);
            fpanel.add(this.selectedFilename);
        
            final JButton findButton = new JButton(BUTTON_TEXT_FIND_FILE);
            findButton.setActionCommand(BUTTON_TEXT_FIND_FILE);
            findButton.addActionListener(this);
            fpanel.add(findButton);
        
            final JButton fileButton = new JButton(BUTTON_TEXT_SELECT_FILE);
            fileButton.setActionCommand(BUTTON_TEXT_SELECT_FILE);
            fileButton.addActionListener(this);
            fpanel.add(fileButton);
        }
        
        // User inputs a required board size.
        addText(top, "Optional board size (-1=default), not compatible with parameterised mgl files:");
        this.enterBoardSize = new JTextField();
        // -1 asks for the game's default size. doFileValidation disables this field for files
        // whose config has a "parameters" key, matching the prompt above.
        this.enterBoardSize.setText("-1");
        top.add(this.enterBoardSize);
        
        // Add lists for user selection.
        addText(top, "Drag users from the list below");
        
        // Add a row, two columns. 
        JPanel upanel   = Utils.addPanel(top, BoxLayout.LINE_AXIS);
        final JPanel left = Utils.addPanel(upanel, BoxLayout.PAGE_AXIS);
        final JPanel right = Utils.addPanel(upanel, BoxLayout.PAGE_AXIS);
        {
            addText(left,  "Players");
            addText(right, "All users");
            
            // The Players list is built first and holds the current user. The All users list
            // leaves that user out, so the name appears in only one of the two lists.
            this.createUserList();
            left.add(new JScrollPane(this.challengedUserList));
            
            this.createAllUserList(users);
            right.add(new JScrollPane(this.allUsers));
        }
        
        // Add an option for turn order randomisation
        randomiseTurnOrder = new JCheckBox("Randomise turn order");
        randomiseTurnOrder.setSelected(true);
        top.add(SpringUtilities.leftJustify(randomiseTurnOrder));
        
        // Create a field for entering an optional description prompt.
        addText(top, "Description - (optional) describe this instance of the game,");
        addText(top, "(useful to to differentiate all your current instances).");
        this.enterDescription = new JTextField();
        top.add(this.enterDescription);
        
        // Create a field for entering days per move.
        addText(top, "Days Per move - after this period without a move, the game can be forfeited.");
        addText(top, "-1 means players have unlimited time (recommended for friendly games).");
        this.enterTimeout = new JTextField();
        this.enterTimeout.setText("-1");
        top.add(this.enterTimeout);

        // Add the okay and cancel buttons.  
        JPanel buttonArea = new JPanel();
        buttonArea.setLayout(new BoxLayout(buttonArea, BoxLayout.LINE_AXIS)); 
        top.add(buttonArea);
        {
            final JButton okButton = new JButton(BUTTON_TEXT_OK);
            okButton.setActionCommand(BUTTON_TEXT_OK);
            okButton.addActionListener(this);
            buttonArea.add(okButton);
            
            final JButton cancelButton = new JButton(BUTTON_TEXT_CANCEL);
            cancelButton.setActionCommand(BUTTON_TEXT_CANCEL);
            cancelButton.addActionListener(this);
            buttonArea.add(cancelButton);
        }
        
        // Display the UI
        pack();
        setLocationRelativeTo(Main.mainWindow);
    }


    //---------------------------------------------------------------------------------------------
    private void createAllUserList(final String[] users)
    {
        final DefaultListModel<String> strings = new DefaultListModel<>();
        for(String user : users)
        {
            // The comparison ignores case, so the current user is not offered again under
            // different capitalisation.
            if (!user.equalsIgnoreCase(Identity.getUsername()))
            {
                strings.addElement(user);
            }
        }
        
        this.allUsers = new JList<>(strings);
        this.allUsers.setDragEnabled(true);
        this.allUsers.setDropMode(DropMode.INSERT);
        this.allUsers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each list gets its own handler bound to its own model, so a drag always removes the row
        // from the list where it started. INSERT drop mode lets a name be dropped between rows.
        this.allUsers.setTransferHandler(new NameTransferHandler(strings, this.allUsers));
    }
    

    //---------------------------------------------------------------------------------------------
    private void createUserList()
    {
        final DefaultListModel<String> strings = new DefaultListModel<>();
        // The challenger starts as the first player. validateUsername only warns, and does not
        // block, if they are dragged out.
        strings.addElement(Identity.getUsername());
        
        this.challengedUserList = new JList<>(strings);
        this.challengedUserList.setDragEnabled(true);
        this.challengedUserList.setDropMode(DropMode.INSERT);
        this.challengedUserList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.challengedUserList.setTransferHandler(new NameTransferHandler(strings, this.challengedUserList));
    }

    
    //---------------------------------------------------------------------------------------------
    class NameTransferHandler extends TransferHandler 
    {
        private static final long serialVersionUID = 1L;
        private final JList<String> dragFrom;
        private final DefaultListModel<String> from;
        /**
         * Row being dragged out of this list. createTransferable records it, importData can shift
         * it, and exportDone uses it to remove the source row after a move.
         */
        private       int           index;
        
        public NameTransferHandler(final DefaultListModel<String> from, final JList<String> dragFrom)
        {
            this.dragFrom = dragFrom;
            this.from   = from;
        }
        
        @Override
        public int getSourceActions(final JComponent comp) 
        {
            // Only moves are offered, so a dropped name leaves its source list rather than being
            // copied.
            return MOVE;
        }

        
        @Override
        public Transferable createTransferable(final JComponent comp) 
        {
            index = dragFrom.getSelectedIndex();
            // With no selection the index is -1. Returning null then starts no drag.
            if(index < 0 || index >= from.getSize())
            {
                // Maybe they're not dragging a thing.
                return null;
            }

            // Only the plain name travels, as text, so canImport accepts it only as the string
            // flavour.
            return new StringSelection(dragFrom.getSelectedValue());
        }

        @Override
        public void  exportDone(final JComponent comp, final Transferable trans, final int action) 
        {
            // The source row stays unless a move actually completed, for example when the drop was
            // rejected by canImport.
            if (action != MOVE)
            {
                return;
            }

            try
            {
                // Swing calls this on the source after importData has run on the target. So for a
                // drop within the same list, index already points past the inserted copy.
                from.removeElementAt(index);
            } 
            catch(Exception e) 
            {
                e.printStackTrace();
            }
        }

        @Override
        public boolean canImport(final TransferHandler.TransferSupport support) 
        {
            // Paste and other non-drop transfers are refused, so names move only by dragging.
            if(!support.isDrop()) 
            {
                return false;
            }
            
            // We only import String
            if(!support.isDataFlavorSupported(DataFlavor.stringFlavor)) 
            {
                return false;
            }
            
            // The drag source must allow MOVE. The drop is then forced to MOVE so that exportDone
            // removes the original row.
            boolean actionSupported = (MOVE & support.getSourceDropActions()) == MOVE;
            if(actionSupported)
            {
                support.setDropAction(MOVE);
                return true;
            }
            
            return false;
        }

        @Override
        public boolean importData(final TransferHandler.TransferSupport support) 
        {
            try
            {
                // Check to make sure we can actually import the data
                if(!canImport(support)) 
                {
                    return false;
                }

                // The cast holds because canImport only accepts drops, and both lists use INSERT
                // mode, which gives a JList.DropLocation.
                final JList.DropLocation dl = (JList.DropLocation)support.getDropLocation();
                int idx = dl.getIndex();
                // A drop at or above the dragged row pushes the original down one place. For
                // example, dragging row 3 to index 1 inserts at 1, the original moves to 4, index
                // becomes 4, and exportDone removes row 4 rather than the new copy.
                if (idx <= index) index++;
                String data = (String)support.getTransferable().getTransferData(DataFlavor.stringFlavor);
                
                @SuppressWarnings("unchecked")
                final
                JList<String> list = (JList<String>) support.getComponent();
                
                @SuppressWarnings("unchecked")
                final DefaultListModel<String> model = (DefaultListModel<String>) list.getModel();
                // The model comes from the drop target. In a drop across lists, the name is
                // therefore inserted into the other list while exportDone removes it from the
                // source.
                model.insertElementAt(data, idx);

                // The new row is scrolled into view and selected, so it can be dragged again
                // straight away.
                final Rectangle rect = list.getCellBounds(idx, idx);
                list.scrollRectToVisible(rect);
                list.setSelectedIndex(idx);
                list.requestFocusInWindow();

                return true;
            }
            catch(Exception e)
            {
                // Any failure returns false, so the drop counts as not done and exportDone keeps
                // the source row.
                return false;
            }
        }
    }
    
    
    //---------------------------------------------------------------------------------------------
    public static String[] fetchUsers()
    {
        // Returns null when the remote call throws. The stack trace is printed and nothing is
        // shown to the user.
        String[] users = null;
        try
        {
            users = RemoteCalls.listActiveUsers(Identity.getUsername(), Identity.getPassword());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return users;
    }
    
    
    //---------------------------------------------------------------------------------------------
    private static JLabel addText(final JPanel top, final String prompt)
    {
        final JLabel usernamesLabel = new JLabel(prompt);
        top.add(SpringUtilities.leftJustify(usernamesLabel));
        return usernamesLabel;
    }
    
    
    //---------------------------------------------------------------------------------------------
    // EVENTS
    //---------------------------------------------------------------------------------------------
    @Override
    public void actionPerformed(final ActionEvent e) 
    {
        // Each button's action command is its own label, so the switch uses the same constants.
        switch(e.getActionCommand())
        {
        case BUTTON_TEXT_FIND_FILE:
        {
            this.validatedFindFile();
            break;
        }
        
        case BUTTON_TEXT_SELECT_FILE:
        {            
            this.validatedFileSelection();
            break;
        }
        
        case BUTTON_TEXT_OK:
        {
            // OK needs a filename from one of the file buttons. doFileValidation clears the
            // filename for unusable files, so such a file blocks OK here.
            if (this.filename==null || this.filename.isEmpty())          
            {
                JOptionPane.showMessageDialog(Main.mainWindow, "You must select a game!");
                return;
            }

            // Read again because the board size may have been edited after the file was validated.
            this.boardSize = tryParse(this.enterBoardSize.getText(), -1); 
            try
            {
                // Parsed again with the final board size, this time with true as the last argument
                // where validation passed false. A parse failure shows an error and keeps the
                // dialog open.
                this.dw = new DomainWrapper(this.filename, this.boardSize, -1L, null, true);
                this.selectedFilename.setText(this.filename);
            }
            catch(Exception ex)
            {
                JOptionPane.showMessageDialog(this, "Could not parse the file:\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                  
                return;
            }

            // Names are joined in list order, so alice above bob gives "alice,bob". An empty list
            // gives an empty string, which validateUsername rejects.
            ListModel<String> model = this.challengedUserList.getModel();
            StringBuilder sb = new StringBuilder();
            for(int i=0; i<model.getSize(); ++i)
            {
                if (i>0)
                {
                    sb.append(",");
                }
                sb.append(model.getElementAt(i));
            }
            this.usernames = sb.toString();
            
            this.description = this.enterDescription.getText();
            // Text that is not a plain integer, such as "3d" or an empty field, falls back to -1,
            // meaning unlimited time.
            this.timeout = tryParse(this.enterTimeout.getText(), -1);
            // validateUsername reads dw, so it must run after the parse above. When it returns
            // false the dialog stays open and wasCancelled stays true.
            if (validateUsername(this.usernames))
            {
                wasCancelled = false;
                this.setVisible(false);
                this.dispose();
            }

            break;
        }
        
        case BUTTON_TEXT_CANCEL:
        {
            // Outputs are reset so that nothing set by an earlier OK that failed validation is
            // left after cancelling.
            this.usernames = null;
            this.description = null;
            this.timeout = -1;
            this.wasCancelled = true;
            this.setVisible(false);
            this.dispose();
            break;
        }
        
        }
    }
    
    
    //---------------------------------------------------------------------------------------------
    private void validatedFindFile()
    {
        try
        {
            // Modal search dialogue. doFileValidation returns early when its selection is null or
            // empty, which leaves no file chosen.
            final FindFileDialogue dlg = new FindFileDialogue(this);
            dlg.setVisible(true);
            this.filename = dlg.selection;
            // Validation may show a redirect, or clear the filename with an error, before the file
            // appears in the read-only field.
            doFileValidation();
        }
        catch(Exception ex)
        {
            // Parse and IO failures from validation end up here, leaving filename set to whatever
            // was last assigned.
            JOptionPane.showMessageDialog(this, "Could not parse the file:\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    
    //---------------------------------------------------------------------------------------------
    private void validatedFileSelection()
    {
        try
        {
            this.filename = StandardDialogs.persistentSelectFile("challengeParams", 
                                                                  true, 
                                                                  "Select Game", 
                                                                  "mgl");
            // Same checks as the search path, so either way of choosing a file ends in the same
            // state.
            doFileValidation();
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(this, "Could not parse the file:\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);                             
        }
    }
    
    
    //---------------------------------------------------------------------------------------------
    private void  doFileValidation() throws FactoryException, IOException 
    {
        // Read first because the domain is parsed with this size. Empty or non-numeric text gives
        // -1.
        this.boardSize = tryParse(this.enterBoardSize.getText(), -1); 
        if (this.filename==null || this.filename.isEmpty()) return;
        DomainWrapper wrapper = new DomainWrapper(this.filename, this.boardSize, -1L, null, false);
        // A placeholder config names its replacement under "extends". The redirect is followed
        // once, and the replacement is then checked like any other file.
        if (JSONUtilities.findBoolean(wrapper.domConfig(), "placeholder", false))
        {
            final String redirect = JSONUtilities.findString(wrapper.domConfig(), "extends", "");          
            JOptionPane.showMessageDialog(this, FileUtils.relativeFilename(this.filename) + " is a placeholder. "
                                                + "Using " + FileUtils.relativeFilename(redirect) + " instead.", 
                                                "Redirect", JOptionPane.INFORMATION_MESSAGE);                        
            // The redirect target replaces the chosen filename, so OK later parses the
            // replacement.
            this.filename = redirect;
            wrapper = new DomainWrapper(this.filename, this.boardSize, -1L, null, false);
        }
        
        // Does it have a file name?
        if (!wrapper.hasFileName())
        {
            wrapper = null;
            // With filename cleared, OK refuses to continue until another file is chosen.
            JOptionPane.showMessageDialog(this, "This file is not suitable for online play, sorry!",
                                          "Error", JOptionPane.ERROR_MESSAGE);                         
            this.filename = null;
            return;
        }

        // Is it OK for online play?
        if (!JSONUtilities.findBoolean(wrapper.domConfig(), "online", true))
        {
            // A config opts out of online play with "online" set to false and may give its own
            // text in "onlineBanMessage". A config without "online" counts as allowed.
            final String message = JSONUtilities.findString(wrapper.domConfig(), 
                                                            "onlineBanMessage",
                                                            "This file is not suitable for online play.");
            JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);                         
            this.filename = null;
            return;
        }
        
        // The field shows a file only after it has passed every check above.
        this.selectedFilename.setText(this.filename);
        // The board size field is enabled again whenever a file without "parameters" is chosen.
        this.enterBoardSize.setEnabled(!JSONUtilities.containsKey(wrapper.domConfig(), "parameters"));
    }
    
    
    //---------------------------------------------------------------------------------------------
    private static int tryParse(final String text, final int defaultVal)
    {
        // Any parse failure, including null, empty or out-of-range text, returns defaultVal. For
        // example, "12" gives 12 and "x" gives -1.
        try
        {
            return Integer.parseInt(text);
        }
        catch(Exception e)
        {
            return defaultVal;
        }
    }
    
        
    //---------------------------------------------------------------------------------------------
    private boolean validateUsername(final String usernameList) 
    {
        // Hard errors (empty list, blank name, repeated name) return false at once. Problems with
        // self-inclusion or player count are only warnings, collected into one confirm box.
        if (usernameList.isEmpty()) 
        {
            JOptionPane.showMessageDialog(this,
                    "You must specify at least one username.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        final StringBuilder errors = new StringBuilder();
        // split drops trailing empty names but keeps inner ones, so "a,,b" has a blank entry and
        // is rejected.
        final String users[] = usernameList.split(",");
        final Set<String> temp = new HashSet<>();
        
        boolean foundUser = false;
        for(String name : users)
        {
            if(name.isEmpty()) 
            {
                JOptionPane.showMessageDialog(this,
                        "One or more usernames are blank.", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // The set is case-sensitive, so only exact repeats are caught here, while the self
            // check below ignores case.
            if(!temp.add(name)) 
            {
                JOptionPane.showMessageDialog(this,
                        "A user cannot play themselves.", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Is the current user included
            if(name.equalsIgnoreCase(Identity.getUsername())) 
            {
                foundUser = true;
            }
        }
        
        // Missing the current user is a warning, not an error, so the user can still confirm the
        // challenge.
        if(!foundUser) 
        {
            if(errors.length() > 0) 
            {
                errors.append("\n\n");
            }
            
            errors.append("You are not listed as a player in this game.");
        }
        
        // Example: three names for a two-agent game warns that the extra player will be ignored.
        // One name for a two-agent game warns that an open challenge will start.
        if(users.length > this.dw.domain().numAgents()) 
        {
            if(errors.length() > 0) 
            {
                errors.append("\n\n");
            }
            
            errors.append("You have listed " + users.length   
                          +    " players but the game is for " 
                          + this.dw.domain().numAgents() + " players\n"
                          + "Extra players will be ignored.");
        }
        
        if(users.length < this.dw.domain().numAgents()) 
        {
            if(errors.length() > 0) 
            {
                errors.append("\n\n");
            }
            
            errors.append("You have listed " + users.length   
                    +    " players but the game is for " 
                    + this.dw.domain().numAgents() + " players\n"
                    + "This will start an open challenge.");
        }
        
        // Any warning needs a Yes to go on. No, or closing the box, returns false and keeps the
        // dialog open.
        if(errors.length() > 0) 
        {
            errors.append("\n\nAre you sure?");
            final int option = JOptionPane.showConfirmDialog(this, 
                                                             errors.toString(),  
                                                             "User list warning", 
                                                             JOptionPane.YES_NO_OPTION);
            return (option == JOptionPane.YES_OPTION);
        }

        return true;
    }   
}
