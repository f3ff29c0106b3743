/*
 * Shows a developer view of the live game state, available under the ANY_DEV access type.
 * ReflectionHelper dumps the current domain object, and the action history follows both as raw
 * indexes and as move notation. The result goes into a scrolling dialog, with HTML headings
 * marking each section.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.ReflectionHelper;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JDialog;

public class GameInternalsByReflection extends CommonOptionProvider {

	private static final String ACTION_NAME = "Game State (via reflection)...";
	private static final long serialVersionUID = -4803334636181203800L;

	public GameInternalsByReflection() {
      super(ACTION_NAME,null,ACTION_NAME,-1,null,OptionAccessType.ANY_DEV);
	}
	
    @Override
    public void actionPerformed(ActionEvent e) {  
    	// Exceptions are printed rather than thrown, so a failing dump does not reach the caller
    	// on the event thread.
    	try {
    	showDebugInfo();
    	} catch(Exception e1) {
    		e1.printStackTrace();
    	}
    	
    }
    
    private static final void showDebugInfo() {
		DomainWrapper dw = Context.getDomainWrapper();

		String dump = ReflectionHelper.dumpDomain(dw.domain());
		
		StringBuilder sb = new StringBuilder();
		// Newlines in the dump are turned into <br/> so the line breaks match the HTML headings
		// added after it.
		sb.append(dump.replace("\n", "<br/>"));
		
		sb.append("<h2>History(indexes)</h2>");
		// Arrays.toString gives the bracketed, comma-separated form, for example [3, 0, 7].
		sb.append(Arrays.toString(dw.actionHistory()));
		
		sb.append("<h2>History(notation)</h2>");
		sb.append(Arrays.toString(dw.movesSoFar()));
		
		JDialog d = new ScrollingTextDialogue("System properties", sb.toString());
		d.setVisible(true);		
    }
    
}
