/*
 * Draws one square-piece image per agent colour into the shared image map, under the key that
 * key() builds, so that PushFightGame.drawables can find a player's square by
 * SquareSkin.key(player).
 */
package game.pushfight;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class SquareSkin extends BasePieceSkin
{
	@Override
	public int createGraphics(Topology t, int width, int height,
							  Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		AgentColour[] agents = AgentColour.values();
		// The loop bound is inclusive, so with two players it draws colours 0 to 2; with no
		// players given, it draws every colour.
		int maxAgents = numPlayers>0? numPlayers : agents.length-1;

		// one square piece image per agent colour
		for (int who=0; who<=maxAgents; ++who)
		{
			BufferedImage img = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = img.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

			// Margin is a tenth of the width: width 50 gives r 5, a 40x40 square at (5,5) and an
			// inner outline 30x30 at (10,10).
			int r = width/10;
			// square
			g2d.setColor(agents[who].pieceColour);
			g2d.fillRect(r,r,width-2*r,height-2*r);
			g2d.setColor(agents[who].lowlightColour);
			g2d.drawRect(r,r,width-2*r,height-2*r);
			g2d.drawRect(2*r,2*r,width-4*r,height-4*r);
			g2d.setColor(agents[who].highlightColour);
			g2d.drawRect(r+1,r+1,width-2*r,height-2*r);
			g2d.drawRect(2*r+1,2*r+1,width-4*r,height-4*r);
			ImageSet imgSet = new ImageSet(-width/2,-height/2,16,img);

			imageSets.put(key(who), imgSet);
		}

		return width;
	}


	/**
	 * For colour 2 this gives "SquareSkin#2".
	 */
	public static String key(int colour) { return SquareSkin.class.getSimpleName()+'#'+colour; }
}
