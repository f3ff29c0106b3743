package game.NaviaDratp2;

import java.awt.Color;

/**
 * The board is 11 columns by 7 rows (cell = x+11y): columns 2-8 are the 7x7 playing area; player
 * 1 (home row 6, at the bottom) keeps unsummoned Maseitai in column 0 and dead Black Gulled in
 * column 1, player 2 (home row 0) in columns 10 and 9.
 *
 * Each player has 15 pieces: Navia, 7 Maseitai, 6 Black Gulled and a Red Gulled; player 1's are
 * indices 0-14 and player 2's 15-29.
 */
public class Constants {
	/**
	 * SIZE equals ROWS, so the playing area is square.
	 */
	public static final int COLS = 11, ROWS = 7, SIZE = 7, X0 = 2;
	public static final int CELLS = COLS*ROWS;
	public static final int PIECES_PER_PLAYER = 15;
	public static final int NUM_PIECES = 2*PIECES_PER_PLAYER;
	public static final int MASEITAI_PER_ARMY = 7;

	public static final Color C_GRID_BG = new Color(0xe8dcc0);

	/** [player][i] the off-board slots of the unsummoned Maseitai */
	public static final int[][] KEEP_CELLS = new int[3][ROWS];
	/** [player][i] the off-board slots of the dead Black Gulled */
	public static final int[][] GRAVEYARD_CELLS = new int[3][ROWS];
	/** [player] the piece indices of the Black Gulled */
	public static final int[][] I_BP = new int[3][6];
	/** [player] the piece indices of the Maseitai */
	public static final int[][] I_MASEITAI = new int[3][MASEITAI_PER_ARMY];
	/** [player] the piece index of the Navia and the Red Gulled */
	public static final int[] I_NAVIA = { -1, 0, PIECES_PER_PLAYER };
	public static final int[] I_RED = { -1, 14, PIECES_PER_PLAYER+14 };
	/** is the cell in the playing area? */
	public static final boolean[] IS_LIVE_CELL = new boolean[CELLS];
	/** the option number of each piece's line-over action */
	public static final int[] PIDX_TO_OPTION = new int[NUM_PIECES];
	/** [player] the home row, where Maseitai are summoned */
	public static final int[] HOME_ROW = { -1, ROWS-1, 0 };

	public static int cell(int x,int y) {
		// Returns -1 outside the 7x7 area; e.g. cell(0,0)=2 and cell(6,6)=2+6+66=74.
		return x<0 || y<0 || x>=SIZE || y>=ROWS ? -1 : X0+x+COLS*y;
	}

	/**
	 * For the side columns this is negative or above 6; e.g. x(0) = -2.
	 */
	public static int x(int cell) { return cell%COLS-X0; }
	public static int y(int cell) { return cell/COLS; }

	static {
		for (int y=0; y<ROWS; y++) {
			for (int x=0; x<SIZE; x++) IS_LIVE_CELL[cell(x,y)] = true;
			// Player 1's slots fill column 0 from the bottom up: slot 0 is cell 66.
			KEEP_CELLS[1][y] = 0+COLS*(ROWS-1-y);
			GRAVEYARD_CELLS[1][y] = 1+COLS*(ROWS-1-y);
			// Player 2's slots fill column 10 from the top down: slot 0 is cell 10.
			KEEP_CELLS[2][y] = COLS-1+COLS*y;
			GRAVEYARD_CELLS[2][y] = COLS-2+COLS*y;
		}
		for (int p=1; p<=2; p++) {
			// Player 1: Navia 0, Maseitai 1-7, Black Gulled 8-13, Red 14. Player 2 adds 15:
			// Maseitai 16-22, Black Gulled 23-28, Red 29.
			int base = (p-1)*PIECES_PER_PLAYER;
			for (int i=0; i<MASEITAI_PER_ARMY; i++) I_MASEITAI[p][i] = base+1+i;
			for (int i=0; i<6; i++) I_BP[p][i] = base+8+i;
		}
		// the status bar has 16 option buttons: line over is 0, a Maseitai's dratp 9-15 (see DratpAction)
		for (int i=0; i<NUM_PIECES; i++) PIDX_TO_OPTION[i] = i%PIECES_PER_PLAYER;
	}
}
