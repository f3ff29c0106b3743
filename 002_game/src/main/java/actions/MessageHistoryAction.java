/*
 * Shows the logged-in user's message history as an HTML table in a scrolling dialog. It requests
 * the history from the server and parses the JSON records into one row each, with date, instance,
 * summary and message. Every value passes through escapeHtml before it is added. Rows with no game
 * instance are shown in red with an empty instance cell. Server errors go to an error dialog,
 * while exceptions are printed and then shown.
 */
package actions;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.Main;
import gui.ScrollingTextDialogue;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class MessageHistoryAction extends AbstractAction implements Managed
{
	private static final long serialVersionUID = -8351108503034491082L;

	/**
	 * Constructor
	 */
	public MessageHistoryAction()
	{
		super("Message History",null);
		Main.addToManagedComponents(this);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent e)
	{
		        
        try
        {
        	WebResponse response = RemoteCalls.myMessageHistory(Identity.getUsername(), Identity.getPassword(),-7,0);
            
            if (response.isSuccess())
            {           		            		
    			Map<String,Object> json = (Map<String,Object>) JSONUtilities.stringToJSON(response.responseBody);
    			List<Map<String,Object>> records = (List<Map<String,Object>>) json.get("records");
        		
        		StringBuilder body = new StringBuilder();
        		
        		body.append("<html>");
        		
        		// rules=all draws borders between every cell of the table.
        		body.append("<table rules=all>");
        		
        		body.append("<tr><th>Date</th><th>Intance</th><th>Summary</th><th>Message</th></tr>");
            	
        		for (Map<String,Object> row : records)
        		{
        			body.append("<tr>");
        			
        			Object id = row.get("game_instance_id");
        			
        			if (id == null)
        			{
        				body.append("<td><span color=\"red\">").append(escapeHtml(row.get("msg_date"))).append("</span></td>");
        				body.append("<td>").append("</td>");
        				body.append("<td><span color=\"red\">").append(escapeHtml(row.get("summary"))).append("</span></td>");
        				// Blank lines collapse first, then each newline becomes " // ". For
        				// example, "a\n\nb" becomes "a // b", so each message fits on one table
        				// row.
        				body.append("<td><span color=\"red\">").append(escapeHtml(row.get("message").toString().replace("\n\n", "\n").replace("\n", " // "))).append("</span></td>");
        			}
        			else
        			{
        				body.append("<td>").append(escapeHtml(row.get("msg_date"))).append("</td>");
        				body.append("<td>").append(escapeHtml(id)).append("</td>");
        				body.append("<td>").append(escapeHtml(row.get("summary"))).append("</td>");
        				body.append("<td>").append(escapeHtml(row.get("message").toString().replace("\n\n", "\n").replace("\n", " // "))).append("</td>");
        			}
        			body.append("</tr>");
        		}
        		body.append("</table>");
        		
        		body.append("</html>");
        		
        		ScrollingTextDialogue dlg = new ScrollingTextDialogue("Message history for " + Identity.getUsername(),body.toString());
        		
        		dlg.setVisible(true);
            }
            else
            {
            	RemoteCalls.showError("Message History",response);
            }	
		}
        catch (Exception ex)
        {
            ex.printStackTrace();
            RemoteCalls.showException("Message History",ex);
        }
	}
	
	/**
	 * Converts any value to text with String.valueOf, so null becomes "null". It then replaces &,
	 * <, >, double quotes and single quotes with their HTML entities and copies all other
	 * characters unchanged. For example, "a<b & c" becomes "a&lt;b &amp; c". This keeps server
	 * text from being read as tags in the HTML built above.
	 */
	private static String escapeHtml(Object value)
	{
		String s = String.valueOf(value);
		// The builder starts at the input length and grows as needed, since entities are longer
		// than the characters they replace.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	public void identityChange()
	{
		setEnabled(Identity.isLoggedIn());
	}
}
