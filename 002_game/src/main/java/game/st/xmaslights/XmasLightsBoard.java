/*
 * Paints the board background: a black fill, then a brown polygon through the cells named stump0,
 * stump1 and so on, then a forest-green polygon through tree0, tree1 and so on, and finally a gold
 * ten-point star. Each shape is filled and then given a glowing outline. Cell positions come from
 * the inherited posns map, keyed by cell id. Each polygon follows the numbered names in order up
 * to the first missing one, so its labels must run on from 0 without gaps.
 */
package game.st.xmaslights;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import world.board.skin.NewBoardSkin;

/**
 * A xmas-themed board
 * - relies on specific cells being labelled with the right sorts of name
 * 	 ("stump0".., "tree0".., "star")
 *
 */
public class XmasLightsBoard extends NewBoardSkin
{
	//////////////////////////////////////////////////////////////////
	@Override
	protected void drawBoard(Graphics2D g2dBoard,Topology t,int width,int height,Color lo,Color hi,Object json)
	{
		System.out.println("*********************");
		System.out.println("*** DRAWING BOARD ***");
		System.out.println("*** " + width + "," + height + " ***");
		System.out.println("*********************");

		g2dBoard.setColor(Color.BLACK);
		g2dBoard.fillRect(0,0,width,height);

		// (stump)
		Path2D path = new Path2D.Float();
		// A cell named stump0 is required, because its id is read without a null check.
		Cell cell = t.descriptionToCell("stump0");
		XYZ pos = posns.get(cell.cellId);
		path.moveTo(pos.x, pos.y);
		System.out.println("*** Moving to " + pos.x + "," + pos.y);
		// The loop ends at the first number with no cell. For example, stump0 to stump3 give one
		// moveTo and three lineTo calls before the path is closed.
		for (int count=0;true;++count)
		{
			cell = t.descriptionToCell("stump" + (count+1));
			if (cell==null) break;
			pos = posns.get(cell.cellId);
			path.lineTo(pos.x, pos.y);
			System.out.println("*** Line to " + pos.x + "," + pos.y);
		}
		path.closePath();
		g2dBoard.setColor(Colours.BROWN.getColour());
		g2dBoard.fill(path);
		ImageProcessing.drawWithGlowingOutline(g2dBoard,Colours.BROWN.getColour(),path,1,20,2);

		// tree
		path = new Path2D.Float();
		// Like stump0, tree0 must exist; its position is also used below to place the star.
		cell = t.descriptionToCell("tree0");
		pos = posns.get(cell.cellId);
		path.moveTo(pos.x, pos.y);
		System.out.println("*** Moving to " + pos.x + "," + pos.y);
		for (int count=0;true;++count)
		{
			cell = t.descriptionToCell("tree" + (count+1));
			if (cell==null) break;
			pos = posns.get(cell.cellId);
			path.lineTo(pos.x, pos.y);
			System.out.println("*** Line to " + pos.x + "," + pos.y);
		}
		path.closePath();
		g2dBoard.setColor(Colours.FOREST_GREEN.getColour());
		g2dBoard.fill(path);
		ImageProcessing.drawWithGlowingOutline(g2dBoard,Colours.GREEN.getColour(),path,1,20,2);

		// star
		int starCell = t.descriptionToCell("star").cellId;
		XYZ starPos = posns.get(starCell);
		Cell cell2 = t.descriptionToCell("tree0");
		XYZ pos2 = posns.get(cell2.cellId);

		// The radius is half the vertical gap between the star cell and tree0, using integer
		// division.
		int r = (pos2.y-starPos.y)/2;
	    Path2D star = new Path2D.Float();
	    // There are ten vertices, 36 degrees apart: even ones at radius r and odd ones at twice
	    // that, centred on the star cell's x and tree0's y. For example, i=0 is placed at
	    // (starPos.x, pos2.y+r).
	    for (int i=0;i<10;i++)
	    {
	    	double angle = (i*2*Math.PI) / 10;
	    	double x = r * Math.sin(angle);
	    	double y = r * Math.cos(angle);
	    	if (i==0) star.moveTo(starPos.x-x,pos2.y+y);
	    	else if ((i&0x01)==0) star.lineTo(starPos.x-x,pos2.y+y);
	    	else star.lineTo(starPos.x-2*x,pos2.y+2*y);
	    }
	    star.closePath();
	    g2dBoard.setColor(Colours.GOLD.getColour());
	    g2dBoard.fill(star);
	    ImageProcessing.drawWithGlowingOutline(g2dBoard,Colours.GOLD.getColour(),star,1,20,2);

	}
}
