/*
 * Supplies tooltip text for one cell, given the viewer type and mover.
 */
package aiai.core.graphics.drawable;

public interface ToolTipGenerator
{
    String textForCell(
            ViewerType humanMode,
            int playerToMove,
            int cellId);
}
