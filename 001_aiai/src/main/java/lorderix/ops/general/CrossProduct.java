/*
 * Builds every combination of action chains, where a chain is a list of actions linked through
 * next that may end in a pass or next-player marker. The first parameter seeds the working list of
 * chains. Each later parameter is folded in: a single action is added to every chain, and a
 * collection is merged with every chain, so two chains and three actions give six. A null or empty
 * first parameter leaves the list empty, and it stays empty.
 */
package lorderix.ops.general;

import java.util.ArrayList;
import java.util.Collection;

import lorderix.action.ActionInstanceImpl;
import lorderix.domain.FactorySettings;

/**
 * CrossProduct accepts either {@see ActionInstance}s or {@see Collection}s of 
 * ActionInstances and returns the cross product of the provided collections.
 */
public class CrossProduct extends CollectionOp {

	@SuppressWarnings("unchecked")
	@Override
	public Object act(Object ... args) {
		Collection<ActionInstanceImpl> union = new ArrayList<>();
		// The first parameter only seeds the list; nothing is merged with it.
		Object start = FactorySettings.resolveMglParam(args, 0, mglParams);
		try {
			if (start instanceof Collection) {
				union.addAll((Collection<ActionInstanceImpl>) start);
			} else if (start != null) {
				union.add((ActionInstanceImpl) start);
			}
		} catch (Exception e) {
			throw new UnsupportedOperationException(
					"Couldn't convert " + (start == null ? "null" : start.getClass().getName()) + " into ActionInstance(s)", e);
		}
		
		// Parameters are folded in order, so their order sets the order of actions inside each
		// resulting chain.
		for (int i=1; i<mglParams.size(); i++) {
			Object test = FactorySettings.resolveMglParam(args, i, mglParams);
			if (test instanceof Collection) {
				crossProduct(union, (Collection<ActionInstanceImpl>) test);
			} else if (test != null) {
				crossProduct(union, (ActionInstanceImpl) test);
			}
		}
		
		return union;
	}
	
	/**
	 * Appends a copy of toAdd to a copy of each chain, before any next-player or pass marker.
	 */
	private static final void crossProduct(Collection<ActionInstanceImpl> union, ActionInstanceImpl toAdd) {
		final Collection<ActionInstanceImpl> copies = new ArrayList<>(union.size());
		for (ActionInstanceImpl orig : union) {
            // The chain is copied before it is changed, so the chains held by the caller's
            // parameters keep their links.
            ActionInstanceImpl cur = copyChain(orig);
            copies.add(cur);
            ActionInstanceImpl next = cur;
            ActionInstanceImpl ai = ActionInstanceImpl.copy(toAdd);
            while (next.next != null && ! next.next.isNextPlayer() && ! next.next.isPass())
                next = next.next;

            if (next.next == null)
                next.next = ai;
            else if (next.next.isPass()) {
                ai.next = ActionInstanceImpl.NEXT_PLAYER_ACTION;
                next.next = ai;
            } else if (next.next.isNextPlayer()) {
                ai.next = next.next;
                next.next = ai;
            }
        }
		// The contents are swapped in place so that act's list reference sees the new chains.
		union.clear();
		union.addAll(copies);
	}

	/**
	 * Copies nodes up to the first next-player marker. The marker node itself is linked in, not
	 * copied, so it and anything after it are shared with the source chain.
	 */
	private static ActionInstanceImpl copyChain(ActionInstanceImpl src) {
		ActionInstanceImpl head = ActionInstanceImpl.copy(src);
		ActionInstanceImpl dest = head;
		for (ActionInstanceImpl n = src.next; n != null; n = n.next) {
			if (n.isNextPlayer()) {
				dest.next = n;
				return head;
			}
			dest.next = ActionInstanceImpl.copy(n);
			dest = dest.next;
		}
		dest.next = null;
		return head;
	}
	
	/**
	 * Joins two chains into a new one. If either head is a pass, a copy of the other head is
	 * returned. Otherwise the nodes of start and then end are copied in order, with every
	 * next-player marker left out, and one NEXT_PLAYER_ACTION is appended if either chain had one:
	 * A→NEXT merged with B gives A→B→NEXT.
	 */
	private static ActionInstanceImpl merge(ActionInstanceImpl start, ActionInstanceImpl end) {
        if (start.isPass())
            return ActionInstanceImpl.copy(end);
        if (end.isPass())
            return ActionInstanceImpl.copy(start);
        boolean nextPlayerFound = false;
        ActionInstanceImpl a1 = ActionInstanceImpl.copy(start);
        ActionInstanceImpl dest = a1;
        ActionInstanceImpl next = start.next;
        while (next != null) {
            if (next.isNextPlayer())
                nextPlayerFound = true;
            else {
                dest.next = ActionInstanceImpl.copy(next);
                dest = dest.next;
            }
            next = next.next;
        }
        next = end;
        while (next != null) {
            if (next.isNextPlayer())
                nextPlayerFound = true;
            else {
                dest.next = ActionInstanceImpl.copy(next);
                dest = dest.next;
            }
            next =  next.next;
        }
        if (nextPlayerFound)
            dest.next = ActionInstanceImpl.NEXT_PLAYER_ACTION;
        return a1;
    }
	
	private static final void crossProduct(Collection<ActionInstanceImpl> union, Collection<ActionInstanceImpl> collection) {
		// Result order follows the union first: chains u1,u2 with actions c1,c2 give u1c1, u1c2,
		// u2c1, u2c2.
		final Collection<ActionInstanceImpl> cross = new ArrayList<>(union.size() * collection.size());
		for (ActionInstanceImpl u : union) {
			for (ActionInstanceImpl c : collection) {
				cross.add(merge(u,c));
			}
		}
		union.clear();
		union.addAll(cross);
	}

}
