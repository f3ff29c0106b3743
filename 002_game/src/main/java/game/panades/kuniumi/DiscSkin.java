package game.panades.kuniumi;

import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * A piece skin that draws each player's pieces as coloured discs.
 */
public class DiscSkin extends BasePieceSkin {

	private static final Color[] discColor = { 
			null,
			Color.BLUE.brighter(), // Autumn sky
			Color.GREEN // New leaf
		};
	
    /** Generates the piece images that make up this skin, inserting them into the provided 'imageSets' as
     * keys derived from a "key" method. Returns the size of the square used for the pieces.
     */
	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		// The disc fills the smaller of the two dimensions, so on a non-square cell it touches the
		// shorter sides only.
		int spacing = Math.min(width, height);
		for (int who=1; who<=2; ++who)
		{
			// The colour table is indexed by player number starting at 1, so slot 0 is unused;
			// only players 1 and 2 get images.
			BufferedImage imgPiece = new DiscImage(spacing, discColor[who]);
			// Create an image for the specified piece
			ImageSet imageSet = new ImageSet(-spacing / 2, -spacing / 2, 16, imgPiece);
			imageSets.put(key(who), imageSet);
		}
		return spacing;
	}

	public static String key(int who) { return DiscSkin.class.getSimpleName()+"#"+who; }
}
