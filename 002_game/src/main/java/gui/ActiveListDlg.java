/*
 * Shows the signed-in user's active game instances as a table, one row per record fetched from the
 * server. fetchRecords asks the remote active-games listing for records using the stored
 * credentials and returns the decoded "records" list, or an empty list after reporting a failed
 * reply, an exception or no games at all. buildCells turns each record into six cells that line up
 * with buildHeaders, and it keeps each row's instance id in an array it hands to the parent
 * through setInstanceIds.
 */
package gui;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import remote.Identity;
import remote.ListType;
import remote.RemoteCalls;

public class ActiveListDlg extends InstanceListDlg
{
    private static final long serialVersionUID = 5662661024856325740L;
    
    public ActiveListDlg(final List<Map<String, Object>> records)
    {
        super("Active Games", records, ListType.GUEST);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
    

    @Override
    protected Object[][] buildCells(final List<Map<String, Object>> records, final int   colCount)
    {
        Object [][] cells = new Object[records.size()][colCount];
        boolean isActive[] = new boolean[records.size()];
        int instanceIds[] = new int[records.size()];
        // The array goes to the parent before the loop fills it. Row i's id is stored at index i,
        // which is also the index given to that row's View button.
        setInstanceIds(instanceIds);
        
        int count = 0;
        for(Map<String, Object> record : records)
        {
            // A record with no game_instance_id gets -1, both in the id array and in the first
            // column.
            instanceIds[count] = JSONUtilities.findInt(record, "game_instance_id", -1);
            cells[count][0] = instanceIds[count];
            String description = JSONUtilities.findString(record, "description", "");
            String state_description = JSONUtilities.findString(record, "state_description", "");
            String game_name = JSONUtilities.findString(record, "game_name", "");
            String last_move = JSONUtilities.findString(record, "last_move", "");
            isActive[count] = JSONUtilities.findBoolean(record, "active", true);
            String players = JSONUtilities.findString(record, "players", "");
            
            cells[count][1] = toArray(new String[]{description, game_name});
            cells[count][2] = last_move;
            cells[count][3] = toArray(new String[]{state_description});
            // Players arrive as one comma-separated string, so "ann,bob" becomes a two-element
            // array. An empty string gives one empty element.
            cells[count][4] = players.split(",");
            cells[count][5] = makeButton("View", count); 

            count++;
        }

        return cells;
    }
    
    
    @Override
    protected String[] buildHeaders()
    {
        return new String[]{"Instance", "Details", "Last Move", "State", "Players", "Action"};
    }
    
    
    @Override
    protected List<Map<String, Object>> fetchRecords()
    {
        try
        {
            WebResponse response =  RemoteCalls.listActive(Identity.getUsername(), Identity.getPassword());
            if (!response.isSuccess()) 
            {
                RemoteCalls.showError("Active games", response);
                return new ArrayList<>();
            }
            
            @SuppressWarnings("unchecked")
            Map<String, Object> json = (Map<String, Object>)JSONUtilities.stringToJSON(response.responseBody);
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> records = (List<Map<String, Object>>)json.get("records");
            // A successful reply with no records still shows an information box, then returns an
            // empty list just as the failure paths do.
            if (records.size()!=0) return records;
            JOptionPane.showMessageDialog(Main.mainWindow, "There are no active games.", "List Active Games Successful", JOptionPane.INFORMATION_MESSAGE);
            return new ArrayList<>();
        }
        catch (Exception ex)
        {
            RemoteCalls.showException("Active games", ex);
            return new ArrayList<>();
        }
    }
}
