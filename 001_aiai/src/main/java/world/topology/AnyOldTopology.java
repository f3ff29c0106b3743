/*
 * Builds a topology from a configuration map of labelled cells with grid positions and named links
 * between them, with no regular grid behind it. init must run before any accessor: it numbers
 * cells in list order, turns each link entry into one or two directed links, gathers the distinct
 * direction names, then fills the adjacency table, neighbour lists, cell objects and per-direction
 * radial walks. World positions are scaled by dimensions, which toCell widens as each cell is
 * read. Grid-only queries throw, and named-direction and region queries return null.
 */
package world.topology;

import static aiai.core.utility.json.JSONUtilities.*;

import aiai.core.world.topology.Cell;
import aiai.core.world.topology.CellBuilder;
import aiai.core.world.topology.NamedDirections;
import aiai.core.world.topology.Region;
import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnyOldTopology implements Topology
{
    protected int cellCount;
    /**
     * Indexed by cell id then direction index; -1 marks no link in that direction.
     */
    protected int[][] adjacencies;
    /**
     * Per cell, the linked cell ids from adjacencies with the -1 slots removed, in direction
     * order.
     */
    protected int[][] neighbours;
    protected String[] cellNames;
    protected Cell[] cells;
    protected boolean[] deadCells;
    protected int[] liveCells;
    protected final Map<String, Cell> namedCells = new HashMap<>();
    /**
     * Widened by toCell to one past the largest x and y seen.
     */
    protected int[] dimensions = new int[2];

    /**
     * For each cell and direction, the cells reached by following that direction repeatedly.
     */
    private int[][][] radials;
    private List<String> directions = new ArrayList<>();
    private Map<String, Object> parameters = new HashMap<>();

    @Override
    public void init(Object resolver, Object mgl) {
	Map<String, Object> defaults = mglDefaults();
	parameters.putAll((Map<String,Object>)mgl);

	List<CellBuilder> cellList = new ArrayList<>();
	Map<String, CellBuilder> cellMap = new HashMap<>();

	List<Object> locations = findList(mgl, "cells", defaults);
	for (Object o : locations) {
	    CellBuilder cb = toCell((Map<String, Object>) o);
	    // Cell ids follow list order; a repeated label keeps both cells, but cellMap then points
	    // to the later one.
	    cb.setCellId(cellList.size());
	    cellList.add(cb);
	    cellMap.put(cb.getLabel(), cb);
	}

	List<String[]> linkList = new ArrayList<>();

	List<Object> links = findList(mgl, "links", defaults);
	for (Object o : links)
	    addLinks(linkList, (Map<String, Object>) o);

	Set<String> directionNames = new HashSet<>();
	for (String[] l : linkList)
	    directionNames.add(l[0]);

	// Direction indices follow the HashSet's iteration order, not the order links appear in, and
	// each name appears once however many links use it.
	directions.addAll(directionNames);

	adjacencies = new int[cellList.size()][directions.size()];
	for (int[] ns : adjacencies)
	    Arrays.fill(ns, -1);

	// A link naming an unknown cell makes cellMap.get return null, so the exception is caught,
	// reported and that link skipped; a later link for the same cell and direction overwrites an
	// earlier one.
	for (String[] l : linkList) {
	    try {
		int dirn = directions.indexOf(l[0]);
		int from = cellMap.get(l[1]).getCellId();
		int to = cellMap.get(l[2]).getCellId();

		adjacencies[from][dirn] = to;
	    } catch (Exception e) {
		System.out.println("!Link " + Arrays.toString(l) + " error - " + e.getMessage());
	    }
	}

	neighbours = new int[cellList.size()][];
	for (int cell = 0; cell < adjacencies.length; cell++)
	    neighbours[cell] = stripOff(adjacencies[cell]);

	cells = new Cell[cellList.size()];
	cellNames = new String[cellList.size()];

	for (CellBuilder cell : cellList) {
	    cell.setNbors(adjacencies[cell.getCellId()]);
	    // Dimensions are final here because every cell was read first, e.g. x values 0 to 4 give
	    // width 5, so x 2 maps to 0.4.
	    double[] worldPos = {(double) cell.getGridPos()[0] / dimensions[0],
		(double) cell.getGridPos()[1] / dimensions[1]
	    };
	    cell.setWorldPos(worldPos);
	    cells[cell.getCellId()] = cell.toCell();
	    cellNames[cell.getCellId()] = cell.getLabel();

	    namedCells.put(cell.getLabel(), cells[cell.getCellId()]);
	}

	radials = new int[adjacencies.length][numDirections()][];
	// One buffer serves every walk; cellCount slots suffice since the seen check keeps each cell
	// at most once per walk.
	int[] slides = new int[adjacencies.length];
	for (int cell = 0; cell < adjacencies.length; cell++) {
	    for (int d = 0; d < adjacencies[cell].length; d++) {
		if (adjacencies[cell][d] < 0)
		    radials[cell][d] = new int[0];
		else {
		    int count = 0;
		    boolean[] seen = new boolean[adjacencies.length];
		    // The walk stops at the edge (-1), on returning to the start, or on reaching a cell it
		    // has already passed, so no loop of links cycles forever.
		    for (int pos = adjacencies[cell][d];
			pos != -1 && pos != cell && !seen[pos];
			pos = adjacencies[pos][d]) {
			seen[pos] = true;
			slides[count++] = pos;
		    }
		    // E.g. if A links to B and B to C in direction e, and C has no e link, A's radial for
		    // e is [B, C].
		    radials[cell][d] = Arrays.copyOf(slides, count);
		}
	    }
	}

	cellCount = cells.length;
	// No cell is marked dead here, so the loop puts every id from 0 to cellCount-1 into liveCells.
	deadCells = new boolean[cellCount];
	int[] temp = new int[deadCells.length];
	int count = 0;
	for (int cell = 0; cell < deadCells.length; cell++)
	    if (!deadCells[cell])
		temp[count++] = cell;

	liveCells = Arrays.copyOf(temp, count);
    }

    /**
     * Keeps the non-negative entries in order, e.g. [-1, 3, -1, 5] becomes [3, 5].
     */
    private static int[] stripOff(int[] adj) {
	int[] temp = new int[adj.length];
	int pos = 0;
	for (int cell : adj)
	    if (cell >= 0)
		temp[pos++] = cell;

	return Arrays.copyOf(temp, pos);
    }

    /**
     * One entry can describe both ways: fwd names the direction from from to to, back the
     * direction from to to from, and an empty name skips that side, e.g. fwd n, back s, from a, to
     * b give [n, a, b] and [s, b, a].
     */
    private static void addLinks(List<String[]> linkList, Map<String, Object> mgl) {
	String[] fwdLink = {findString(mgl, "fwd", ""),
	    findString(mgl, "from", ""),
	    findString(mgl, "to", "")};

	if (!fwdLink[0].isEmpty())
	    linkList.add(fwdLink);

	String[] bckLink = {findString(mgl, "back", ""),
	    findString(mgl, "to", ""),
	    findString(mgl, "from", "")};

	if (!bckLink[0].isEmpty())
	    linkList.add(bckLink);
    }

    /**
     * Missing fields default to label ??? and coordinates -1; reading a cell also widens
     * dimensions, which init needs before computing world positions.
     */
    private CellBuilder toCell(Map<String, Object> mgl) {
	CellBuilder cb = new CellBuilder();

	String label = findString(mgl, "label", "???");
	cb.setLabel(label);
	int[] gridPos = {findInt(mgl, "x", -1), findInt(mgl, "y", -1)};
	cb.setGridPos(gridPos);
	dimensions[0] = Math.max(dimensions[0], gridPos[0] + 1);
	dimensions[1] = Math.max(dimensions[1], gridPos[1] + 1);

	return cb;
    }

    @Override
    public String describeMe() {
	// directions reports the count of distinct direction names, so it is 0 before init.
	return stringObject(stringKV("type", "topology"),
	    stringKV("name", getClass().getCanonicalName()),
	    stringKV("directions", numDirections()),
	    stringKV("initParams", objectDetail(mglDefaults())));
    }

    @Override
    public Map<String, Object> mglDefaults() {
	// A fresh empty map each call, so no defaults apply to the lookups in init.
	Map<String, Object> defaults = new HashMap<>();
	return defaults;
    }

    @Override
    public int numDirections() { return directions.size(); }

    @Override
    public String directionName(int direction) { return directions.get(direction); }

    /**
     * No direction is paired with an opposite, so every index gives -1.
     */
    @Override
    public int opp(int direction) { return -1; }

    @Override
    public NamedDirections findDirections(String name) { return null; }

    @Override
    public Map<String, Region> namedRegions() { return null; }

    @Override
    public Region findRegion(String name) { return null; }

    @Override
    public Map<String, Object> parameters() { return parameters; }

    /**
     * These accessors return the internal arrays themselves, so changes made by callers alter this
     * topology.
     */
    @Override
    public int[][] adjacencies() { return adjacencies; }

    @Override
    public int[][] neighbours() { return neighbours; }

    @Override
    public int[][][] radials() { return radials; }

    @Override
    public int[][] validDirections() {
	throw new UnsupportedOperationException("This topology does not have an underlying grid.");
    }

    @Override
    public int cellCount() { return cellCount; }

    @Override
    public String cellToDescription(int cell) {
	// Negative ids, such as the -1 used for missing links, read as Off.
	if (cell < 0) return "Off";
	return cellNames[cell];
    }

    @Override
    public Cell descriptionToCell(String cellName) {
	// Looks up by label; a label not given in the configuration yields null.
	return namedCells.get(cellName);
    }

    @Override
    public Cell getCell(int cellId) { return cells[cellId]; }

    @Override
    public int calcCellId(int... coords) {
	throw new UnsupportedOperationException("This topology does not have an underlying grid.");
    }

    @Override
    public int[] dimensions() { return dimensions; }

    @Override
    public boolean[] deadCells() { return deadCells; }

    @Override
    public int maxPossibleLine(int cellId, int... dirns) {
	throw new UnsupportedOperationException("AnyOldTopology is not grid based");
    }

    @Override
    public boolean onBoard(int... coords) {
	throw new UnsupportedOperationException("AnyOldTopology is not grid based");
    }

    @Override
    public int[] liveCells() { return liveCells; }
}
