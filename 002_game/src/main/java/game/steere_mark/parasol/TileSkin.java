/*
 * Builds one hexagonal tile image for each index 0 to 2, in graphite, red and blue, and stores
 * each one in imageSets under key(who). ParasolGame requests these keys with RED and BLUE to lay
 * coloured tiles over the cells of held parasols.
 */
package game.steere_mark.parasol;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class TileSkin extends BasePieceSkin
{
    
    @Override
    public int createGraphics(Topology t, int cellWidthPx, int cellHeightPx, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
    {
        Colours[] fills = {Colours.GRAPHITE, Colours.RED, Colours.BLUE};
    	
        for (int who = 0; who <= 2; ++who)
        {
            // Tiles are 6/5 of the cell size, so neighbouring tiles overlap slightly.
            int width = cellWidthPx * 6 / 5;
            int height = cellHeightPx * 6 / 5;

            int cw = width / 2;
            int ch = height / 2;
            
            // Half the width of a pointy-top hexagon of this height; with a cell height of 40,
            // height is 48 and dw = (int)(48 * 1.732 / 4) = 20.
            int dw = (int)(height * Math.sqrt(3.0) / 4);

            // Vertices run clockwise from the upper left, with the top and bottom points on the
            // centre column.
            int[][] points = new int[][] { 
            	{cw-dw, height/4 }, 
            	{cw, 0}, 
            	{cw+dw, height/4},
            	{cw+dw, 3 * height / 4},
            	{cw, height },
            	{cw-dw, 3 * height/4} };
                    
            BufferedImage imgMaster = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = imgMaster.createGraphics();

            // Draw filled hexagonal tile with darker outline
            GeneralPath path = new GeneralPath();
            path.moveTo(points[0][0], points[0][1]);
    	    for (int i = 1, len = points.length; i < len; ++i) {
    	    	path.lineTo(points[i][0], points[i][1]);
    	    }
    	    path.closePath();
            // The same getColour(80) shade fills the tile, and its darker() version draws the
            // outline.
            g2d.setColor(fills[who].getColour(80));
            g2d.fill(path);
            g2d.setColor(fills[who].getColour(80).darker());
            g2d.draw(path);
            
            // Create image set
            ImageSet imgSet = new ImageSet(-cw, -ch, 16, imgMaster);
    
            imageSets.put(key(who), imgSet);
        }
        
        return (-1);
    }
    
    public static String key(int who)
    {
        // Produces keys such as TileSkin#1, which ParasolGame builds through this same method.
        return TileSkin.class.getSimpleName() + "#" + who;
    }
    
}
