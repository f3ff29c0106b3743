package game.zapawa.gygoreg;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * graphics for a square counter.
 *
 */
public class SquareCounterSkin extends BasePieceSkin
	{
	/**
	 * Index 0 is null because player numbers start at 1.
	 */
	private static final Color[] COLOURS = { null, Colours.BLUE.getColour(), Colours.RED.getColour() };

	@Override
	public int createGraphics(final Topology t,int width,int height,final Map<String, ImageSet> imageSets,int numPlayers,EnumSet<DisplayFlag> displayFlags)
		{
		// Exactly two images are made regardless of numPlayers, keyed by player number.
		for (int i = 1; i <= 2; i++)
			{
			final BufferedImage imgSquare = squareImage(width,COLOURS[i]);
			// The negative offsets of half the image size centre the counter on the cell position.
			ImageSet imgSetA = new ImageSet(-imgSquare.getWidth()/2, -imgSquare.getHeight()/2 , 16, imgSquare);
			imageSets.put(key(i),imgSetA);
			}
		return width;
		}

	public static String key(int who)
		{
		// Keys must match those used by GygoregGame.drawables, which builds them through this same
		// method.
		return SquareCounterSkin.class.getSimpleName()+ "#" +who;
		}

	/** Create a square game counter image
	 * 
	 * @param cellSide the side length of the counter
	 * @param baseColour the fill colour of the counter
	 * @return a game counter image.
	 */
	private static BufferedImage squareImage(int cellSide,final Color baseColour)
		{
		// master image
		final int sz_master = cellSide;
		final BufferedImage img_master = new BufferedImage(sz_master,sz_master,BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2d_master = img_master.createGraphics();
		g2d_master.setPaint(baseColour);
		g2d_master.fillRect(0,0,cellSide,cellSide);
		g2d_master.setPaint(Color.BLACK);
		// The outline runs from 0 to cellSide, so its right and bottom edges fall one pixel
		// outside the image and are clipped.
		g2d_master.drawRect(0,0,cellSide,cellSide);
		return img_master;
		}
	}
