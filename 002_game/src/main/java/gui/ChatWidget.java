/*
 * Chat panel that shows server messages in a scrolling list: either all of the user's messages
 * (negative instanceId) or those of one game instance. updateMessages fetches on a background
 * daemon thread and passes a changed response body to updateMessagesWorker on the event thread.
 * The worker turns the records into HTML rows and stores the body in lastResponse so repeats are
 * skipped. Local info and error lines are added through invokeLater. Double-clicking a row that
 * carries a game number prompts for a message to send to that game.
 */
package gui;

import aiai.core.swing.StandardDialogs;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import remote.Identity;
import remote.RemoteCalls;

public class ChatWidget
{
    private final static  String BROADCAST_COLOUR  = "Amber";
    private final static  String GAME_COLOUR       = "Black";
    private final static  String INFO_COLOUR       = "gray";
    private final static  String ERROR_COLOUR      = "red";
    
    private final DefaultListModel<String> messageListModel;
    final         JList<String>            messageList;
    final         int                      instanceId;
    /**
     * Body of the last response shown. An identical body is not drawn again. Starting empty means
     * the first successful reply is always processed.
     */
    private       String                   lastResponse = "";
    
    
    //---------------------------------------------------------------------------------------------
    public ChatWidget(final JComponent parent, final int instanceId)
    {
        this.instanceId = instanceId;
        this.messageListModel = new DefaultListModel<>();
        this.messageList = new JList<>(this.messageListModel);
        this.messageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        this.messageList.addMouseListener(new MouseAdapter() 
        {
            @Override
            public void mouseClicked(MouseEvent evt) 
            {
                if (evt.getButton() == MouseEvent.BUTTON1) 
                {
                    if (evt.getClickCount() == 2) 
                    {
                        // Only a left double-click acts. The selected row is parsed for a game id.
                        ChatWidget.this.sendMessageIfGameId(ChatWidget.this.messageList.getSelectedValue());
                    }
                }
            }
        });
        
        final JScrollPane scrollPane = new JScrollPane(this.messageList);        
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        parent.add(scrollPane);   
    }
    
    
    //---------------------------------------------------------------------------------------------
    public void sendMessageIfGameId(final String row)
    {
        // Rows built by updateMessagesWorker contain "Game #<id>: ", so the text between the first
        // '#' and the first ':' is the id; "...Game #42: ..." gives 42. Rows with no '#', or with
        // no ':' after it, return without prompting.
        final int s = row.indexOf('#');
        final int e = row.indexOf(':');
        if (s < 0 || e <= s) return;
        final String idtxt = row.substring(s+1, e);
        
        try
        {
            final int id = Integer.parseInt(idtxt);
            // Negative ids are ignored, and an empty or cancelled prompt sends nothing.
            if(id >= 0)
            {
                String message = StandardDialogs.promptForString(Main.mainWindow, "Enter message", "");
                if (message != null && !message.isEmpty())
                {
                    RemoteCalls.messageOnCompletion("Send message", 
                                                    RemoteCalls.sendMessage(Identity.getUsername(), Identity.getPassword(), message, id));
                }
            }
        }
        catch(IOException ex)
        {
            RemoteCalls.showException("Send message", ex);
        }
        catch(NumberFormatException ex) 
        {
            // Don't worry about this
        }
    }


