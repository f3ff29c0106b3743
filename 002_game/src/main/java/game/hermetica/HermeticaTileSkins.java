/*
 * Loads and scales tile images for players 1 and 2 and stores them in the caller's map under keys
 * built from bit flags. Each flag marks a piece kind, a shield, the wall or the disabled state X.
 * ORing flags and passing the result to key gives one entry per combination. createGraphics fills
 * the map through addPiece, which centres the image, and addDisabledPiece, which also shrinks it,
 * then returns the shorter side.
 */
package game.hermetica;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class HermeticaTileSkins extends BasePieceSkin
{
	/**
	 * A plain string key, like "1" to "3" below. It cannot clash with flag keys, which all begin
	 * with the class name.
	 */
	static final String WATERMARK = "Watermark";

	/**
	 * Each constant takes its own bit, from 1 upward, so every OR of them is a distinct integer
	 * and so a distinct key.
	 */
	static final int ADEPT_1 = 1;
	static final int ADEPT_2 = 2;

	static final int SHIELD_1 = 1 << 2;
	static final int SHIELD_2 = 1 << 3;

	static final int FIRE_1 = 1 << 4;
	static final int FIRE_2 = 1 << 5;

	static final int WATER_1 = 1 << 6;
	static final int WATER_2 = 1 << 7;
	
	static final int EARTH_1 = 1 << 8;
	static final int EARTH_2 = 1 << 9;
	
	static final int WALL = 1 << 10;
	
	/**
	 * Marks the disabled form of whatever it is ORed with. For example, FIRE_1 | X is 16 + 2048 =
	 * 2064.
	 */
	static final int X = 1 << 11;
	
	/**
	 * Indexed by player 1 or 2 (row 0 stays all zeros) and a piece code 0 to 6, giving that
	 * player's flag. Code 0 gives no flag and code 6 gives WALL for both players.
	 */
	static final int[][] LOOKUP = new int[3][7];
	static
	{
		int player;
		
		player = 1;
		LOOKUP[player][0] = 0;	
		LOOKUP[player][1] = ADEPT_1;
		LOOKUP[player][2] = WATER_1;
		LOOKUP[player][3] = FIRE_1;
		LOOKUP[player][4] = EARTH_1;
		LOOKUP[player][5] = SHIELD_1;
		LOOKUP[player][6] = WALL;
		
		player = 2;
		LOOKUP[player][0] = 0;	
		LOOKUP[player][1] = ADEPT_2;
		LOOKUP[player][2] = WATER_2;
		LOOKUP[player][3] = FIRE_2;
		LOOKUP[player][4] = EARTH_2;
		LOOKUP[player][5] = SHIELD_2;
		LOOKUP[player][6] = WALL;
	}
	
	@Override
	public int createGraphics(final Topology t, final int width, final int height, final Map<String, ImageSet> imageSets, final int numPlayers,
			final EnumSet<DisplayFlag> displayFlags)
	{
		int spacing = Math.min(width, height);
		
		// All loads share one try block, so the first exception stops the rest. Images already put
		// stay in the map, and spacing is still returned.
		try {			
			addPiece(imageSets, key(ADEPT_1),		"pieces/player1/Adept.png",				width, height);
			addPiece(imageSets, key(SHIELD_1),		"pieces/player1/Shield.png",				width, height);
			addPiece(imageSets, key(EARTH_1),		"pieces/player1/Earth.png",				width, height);
			addPiece(imageSets, key(WATER_1),		"pieces/player1/Water.png",				width, height);
			addPiece(imageSets, key(FIRE_1),		"pieces/player1/Fire.png",				width, height);

			addPiece(imageSets, key(FIRE_1 | SHIELD_1),		"pieces/player1/Fire_Shield.png",		width, height);
			addPiece(imageSets, key(FIRE_1 | SHIELD_2),		"pieces/player1/Fire_EnemyShield.png",	width, height);
			addPiece(imageSets, key(FIRE_1 | WALL),		"pieces/player1/Fire_Wall.png",			width, height);
			
			addDisabledPiece(imageSets, key(ADEPT_1 | X),		"pieces/player1/Adept_x.png",				width, height);
			addDisabledPiece(imageSets, key(SHIELD_1 | X),		"pieces/player1/Shield.png",				width, height);
			addDisabledPiece(imageSets, key(EARTH_1 | X),		"pieces/player1/Earth_x.png",				width, height);
			addDisabledPiece(imageSets, key(WATER_1 | X),		"pieces/player1/Water_x.png",				width, height);
			addDisabledPiece(imageSets, key(FIRE_1 | X),		"pieces/player1/Fire_x.png",				width, height);

			addDisabledPiece(imageSets, key(FIRE_1 | SHIELD_1 | X),		"pieces/player1/Fire_Shield_x.png",		width, height);
			addDisabledPiece(imageSets, key(FIRE_1 | SHIELD_2 | X),		"pieces/player1/Fire_EnemyShield_x.png",	width, height);
			addDisabledPiece(imageSets, key(FIRE_1 | WALL | X),		"pieces/player1/Fire_Wall_x.png",			width, height);
			
			// Player 2 mirrors player 1 with _2 flags and the player2 folder, so its enemy shield
			// is SHIELD_1.
			addPiece(imageSets, key(ADEPT_2),		"pieces/player2/Adept.png",				width, height);
			addPiece(imageSets, key(SHIELD_2),		"pieces/player2/Shield.png",				width, height);
			addPiece(imageSets, key(EARTH_2),		"pieces/player2/Earth.png",				width, height);
			addPiece(imageSets, key(WATER_2),		"pieces/player2/Water.png",				width, height);
			addPiece(imageSets, key(FIRE_2),		"pieces/player2/Fire.png",				width, height);

			addPiece(imageSets, key(FIRE_2 | SHIELD_2),		"pieces/player2/Fire_Shield.png",		width, height);
			addPiece(imageSets, key(FIRE_2 | SHIELD_1),		"pieces/player2/Fire_EnemyShield.png",	width, height);
			addPiece(imageSets, key(FIRE_2 | WALL),		"pieces/player2/Fire_Wall.png",			width, height);
			
			addDisabledPiece(imageSets, key(ADEPT_2 | X),		"pieces/player2/Adept_x.png",				width, height);
			addDisabledPiece(imageSets, key(SHIELD_2 | X),		"pieces/player2/Shield.png",				width, height);
			addDisabledPiece(imageSets, key(EARTH_2 | X),		"pieces/player2/Earth_x.png",				width, height);
			addDisabledPiece(imageSets, key(WATER_2 | X),		"pieces/player2/Water_x.png",				width, height);
			addDisabledPiece(imageSets, key(FIRE_2 | X),		"pieces/player2/Fire_x.png",				width, height);

			addDisabledPiece(imageSets, key(FIRE_2 | SHIELD_2 | X),		"pieces/player2/Fire_Shield_x.png",		width, height);
			addDisabledPiece(imageSets, key(FIRE_2 | SHIELD_1 | X),		"pieces/player2/Fire_EnemyShield_x.png",	width, height);
			addDisabledPiece(imageSets, key(FIRE_2 | WALL | X),		"pieces/player2/Fire_Wall_x.png",			width, height);
			
			addPiece(imageSets, "1",				"pieces/ui/1.png",						width, height);
			addPiece(imageSets, "2",				"pieces/ui/2.png",						width, height);
			addPiece(imageSets, "3",				"pieces/ui/3.png",						width, height);
			// The wall has no player bit, so it has one normal and one disabled image, shared by
			// both players.
			addPiece(imageSets, key(WALL),			"pieces/ui/Wall.png",					width, height);
			addDisabledPiece(imageSets, key(WALL | X),			"pieces/ui/Wall.png",					width, height);
			addPiece(imageSets, WATERMARK,			"pieces/ui/Watermark.png",				width, height);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return spacing;
	}
	
	/**
	 * Loads resfile relative to this class, waits for it, makes it transparent, then scales it
	 * into width by height with transparent padding. The offsets are minus half the scaled size,
	 * so a 64 by 48 result gets offsets -32 and -24.
	 */
	private void addPiece(final Map<String, ImageSet> imageSets, String key, String resfile, final int width, final int height) throws IOException
	{
		URL url = ResourceUtilities.locateResource(getClass(), resfile);
	    final BufferedImage imgBitmap = ImageProcessing.awaitLoad(ImageIO.read(url));
		ImageProcessing.makeTransparent(imgBitmap);
		final BufferedImage img = ImageProcessing.scaledImage(
					imgBitmap,
					width,
					height,
					ImageProcessing.Fit.TRANSPARENT_PAD);
		
		final ImageSet imgSetC = new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, 16, img);
		imageSets.put(key, imgSetC);
	}
	
	/**
	 * Same steps as addPiece, but the stored image goes through shrimpify with 150. The offsets
	 * still come from the unshrunk size.
	 */
	private void addDisabledPiece(final Map<String, ImageSet> imageSets, String key, String resfile, final int width, final int height) throws IOException
	{
		URL url = ResourceUtilities.locateResource(getClass(), resfile);
	    final BufferedImage imgBitmap = ImageProcessing.awaitLoad(ImageIO.read(url));
		ImageProcessing.makeTransparent(imgBitmap);
		final BufferedImage img = ImageProcessing.scaledImage(
					imgBitmap,
					width,
					height,
					ImageProcessing.Fit.TRANSPARENT_PAD);
		
		// Disabled pieces are drawn shrunk
		final ImageSet imgSetC = new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, 16, ImageProcessing.shrimpify(img, 150));
		imageSets.put(key, imgSetC);
	}
	
	/**
	 * Class simple name, "#", then the flags in binary without leading zeros. For example,
	 * key(WALL) with 1024 gives "HermeticaTileSkins#10000000000", so lookups must pass the same
	 * flag combination used when storing.
	 */
	public static String key(int pieceflags)
	{
		return HermeticaTileSkins.class.getSimpleName() + "#" + Integer.toBinaryString(pieceflags);
	}
		
}
