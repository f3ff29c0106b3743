/*
 * Holds one piece's cell, owner and colour, and derives its type from the cell each time the cell
 * is set, so moving a piece can change its type.
 */
package game.st.cheaoss.pieces;

import game.st.cheaoss.CheaossBoard;
import game.st.cheaoss.CheaossGame;
import game.st.cheaoss.Colours;

public class PieceState {
	private int cell;
	private int owner;
	private Colours colour;
	private PieceType type;
	
	public int getCell() {
		return cell;
	}
	
	/**
	 * The type index comes from the board square's colour index and the piece's colour index,
	 * smaller one first. So square 3 with piece colour 1 and square 1 with piece colour 3 give the
	 * same type.
	 */
	public void setCell(final CheaossGame game, final int cell) {
		this.cell = cell;
		final int[] coords = game.topology().getCell(cell).gridPos;
		final int boardIndex = CheaossBoard.BOARDS[game.numColours][coords[0]][coords[1]].index;  
		final int colourIndex = colour.index;
		final int index = Colours.index(game.numColours, Math.min(boardIndex, colourIndex), Math.max(boardIndex, colourIndex)); 
		this.type = game.pieceTypes[index];
	}
	
	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public Colours getColour() {
		return colour;
	}

	/**
	 * Changing the colour leaves the type as it is until the next setCell.
	 */
	public void setColour(Colours colour) {
		this.colour = colour;
	}
	
	public PieceType getType() {
		return type;
	}

	public PieceState(final CheaossGame game, final int cell, final int owner, final Colours colour) {
		// colour must be set before setCell, which reads colour.index.
		this.owner = owner;
		this.colour = colour;
		setCell(game, cell);
	}
	
	/**
	 * Copies the fields without recomputing the type, so deepCopy needs no game.
	 */
	private PieceState(final int cell, final int owner, final Colours colour, final PieceType type) {
		this.owner = owner;
		this.colour = colour;
		this.cell = cell;
		this.type = type;
	}
	
	public PieceState deepCopy() {
		return new PieceState(cell, owner, colour, type);
	}

	@Override
	public String toString() {
		return "PieceDetails {cell=" + cell + ", owner=" + owner + ", colour=" + colour + ", type=" + type + "}";
	}	
	
}
