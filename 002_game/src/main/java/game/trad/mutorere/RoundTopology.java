/*
 * Builds a fixed nine-cell layout of eight outer cells in a ring plus a centre cell 8. init fills
 * a cell-by-direction adjacency table, then derives the neighbour lists, Cell objects, names and
 * radials from it, so init must run before the other methods are used. Grid-based queries throw
 * UnsupportedOperationException, and the named-direction and region lookups give null.
 */
package game.trad.mutorere;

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

/**
 * Describes a round board of eight outer cells around a centre cell
 */
public class RoundTopology implements Topology {
  protected int cellCount;
  protected int[][] adjacencies;
  protected int[][] neighbours;
  protected String[] cellNames;
  protected Cell[] cells;
  protected boolean[] deadCells;
  protected int[] liveCells;
  protected final Map<String, Cell> namedCells = new HashMap<>();
  protected int[] dimensions = new int[2]; // Row size and numRows
  private int[][][] radials;
  private List<String> directions = new ArrayList<>();

  /**
   * Direction indices in the list built by init. "CW" is 8 and "WS" is 9 by name.
   */
  static final int CW = 8;
  static final int WS = 9;

  @Override
  public void init(final Object resolver, Object mgl) {
    List<CellBuilder> cellList = new ArrayList<>();
    Map<String, CellBuilder> cellMap = new HashMap<>();

    // Indices 0 to 7 are compass directions used only to link outer cells with the centre; CW and
    // WS take indices 8 and 9, which must match the constants above.
    directions = Arrays
        .stream(
            new String[] {"NW", "N", "NE", "E", "SE", "S", "SW", "W", "CW", "WS"})
        .collect(Collectors.toList());

    // A bit of a cheat, but good enough for now
    this.dimensions = new int[] {3, 3};

    // One row per cell and one column per direction; -1 marks no link in that direction, which
    // both stripOff and the radial walk rely on.
    this.adjacencies = new int[9][directions.size()];
    for (int[] ns : adjacencies) {
      Arrays.fill(ns, -1);
    }

    int cidx = 0;
    for (int i = 0; i < 8; ++i) {
      CellBuilder cb = new CellBuilder();
      cb.setLabel("" + cidx);
      cb.setCellId(cidx);
      cellList.add(cb);
      cellMap.put(cb.getLabel(), cb);

      // Link each outer cell to the next and previous ones round the ring
      adjacencies[cidx][CW] = (cidx + 1) % 8;
      // Adding 8 before subtracting keeps the result non-negative, so cell 0 gets 7 rather than
      // -1.
      adjacencies[cidx][WS] = (cidx + 8 - 1) % 8;
      cidx++;
    }

    // Add the centre
    CellBuilder cb = new CellBuilder();
    cb.setLabel("" + cidx);
    cb.setCellId(cidx);
    cellList.add(cb);
    cellMap.put(cb.getLabel(), cb);

    // The centre reaches outer cell d in direction d, and outer cell d reaches the centre in the
    // opposite compass direction (d+4)%8; e.g. cell 0 reaches cell 8 going in direction 4.
    for (int dirn = 0; dirn < 8; ++dirn) {
      adjacencies[cidx][dirn] = dirn;
      adjacencies[dirn][(dirn + 4) % 8] = cidx;
    }

    this.neighbours = new int[cellList.size()][];
    for (int cell = 0; cell < adjacencies.length; ++cell) {
      // Neighbour lists keep direction order, e.g. cell 0 gives [8, 1, 7] from direction 4, CW and
      // WS, and the centre gives cells 0 to 7 in order.
      neighbours[cell] = stripOff(adjacencies[cell]);
    }

    this.cells = new Cell[cellList.size()];
    this.cellNames = new String[cellList.size()];

    for (CellBuilder cell : cellList) {
      cell.setNbors(adjacencies[cell.getCellId()]);
      cells[cell.getCellId()] = cell.toCell();
      cellNames[cell.getCellId()] = cell.getLabel();
      namedCells.put(cell.getLabel(), cells[cell.getCellId()]);
    }

    // radials[cell][d] lists the cells met by stepping in direction d again and again, not
    // counting the start cell.
    this.radials = new int[adjacencies.length][numDirections()][];
    // Nine slots is enough because the longest walk, round the ring, visits seven other cells.
    int[] slides = new int[adjacencies.length];

    for (int cell = 0; cell < adjacencies.length; ++cell) {
      for (int d = 0; d < adjacencies[cell].length; ++d) {
        if (adjacencies[cell][d] < 0) {
          radials[cell][d] = new int[0];
          continue;
        }

        // Follow the direction until it runs off or comes back round
        int count = 0;
        int pos = adjacencies[cell][d];
        // The pos != cell test ends a ring walk after one lap, e.g. CW from 0 gives 1 to 7. A walk
        // through the centre ends at the far cell, e.g. 0 in direction 4 gives [8, 4], since cell
        // 4 has no link in direction 4.
        while (pos != -1 && pos != cell) {
          slides[count++] = pos;
          pos = adjacencies[pos][d];
        }

        // Copied out because slides is reused for every walk.
        radials[cell][d] = Arrays.copyOf(slides, count);
      }
    }

    this.cellCount = cells.length;

    // No cell is ever marked dead, so liveCells ends up holding every cell 0 to 8.
    deadCells = new boolean[cellCount];
    int[] temp = new int[deadCells.length];
    int count = 0;
    for (int cell = 0; cell < deadCells.length; ++cell) {
      if (!deadCells[cell]) {
        temp[count++] = cell;
      }
    }
    liveCells = Arrays.copyOf(temp, count);
  }

  /**
   * Compacts an adjacency row to its non-negative entries, keeping their order.
   */
  private static int[] stripOff(int[] adj) {
    int[] temp = new int[adj.length];
    int pos = 0;
    for (int cell : adj) {
      if (cell >= 0) {
        temp[pos++] = cell;
      }
    }
    return Arrays.copyOf(temp, pos);
  }

  @Override
  public String describeMe() {
    // initParams is always an empty object, as mglDefaults returns an empty map.
    return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "topology"),
        JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
        JSONUtilities.stringKV("directions", numDirections()),
        JSONUtilities.stringKV("initParams", JSONUtilities.objectDetail(mglDefaults())));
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
  public String directionName(final int direction) {
    return directions.get(direction);
  }

  @Override
  public int opp(final int direction) {
    // No direction has an opposite here; -1 is returned for every direction.
    return -1;
  }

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

  @Override
  public int[][] validDirections() {
    throw new UnsupportedOperationException(
        "This topology does not have an underlying grid.");
  }

  @Override
  public int cellCount() {
    return cellCount;
  }

  @Override
  public String cellToDescription(final int cell) {
    // Negative ids, such as -1 for no cell, are reported as Off; any other id must be 0 to 8, or
    // the array lookup throws.
    if (cell < 0) {
      return "Off";
    }
    return cellNames[cell];
  }

  @Override
  public Cell descriptionToCell(final String cellName) {
    // Names are the cell ids as decimal strings, e.g. "8" for the centre; an unknown name gives
    // null.
    return namedCells.get(cellName);
  }

  @Override
  public Cell getCell(final int cellId) {
    return cells[cellId];
  }

  @Override
  public int calcCellId(int... coords) {
    throw new UnsupportedOperationException(
        "This topology does not have an underlying grid.");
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
