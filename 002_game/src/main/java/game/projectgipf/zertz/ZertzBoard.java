/*
 * Lays out a hexagonal board in the right three quarters of the view and keeps the left quarter as
 * table space. In that space, createPositions appends twelve extra positions after the board's
 * own.
 */
package game.projectgipf.zertz;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Point;
import java.util.List;

import world.board.skin.HexHexBoard;

public class ZertzBoard extends HexHexBoard
{       
    @Override
    protected void prepare(int trueW, int height)
    {
        // With trueW 800 and height 600, the table space is 200 and the board area 600, the margin
        // is 50, and 500 pixels remain for the cells.
        int tableSpace = trueW/4;
        int width = trueW-tableSpace;
        int maxFit = Math.min(width,height);
        
        int marginOuter = maxFit/12;
        int sz = maxFit - 2*marginOuter;

        // Halving, truncating and doubling rounds down to an even number, and the +1 then makes
        // spacing odd; dX and dY below stay even the same way.
        spacing = ((int)(sz/(cols+0.5)))/2*2 + 1;

        int u = ((int)(0.75*(maxFit-2*marginOuter)/(rows+2)))/2*2;
        dX = ((int)(u * Math.sqrt(3.0)))/2*2;
        dY = (u*3/2)/2*2;
        
        // Set frame & mid etc. 
        Point mid = new Point();
        mid.setLocation(tableSpace + width/2, height/2);
        
        int oX = mid.x - (cellsPerSide + cellsPerSide/2 - 1)*dX;
        int oY = mid.y + (cellsPerSide-1)*dY;
        origin = new Point(oX,oY);
        
        frame = new Point[6];
        frame[0] = pixel(dX,dY,origin,rows,-1);
        frame[1] = pixel(dX,dY,origin,rows,cellsPerSide-1);
        frame[2] = pixel(dX,dY,origin,cellsPerSide-1,2*cellsPerSide-1);
        frame[3] = pixel(dX,dY,origin,-1,2*cellsPerSide-1);
        frame[4] = pixel(dX,dY,origin,-1,cellsPerSide-1);
        frame[5] = pixel(dX,dY,origin,cellsPerSide-1,-1);
    }
    
    @Override
    public List<XYZ> createPositions(Topology t, int width, int height) 
    {
        // prepare runs first so that dX is current when the extra positions are computed.
        prepare(width,height);
        List<XYZ> positions = super.createPositions(t, width, height);
        // Extra positions in a 4x3 grid in the table space left of the board
        for (int row=0; row<4; row++)
        {
            for (int col=0; col<3; col++)
            {
                System.out.println("r="+row+",col="+col+"@"+(dX*col)+","+(dX*row));
                // Positions step by dX on both axes from a half-step inset: a dX of 34 puts the
                // first at (17,17) and the last at (85,119).
                positions.add(new XYZ(dX*col+dX/2,dX*row+dX/2));
            }
        }
        return positions;
    }
}
