package game.st.four;

import java.awt.Color;

/**
 * The pieces of each player's set: a dot (one cell), an el (three) and a box (four) in each of
 * four colours. startLocation is the piece's place in the reserve, numbered after the game
 * cells.
 */
public enum FourPieces
{
	BLUE_DOT(0, Constants.I_DOT), GREEN_DOT(1, Constants.I_DOT), RED_DOT(2, Constants.I_DOT), YELLOW_DOT(3, Constants.I_DOT),
	BLUE_L(0, Constants.I_EL), GREEN_L(1, Constants.I_EL), RED_L(2, Constants.I_EL), YELLOW_L(3, Constants.I_EL),
	BLUE_BOX(0, Constants.I_BOX), GREEN_BOX(1, Constants.I_BOX), RED_BOX(2, Constants.I_BOX), YELLOW_BOX(3, Constants.I_BOX);

	/**
	 * The holder class lets the enum constructor read the palette, which Java forbids for the
	 * enum's own static fields.
	 */
	private static final class Palette
	{
		/**
		 * Indexed by pieceColour: blue, green, red, yellow as the constants declare.
		 */
		static final Color[] COLOURS = { new Color(0x3060E0), new Color(0x30B040), new Color(0xE03030), new Color(0xF0D020) };
	}

	public final Color colourPalette;
	public final int pieceColour;
	public final int shape;
	public final int startLocation;

	FourPieces(int colour, int shape)
	{
		this.pieceColour = colour;
		this.shape = shape;
		this.colourPalette = Palette.COLOURS[colour];
		// Reserve cells follow the grid: BLUE_L, ordinal 4, gets WIDTH * HEIGHT + 4.
		this.startLocation = Constants.WIDTH * Constants.HEIGHT + ordinal();
	}

	/** Colour letter and size, e.g. "B3" for the blue el. */
	public String displayName()
	{
		return Constants.COLOURS[pieceColour] + Constants.SIZE[size() - 1];
	}

	/** Number of cells covered. */
	public int size()
	{
		// Anything not a dot or el counts as a box.
		return shape == Constants.I_DOT ? 1 : shape == Constants.I_EL ? 3 : 4;
	}

	public String imageKey(FourPieceOrientation orientation, boolean disabled)
	{
		switch (shape)
		{
		case Constants.I_EL:
			return ElSkin.key(pieceColour, orientation.toString(), disabled);
		case Constants.I_BOX:
			return BoxSkin.key(pieceColour, disabled);
		default:
			return DotSkin.key(pieceColour, disabled);
		}
	}
}
