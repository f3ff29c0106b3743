package game.cooperj.homeworlds;

public class Utils {
    // readable name of a piece; pieces off the board (negative cell) leave out the type
    public static final String pieceName(Piece p) { return pieceName(p.cell, p.type, p.colour, p.size); }
    public static final String pieceName(int cell, int type, int colour, int size) {
        // A negative cell means the piece is in the supply, so only its colour and size are given.
        if( cell < 0 ) {
            return Constants.COLOURNAMES[colour] + size;
        }
        return Constants.TYPENAMES[type] + "(" + Constants.COLOURNAMES[colour] + size + ")";
    }
}
