/*
 * Cuts the actions down to those sharing the priority of the first action after sorting them by
 * their natural order.
 */
package lorderix.ops.game.op.action;

import java.util.Collections;
import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.game.MglGame;

public class HighestPriority extends ActionOp {

	
	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest) {
		int actionCount = source.size();
		// Zero or one action is returned unchanged. Otherwise source is sorted in place and a
		// prefix view of it is returned, not dest.
		if (actionCount <= 1)
			return source;
		Collections.sort(source);
		
		int priority = source.get(0).priority;
		for (int i=1; i<actionCount; i++)
			if (source.get(i).priority != priority) {
				return source.subList(0, i);
			}
		return source;
	}

}
