package lorderix.world.piece;

import aiai.core.domain.Domain;

import lorderix.action.Actor;

/**
 * A piece that can be the actor for an action.
 */
public abstract class ActingPiece extends BasePiece implements Actor {
    
    public ActingPiece(String name) {
        super(name);
    }
    
    /**
     * Copies share the base piece state; see the BasePiece copy constructor.
     */
    public ActingPiece(ActingPiece other) {
        super(other);
    }

    /**
     * Actors show cell ids as they are, with no remapping.
     */
    @Override
    public int displayCellId(Domain resolver, int internalValue) {
        return internalValue;
    }
}
