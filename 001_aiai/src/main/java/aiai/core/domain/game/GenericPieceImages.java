/*
 * Builds per-player piece images and stores them in a caller-supplied map of image sets keyed by
 * label. The plural methods loop over owners and call the singular method with the label plus
 * "#owner". The singular methods draw a shaded ball or a font glyph, coloured by
 * AgentColour.forIndex(owner). Every image set is anchored at minus half the size on both axes, so
 * the image is centred on its drawing point.
 */
package aiai.core.domain.game;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.BallImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;

import java.awt.image.BufferedImage;
import java.util.Map;

public final class GenericPieceImages {

	private GenericPieceImages() {}

	public static void goStones(String label, int size, int numPlayers, Map<String, ImageSet> imageSets) {
		// Owners run from 1 to numPlayers inclusive, so a numPlayers below 1 registers nothing.
		for (int owner = Game.PLAYER_1; owner <= numPlayers; ++owner) {
			goStone(label + "#" + owner, size, owner, imageSets);
		}
	}
	
	public static void goStone(String label, int size, int owner, Map<String, ImageSet> imageSets) {
		BufferedImage imgStone = new BallImage(size, AgentColour.forIndex(owner).pieceColour);

		// Register non-animation imageset.
		ImageSet imgSetA = new ImageSet(-size/2,-size/2,16,imgStone);
		imageSets.put(label,imgSetA);
		
		// Register small transparent imageset.
		BufferedImage newImg = ImageProcessing.shrimpify(imgStone, 50);
		ImageSet  imgSetC = new ImageSet(-size/2,-size/2,16,newImg);
		imageSets.put(label + "x",imgSetC);	
	}
	
	public static void glyphPieces(String label, int size, int glyph, int numPlayers, Map<String, ImageSet> imageSets) {
		for (int owner = Game.PLAYER_1; owner <= numPlayers; ++owner) {
			glyphPiece(label + "#" + owner, size, glyph, owner, imageSets);
		}
	}
	
	public static void glyphPiece(String label, int size, int glyph, int owner, Map<String, ImageSet> imageSets) {
		AgentColour ac = AgentColour.forIndex(owner);
		BufferedImage imgPiece = FontUtilities.createPieceImage(glyph, '-', 1.0, ac.lowlightColour, ac.pieceColour, size, size);

		// Register non-animation imageset.
		ImageSet imgSetA = new ImageSet(-size/2,-size/2,16,imgPiece);
		imageSets.put(label,imgSetA);
	}
}
