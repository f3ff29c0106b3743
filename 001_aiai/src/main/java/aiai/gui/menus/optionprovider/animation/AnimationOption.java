/*
 * Menu action that lets the user pick the win animation from the list in
 * AnimationFactory.ANIMATIONS and stores the pick in Context under "animation", with the stored
 * value offered as the preselected entry.
 */
package aiai.gui.menus.optionprovider.animation;

import aiai.Context;
import aiai.gui.animations.AnimationFactory;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class AnimationOption extends CommonOptionProvider
	{
	private static final long serialVersionUID = -2280198492298085450L;
	
	private static final String ACTION_NAME = "Win animation...";

	public AnimationOption()
		{
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ADVANCED);
		}

	@Override
	public void actionPerformed(ActionEvent e)
		{
		String mode = (String)Context.get("animation");
		String moveLabel = (String)JOptionPane.showInputDialog(null,"Chose an animation:",
				"Select animation",JOptionPane.PLAIN_MESSAGE,null,AnimationFactory.ANIMATIONS,mode);
		// showInputDialog returns null when the dialog is cancelled or closed, so the stored
		// animation is left as it was.
		if (moveLabel  == null)
			return;
		Context.put("animation",moveLabel);
		}
	}
