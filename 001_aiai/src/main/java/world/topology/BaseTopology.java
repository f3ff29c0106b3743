/*
 * Builds a rectangular cell graph from the game definition. Cell ids are mixed-radix over
 * dimensions {cols, rows}. init runs a fixed pipeline: size, dead-cell flags, raw adjacencies,
 * cutting out dead cells from the definition, Cell objects, then the derived tables (compact
 * neighbours, live cells, rays, named directions, regions). Each later step reads the tables built
 * before it, so the order in init must be kept. A direction index d means the same thing in
 * adjacencies, radials, namedDirections and the regions.
 */
package world.topology;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Direction;
import aiai.core.world.topology.NamedDirections;
import aiai.core.world.topology.Region;
import aiai.core.world.topology.Topology;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Grid topology whose cells are numbered mixed-radix over dimensions, the first dimension
 * running fastest. Subclasses set the directions in their constructor and may cut cells out in
 * setAdjacencies by calling unlink.
 */
public abstract class BaseTopology implements Topology
{
    protected Direction[] directions;
    protected int[] dimensions;
    protected int cellCount;
    protected final Map<String, Object> parameters = new HashMap<>();
    protected final Map<String, Region> regions = new HashMap<>();
    protected final Map<String, NamedDirections> namedDirections = new HashMap<>();
    protected final Map<String, Cell> namedCells = new HashMap<>();
    protected boolean[] deadCells;
    protected int[][] adjacencies;
    protected int[][] neighbours;
    protected int[][] validDirections;
    protected int[][][] radials;
    protected int[] liveCells;
    protected Cell[] cells;

    @Override
    public void init(Object resolver, Object mgl)
    {
        // dimensions and cellCount come first, because every later step sizes its arrays from
        // cellCount.
        setDimensions(mgl);
        initDeadCells();
        setAdjacencies();
        // Dead cells are cut after the links exist, so unlink can clear them in both directions.
        // This happens before setCells so each Cell records its dead flag.
        int[] dead = JSONUtilities.findIntArray(mgl, "deadCells");
        if (dead != null)
        {
            for (int d : dead)
                unlink(d);
        }
        setCells();
        compactAdjacencies();
        identifyLiveCells();
        setRadials();
        setNamedDirections();
        setRegions();
    }

    /**
     * rows and cols default to size, and size defaults to 8. For example, {"size":5,"cols":7}
     * gives rows 5, cols 7 and 35 cells.
     */
    protected void setDimensions(Object mgl)
    {
        Map<String, Object> defaults = mglDefaults();
        int size = (int) JSONUtilities.findLong(mgl, "size", defaults);
        defaults.put("rows", size);
        defaults.put("cols", size);
        int rows = (int) JSONUtilities.findLong(mgl, "rows", defaults);
        int cols = (int) JSONUtilities.findLong(mgl, "cols", defaults);
        parameters.put("rows", rows);
        parameters.put("cols", cols);
        parameters.put("size", size);
        dimensions = new int[]{cols, rows};
        cellCount = cols * rows;
    }

    protected void initDeadCells()
    {
        deadCells = new boolean[cellCount];
    }

    protected void setAdjacencies()
    {
        // directions must already be set, by the subclass constructor, or this throws.
        adjacencies = new int[cellCount][directions.length];
        for (int cell = 0; cell < cellCount; cell++)
            for (int d = 0; d < directions.length; d++)
            {
                int next = deadCells[cell] ? -1 : nextCellInDirn(cell, directions[d]);
                // A dead cell has no outgoing links, and any link into a dead cell becomes -1.
                adjacencies[cell][d] = next >= 0 && deadCells[next] ? -1 : next;
            }
    }

