/*
 * An immutable benediction piece: its owner, cell, stack height and a states bitmask built from
 * the F_ flags. hash picks a row of game.hashes from the packed owner, states and height, and
 * score weighs height and states against the game's weights and piece-square table.
 */
package game.ae.benediction;

public class Piece
{
	static final int F_KING = 1<<0;
	static final int F_CURSED = 1<<1;
	static final int F_BLESSED = 1<<2;
	static final int F_START = 1<<3;
	static final int F_VANILLA = 0;
	final int owner;
	final int cell;
	final int height;
	final int states;
	
	public Piece(final int owner,final int cell,final int height,final int states)
	{
		this.states = states;
		this.height = height;
		this.cell = cell;
		this.owner = owner;
	}

	public long hash(final BenedictionGame game)
	{
		// Owner sits in the low bits, states shifted up 2 and height up 5; owner 1, height 2, king
		// gives 64 | 4 | 1 = 69.
		final int key = ((height<<5) | (states<<2) | owner) ;
		return game.hashes[key][cell];
	}
		
	public boolean isBlessed()
	{
		if (( states&F_BLESSED) != 0 )
			return true; 
		return false;
	}

	public boolean isCursed()
	{
		if ((states&F_CURSED) != 0)
			return true; 
		return false;
	}
	public boolean isKing()
	{
		if ((states&F_KING) != 0)
			return true; 
		return false;
	}

	
	String toString(final BenedictionGame game)
	{
		return game.getPlayerName(owner).substring(0,1)+height+"@"+game.topology().cellToDescription(cell)+":"+(isKing()?"K":"")+(isBlessed()?"+":"")+(isCursed()?"x":"");
	}

	public int score(final BenedictionGame game)
	{
		final double multiplier = isCursed() ? 0.5 : 1.0;
		final double vHeight = height + (isBlessed() ? 0.9 : 0.0);
		// A blessing counts as 0.9 extra height before squaring and a curse halves the material
		// part: a blessed height-2 piece uses 2.9² = 8.41 times heightWt. Kings get no
		// piece-square bonus.
		return (int) ((game.basePieceWt + (vHeight*vHeight)*game.heightWt)*multiplier) + ( isKing() ? 0 : game.pst[owner][cell]);
	}
}
