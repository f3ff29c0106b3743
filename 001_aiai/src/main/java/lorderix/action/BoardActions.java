/*
 * Static factories that build ActionInstanceImpl moves. Each one starts from baseAction, which
 * sets priority 1 and the Actor and, when hasNext is true, links the shared NEXT_PLAYER_ACTION as
 * the following step. The factory then sets the BoardActionType and stores its operands in p1, p2
 * and p3, using the layout BoardActionType reads: cells for ADD, REMOVE, SWAP and TRANSLATE, owner
 * indices for SWAP_SIDES, a cell and an owner for CHANGE_OWNER, and a KV pair for SET. toNotation
 * reverses this layout to produce a short text form through the Topology's cell descriptions.
 */
package lorderix.action;

import aiai.core.graphics.AgentColour;
import aiai.core.world.topology.Topology;

//Stores instructions for functions applied to domain.
public final class BoardActions
{
    /**
     * Uses the no-arg constructor, so actionType stays null until the calling factory assigns it;
     * a caller that skips this gets an instance that displays as a pass.
     */
    public static final ActionInstanceImpl baseAction(Actor actor, boolean hasNext) {
        final ActionInstanceImpl ai = new ActionInstanceImpl();
        ai.priority = 1;
        ai.generator = actor;
        if (hasNext) { ai.next = ActionInstanceImpl.NEXT_PLAYER_ACTION; }
        return ai;
    }

    /**
     * The owner goes in p2 and p3 stays null.
     */
    public static final ActionInstanceImpl add(Actor actor, boolean hasNext, int cellId, int owner) {
        final ActionInstanceImpl ai = baseAction(actor, hasNext);
        ai.actionType = BoardActionType.ADD;
        ai.p1 = cellId;
        ai.p2 = owner;
        return ai;
    }

    /**
     * The piece object goes in p3 and p2 is -1, which marks that no owner index is given.
     */
    public static final ActionInstanceImpl add(Actor actor, boolean hasNext, int cellId, Object piece) {
        final ActionInstanceImpl ai = baseAction(actor, hasNext);
        ai.actionType = BoardActionType.ADD;
        ai.p1 = cellId;
        ai.p2 = -1;
        ai.p3 = piece;
        return ai;
    }

    public static final ActionInstanceImpl remove(Actor actor, boolean hasNext, int cellId) {
        final ActionInstanceImpl ai = baseAction(actor, hasNext);
        ai.actionType = BoardActionType.REMOVE;
        ai.p1 = cellId;
        ai.p2 = -1;
        return ai;
    }

    public static final ActionInstanceImpl swap(Actor actor, boolean hasNext, int cell1, int cell2) {
        final ActionInstanceImpl ai = baseAction(actor, hasNext);
        ai.actionType = BoardActionType.SWAP;
        ai.p1 = cell1;
        ai.p2 = cell2;
        return ai;
    }

    /**
     * p1 and p2 are owner indices here, not cells.
     */
    public static final ActionInstanceImpl swapSides(Actor actor, boolean hasNext, int owner1, int owner2) {
        final ActionInstanceImpl ai = baseAction(actor, hasNext);
        ai.actionType = BoardActionType.SWAP_SIDES;
        ai.p1 = owner1;
        ai.p2 = owner2;
        return ai;
    }

    /**
     * p1 is the cell and p2 the new owner, which toNotation shows by its AgentColour name.
     */
    public static final ActionInstanceImpl changeOwner(Actor actor, boolean hasNext, int cellId, int owner) {
        final ActionInstanceImpl ai = baseAction(actor, hasNext);
        ai.actionType = BoardActionType.CHANGE_OWNER;
        ai.p1 = cellId;
        ai.p2 = owner;
        return ai;
    }

    public static final ActionInstanceImpl translate(Actor actor, boolean hasNext, int fromCell, int toCell) {
        final ActionInstanceImpl ai = baseAction(actor, hasNext);
        ai.actionType = BoardActionType.TRANSLATE;
        ai.p1 = fromCell;
        ai.p2 = toCell;
        return ai;
    }

    /**
     * p1 of -1 marks a value not tied to a cell, so toNotation prints just "key=value".
     */
    public static final ActionInstanceImpl setValue(Actor actor, boolean hasNext, String key, Object value) {
        final ActionInstanceImpl ai = baseAction(actor, hasNext);
        ai.actionType = BoardActionType.SET;
        ai.p1 = -1;
        ai.p2 = -1;
        ai.p3 = new KV(key, value);
        return ai;
    }

    /**
     * Holds the key and value pair that SET actions carry in p3.
     */
    public static class KV {
        public final String key;
        public final Object value;

        public KV(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * p1 names the piece's cell, and toNotation prefixes the pair with that cell's description.
     */
    public static final ActionInstanceImpl setValue(Actor actor, boolean hasNext, int piecePos, String key, Object value) {
        final ActionInstanceImpl ai = baseAction(actor, hasNext);
        ai.actionType = BoardActionType.SET;
        ai.p1 = piecePos;
        ai.p2 = -1;
        ai.p3 = new KV(key, value);
        return ai;
    }

    /**
     * The formats are: ADD gives the cell; REMOVE gives "x" and the cell; SWAP gives "a<->b";
     * SWAP_SIDES gives "Swap"; CHANGE_OWNER gives "cell<-colour"; TRANSLATE gives "a-b". The cell
     * texts come from Topology.cellToDescription.
     */
    public static final String toNotation(Topology topology, ActionInstanceImpl ai) {
        BoardActionType type = ((BoardActionType) ai.actionType);
        switch (type) {
            case ADD: return topology.cellToDescription(ai.p1);
            case REMOVE: return "x" + topology.cellToDescription(ai.p1);
            case SWAP: return topology.cellToDescription(ai.p1) + "<->" + topology.cellToDescription(ai.p2);
            case SWAP_SIDES: return "Swap";
            case CHANGE_OWNER: return topology.cellToDescription(ai.p1) + "<-" + AgentColour.forIndex(ai.p2).displayName;
            case SET: {
                KV kv = (KV) ai.p3;
                // A non-negative p1 means the value belongs to a cell and is shown as
                // cell[key=value].
                if (ai.p1 >= 0) {
                    return topology.cellToDescription(ai.p1) + "[" + kv.key + "=" + kv.value + "]";
                } else {
                    return kv.key + "=" + kv.value;
                }
            }
            case TRANSLATE: return topology.cellToDescription(ai.p1) + "-" + topology.cellToDescription(ai.p2);
            default: throw new UnsupportedOperationException("Unknown action type");
        }
    }
}
