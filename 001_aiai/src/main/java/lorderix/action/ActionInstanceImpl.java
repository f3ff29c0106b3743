/*
 * ActionInstanceImpl is a move record built from a priority, an Actor, an ActionType and the
 * parameters p1, p2 and p3, linked through next so that one move can chain several steps,
 * typically a board action followed by the shared NEXT_PLAYER_ACTION. Applying a move hands this
 * link to its Actor. Display cells come from mapping p1 or p2 through Actor.displayCellId. The
 * move hash XORs the domain hash with each link's relativeHash. Default actions have no Actor and
 * instead hash as the change from the domain's current owner to MglGame.nextAgent. describeActions
 * turns a list of moves into a short phrase for display.
 */
package lorderix.action;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lorderix.agent.Agent;
import lorderix.game.MglGame;

public class ActionInstanceImpl implements ActionInstance, Comparable<ActionInstanceImpl>
{
    //Action instance system is built in three layers.
    //The lowest layer is the descriptions of actions, expressed as the params p1, p2, p3.
    //The next layer is the ActionType enums, which interpret p1 and p2 to describe actions.
    //The last layer is the Actor, which, when given the params representing its action and the game domain,
    //can be applied to the resolver to alter it.

    public static final ActionInstanceImpl VOLUNTARY_PASS_ACTION
            = new ActionInstanceImpl(10, null,DefaultActions.VOLUNTARY_PASS,-1,-1,null);
    /**
     * The pass and next-player constants have priority 10 and no Actor, so their cells are -1 and
     * their hash comes from the agent switch.
     */
    public static final ActionInstanceImpl INVOLUNTARY_PASS_ACTION
            = new ActionInstanceImpl(10, null,DefaultActions.INVOLUNTARY_PASS,-1,-1,null);
    /**
     * BoardActions.baseAction links this single instance as next on every chain built with
     * hasNext, so its fields must stay unchanged.
     */
    public static final ActionInstanceImpl NEXT_PLAYER_ACTION
            = new ActionInstanceImpl(10, null,DefaultActions.NEXT_PLAYER,-1,-1,null);

    /**
     * Ordering key for compareTo, which sorts ascending, so board actions with priority 1 sort
     * before the defaults with priority 10.
     */
    public int priority;
    /**
     * Null only for the default actions; a null value makes fromCell and toCell return -1 and
     * sends relativeHash to the agent-switch branch.
     */
    public Actor generator;

    public ActionType actionType = null;
    public int p1;
    public int p2;
    public Object p3;

    public ActionInstanceImpl next = null;

    /**
     * Leaves actionType null and skips the constructor's check; BoardActions uses this and sets
     * the type afterwards.
     */
    public ActionInstanceImpl() {}

    public ActionInstanceImpl(int newPriority, Actor newGen,
                                ActionType newType, int param1, int param2, Object param3) {
        this.priority = newPriority;
        this.generator = newGen;
        this.actionType = newType;
        this.p1 = param1;
        this.p2 = param2;
        this.p3 = param3;

        // The check runs after the fields are assigned, so a null type still throws and the
        // half-built instance is never returned.
        if (newType == null) {
            throw new UnsupportedOperationException("Must supply an action type!");
        }
    }

    /**
     * Builds new nodes for every link in the chain, while generator, actionType and p3 stay shared
     * references with the source.
     */
    public static final ActionInstanceImpl copy(ActionInstanceImpl ai) {
        ActionInstanceImpl result = new ActionInstanceImpl(ai.priority, ai.generator, ai.actionType, ai.p1, ai.p2,
                ai.p3);
        ActionInstanceImpl next = ai.next;
        ActionInstanceImpl last = result;
        while (next != null) {
            last.next = new ActionInstanceImpl(next.priority, next.generator, next.actionType, next.p1, next.p2,
                    next.p3);
            next = next.next;
            last = last.next;
        }
        return result;
    }

    /**
     * Each link's relativeHash is computed against the same, unchanged resolver; for an ADD
     * chained to NEXT_PLAYER the result is resolver.hash() ^ actorHash ^ (agentHash(owner) ^
     * agentHash(next)).
     */
    public static final long hash(Domain resolver, ActionInstanceImpl ai) {
        long result = resolver.hash();
        ActionInstanceImpl next = ai;
        while (next != null) {
            long aiDelta = next.relativeHash(resolver);
            result = result ^ aiDelta;
            next = next.next;
        }
        return result;
    }

    /**
     * Applies only this link, and needs a non-null generator, which the default actions lack.
     */
    public void applyMove(Domain resolver) {
        generator.applyAction(resolver, this);
    }

    @Override
    public boolean isPass() {
        if (actionType == DefaultActions.VOLUNTARY_PASS
                || actionType == DefaultActions.INVOLUNTARY_PASS) {
            return true;
        }
        return false;
    }

