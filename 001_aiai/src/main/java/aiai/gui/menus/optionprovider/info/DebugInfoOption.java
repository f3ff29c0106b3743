/*
 * Builds a plain-text debug report and shows it in a scrolling dialog. The report covers the
 * application's version, the search and search config of the AI for each of players 1 and 2, the
 * current game file with its last-modified time, the moves so far and the domain config. All data
 * is read at the moment the option fires, from ActorManager and the DomainWrapper held by Context.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.GenericFactory;
import aiai.core.utility.VersionInfo;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;

public class DebugInfoOption extends CommonOptionProvider {

	private static final String ACTION_NAME = "Game Play Debugging information...";
	private static final long serialVersionUID = 7323161439442693184L;

	public DebugInfoOption() {
      // The access type is NEVER, with -1 as the key code and no accelerator.
      super(ACTION_NAME,null,ACTION_NAME,-1,null,OptionAccessType.NEVER);
	}
	
    @Override
    public void actionPerformed(ActionEvent e) {  
    	// Any exception while building the report is printed and swallowed, so it does not reach
    	// the event thread that called the action.
    	try {
    	showDebugInfo();
    	} catch(Exception e1) {
    		e1.printStackTrace();
    	}
    	
    }
    
    private static final void showDebugInfo() {

		// The pattern gives day/month/year with a 24-hour clock, for example 05/03/2021 14:07:09.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		
		StringBuilder sb = new StringBuilder();
		sb.append("Please copy and paste the following into a browser, and email it to maintainer@mail.example\n");

		sb.append("-----------------------------\n");
		sb.append("-- APPLICATION INFORMATION --\n");
		sb.append("-----------------------------\n");
		sb.append("Ai Ai");
		sb.append(" - ");
		sb.append("6.1.0");
		sb.append('\n');
		sb.append(VersionInfo.getVersion(GenericFactory.class));
		sb.append('\n');
		sb.append('\n');

		// Players
		sb.append("--------------------\n");
		sb.append("-- AI INFORMATION --\n");
		sb.append("--------------------\n");

		// Players are numbered from 1, so this loop covers exactly players 1 and 2.
		for (int i = 1; i <= 2; i++) {
			ActorInterface ai = ActorManager.aiForPlayer(i);
			
			sb.append(ai.getSearch().toString()); 
			sb.append('\n');
			// The search config is serialised to JSON so that its field values appear in the
			// report.
			sb.append(JSONUtilities.objectToString(ai.getSearchConfig()));
			sb.append('\n');
			sb.append('\n');
			
		}

		sb.append("----------------------\n");
		sb.append("-- Game information --\n");
		sb.append("----------------------\n");

		DomainWrapper dw = Context.getDomainWrapper();
		
		// The file section is only written when the wrapper has a file name.
		if (dw.hasFileName()) {
			sb.append(dw.getFileName());
			sb.append(" - ");
	
			File file = new File(dw.getFileName());
			// File.lastModified returns 0 when the file does not exist, which would print the
			// epoch date.
			sb.append(sdf.format(new Date(file.lastModified())));
			sb.append('\n');
		}

		sb.append("Moves:\n");
		// Each move string is appended as it is, so any spacing between moves must come from the
		// strings themselves.
		for(String s : dw.movesSoFar()) {
			sb.append(s);
		}
		
		sb.append("Config:\n");
		sb.append(JSONUtilities.objectToString(dw.domConfig()));
		
		JDialog d = new ScrollingTextDialogue("System properties", sb.toString());
		d.setVisible(true);		
    }
    
}
