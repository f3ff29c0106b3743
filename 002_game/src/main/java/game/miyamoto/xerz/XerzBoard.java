/*
 * Paints the board as a grid of filled squares centred in the image. Each cell is coloured by the
 * parity of its grid column and row, so the four colours repeat in 2 by 2 blocks.
 */
package game.miyamoto.xerz;

import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;

import world.board.skin.NewBoardSkin;

public class XerzBoard extends NewBoardSkin 
{
    public XerzBoard()
    {
    
    }
    
    //indexed by (x parity) + 2 * (y parity)
    private static final Color [] COLOURS = new Color []{
                                              new Color(190, 150, 183), //pink
                                              new Color(216, 137, 133), //pale red
                                              new Color(132, 158, 205), // violet blue
                                              new Color(119, 187, 109)};//comfrey green    
    
    @Override
    protected void drawBoard(final Graphics2D g2dBoard, final Topology topology,
            final int width, final int height,
            final Color lo, final Color hi,
            final Object json)
    {     
        final int numCells = topology.cellCount();        
        // Centres the grid in the image: width 500, cellSize 60 and 8 columns give (500 - 480) / 2
        // = 10. cellSize, cols and rows come from the parent skin.
        final int offsetX = (width - this.cellSize * cols) / 2;
        final int offsetY = (height - this.cellSize * rows) / 2;
        
        for (int cell = 0; cell < numCells; ++cell)
        {
            final int [] coords = topology.getCell(cell).gridPos;            
            // The index is (x & 1) + 2 * (y & 1): cell (3, 2) gives 1 and cell (2, 3) gives 2.
            g2dBoard.setColor(COLOURS[(coords[0]&1) + 2*(coords[1]&1)]);
            g2dBoard.fillRect(offsetX + this.cellSize * coords[0],
                              offsetY + this.cellSize * coords[1],
                              this.cellSize, this.cellSize);
        }
    }
}
