/*
 * Menu action that asks for the win animation length in seconds and stores it in Context under
 * "animationTime", offering the current value (3 when none is stored) as the starting answer.
 */
package aiai.gui.menus.optionprovider.animation;

import aiai.Context;
import aiai.core.swing.StandardDialogs;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

public class AnimationTimeOption extends CommonOptionProvider
	{
	private static final long serialVersionUID = 7551029891877246991L;
	private static final String ACTION_NAME = "Win animation duration...";
	

	public AnimationTimeOption()
		{
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ADVANCED);
		}

	@Override
	public void actionPerformed(ActionEvent e)
		{
		int current = Context.get("animationTime",3);
		int time = StandardDialogs.getInt(null,current,"Animation length (seconds)?",""+current);
		// Any negative answer leaves the stored length unchanged, while zero is stored as given.
		if (time < 0)
			return;
		Context.put("animationTime",time);
		}
	}
