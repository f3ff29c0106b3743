package world.topology;

import aiai.core.world.topology.Cell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HexHex that also knows the edges and corners (vertices) of its live cells. Edge d of a cell is
 * the side facing direction d; corner k lies between directions k and k+1. Neighbouring cells
 * share the same Edge and Vertex objects.
 */
public class ExtendedHexHex extends HexHex
{
    public static class Edge
    {
        public int id;
        public final List<Vertex> neighbourVertices = new ArrayList<>(2);
        private final String name;

        Edge(int id, String name)
        {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    public static class Vertex
    {
        public final List<Edge> neighbourEdges = new ArrayList<>(3);
        public final List<Cell> neighbourCells = new ArrayList<>(3);
    }

    public List<Edge> edges;
    public Edge[][] cellAndDirectionToEdge;

    @Override
    public void init(Object resolver, Object mgl)
    {
        // Runs after the base set-up, which supplies liveCells, the directions and the cell
        // labels.
        super.init(resolver, mgl);
        edges = new ArrayList<>();
        cellAndDirectionToEdge = new Edge[cellCount][];
        Map<String, Edge> edgeByKey = new HashMap<>();
        Map<String, Vertex> vertexByKey = new HashMap<>();
        // Dead cells keep a null row in cellAndDirectionToEdge.
        for (int cell : liveCells)
        {
            int[] c = calcCoords(cell);
            Edge[] cellEdges = new Edge[6];
            Vertex[] corners = new Vertex[6];
            for (int d = 0; d < 6; d++)
            {
                // edge d of this cell is edge d+3 of the cell beyond it
                String key = minKey(c, d, step(c, d), (d + 3) % 6);
                // Both cells build the same pair of keys and keep the smaller string, so the
                // second cell finds the first one's edge. The neighbour need not exist: an edge on
                // the rim is made once, by its only cell.
                Edge edge = edgeByKey.get(key);
                if (edge == null)
                {
                    // Ids follow creation order, so each id is the edge's index in edges. The name
                    // comes from whichever cell made the edge.
                    edge = new Edge(edges.size(), cellToDescription(cell) + "-" + directionName(d));
                    edges.add(edge);
                    edgeByKey.put(key, edge);
                }
                cellEdges[d] = edge;
                // corner d is corner d+2 of the cell in direction d and corner d+4 of the cell in direction d+1
                String vkey = minKey(minKey(c, d, step(c, d), (d + 2) % 6), step(c, (d + 1) % 6), (d + 4) % 6);
                // String order serves only to pick the same key from all three cells meeting at
                // the corner.
                Vertex vertex = vertexByKey.get(vkey);
                if (vertex == null)
                {
                    vertex = new Vertex();
                    vertexByKey.put(vkey, vertex);
                }
                corners[d] = vertex;
                // Only live cells are added, so corners on the rim list fewer than three cells.
                vertex.neighbourCells.add(getCell(cell));
            }
            for (int d = 0; d < 6; d++)
            {
                // Edge d runs from corner d-1 to corner d. addOnce stops a neighbouring cell from
                // adding the same pairs again.
                addOnce(cellEdges[d].neighbourVertices, corners[(d + 5) % 6]);
                addOnce(cellEdges[d].neighbourVertices, corners[d]);
                addOnce(corners[(d + 5) % 6].neighbourEdges, cellEdges[d]);
                addOnce(corners[d].neighbourEdges, cellEdges[d]);
            }
            cellAndDirectionToEdge[cell] = cellEdges;
        }
    }

    private static <T> void addOnce(List<T> list, T item)
    {
        if (!list.contains(item))
            list.add(item);
    }

    private int[] step(int[] coords, int d)
    {
        return new int[]{coords[0] + directions[d].vector[0], coords[1] + directions[d].vector[1]};
    }

    private static String minKey(int[] a, int ka, int[] b, int kb)
    {
        return minKey(a[0] + "," + a[1] + "," + ka, b, kb);
    }

    private static String minKey(String a, int[] b, int kb)
    {
        String other = b[0] + "," + b[1] + "," + kb;
        return a.compareTo(other) <= 0 ? a : other;
    }
}
