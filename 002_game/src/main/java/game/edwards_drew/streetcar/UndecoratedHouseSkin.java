/*
 * Loads one house image for each colour 1..4, scales each to 90% of the cell with transparent
 * padding, and registers it centred under key(colour), the key StreetcarGame uses for undecorated
 * houses. createGraphics loads nothing and returns 1 when the cell or border size is at most 1;
 * otherwise it returns cellSize.
 */
package game.edwards_drew.streetcar;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class UndecoratedHouseSkin extends BasePieceSkin {

	@Override
	public int createGraphics(Topology t, int cellSize,
			int borderSize, Map<String, ImageSet> imageSets, int numPlayers,
			EnumSet<DisplayFlag> displayFlags) {
		
		if (cellSize <= 1 || borderSize <= 1) {
			return 1;
		}

		int pieceSize = cellSize * 9 / 10;
		// houses
		processFile(imageSets, 1, "b.png", pieceSize);
		processFile(imageSets, 2, "u.png", pieceSize);
		processFile(imageSets, 3, "w.png", pieceSize);
		processFile(imageSets, 4, "y.png", pieceSize);
		
		return cellSize;
	}

	private static void processFile(Map<String, ImageSet> imageSets,
			int who, String filename, int size) {
		// Any failure prints the stack trace and leaves that colour without an image.
		try {
			URL url = ResourceUtilities.locateResource(UndecoratedHouseSkin.class, filename);
			BufferedImage img = ImageIO.read(url);		
			ImageProcessing.awaitLoad(img);
			BufferedImage sub = ImageProcessing.scaledImage(img, size, size, ImageProcessing.Fit.TRANSPARENT_PAD);
			imageSets.put(key(who),
					new ImageSet(-sub.getWidth() / 2, -sub.getHeight() / 2,
							16, sub));
		} catch (Exception eek) {
			eek.printStackTrace();
		}
	}

	/**
	 * The key joins the simple class name and the colour with "#".
	 */
	public static String key(int colour) {
		return UndecoratedHouseSkin.class.getSimpleName() + "#" + colour;
	}
	
}