    /**
     * Marks the cell dead and clears its links both ways.
     */
    protected void unlink(int cell)
    {
        deadCells[cell] = true;
        // The reverse link is found by scanning the neighbour's whole row for entries pointing
        // back. This does not depend on which direction is opposite.
        for (int d = 0; d < adjacencies[cell].length; d++)
        {
            int other = adjacencies[cell][d];
            if (other < 0) continue;
            adjacencies[cell][d] = -1;
            for (int od = 0; od < adjacencies[other].length; od++)
                if (adjacencies[other][od] == cell)
                    adjacencies[other][od] = -1;
        }
    }

    protected int nextCellInDirn(int cellId, Direction d)
    {
        int[] coords = calcCoords(cellId).clone();
        // Only as many components as both arrays share are shifted. A step off the grid gives -1,
        // with no wrap-around.
        for (int i = 0; i < coords.length && i < d.vector.length; i++)
            coords[i] += d.vector[i];
        return inGrid(coords) ? calcCellId(coords) : -1;
    }

    /**
     * On an 8x8 board, cell 19 gives 19 % 8 = 3 and then 19 / 8 = 2, so the coordinates are (3,
     * 2). The last dimension takes the remainder unbounded.
     */
    public int[] calcCoords(int cellId)
    {
        int[] coords = new int[dimensions.length];
        for (int i = 0; i < dimensions.length - 1; i++)
        {
            coords[i] = cellId % dimensions[i];
            cellId /= dimensions[i];
        }
        coords[dimensions.length - 1] = cellId;
        return coords;
    }

    public boolean inGrid(int... coords)
    {
        for (int i = 0; i < dimensions.length; i++)
            if (coords[i] < 0 || coords[i] >= dimensions[i])
                return false;
        return true;
    }

    @Override
    public int calcCellId(int... coords)
    {
        int cell = 0;
        // This is the inverse of calcCoords: (3, 2) gives 2 * 8 + 3 = 19.
        for (int i = dimensions.length - 1; i >= 0; i--)
            cell = cell * dimensions[i] + coords[i];
        return cell;
    }

    /**
     * Named offsets beside the directions; each is filed under the direction with the same vector.
     */
    protected Direction[] extraDirections()
    {
        return new Direction[]{new Direction("top", 0, 1),
                               new Direction("bottom", 0, -1),
                               new Direction("left", -1, 0),
                               new Direction("right", 1, 0)};
    }

    protected double[] worldCoords(int[] coords)
    {
        // Each coordinate maps onto -1 up to 1 - 2/dim. Column 3 of 8 gives 3 * 2 / 8 - 1 = -0.25.
        double[] result = new double[coords.length];
        for (int i = 0; i < coords.length; i++)
            result[i] = coords[i] * 2.0 / dimensions[i] - 1.0;
        return result;
    }

    protected void setCells()
    {
        cells = new Cell[cellCount];
        for (int cell = 0; cell < cellCount; cell++)
        {
            int[] coords = calcCoords(cell);
            cells[cell] = new Cell(cell, generateCellDescription(cell), adjacencies[cell], null,
                                   coords, worldCoords(coords), deadCells[cell], null);
            // Dead cells are named here too, so descriptionToCell can still return them.
            namedCells.put(cells[cell].label, cells[cell]);
        }
    }

    /**
     * neighbours[c][i] is the cell in direction validDirections[c][i]; -1 links are dropped.
     */
    protected void compactAdjacencies()
    {
        neighbours = new int[cellCount][];
        validDirections = new int[cellCount][];
        for (int cell = 0; cell < cellCount; cell++)
        {
            int[] ns = new int[adjacencies[cell].length];
            int[] ds = new int[adjacencies[cell].length];
            int count = 0;
            for (int d = 0; d < adjacencies[cell].length; d++)
            {
                if (adjacencies[cell][d] >= 0)
                {
                    ns[count] = adjacencies[cell][d];
                    ds[count++] = d;
                }
            }
            // A row {5, -1, 7} becomes neighbours {5, 7} with validDirections {0, 2}.
            neighbours[cell] = Arrays.copyOf(ns, count);
            validDirections[cell] = Arrays.copyOf(ds, count);
        }
    }

