/*
 * Wraps the standard click handling: when a click resolves to several move texts, it looks up each
 * text's action and, if every action can show a destination image, asks the user to pick by image.
 */
package game;

import aiai.core.action.ActionInstance;
import aiai.core.action.ActionResolvesGraphically;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;

import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * A controller that, when a click matches several actions that can show themselves, offers the
 * destination image of each action to choose from instead of a list of move texts.
 */
public class GraphicResolutionGameController extends GameController {

	public GraphicResolutionGameController(Game game, int width, int height) {
		super(game, width, height);
	}

	@Override
	public String[] clickActions(Drawer drawer, Domain dom, int downX, int downY, int upX, int upY, int lastUpX,
			int lastUpY, boolean isFlip) {
		// One prompt, none, or no display possible: the text prompts are used as they are.
		String[] prompts = super.clickActions(drawer, dom, downX, downY, upX, upY, lastUpX, lastUpY, isFlip);
		if (prompts == null || prompts.length < 2 || GraphicsEnvironment.isHeadless())
			return prompts;
		List<? extends ActionInstance> all = dom.generateActions();
		Icon[] icons = new Icon[prompts.length];
		for (int i = 0; i < prompts.length; ++i) {
			ActionInstance match = null;
			// Each prompt is matched to the first action whose notation equals it.
			for (ActionInstance ai : all) {
				if (prompts[i].equals(ai.notation(dom))) {
					match = ai;
					break;
				}
			}
			// One prompt without an image-capable action or an image falls back to all the text
			// prompts.
			if (!(match instanceof ActionResolvesGraphically arg))
				return prompts;
			String key = arg.destinationImageKey(drawer, dom, isFlip);
			ImageSet image = key == null ? null : drawer.get(key);
			if (image == null)
				return prompts;
			icons[i] = new ImageIcon(image.getImage());
		}
		int choice = JOptionPane.showOptionDialog(null, "Several moves match your criteria:", "Select move",
				JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, icons, icons[0]);
		// Closing the dialog returns -1, which gives null, so no move is made.
		return choice < 0 ? null : new String[] { prompts[choice] };
	}
}
