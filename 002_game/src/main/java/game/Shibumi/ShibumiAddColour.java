/*
 * Adds a ball of one colour on a Shibumi cell. apply sets that cell's bit in the board entry for
 * the colour, and notation prints the colour letter followed by the cell name.
 */
package game.Shibumi;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;

public class ShibumiAddColour extends Add implements ShibumiAction {
    final int colour;
    /**
     * Index 0 has no letter, so colour is expected in the range 1 to 3.
     */
    final static String names[] = new String[4];
    static {
        names[1] = "W";
        names[2] = "B";
        names[3] = "R";
    }

    public ShibumiAddColour(long relhash,int cell,int colour) {
        super(relhash,cell);
        this.colour = colour;
    }

    @Override
    public String notation(Domain resolver) { return names[colour]+Constants.CELL_NAMES[cell()]; }

    @Override
    public void apply(ShibumiGames game) {
        // The cell index becomes a bit position. Colour 2 on cell 5 ORs 32 into board[2], and a
        // repeated add leaves it unchanged.
        game.board[colour] |= (1 << cell());
    }
}
