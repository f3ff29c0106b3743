/*
 * A developer-only menu option that opens a scrolling text dialogue titled after the current game.
 * The dialogue shows the wrapper's full mgl description, turned into JSON text indented with tabs.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

/**
 * Developer view of the current game's definition, as resolved and with the moves played.
 */
public class GameMgl extends CommonOptionProvider {

	private static final String ACTION_NAME = "Game definition (mgl)...";
	private static final long serialVersionUID = 2317066392950432710L;

	public GameMgl() {
      super(ACTION_NAME,null,ACTION_NAME,-1,null,OptionAccessType.ANY_DEV);
	}

    @Override
    public void actionPerformed(ActionEvent e) {
    	DomainWrapper dw = Context.getDomainWrapper();
		JDialog d = new ScrollingTextDialogue(dw.titleDescription() + " definition",
				JSONUtilities.objectToString("\t", dw.fullMglDescription(true)));
		// The dialogue is modeless, so this call returns at once and several views can be open
		// together.
		d.setVisible(true);
    }
}
