package world.board.skin;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Board skin whose subclass draws the whole board in one step, with the skin's own definition at
 * hand. Cells sit in square cells centred on the display, gridPos (0,0) at the top left.
 */
public abstract class NewBoardSkin extends BaseBoardSkin
{
    /**
     * Kept so that drawBoard can hand the skin definition to the subclass.
     */
    protected Object json;

    @Override
    public void init(Object resolver, Object json)
    {
        super.init(resolver, json);
        this.json = json;
    }

    @Override
    public int cellSize(Topology topology, int width, int height)
    {
        int w = width - 2 * marginX(topology, width, height);
        int h = height - 2 * marginY(topology, width, height);
        // The largest square cell that fits both ways inside the margins. For example, 600 by 400
        // free with 10 columns and 8 rows gives min(60, 50) = 50.
        return Math.min(w / topology.dimensions()[0], h / topology.dimensions()[1]);
    }

    @Override
    protected List<XYZ> createPositions(Topology t, int width, int height)
    {
        int size = cellSize(t, width, height);
        // Centres a cols by rows block, using the fields rather than the topology's dimensions.
        int offsetX = (width - size * cols) / 2;
        int offsetY = (height - size * rows) / 2;
        List<XYZ> positions = new ArrayList<>();
        for (int cell = 0; cell < t.cellCount(); cell++)
        {
            int[] coords = t.getCell(cell).gridPos;
            // Adds size/2 to reach the cell centre. Positions follow cell index order.
            positions.add(new XYZ(offsetX + size * coords[0] + size / 2, offsetY + size * coords[1] + size / 2));
        }
        return positions;
    }

    @Override
    protected void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
        drawBoard(g2d, t, width, height, lo, hi, json);
    }

    protected abstract void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi, Object json);

    /**
     * The board drawing includes any grid.
     */
    @Override
    protected void drawGrid(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
    }

    /**
     * Boards of this kind carry no outer labels.
     */
    @Override
    protected void drawLabels(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
    }
}
