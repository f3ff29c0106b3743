/*
 * Builds the disc images used to draw stacks and markers, keyed by owner index and height through
 * key. createGraphics fills owner indices 1 to 3 at full width, and index 0 at half width with an
 * "x" suffix on its keys. Each index gets numbered discs for heights 1 to 6.
 */
package game.zapawa.tumbleweed;

import aiai.core.graphics.DiscImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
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

public class TumbleweedPieceSkin extends BasePieceSkin
{
	/**
	 * Drawn heights run from 1 to MAX_COUNT - 1.
	 */
	private static final int MAX_COUNT = 7;

	/**
	 * Indexed by the owner value passed to key; PEN_MAP holds the number colour at the same index.
	 */
	private static final Color[] COLOUR_MAP =
	{
		Color.DARK_GRAY,//Neutral
		new Color(255, 250, 220),//White
		new Color(80, 40, 0),//Black
		Color.GREEN //Potential
	};

	private static final Color[] PEN_MAP =
	{
		Color.WHITE,//Neutral
		Color.BLACK,//White
		Color.WHITE,//Black
		Color.BLACK //Potential
	};

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		for (int who = 1; who <= 3; ++who)
		{
			numberedDiscs(imageSets, who, width, "");
		}
		numberedDiscs(imageSets, 0, width * 5 / 10, "x"); // Small markers
		return width;
	}

	private static final void numberedDiscs(Map<String, ImageSet> imageSets, int who, int width, String modifier)
	{
		final BufferedImage bi = new DiscImage(width, COLOUR_MAP[who]);
		for (int ht = 1; ht < MAX_COUNT; ++ht)
		{
			BufferedImage discImage = ImageProcessing.deepCopy(bi);
			Graphics2D g2d = (Graphics2D) discImage.getGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			BufferedImage number = FontUtilities.createTextImage(ht + "", 0.9, PEN_MAP[who], width, width);
			g2d.drawImage(number, 0, 0, null);
			// Offsets of minus half the image size centre each disc on its cell.
			ImageSet imgSetA = new ImageSet(-discImage.getWidth() / 2, -discImage.getHeight() / 2, 16, discImage);
			imageSets.put(key(ht, who) + modifier, imgSetA);
		}
	}

	/*
	 * Key format: class name, '#', owner, '@', height
	 */
	public static String key(int height, int who)
	{
		// For example, height 3 owned by colour 1 gives "TumbleweedPieceSkin#1@3"; drawables
		// append "x" to reach the marker images.
		return TumbleweedPieceSkin.class.getSimpleName() + "#" + who + "@" + height;
	}
}
