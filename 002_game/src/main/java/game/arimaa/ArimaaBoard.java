/*
 * Draws a wood texture over the board area, then fills four black squares, one at each pairing of
 * grid row and column 2 and 5.
 */
package game.arimaa;

import aiai.core.graphics.WoodTexture;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import world.board.skin.RectangleBoard;

public class ArimaaBoard extends RectangleBoard
{
	@Override
	protected void drawBoard(Graphics2D g2d,Topology t,int width,int height,Color lo,Color hi)
	{
		prepare(t, width, height);
		BufferedImage  imgWood = new WoodTexture(sW, sH, lo, hi);
		g2d.drawImage(imgWood,offsetX,offsetY,null);
		
		g2d.setColor(Color.BLACK);
		for(int ri : new int[] {2,5}) for(int ci : new int[] {2,5}) 
		{
			// Square (ri,ci) starts ci spacings right and ri spacings down from the margin corner,
			// so it covers exactly one grid cell.
			int x=marginX+offsetX+ci*spacing;
			int y=marginY+offsetY+ri*spacing;
			System.out.println("fillRect("+x+","+y+","+spacing+","+spacing+")");
			g2d.fillRect(x,y,spacing,spacing);
		}
	}
}
