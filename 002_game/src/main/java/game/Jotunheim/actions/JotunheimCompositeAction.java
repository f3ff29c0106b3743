package game.Jotunheim.actions;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.CompositeAction;

import game.Jotunheim.state.JotunheimState;

import java.util.ArrayList;
import java.util.List;

/**
 * Several actions applied in order as one, e.g. two excavations of the same space.
 */
public class JotunheimCompositeAction extends CompositeAction {
	public static final int IDX = 1009;

	public final JotunheimState nextState;

	public JotunheimCompositeAction(long relhash,List<ActionInstance> actions,int from,int to,JotunheimState nextState) {
		// The composite runs the actions from the list in their list order.
		super(relhash,actions,new int[0],from,to,null,"&");
		this.nextState = nextState;
	}

	@Override
	public int idx() {
		return IDX;
	}

	/** collects the actions, then builds the composite */
	public static class Builder {
		final List<ActionInstance> actions = new ArrayList<>();

		public void addAction(ActionInstance action) {
			actions.add(action);
		}

		public ActionInstance Build(long relhash,int from,int to,JotunheimState nextState) {
			// The list is copied, so later addAction calls don't change a composite that is
			// already built.
			return new JotunheimCompositeAction(relhash,new ArrayList<>(actions),from,to,nextState);
		}
	}
}
