/*
 * Describes a board's cell graph: indexed directions with names and opposites, named direction
 * sets and regions, per-cell adjacency tables, conversions between cells, ids, descriptions and
 * grid positions, and the lists of dead and live cells.
 */
package aiai.core.world.topology;

import aiai.core.MglCompliant;

import java.util.Map;

public interface Topology
extends MglCompliant
{
    /**
     * Both sentinels are -1, so a -1 on its own does not tell which one was meant.
     */
    int DISABLED_CELL = -1;
    int BLOCKED_DIRECTION = -1;

    int numDirections();

    String directionName(int iDir);

    int opp(int iDir);

    NamedDirections findDirections(String dirnsName);

    Map<String, Region> namedRegions();

    Region findRegion(String regionName);

    Map<String, Object> parameters();

    int[][] adjacencies();

    int[][] neighbours();

    int[][][] radials();

    int[][] validDirections();

    int cellCount();

    String cellToDescription(int iCell);

    Cell descriptionToCell(String description);

    Cell getCell(int iCell);

    int calcCellId(int... pos);

    int[] dimensions();

    boolean[] deadCells();

    int[] liveCells();

    int maxPossibleLine(int direction, int... pos);

    boolean onBoard(int... pos);
}
