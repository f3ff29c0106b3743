package game.st.four;

/**
 * One piece of a player's set.
 */
public class FourPiece
{
	public final FourPieces pieceDetails;
	/**
	 * owner is the player number, from 1.
	 */
	public final int owner;

	public FourPiece(FourPieces pieceDetails, int owner)
	{
		this.pieceDetails = pieceDetails;
		this.owner = owner;
	}
}