    protected void identifyLiveCells()
    {
        int[] temp = new int[cellCount];
        int count = 0;
        for (int cell = 0; cell < cellCount; cell++)
            if (!deadCells[cell])
                temp[count++] = cell;
        liveCells = Arrays.copyOf(temp, count);
    }

    /**
     * radials[c][d] lists the cells met stepping from c in direction d, up to the edge or a dead cell.
     */
    protected void setRadials()
    {
        radials = new int[cellCount][directions.length][];
        int[] ray = new int[cellCount];
        for (int cell = 0; cell < cellCount; cell++)
        {
            for (int d = 0; d < directions.length; d++)
            {
                int count = 0;
                // A ray stops at a missing link, on coming back to its start cell, or after
                // cellCount steps. Together these bound any linking that loops. The ray buffer is
                // reused and copied for each entry.
                for (int next = adjacencies[cell][d]; next >= 0 && next != cell && count < cellCount; next = adjacencies[next][d])
                    ray[count++] = next;
                radials[cell][d] = Arrays.copyOf(ray, count);
            }
        }
    }

    protected void setNamedDirections()
    {
        int[] all = new int[directions.length];
        int up = 0, down = 0;
        int[] ups = new int[directions.length];
        int[] downs = new int[directions.length];
        for (int d = 0; d < directions.length; d++)
        {
            all[d] = d;
            putNamedDirection(directions[d].name, d);
            // A positive second component points toward higher rows, which is "top" in setRegions.
            if (directions[d].vector.length > 1)
            {
                if (directions[d].vector[1] > 0) ups[up++] = d;
                if (directions[d].vector[1] < 0) downs[down++] = d;
            }
        }
        putNamedDirection("all", all);
        putNamedDirection("top-wards", Arrays.copyOf(ups, up));
        putNamedDirection("bottom-wards", Arrays.copyOf(downs, down));
        for (Direction extra : extraDirections())
        {
            for (int d = 0; d < directions.length; d++)
            {
                // An extra name is filed only if some direction has exactly the same vector, and
                // the first such direction wins.
                if (Arrays.equals(extra.vector, directions[d].vector))
                {
                    putNamedDirection(extra.name, d);
                    break;
                }
            }
        }
    }

    protected void putNamedDirection(String name, int... dirns)
    {
        // The copy keeps later changes to the caller's array out of the stored set.
        namedDirections.put(name, new NamedDirections(name, Arrays.copyOf(dirns, dirns.length)));
    }

    /**
     * Column letters then the 1-based row, e.g. "a1"; column 27 gives "ab".
     */
    protected String generateCellDescription(int cell)
    {
        int[] coords = calcCoords(cell);
        int col = coords[0];
        // On an 8-wide board, cell 19 at (3, 2) is "d3".
        String letters = col < 26 ? "" + (char) ('a' + col)
                                  : "" + (char) ('a' + col / 26 - 1) + (char) ('a' + col % 26);
        return coords.length < 2 ? letters : letters + (1 + coords[1]);
    }

    /**
     * "top" and "bottom" rows, "&lt;Dir&gt;-wards" (live cells with no link in that direction) and
     * "&lt;D1&gt;-&lt;D2&gt;-side" (no link in either of two consecutive directions).
     */
    protected void setRegions()
    {
        int n = directions.length;
        Region top = new Region("top", new int[0]);
        Region bottom = new Region("bottom", new int[0]);
        Region[] wards = new Region[n];
        Region[] sides = new Region[n];
        for (int d = 0; d < n; d++)
        {
            wards[d] = new Region(directions[d].name + "-wards", new int[0]);
            // Each direction is paired with the next one in array order, and the last is paired
            // with the first.
            sides[d] = new Region(directions[d].name + "-" + directions[(d + 1) % n].name + "-side", new int[0]);
        }
        for (int cell : liveCells)
        {
            // One-dimensional grids have no rows, so top and bottom stay empty.
            if (dimensions.length > 1)
            {
                int row = cells[cell].gridPos[1];
                if (row == dimensions[1] - 1) top.add(cell);
                if (row == 0) bottom.add(cell);
            }
            for (int d = 0; d < n; d++)
            {
                // A cell next to a dead cell lacks that link too, so it counts as lying toward
                // that direction.
                if (adjacencies[cell][d] < 0)
                {
                    wards[d].add(cell);
                    if (adjacencies[cell][(d + 1) % n] < 0) sides[d].add(cell);
                }
            }
        }
        regions.put(top.name, top);
        regions.put(bottom.name, bottom);
        for (int d = 0; d < n; d++)
        {
            regions.put(wards[d].name, wards[d]);
            regions.put(sides[d].name, sides[d]);
        }
    }

