package game.cooperj.homeworlds;

/**
 * A pyramid: in the bank (cell &lt; 0), or on the board as a star or a ship in the system whose
 * centre is cell.
 */
public class Piece {
    /**
     * Index into the game's pieces array, fixed for the whole game.
     */
    final int id;
    public int cell = -1;
    /** 0 star, 1 ship */
    public int type;
    public int colour;
    /** 1 to 3 */
    public int size;
    /** Owner of a ship, 0 for stars and the bank */
    public int owner;

    Piece(int id, int colour, int size) {
        this.id = id;
        this.colour = colour;
        this.size = size;
    }

    /**
     * Copies every field, so game copies never share Piece objects.
     */
    Piece(Piece that) {
        this(that.id, that.colour, that.size);
        cell = that.cell;
        type = that.type;
        owner = that.owner;
    }

    public boolean isStar() {
        return type == 0;
    }
}
