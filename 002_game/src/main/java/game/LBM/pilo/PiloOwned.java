/*
 * Builds one translucent square overlay for each player, which PiloGame lays over the cells of the
 * patches each side owns once the game has ended.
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
 * Translucent shading for owned cells.
 */
public class PiloOwned extends BasePieceSkin
{
	/**
	 * An alpha of 100 keeps the board visible under the shading.
	 */
	private Color ORANGE = new Color(255,128,0,100);
	private Color BLUE = new Color(0,128,255,100);

	@Override
	public int createGraphics(final Topology t,final int width,final int height,final Map<String,ImageSet> imageSets,final int numPlayers,final EnumSet<DisplayFlag> flags)
	{		
		for(int who = 1;who <= numPlayers;who++)
		{
			final BufferedImage img = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g2d = img.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);

			g2d.setPaint(who == 1 ? this.BLUE : this.ORANGE);
			// The square is inset by 1 pixel on every side, so neighbouring shaded cells keep a
			// thin gap between them.
			g2d.fillRect(1,1,width-2,height-2);
			
			final ImageSet man = new ImageSet(-img.getWidth()/2,-img.getHeight()/2,16,img); 
			// Images are stored under key(who), the same key that PiloGame uses to look them up.
			imageSets.put(key(who),man);
		}
		return width;
	}
		
	public static String key(final int who)
	{
		return PiloOwned.class.getSimpleName() + '#' + who;
	}
}
