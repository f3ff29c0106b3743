/*
 * Builds the board's 100-cell connectivity in init: a 20-cell ring linked both ways, 5 inner
 * corners, ten 6-cell lines from ring cells 0, 4, 8, 12 and 16 to two corners each, and five
 * 3-cell lines joining neighbouring corners. Ids are given out in the order PentagameBoard lays
 * out positions, and each label is the id in decimal. From the adjacency table init derives
 * neighbour lists, Cells, a name lookup and radials, which the accessors return directly, so init
 * must run before any query.
 */
package game.suchanek.jan.pentagame;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Cell;
import aiai.core.world.topology.CellBuilder;
import aiai.core.world.topology.NamedDirections;
import aiai.core.world.topology.Region;
import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PentagameTopology implements Topology {
    protected int cellCount;
    /**
     * adjacencies[cell][direction] is the neighbour in that direction or -1 when there is none;
     * each row has 12 slots, one per direction name.
     */
    protected int[][] adjacencies;
    protected int[][] neighbours;
    protected String[] cellNames;
    protected Cell[] cells;
    protected boolean[] deadCells;
    /**
     * No cell is ever marked dead, so this holds every id from 0 to 99.
     */
    protected int[] liveCells;

    protected final Map<String, Cell> namedCells = new HashMap<>();
    protected int[] dimensions = new int[2];
    /**
     * radials[cell][d] lists the cells reached by stepping repeatedly in direction d, nearest
     * first.
     */
    private int[][][] radials;
    /**
     * Empty until init fills in the 12 names, so numDirections returns 0 before then.
     */
    private List<String> directions = new ArrayList<>();


    // Direction Constants
    private static final int CW = 0;
    /**
     * Each constant equals the index of its name in the list built by init; the o2iDirns and
     * i2iDirns tables use the same indices as raw numbers.
     */
    private static final int WS = 1;
    private static final int NNE = 2;
    private static final int E = 3;
    private static final int SSE = 4;
    private static final int WSW = 5;
    private static final int WNW = 6;
    private static final int SSW = 7;
    private static final int W = 8;
    private static final int NNW = 9;
    private static final int ENE = 10;
    private static final int ESE = 11;

    @Override
    public void init(Object resolver, Object mgl) {
        List<CellBuilder> cellList = new ArrayList<>();
        Map<String, CellBuilder> cellMap = new HashMap<>();

        directions = Arrays.stream(new String[]{
                        "CW", "WS", "NNE", "E", "SSE", "WSW", "WNW", "SSW", "W", "NNW", "ENE", "ESE"})
                .collect(Collectors.toList());


        dimensions = new int[]{19, 19};
        adjacencies = new int[100][directions.size()];
        for (int[] ns : adjacencies) Arrays.fill(ns, -1);

        int cidx = 0;

        // Outer Points go clockwise
        for (int i = 0; i < 20; ++i) {
            CellBuilder cb = new CellBuilder();
            cb.setLabel("" + cidx);
            cb.setCellId(cidx);
            cellList.add(cb);
            cellMap.put(cb.getLabel(), cb);

            // Wraps at both ends: CW from 19 gives 0 and WS from 0 gives 19.
            adjacencies[cidx][CW] = (cidx + 1) % 20;
            adjacencies[cidx][WS] = (cidx + 20 - 1) % 20;

            cidx++;
        }

        // Inner points
        for (int i = 0; i < 5; ++i) {
            CellBuilder cb = new CellBuilder();
            cb.setLabel("" + cidx);
            cb.setCellId(cidx);
            cellList.add(cb);
            cellMap.put(cb.getLabel(), cb);
            cidx++;
        }

        // Row oidx gives the inward direction for offset 2 and offset 3; opp pairs each direction
        // with the one five away (2-7, 3-8, 4-9, 5-10, 6-11).
        int[][] o2iDirns = new int[][]{{7, 4}, {8, 5}, {9, 6}, {10, 2}, {11, 3}};
        // Build out lines linking inner and outer
        for (int oidx = 0; oidx < 5; ++oidx) {
            for (int offset = 2; offset <= 3; ++offset) {
                int outer = oidx * 4;
                int inner = 20 + (oidx + offset) % 5;
                int dirn = o2iDirns[oidx][offset - 2];
                // Example: oidx 0, offset 2 links ring cell 0 to corner 22 with dirn 7 (SSW) and
                // opp 2 (NNE); cells 25 to 30 chain along SSW, 25 points back to 0 and 30 on to
                // 22.
                int opp = dirn + 5 < directions.size() ? dirn + 5 : dirn - 5;
                for (int pt = 0; pt < 6; ++pt) {
                    CellBuilder cb = new CellBuilder();
                    cb.setLabel("" + cidx);
                    cb.setCellId(cidx);
                    cellList.add(cb);
                    cellMap.put(cb.getLabel(), cb);

                    // Both ends are linked in both directions, so a line can be walked either way
                    // between its ring cell and its corner.
                    if (pt == 5) {
                        adjacencies[cidx][dirn] = inner;
                        adjacencies[inner][opp] = cidx;
                    } else {
                        adjacencies[cidx][dirn] = cidx + 1;
                    }
                    if (pt == 0) {
                        adjacencies[cidx][opp] = outer;
                        adjacencies[outer][dirn] = cidx;
                    } else {
                        adjacencies[cidx][opp] = cidx - 1;
                    }
                    cidx++;
                }
            }
        }

        // Inner lines:
        int[] i2iDirns = new int[]{6, 2, 3, 4, 5};
        // Line oidx runs from corner 20+oidx to the next corner using i2iDirns[oidx] forward and
        // its pair five away backward; these cells take ids 85 to 99.
        for (int oidx = 0; oidx < 5; ++oidx) {
            int inner1 = 20 + oidx;
            int inner2 = 20 + (oidx + 1) % 5;
            int dirn = i2iDirns[oidx];
            int opp = dirn + 5 < directions.size() ? dirn + 5 : dirn - 5;
            for (int pt = 0; pt < 3; ++pt) {
                CellBuilder cb = new CellBuilder();
                cb.setLabel("" + cidx);
                cb.setCellId(cidx);
                cellList.add(cb);
                cellMap.put(cb.getLabel(), cb);

                if (pt == 2) {
                    adjacencies[cidx][dirn] = inner2;
                    adjacencies[inner2][opp] = cidx;
                } else {
                    adjacencies[cidx][dirn] = cidx + 1;
                }
                if (pt == 0) {
                    adjacencies[inner1][dirn] = cidx;
                    adjacencies[cidx][opp] = inner1;
                } else {
                    adjacencies[cidx][opp] = cidx - 1;
                }

                cidx++;
            }
        }
        // The -1 slots are dropped in direction order; e.g. cell 0 keeps slots 0, 1, 4 and 7,
        // giving [1, 19, 31, 25].
        neighbours = new int[cellList.size()][];
        for (int cell = 0; cell < adjacencies.length; ++cell) {
            neighbours[cell] = stripOff(adjacencies[cell]);
        }

        // Build out Cells list
        cells = new Cell[cellList.size()];
        cellNames = new String[cellList.size()];
        for (CellBuilder cell : cellList) {
            // setNbors gets the full 12-slot row including -1 entries, while cells, cellNames and
            // namedCells are all keyed by the id.
            cell.setNbors(adjacencies[cell.getCellId()]);
            cells[cell.getCellId()] = cell.toCell();
            cellNames[cell.getCellId()] = cell.getLabel();
            namedCells.put(cell.getLabel(), cells[cell.getCellId()]);
        }

        // radials
        radials = new int[adjacencies.length][numDirections()][];
        int[] slides = new int[adjacencies.length];

        for (int cell = 0; cell < adjacencies.length; ++cell) {
            for (int d = 0; d < adjacencies[cell].length; ++d) {
                if (adjacencies[cell][d] < 0) {
                    radials[cell][d] = new int[0];
                } else {
                    int count = 0;
                    int pos = adjacencies[cell][d];
                    // A walk stops on -1 or on coming back to its start; the second check ends
                    // ring walks, e.g. from 0 in CW the radial is 1 to 19.
                    while (pos != -1 && pos != cell) {
                        slides[count++] = pos;
                        pos = adjacencies[pos][d];
                    }
                    radials[cell][d] = Arrays.copyOf(slides, count);
                }
            }
        }

        cellCount = cells.length;
        deadCells = new boolean[cellCount];

        int[] temp = new int[deadCells.length];
        int count = 0;
        for (int cell = 0; cell < deadCells.length; ++cell) {
            if (!deadCells[cell]) temp[count++] = cell;
        }
        liveCells = Arrays.copyOf(temp, count);
    }

    /**
     * Keeps the non-negative entries in their original order; a row of all -1 yields an empty
     * array.
     */
    private static int[] stripOff(int[] adj) {
        int[] temp = new int[adj.length];
        int pos = 0;
        for (int cell : adj) {
            if (cell >= 0) temp[pos++] = cell;
        }
        return Arrays.copyOf(temp, pos);
    }

    @Override
    public String describeMe() {
        return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "topology"), JSONUtilities.stringKV("name", getClass().getCanonicalName()),
                JSONUtilities.stringKV("directions", numDirections()), JSONUtilities.stringKV("initParams", JSONUtilities.objectDetail(mglDefaults())));
    }

    @Override
    public Map<String, Object> mglDefaults() {
        Map<String, Object> defaults = new HashMap<>();
        return defaults;
    }

    @Override
    public int numDirections() {
        return directions.size();
    }

    @Override
    public String directionName(int direction) {
        // Valid for 0 to 11 once init has run; other indices throw IndexOutOfBoundsException.
        return directions.get(direction);
    }

    @Override
    public int opp(int direction) {
        return -1;
    }

    /**
     * Returns null for every name; namedRegions and findRegion below return null too.
     */
    @Override
    public NamedDirections findDirections(String name) {
        return null;
    }

    @Override
    public Map<String, Region> namedRegions() {
        return null;
    }

    @Override
    public Region findRegion(String name) {
        return null;
    }

    @Override
    public Map<String, Object> parameters() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("size", 19);
        return params;
    }

    @Override
    public int[][] adjacencies() {
        return adjacencies;
    }

    @Override
    public int[][] neighbours() {
        return neighbours;
    }

    @Override
    public int[][][] radials() {
        return radials;
    }

    /**
     * This and the three other grid-coordinate methods below throw, since cells carry only ids.
     */
    @Override
    public int[][] validDirections() {
        throw new UnsupportedOperationException("This topology does not have an underlying grid.");
    }

    @Override
    public int cellCount() {
        return cellCount;
    }

    @Override
    public String cellToDescription(int cell) {
        // Negative ids, such as the -1 target of Remove, read as Off; ids of 100 or more throw
        // ArrayIndexOutOfBoundsException.
        if (cell < 0) return "Off";
        return cellNames[cell];
    }

    @Override
    public Cell descriptionToCell(String cellName) {
        // Names are the decimal ids, so "42" finds cell 42; an unknown name gives null.
        return namedCells.get(cellName);
    }

    @Override
    public Cell getCell(int cellId) {
        return cells[cellId];
    }

    @Override
    public int calcCellId(int... coords) {
        throw new UnsupportedOperationException("This topology does not have an underlying grid.");
    }

    @Override
    public int[] dimensions() {
        return dimensions;
    }

    @Override
    public boolean[] deadCells() {
        return deadCells;
    }

    @Override
    public int maxPossibleLine(int cellId, int... dirns) {
        throw new UnsupportedOperationException("AnyOldTopology is not grid based");
    }

    @Override
    public boolean onBoard(int... coords) {
        throw new UnsupportedOperationException("AnyOldTopology is not grid based");
    }

    @Override
    public int[] liveCells() {
        return liveCells;
    }
}
