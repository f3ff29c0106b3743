package world.topology;

import aiai.core.world.topology.Direction;

/**
 * Cairo pentagonal tiling. Every (col,row) square holds two pentagons, gridPos {col,row,orient}.
 * Squares whose col and row have equal parity are split across (orient 0 = south half,
 * 1 = north half); the others are split down (orient 0 = west half, 1 = east half). Each
 * pentagon pokes a point into the square beyond its outer side. Direction 0 leads to the other
 * half of the same square and directions 1..4 follow round the pentagon anticlockwise.
 */
public class Cairo extends BaseTopology
{
    /**
     * Each entry is {column step, row step, orient of the neighbour}, indexed by type and then
     * direction. Direction 0 always stays in the square and flips the orient.
     */
    private static final int[][][] STEPS = {
        // split across: south half, north half
        {{0, 0, 1}, {-1, 0, 1}, {0, -1, 0}, {0, -1, 1}, {1, 0, 0}},
        {{0, 0, 0}, {1, 0, 0}, {0, 1, 1}, {0, 1, 0}, {-1, 0, 1}},
        // split down: west half, east half
        {{0, 0, 1}, {0, 1, 0}, {-1, 0, 1}, {-1, 0, 0}, {0, -1, 1}},
        {{0, 0, 0}, {0, -1, 1}, {1, 0, 0}, {1, 0, 1}, {0, 1, 0}},
    };

    public Cairo()
    {
        directions = new Direction[]{new Direction("A"), new Direction("B"), new Direction("C"),
                                     new Direction("D"), new Direction("E")};
    }

    /**
     * Grid position of the neighbour across side dirn (0..4); it may lie off the grid.
     */
    public static int[] nextGridPos(int[] coords, int dirn)
    {
        // Gives type 0 or 1 for equal-parity squares and 2 or 3 otherwise, plus the orient.
        // {0,0,1} is type 1, and its direction 2 leads to {0,1,1}.
        int type = ((coords[0] & 1) == (coords[1] & 1) ? 0 : 2) + coords[2];
        int[] s = STEPS[type][dirn];
        return new int[]{coords[0] + s[0], coords[1] + s[1], s[2]};
    }

    @Override
    protected void setDimensions(Object mgl)
    {
        super.setDimensions(mgl);
        // Two pentagons per square, so size 8 gives 128 cells.
        cellCount *= 2;
    }

    @Override
    public int[] calcCoords(int cellId)
    {
        // The two halves of a square have consecutive ids, and squares run row by row. With 8
        // columns, cell 19 is square 9, giving {1, 1, 1}.
        int square = cellId / 2;
        return new int[]{square % dimensions[0], square / dimensions[0], cellId % 2};
    }

    @Override
    public int calcCellId(int... coords)
    {
        return (coords[1] * dimensions[0] + coords[0]) * 2 + coords[2];
    }

    @Override
    public boolean inGrid(int... coords)
    {
        // The orient is not checked; only the square must lie on the grid.
        return coords[0] >= 0 && coords[0] < dimensions[0] && coords[1] >= 0 && coords[1] < dimensions[1];
    }

    @Override
    protected void setAdjacencies()
    {
        // Dead cells are not consulted here. init cuts the configured ones afterwards with unlink.
        adjacencies = new int[cellCount][directions.length];
        for (int cell = 0; cell < cellCount; cell++)
        {
            for (int d = 0; d < directions.length; d++)
            {
                int[] next = nextGridPos(calcCoords(cell), d);
                adjacencies[cell][d] = inGrid(next) ? calcCellId(next) : -1;
            }
        }
    }

    /**
     * A pentagon has no side opposite another.
     */
    @Override
    public int opp(int d)
    {
        return -1;
    }

    @Override
    protected double[] worldCoords(int[] coords)
    {
        // Both halves sit at their square's centre. The override also keeps the base loop from
        // reading dimensions[2], since coords have three entries and dimensions only two.
        return new double[]{(coords[0] + 0.5) * 2.0 / dimensions[0] - 1.0,
                            (coords[1] + 0.5) * 2.0 / dimensions[1] - 1.0};
    }

    /**
     * Square label plus the half: "a1S", "b1W" and so on.
     */
    @Override
    protected String generateCellDescription(int cell)
    {
        int[] c = calcCoords(cell);
        String halves = (c[0] & 1) == (c[1] & 1) ? "SN" : "WE";
        return super.generateCellDescription(cell) + halves.charAt(c[2]);
    }
}
