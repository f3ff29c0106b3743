package game.plusminus;

import aiai.core.domain.Domain;

/**
 * Signed placement; the source cell is the mover's off-board supply for that sign.
 */
public class Add extends aiai.core.action.hashless.Add {
    /**
     * The value is PLUS (1) or MINUS (0). It becomes the low bit of the stored board value.
     */
    final int sign;

    public Add(int cell, int sign) {
        super(cell);
        this.sign = sign;
    }

    @Override
    public int fromCell(Domain resolver) {
        return ((PlusMinus)resolver).getOffCell(sign);
    }

    @Override
    public String notation(Domain resolver) {
        // Any sign other than 1 is written with "-".
        return (sign == 1?"+":"-") + super.notation(resolver);
    }

}
