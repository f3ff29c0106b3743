/*
 * Cross is a Stone renamed "Cross" that, after Stone's init, falls back to a NoughtOrCrossSkin
 * when the JSON named no renderer; copies also keep the name.
 */
package lorderix.world.piece;

import aiai.core.utility.FactoryException;

import lorderix.Stateful;

import world.piece.skin.NoughtOrCrossSkin;

public class Cross extends Stone {

    public Cross() {
        this.name = "Cross";
    }
    
    public Cross(Cross other) {
        super(other);
        this.name = "Cross";
    }
    
    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);

        if (renderer == null) {
            renderer = new NoughtOrCrossSkin();
        }
    }

    @Override
    public Stateful deepCopy() {
        return new Cross(this);
    }
    
}