    public boolean isNextPlayer() {
        if (actionType == DefaultActions.NEXT_PLAYER) {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(ActionInstanceImpl other) {
        // Plain subtraction gives the sign: priority 1 against 10 yields -9.
        return this.priority - other.priority;
    }

    @Override
    public String notation(Domain resolver) {
        if (isNextPlayer()) { return "Next"; }
        if (isPass()) { return "Pass"; }
        // Every other type is taken to be a BoardActionType and the resolver a Game, because both
        // casts happen without checks.
        return BoardActions.toNotation(((Game) resolver).topology(), this);
    }

    @Override
    public boolean isKeyCell(Domain resolver, int cell) {
        // Linear scan over the at most two cells that keyCells returns.
        for (int key : keyCells(resolver)) {
            if (key == cell) { return true; }
        }
        return false;
    }

    /**
     * Prints every link in the chain, each followed by "next->", and ends with "null".
     */
    public String debug(Domain resolver) {
        StringBuilder sb = new StringBuilder();
        ActionInstanceImpl child = this;
        while (child != null) {
            sb.append(child.notation(resolver));
            sb.append("\n  next->");
            child = child.next;
        }
        sb.append("null\n");
        return sb.toString();
    }

    @Override
    public boolean isKeyCode(Domain resolver, int code) {
        return false;
    }

    @Override
    public int fromCell(Domain resolver) {
        if (isPass()) { return -1; }
        // ADD places a piece and so has no source cell.
        if (actionType == BoardActionType.ADD) { return -1; }
        if (generator == null) { return -1; }
        return generator.displayCellId(resolver, p1);
    }

    @Override
    public int toCell(Domain resolver) {
        if (isPass()) { return -1; }
        if (generator == null) { return -1; }
        // ADD keeps its target in p1; every other type reads its target from p2.
        if (actionType == BoardActionType.ADD) {
            return generator.displayCellId(resolver, p1);
        } else {
            return generator.displayCellId(resolver, p2);
        }
    }

    @Override
    public int[] keyCells(Domain resolver) {
        int fromCell = fromCell(resolver);
        int toCell = toCell(resolver);
        if (fromCell == -1 && toCell == -1) { return new int[0]; }
        if (fromCell == -1) { return new int[] { toCell }; }
        if (toCell == -1) { return new int[] { fromCell }; }
        // Identical source and target collapse to one entry, so a move from 5 to 5 gives {5}.
        if (fromCell == toCell) { return new int[] { fromCell }; }
        return new int[] { fromCell, toCell };
    }

    @Override
    public long relativeHash(Domain resolver) {
        if (generator != null) {
            try {
                // A failure in the Actor's hash is printed and turned into -1, which the XOR in
                // hash then mixes in like any other value.
                return generator.hash(resolver, this);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        // Without an Actor the type is cast to DefaultActions, which throws ClassCastException for
        // a board type.
        DefaultActions da = (DefaultActions) actionType;
        switch (da) {
            case VOLUNTARY_PASS:
            case INVOLUNTARY_PASS:
            case NEXT_PLAYER:
                int currentAgent = resolver.getOwner();
                try {
                    // The hash is the XOR of the current and next agent hashes, for example
                    // getHash(0) ^ getHash(1) when play passes from owner 0 to owner 1.
                    int nextAgent = ((MglGame) resolver).nextAgent(false);
                    return Agent.getHash(currentAgent) ^ Agent.getHash(nextAgent);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
        }
        throw new UnsupportedOperationException("Cannot generate hash for action " + actionType);
    }

    /**
     * Only the first action is inspected, so the set holds at most one phrase and an empty list
     * yields "".
     */
    public static String describeActions(List<ActionInstance> actions) {
        String defaultDescription = "move";

        StringBuilder report = new StringBuilder();
        final Set<String> types = new HashSet<>();
        //only the first action is described
        Iterator<ActionInstance> iterator = actions.iterator();
        if (iterator.hasNext()) {
            final ActionInstance temp = iterator.next();
            final ActionInstanceImpl ai = (ActionInstanceImpl) temp;
            if (ai.isPass()) {
                types.add("Pass");
            } else if (ai.actionType instanceof BoardActionType) {
                BoardActionType bat = (BoardActionType) ai.actionType;
                switch (bat) {
                    case ADD: types.add("add a piece"); break;
                    case REMOVE: types.add("remove a piece"); break;
                    case SWAP: types.add("swap pieces"); break;
                    case SWAP_SIDES: types.add("swap sides"); break;
                    case CHANGE_OWNER: types.add("change owners"); break;
                    case SET: types.add("set a value"); break;
                    case TRANSLATE: types.add("move a piece"); break;
                    default: types.add("move"); break;
                }
            } else {
                types.add("move");
            }
        }

        String[] entries = types.toArray(new String[0]);
        // Joins the entries with ", " and puts " or " before the last one; with the single entry
        // this method produces, nothing is added.
        for (int i = 0; i < entries.length; i++) {
            if (i > 0) {
                if (i == entries.length - 1) { //last entry
                    report.append(" or ");
                } else {
                    report.append(", ");
                }
            }
            report.append(entries[i]);
        }
        return report.toString();
    }

    @Override
    public ActionDisplayType displayType() {
        // An instance made with the no-arg constructor whose type was never set is shown as a
        // pass.
        if (actionType == null) { return ActionDisplayType.PASS; }
        return actionType.displayType();
    }

    @Override
    public ActionDisplayStyle displayStyle() {
        return ActionDisplayStyle.DEFAULT;
    }

    @Override
    public boolean isSwapSides() {
        return false;
    }

    @Override
    public int priority() {
        return priority;
    }

    @Override
    public int idx() {
        return -1;
    }
}
