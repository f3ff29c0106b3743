/*
 * Hexagon-shaped variant of the triangle board that changes only the width divisor used for
 * spacing and keeps the parent's drawing and positioning.
 */
package world.board.skin;

import aiai.core.world.topology.Topology;

import java.awt.Point;

/**
 * A variant of TriangleBoard for a hexagonal board.
 */
public class TriangleHexBoard extends TriangleBoard {

    @Override
    protected void prepare(int width, int height) {
        double w = width * 23 / 25;
        double h = height * 23 / 25;
        // The width divisor is cols / 2 + rows / 2 in integer arithmetic. At 800 wide with cols 8
        // and rows 8, that gives 736 / 8 = 92 instead of the parent's 61.3.
        w = w / (cols / 2 + rows / 2);
        h = h / ((double)rows * Math.sqrt(3d) / 2d);

        spacing = (int) Math.min(w, h);
        Point mid = new Point();
        mid.setLocation(width / 2, height / 2);

        dX = new Point(spacing, 0);
        dY = new Point((int) (spacing * 0.5d), (int) ((double)spacing * Math.sqrt(3d) / 2d));

        origin = new Point(
                (spacing * 3 / 4) + mid.x - ((cols * dX.x + rows * dY.x) / 2),
                (height - ((spacing / 2) + mid.y - ((cols * dX.y + rows * dY.y) / 2))));
    }

    @Override
    public int cellSize(Topology topology, int width, int height) {
        double w = width * 23 / 25;
        double h = height * 23 / 25;
        // Uses the same divisor as prepare, so the returned half-spacing matches the drawn cells.
        w /= cols / 2 + rows / 2;
        h /= rows * Math.sqrt(3.0d) / 2.0d;
        int spacing = (int) Math.min(w, h);
        return spacing / 2;
    }
}
