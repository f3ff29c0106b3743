package game.st.crosshairs.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionResolvesGraphically;
import aiai.core.action.hashless.AbstractActionInstance;

/**
 * Common base of the plane actions: the kind of action, and the display type that follows from it.
 */
public abstract class BasePlaneAction extends AbstractActionInstance implements PlaneAction, ActionResolvesGraphically
{
	protected final PlaneActions actionType;

	protected BasePlaneAction(PlaneActions type)
	{
		actionType = type;
	}

	public int heightDelta()
	{
		return actionType.heightDelta;
	}

	@Override
	public ActionDisplayType displayType()
	{
		// Added planes and clouds appear, crashes vanish; every height move draws as a
		// translation.
		switch (actionType)
		{
		case ADD:
		case CLOUD:
			return ActionDisplayType.ADD;
		case CRASH:
			return ActionDisplayType.REMOVE;
		default:
			return ActionDisplayType.TRANSLATE;
		}
	}

	@Override
	public int idx()
	{
		// The idx is the PlaneActions ordinal, which move ordering compares against.
		return actionType.ordinal();
	}
}
