/*
 * Turns every topology cell into a pixel point appended to the caller's list, scaling grid
 * coordinates by spacing and flipping y so grid row 0 lands near the bottom of an image of the
 * given height.
 */
package world.board.skin.components;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.util.List;

/**
 * Component cell generator.
 */
public final class Cells {
    private Cells() {
    }

    public static final void generateCells(final List<XYZ> posns, final Topology topology,
            final int offsetX, final int offsetY, final int width, final int height, final int spacing,
            final boolean isIntersections) {
        for (int c = 0; c < topology.cellCount(); ++c) {
            final int[] coords = topology.getCell(c).gridPos;
            // Cell centres get a half-spacing shift, while intersections sit on the grid lines;
            // for example, offsetX 10, grid x 2 and spacing 20 give 60 for a cell, or 50 for an
            // intersection.
            final int x = offsetX + coords[0] * spacing + (isIntersections ? 0 : (spacing / 2));
            final int y = height - offsetY - coords[1] * spacing - (isIntersections ? 0 : (spacing / 2));
            posns.add(new XYZ(x, y));
        }
    }
}
