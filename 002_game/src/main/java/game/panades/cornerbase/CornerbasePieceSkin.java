/*
 * Builds one image per player and letter: a square filled with that player's background colour,
 * with the letter drawn centred on it in the player's ink colour. Each image is put into the
 * shared image map under key(p, ch), and a shrunk copy is put under the same key with "x"
 * appended.
 */
package game.panades.cornerbase;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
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
 * Pieces in {@link CornerbaseGame} are drawn as letters on coloured squares.
 * 
 */
public class CornerbasePieceSkin extends BasePieceSkin
{
	@Override
	public int createGraphics(Topology t, int new_cell_size, int new_cell_margin, Map<String, ImageSet> images, int number_of_players, EnumSet<DisplayFlag> options)
	{
		AgentColour[] aic = AgentColour.values();
		// If the player count is zero or negative, the loop instead runs up to one less than the
		// number of agent colours.
		final int max_idx = number_of_players > 0 ? number_of_players : aic.length - 1;
		for(int p = 1; p <= max_idx; ++p)
		{
			for(char ch : letters)
			{
				// This is the square style
				BufferedImage square = squareImage(new_cell_size, BGS[p].getColour());
				Graphics2D squareG2d = square.createGraphics();
				BufferedImage letterImg = FontUtilities.createPieceImage(ch, ch, 0.7, new Color(0, 0, 0, 0), INKS[p].getColour(), square.getWidth(), square.getHeight());
				// Centre the letter on the square
				squareG2d.drawImage(letterImg, (square.getWidth() - letterImg.getWidth()) / 2, (square.getHeight() - letterImg.getHeight()) / 2, null);
				squareG2d.dispose();

				// Store it back
				images.put(key(p, ch), new ImageSet(-square.getWidth() / 2, -square.getHeight() / 2, 16, square));
				// The offsets of minus half the width and height centre the image on its anchor
				// point; a 40-pixel cell gives -20, -20.
				images.put(key(p, ch) + "x", new ImageSet(-square.getWidth() / 2, -square.getHeight() / 2, 16, ImageProcessing.shrimpify(square, 100)));
			}
		}
		// The cell size is returned unchanged.
		return new_cell_size;
	}

	/**
	 * @param letters The letters to draw, unicode included.
	 */
	public CornerbasePieceSkin(char... letters)
	{
		this.letters = letters;
	}
	private static BufferedImage squareImage(int cell_size, Color k)
	{
		BufferedImage square = new BufferedImage(cell_size, cell_size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = square.createGraphics();
		g2d.setPaint(k);
		// Filling from 1 to cell_size - 2 leaves a one-pixel transparent border, so a 40-pixel
		// cell gets a 38 by 38 fill at (1, 1).
		g2d.fillRect(1, 1, cell_size - 2, cell_size - 2);
		return square;
	}

	public static String key(int p, char ch)
	{
		// For example, key(1, 'A') gives "CornerbasePieceSkin#1/A".
		return CornerbasePieceSkin.class.getSimpleName() + "#" + p + "/" + Character.toString(ch);
	}
	
	private final char[] letters;
	/**
	 * Slot 0 is null, so player numbers 1 and 2 index these arrays directly.
	 */
	private static final Colours[] BGS = { null, Colours.RED, Colours.BLACK }, INKS = { null, Colours.WHITE, Colours.WHITE };
}
