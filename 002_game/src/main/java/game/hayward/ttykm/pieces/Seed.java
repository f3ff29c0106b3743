package game.hayward.ttykm.pieces;

import game.hayward.ttykm.TimeGame;

/**
 * This describes a seed. It has no location on the board and cannot be moved
 * like other pieces. Its image is not centred.
 *
 */
public class Seed implements TimePiece
{
	/**
	 * The seed is never placed onto the board
	 * 
	 */
	private Seed() {}
	
	
	/**
	 * The skin anchors this image at its corner, not its centre.
	 */
	public static final String IMAGE_NAME = "seed.png";
	
	@Override
	public TimePiece moveTo(int to) { throw new UnsupportedOperationException("Special treatment for seeds!"); }
	
	@Override
	public int where() { return -1; }
	
	@Override
	public int who() { return 0; }

	@Override
	public PieceType what() { return PieceType.TYPE_SEED; }
	
	@Override
	public String imageKey() { return IMAGE_NAME; }
	
	@Override
	public String notation(final TimeGame game) 
	{
		return "Seed";
	}
}
