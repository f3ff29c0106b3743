/*
 * Represents a capture choice made while the game waits on a pending cell: it holds the
 * neighbouring cells to clear. CephalopodGame.applyAction removes those cells and places their
 * summed height on lastCell. For display, it builds and caches a 3x3 picture showing the pending
 * cell, its four neighbours with the chosen ones in red, and the tile that would result.
 */
package game.steere_mark.cephalopod;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionResolvesGraphically;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import world.piece.skin.DSixSkin;

public class RemoveAll extends AbstractActionInstance implements ActionResolvesGraphically {
    
    final int[] cells;
    /**
     * Matches the idx()==2 branch in CephalopodGame.applyAction.
     */
    public static final int IDX=2;
   
    public RemoveAll(int[] cells) {
        this.cells = cells;
    }
    
    /**
     * Returns -1 for both source and destination because the choice spans several cells.
     */
    @Override
    public int fromCell(Domain resolver) {
        return -1;
    }
    
    @Override
    public int toCell(Domain resolver) {
        return -1;
    }
    
     /**
      * Writes one 'x' plus the cell's description for each removed cell, in array order.
      */
     @Override
        public String notation(Domain resolver) {
        Topology t = ((Game)resolver).topology();
        StringBuilder sb =new StringBuilder();
        for (int cell : cells) {
             sb.append('x').append(t.cellToDescription(cell));
        }
        return sb.toString();
    }
        
    /**
     * Appends the pending cell so the key cells cover both the removed cells and the cell that
     * receives the sum.
     */
    @Override
    public <T extends Domain> int[] keyCells(T resolver) {
        int[] keycells = Arrays.copyOf(cells, cells.length + 1);
        keycells[cells.length] = ((CephalopodGame) resolver).lastCell;
        return keycells;

    }
    
    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.REMOVE;
    }
    
    @Override
    public int idx() {
        return IDX;
    }
    
    @Override
    public String destinationImageKey(Drawer drawer, Domain resolver, boolean isFlip) {
        CephalopodGame game = (CephalopodGame) resolver;
        // Gives grid positions as (column, row) for adjacency indices 0 to 3, drawn top, right,
        // bottom and left of the centre square.
        int[][] offsets = {{1, 0}, {2, 1}, {1, 2}, {0, 1}};
        int origin = game.lastCell;
        boolean[] active = new boolean[game.topology().cellCount()];
        for (int cell : cells){
            active[cell] = true;
        }
        // Makes each square a third of the drawer's cell size, so a size of 100 gives 33-pixel
        // squares and a 99-pixel image.
        int cellSize = drawer.cellSize()/3;
        BufferedImage bi = new BufferedImage(3*cellSize, 3*cellSize, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();
        
        g2d.setColor(Colours.SILVER.getColour());
        g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        for (int i = 0; i < 4; i++) {
            int cell = game.topology().adjacencies()[origin][i];
            if (cell >= 0) {
                // Fills removed neighbours red; kept neighbours show their own tile, and empty
                // ones leave the silver background.
                if (active[cell]) {
                    g2d.setColor(Colours.RED.getColour());
                    g2d.fillRect(offsets[i][0]*cellSize, offsets[i][1]*cellSize, cellSize, cellSize);
                } else {
                    if (game.getOwner(cell)>0) { // might be empty
                        ImageSet tileImage = drawer.get(DSixSkin.key(game.heights[cell], game.getOwner(cell)));
                        g2d.drawImage(tileImage.getImage(), offsets[i][0]*cellSize, offsets[i][1]*cellSize, cellSize, cellSize, null);
                    } 
                }
            }
        }
        
        // Applies this choice to a copy so the centre square shows the resulting tile's height and
        // owner without changing the real game.
        CephalopodGame game2 = game.deepCopy();
        game2.applyAction(this);
        
        ImageSet lastImage = drawer.get(DSixSkin.key(game2.heights[origin], game2.getOwner(origin)));
        g2d.drawImage(lastImage.getImage(), cellSize, cellSize, cellSize, cellSize, null);
        g2d.setColor(Colours.BLACK.getColour());
        g2d.drawLine(cellSize, 0, cellSize, bi.getHeight());
        g2d.drawLine(2*cellSize, 0, 2*cellSize, bi.getHeight());
        g2d.drawLine(0, cellSize, bi.getWidth(), cellSize);
        g2d.drawLine(0, 2*cellSize, bi.getWidth(), 2*cellSize);
        // Builds the key from the notation alone; if the key is already present, it is returned
        // and the image just drawn is not stored.
        String key = notation(resolver) + "-disambiguation";
        if (drawer.containsKey(key)) {
            return key;
        }
        g2d.dispose();
        // Uses negative half-size offsets so the image is centred on its position.
        drawer.add(key, new ImageSet(-bi.getWidth()/2, -bi.getHeight()/2, 16, bi, true));
        return key;
        
    }
}
