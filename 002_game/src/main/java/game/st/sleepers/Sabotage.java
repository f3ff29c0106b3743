/*
 * A removal action at one cell under index 3. Its notation is the superclass notation with a
 * "Sabotage " prefix, the same text Bounce produces.
 */
package game.st.sleepers;

import aiai.core.action.hashless.Remove;
import aiai.core.domain.Domain;

public class Sabotage extends Remove {

    public static final int IDX = 3;

    public Sabotage(int cell) {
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
