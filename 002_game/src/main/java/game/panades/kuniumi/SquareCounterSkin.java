package game.panades.kuniumi;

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
 * A piece skin that generates simple colored squares.
 */
public class SquareCounterSkin extends BasePieceSkin {
	private static final Color[] COLOURS = {
		null,
		Colours.BLUE.getColour(), // Autumn sky
		Colours.GREEN.getColour(), // New leaf
	};

    /** Generates the piece images that make up this skin, inserting them into the provided 'imageSets' as
     * keys derived from a "key" method. Returns the width of the square used for the pieces.
     */
	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		// Only players 1 and 2 are drawn, whatever numPlayers is; COLOURS[0] is never read.
		for (int who=1; who<=2; ++who)
		{
			BufferedImage imgSquare = squareImage(width, COLOURS[who]);
			// Create an image for the specified piece
			ImageSet imageSet = new ImageSet(-imgSquare.getWidth() / 2, -imgSquare.getHeight() / 2, 16, imgSquare);
			imageSets.put(key(who), imageSet);
		}
		// The square is as wide as the cell width given, with no regard to height.
		return width;
	}

	public static String key(int who) { return SquareCounterSkin.class.getSimpleName()+"#"+who; }

	/**
	 * Builds a width by width square with a raised 3D bevel filled in the given colour.
	 */
	private static BufferedImage squareImage(int width, Color baseColour) {
		int sz_master = width;
		BufferedImage img_master = new BufferedImage(sz_master,sz_master,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d_master = img_master.createGraphics();
                g2d_master.setPaint(baseColour);
                g2d_master.fill3DRect(0, 0, width, width, true);
		return img_master;
	}
}