    //---------------------------------------------------------------------------------------------
    public void updateMessages()
    {
        // A logged-out user sees an empty list and no request is made.
        if (!Identity.isLoggedIn()) 
        {
            this.messageListModel.clear();
            return;
        }
        
        final Thread t = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try
                {
                    final WebResponse response = getMessages();
                    // Unchanged bodies are skipped here so no work is queued. The worker checks
                    // again on the event thread, where lastResponse is written.
                    if (response.isSuccess() && !lastResponse.equals(response.responseBody)) 
                    {
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run()
                            {
                                updateMessagesWorker(response.responseBody);
                            }});
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    // The error is printed and also reported through RemoteCalls.showException,
                    // both from the background thread.
                    RemoteCalls.showException("New Messages", ex);
                }
            }});
        t.setName("Update messages thread");
        // A daemon thread, so a pending fetch does not keep the application running.
        t.setDaemon(true);
        t.start();
    }
    
    
    //---------------------------------------------------------------------------------------------
    private void updateMessagesWorker(final String responseBody)
    {
        // Login may have ended while the fetch was running, so it is checked again before drawing.
        if (!Identity.isLoggedIn())
        {
            this.messageListModel.clear();
            return;
        }
        
        if (!this.lastResponse.equals(responseBody))
        {
            @SuppressWarnings("unchecked")
            final Map<String, Object> json = (Map<String, Object>)JSONUtilities.stringToJSON(responseBody);
            @SuppressWarnings("unchecked")
            final List<Map<String, Object>> records = (List<Map<String, Object>>)json.get("records");
                
            // Only a per-game widget clears before refilling. With a negative instanceId, the new
            // rows are added after those already shown.
            if(this.instanceId >= 0)
            {
                this.messageListModel.clear();
            } 
            
            for(final Map<String, Object> row : records)
            {
                final Object id = row.get("game_instance_id");

                final StringBuilder htmlRow = new StringBuilder();
                htmlRow.append("<html><p>");
                // Records with no game_instance_id are broadcasts. They get the broadcast colour
                // and no game prefix, so double-clicking them sends nothing.
                htmlRow.append("<span color=\"").append(id==null ? BROADCAST_COLOUR : GAME_COLOUR).append("\">");
                if (id!=null) htmlRow.append("Game #").append(id).append(": ");
                // Summary and message are escaped so '<' and '&' show as text. Double newlines
                // collapse, and the remaining newlines become " // " so each message fits on one
                // row.
                htmlRow.append(escapeHtml(String.valueOf(row.get("summary")))).append(" - ")
                       .append(escapeHtml(row.get("message").toString().replace("\n\n", "\n").replace("\n", " // ")));
                htmlRow.append("</span>");
                htmlRow.append("</p></html>");
                this.messageListModel.addElement(htmlRow.toString());
            }

            this.scrollToEnd();
            // Saved only after the list has been rebuilt from this body.
            this.lastResponse = responseBody;
        }
    }
    
    
    //---------------------------------------------------------------------------------------------
    private static String escapeHtml(final String text)
    {
        // Escapes the five HTML-special characters; for example a<b & "c" becomes a&lt;b &amp;
        // &quot;c&quot;.
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            final char c = text.charAt(i);
            switch (c)
            {
            case '&':  sb.append("&amp;");  break;
            case '<':  sb.append("&lt;");   break;
            case '>':  sb.append("&gt;");   break;
            case '"':  sb.append("&quot;"); break;
            case '\'': sb.append("&#39;");  break;
            default:   sb.append(c);
            }
        }
        return sb.toString();
    }
    
    
    //---------------------------------------------------------------------------------------------
    private void scrollToEnd()
    {
        // An empty list gives -1, and then nothing is scrolled.
        final int idx = messageListModel.size()-1;
        if (idx >= 0)
        {
            final Rectangle rect = messageList.getCellBounds(idx, idx);
            messageList.scrollRectToVisible(rect);
        }
    }
    
    
    //---------------------------------------------------------------------------------------------
    public void localInfoMessage(final String message)
    {
        // The message is inserted without escaping, so any markup in it is rendered.
        final StringBuilder htmlRow = new StringBuilder();
        htmlRow.append("<html><p>");
        htmlRow.append("<span color=\"").append(INFO_COLOUR).append("\">");
        htmlRow.append("INFO: ");
        htmlRow.append(message);
        htmlRow.append("</span>");
        htmlRow.append("</p></html>");
        
        // The model change is posted to the event thread, so this can be called from any thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run()
            {
                ChatWidget.this.messageListModel.addElement(htmlRow.toString());
                ChatWidget.this.scrollToEnd();
            }});
    }
    
    
    //---------------------------------------------------------------------------------------------
    public void localErrorMessage(final String message)
    {
        // Same layout as info lines, with the error colour and an "ERROR: " prefix, and likewise
        // not escaped.
        final StringBuilder htmlRow = new StringBuilder();
        htmlRow.append("<html><p>");
        htmlRow.append("<span color=\"").append(ERROR_COLOUR).append("\">");
        htmlRow.append("ERROR: ");
        htmlRow.append(message);
        htmlRow.append("</span>");
        htmlRow.append("</p></html>");
        
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run()
            {
                ChatWidget.this.messageListModel.addElement(htmlRow.toString());
                ChatWidget.this.scrollToEnd();
            }});
    }
    
    
    //---------------------------------------------------------------------------------------------
    private WebResponse getMessages() throws UnsupportedEncodingException, IOException
    {
        // A negative instanceId asks for the user's own messages. Any other id asks for that game
        // instance's messages.
        if(this.instanceId < 0)
        {
            return RemoteCalls.myMessages(Identity.getUsername(), Identity.getPassword());
        }
        else
        {
            return RemoteCalls.instanceMessages(Identity.getUsername(), Identity.getPassword(), this.instanceId);
        }
    }
}