    /**
     * The direction whose vector is the negation of d's, or -1 if there is none.
     */
    @Override
    public int opp(int d)
    {
        int[] v = directions[d].vector;
        for (int o = 0; o < directions.length; o++)
        {
            int[] w = directions[o].vector;
            // Vectors of different lengths never match. For example, (1, 0) matches (-1, 0).
            boolean match = w.length == v.length;
            for (int i = 0; match && i < v.length; i++)
                match = w[i] == -v[i];
            if (match) return o;
        }
        return -1;
    }

    @Override
    public Map<String, Object> mglDefaults()
    {
        // A new map is built on each call, so setDimensions can add rows and cols to it freely.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("size", 8);
        return defaults;
    }

    @Override
    public String describeMe()
    {
        return getClass().getSimpleName() + " " + Arrays.toString(dimensions);
    }

    @Override
    public int numDirections()
    {
        return directions.length;
    }

    @Override
    public String directionName(int d)
    {
        return directions[d].name;
    }

    @Override
    public NamedDirections findDirections(String name)
    {
        return namedDirections.get(name);
    }

    @Override
    public Map<String, Region> namedRegions()
    {
        return regions;
    }

    @Override
    public Region findRegion(String name)
    {
        return regions.get(name);
    }

    @Override
    public Map<String, Object> parameters()
    {
        return parameters;
    }

    @Override
    public int[][] adjacencies()
    {
        return adjacencies;
    }

    @Override
    public int[][] neighbours()
    {
        return neighbours;
    }

    @Override
    public int[][][] radials()
    {
        return radials;
    }

    @Override
    public int[][] validDirections()
    {
        return validDirections;
    }

    @Override
    public int cellCount()
    {
        return cellCount;
    }

    @Override
    public String cellToDescription(int cell)
    {
        // Ids out of range and dead cells both give "Off".
        if (cell >= 0 && cell < cellCount && !cells[cell].isDead)
            return cells[cell].label;
        return "Off";
    }

    @Override
    public Cell descriptionToCell(String description)
    {
        return namedCells.get(description);
    }

    @Override
    public Cell getCell(int cell)
    {
        return cells[cell];
    }

    @Override
    public int[] dimensions()
    {
        return dimensions;
    }

    @Override
    public boolean[] deadCells()
    {
        return deadCells;
    }

    @Override
    public int[] liveCells()
    {
        return liveCells;
    }

    /**
     * Longest line through the cell along any of the given directions, counting the cell and
     * both ways along the axis.
     */
    @Override
    public int maxPossibleLine(int cell, int... dirns)
    {
        int max = 0;
        for (int d : dirns)
        {
            int o = opp(d);
            // On an 8-wide row, a cell in column 2 with a one-step sideways direction and its
            // opposite has 5 cells one way and 2 the other, so the line is 1 + 5 + 2 = 8. Without
            // an opposite direction, only one side counts.
            int len = 1 + radials[cell][d].length + (o < 0 ? 0 : radials[cell][o].length);
            max = Math.max(max, len);
        }
        return max;
    }

    @Override
    public boolean onBoard(int... coords)
    {
        // inGrid is checked first, so calcCellId is only ever used to index deadCells for
        // coordinates inside the grid.
        return inGrid(coords) && !deadCells[calcCellId(coords)];
    }
}
