/*
 * A removal action at one cell. It differs from Sabotage only in its index, 15, and its notation
 * carries the same "Sabotage" prefix.
 */
package game.st.sleepers;

import aiai.core.action.hashless.Remove;
import aiai.core.domain.Domain;

public class Bounce extends Remove {

    public static final int IDX = 15;

    public Bounce(int cell) {
        super(cell);
    }
    
    @Override
    public String notation(Domain resolver) {
        return "Sabotage " + super.notation(resolver);
    }

    @Override
    public int idx() {
        return IDX;
    }

    
}
