/*
 * A Translate move that carries a whole stack from one cell to another; IDX 0 is the case
 * BoomZoom.applyAction switches on.
 */
package game.ty_bomba;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

public class Zoom extends Translate
{
    public static final int IDX = 0;
    public Zoom(int from, int to) {super(from, to);}

    //=======================================================================================
    @Override
    public String notation(Domain resolver)
    {
        BoomZoom boomZoom = (BoomZoom)resolver;

        Topology t = boomZoom.topology();
        int height = boomZoom.board[fromCell(resolver)]&3;

        String from = t.cellToDescription(fromCell(resolver));
        String to = t.cellToDescription(toCell(resolver));
        // The notation puts the stack height, read from the low two bits of the cell code, before
        // from-Z-to, e.g. '3T ' for a full stack.
        return height+"T "+from+"-Z-"+to;
    }

    //=======================================================================================
    @Override
    public int idx() {return IDX;}
}
