/*
 * Draws a round piece image for each player, a coloured disc with a black rim, which PiloGame
 * places on occupied cells.
 */
package game.LBM.pilo;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Make pieces with graphics!
 */
public class PiloPiece extends BasePieceSkin
{
	private Color ORANGE = new Color(255,128,0);
	private Color BLUE = new Color(0,128,255);

	@Override
	public int createGraphics(final Topology t,final int width,final int height,final Map<String,ImageSet> imageSets,final int numPlayers,final EnumSet<DisplayFlag> flags)
	{		
		// This diameter gives the disc half the area of the cell square, since π·d²/4 = width²/2;
		// for example, a width of 60 gives 120/2.507 ≈ 47.9, which is truncated to 47.
		final int diam =  (int)(width * 2.0 / Math.sqrt(Math.PI*2));
		
		for(int who = 1;who <= numPlayers;who++)
		{
			final BufferedImage img = new BufferedImage(diam,diam,BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g2d = img.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);

			g2d.setPaint(Color.BLACK);
			g2d.fillOval(0,0,diam,diam);
			g2d.setPaint(who == 1 ? this.BLUE : this.ORANGE);
			// The black disc drawn first shows as a 2-pixel rim around the coloured fill; player 1
			// is blue and every other player is orange.
			g2d.fillOval(2,2,diam-4,diam-4);
			
			final ImageSet man = new ImageSet(-img.getWidth()/2,-img.getHeight()/2,16,img); 
			imageSets.put(key(who),man);
		}
		return width;
	}
		
	public static String key(final int who)
	{
		return PiloPiece.class.getSimpleName() + '#' + who;
	}
}
