/*
 * Grows, shifts and lists the cells of IBitBoard2D sets, with a Context2D supplying the board
 * geometry. The three accrete methods flood-fill an island in place: each round adds the island's
 * neighbours under one adjacency, masks the result to the world, and stops when a round changes
 * nothing. The shift helpers map a direction number to one compass shift. isHexConnected builds an
 * island from the lowest set cell and accretes it through the board itself.
 */
package aiai.core.utility.bitboard;

public final class BitBoard2DUtils {

    /**
     * Mutates island and leaves world untouched. Any island cells outside world are dropped by the
     * first and. After that the island only gains cells, so the loop ends once no new world cell
     * touches it.
     */
    public static void accreteHex(Context2D context, IBitBoard2D island, IBitBoard2D world) {
        IBitBoard2D last = island.deepCopy();

        while (true) {
            island.or(island.allHexAdjacentExclusive(context));
            island.and(world);

            // last holds a deep copy of the previous round, so this compares against a snapshot
            // rather than the live board.
            if (last.equals(island)) { //compare each round, grow the island continuously by anything touching the island and within the world
                break;
            } else {
                last = island.deepCopy();
            }
        }
    }
    
    public static void accreteSquareOrtho(Context2D context, IBitBoard2D island, IBitBoard2D world) {
        IBitBoard2D last = island.deepCopy();
        
        while (true) {
            island.or(island.allOrthAdjacent(context));
            island.and(world);
            
            if (last.equals(island)) { //compare each round, grow the island continuously by anything touching the island and within the world
                break;
            } else {
                last = island.deepCopy();
            }
        }
    }
        
    public static void accreteAll(Context2D context, IBitBoard2D island, IBitBoard2D world) {
        IBitBoard2D last = island.deepCopy();
        
        while (true) {
            island.or(island.allAdjacent(context));
            island.and(world);
            
            if (last.equals(island)) { //compare each round, grow the island continuously by anything touching the island and within the world
                break;
            } else {
                last = island.deepCopy();
            }
            
        }
    }
    
    /**
     * Directions 0 to 5 run NW, N, E, SE, S, W, the same six neighbours that
     * allHexAdjacentExclusive uses. Any other number leaves the board unchanged.
     */
    public static void hexShift(Context2D context, IBitBoard2D bboard, int direction) {
        switch (direction) {
            case 0: bboard.shiftNorthWest(context); break;
            case 1: bboard.shiftNorth(context); break;
            case 2: bboard.shiftEast(context); break;
            case 3: bboard.shiftSouthEast(context); break;
            case 4: bboard.shiftSouth(context); break;
            case 5: bboard.shiftWest(context); break;
            default: ;
        }
    }
    
    /**
     * 0 to 3 run clockwise from north; any other value does nothing.
     */
    public static void orthShift(Context2D context, IBitBoard2D bboard, int direction) {
        switch (direction) {
            case 0: bboard.shiftNorth(context); break;
            case 1: bboard.shiftEast(context); break;
            case 2: bboard.shiftSouth(context); break;
            case 3: bboard.shiftWest(context); break;
            default: ;
        }
    }
    
    /**
     * 0 to 7 run clockwise starting at NW; any other value does nothing.
     */
    public static void squareAllShift(Context2D context, IBitBoard2D bboard, int direction) {
        switch (direction) {
            case 0: bboard.shiftNorthWest(context); break;
            case 1: bboard.shiftNorth(context); break;
            case 2: bboard.shiftNorthEast(context); break;
            case 3: bboard.shiftEast(context); break;
            case 4: bboard.shiftSouthEast(context); break;
            case 5: bboard.shiftSouth(context); break;
            case 6: bboard.shiftSouthWest(context); break;
            case 7: bboard.shiftWest(context); break;
            default: ;
        }
    }
    
    public static int[] toArray(IBitBoard2D bboard) {
        // Walks nextSetBit upward until it returns -1, so the indices come out ascending. For
        // example, set cells 5 and 2 give [2, 5].
        int[] cells = new int[ bboard.cardinality() ];

        int count = 0;
        for (int cell = bboard.nextSetBit(0); cell >= 0; cell = bboard.nextSetBit(cell+1)) {
            cells[count++] = cell;
        }

        return cells;
    }
    
    public static boolean isHexConnected(Context2D context, IBitBoard2D board ) {
        // An empty board counts as connected.
        if (board.isEmpty())
            return true;
        
        IBitBoard2D island = context.createBitBoard2D(board.nextSetBit(0));
        
        //grow
        BitBoard2DUtils.accreteHex(context, island, board);
        
        // The boards are equal only if accretion reached every set cell.
        if (island.equals(board)) 
            return true;
        else 
            return false;
    }
}
