package game.ae.acnos;

import aiai.core.graphics.Colours;
import aiai.core.utility.HashGenerator;

import game.ae.acnos.piece.AcnosPiece;
import game.ae.acnos.piece.AcnosSimplePiece;

import java.awt.Color;
import java.util.Random;

/**
 * Tables of Acnos, on its 8x8 board (directions as topology.SquareAll: NW, N, NE, E, SE, S, SW, W).
 */
public final class AcnosConstants {
	public static final int SIZE = 8;
	public static final int MAX_LEVEL = 7;
	public static final String[] DIRN_NAMES = { "NW", "N", "NE", "E", "SE", "S", "SW", "W" };
	static final int[] DX = { -1, 0, 1, 1, 1, 0, -1, -1 };
	/**
	 * DY is positive to the north, so heading north adds rows.
	 */
	static final int[] DY = { 1, 1, 1, 0, -1, -1, -1, 0 };

	/** Player 1 starts on row 0 and heads north, player 2 on the last row heading south */
	public static final int[] BACK_ROW = { -1, 0, SIZE - 1 };

	/**
	 * Grey for no owner, then player 1 white and player 2 black.
	 */
	public static final Color[] ARROW_COLOURS = { Color.GRAY, Colours.WHITE.getColour(), Colours.BLACK.getColour() };

	/** The shared level-2 piece for each owner and arrow mask; its uid is the mask */
	public static final AcnosPiece[][] PIECES = new AcnosPiece[3][256];

	/** Where a move off the board from a back-row cell lands: the far row, through the edge */
	public static final int[][] WRAPS = new int[SIZE * SIZE][8];

	/**
	 * Indexed [owner][level][mask][cell].
	 */
	public static final long[][][][] LEVEL_HASHES = new long[3][MAX_LEVEL + 1][256][SIZE * SIZE];

	/** Value of an arrow by direction for each owner: forward arrows are worth most */
	public static final int[][] PRONG_DIRN_SCORES = { {}, { 2, 3, 2, 1, 0, 0, 0, 1 }, { 0, 0, 0, 1, 2, 3, 2, 1 } };

	static {
		for (int owner = 1; owner <= 2; ++owner)
			for (int mask = 0; mask < 256; ++mask)
				PIECES[owner][mask] = new AcnosSimplePiece(owner, mask, mask);
		for (int cell = 0; cell < SIZE * SIZE; ++cell)
			for (int d = 0; d < 8; ++d) {
				int x = cell % SIZE + DX[d], y = cell / SIZE + DY[d];
				// Off a side edge gives -1; off the top or bottom wraps to the far row. Cell 60 (x
				// 4, y 7) going N lands on cell 4.
				WRAPS[cell][d] = x < 0 || x >= SIZE ? -1 : ((y + SIZE) % SIZE) * SIZE + x;
			}
		Random r = HashGenerator.classRng(AcnosConstants.class);
		for (long[][][] a : LEVEL_HASHES)
			for (long[][] b : a)
				for (int i = 0; i < b.length; ++i)
					b[i] = HashGenerator.hashArray1D(r, SIZE * SIZE);
	}

	private AcnosConstants() {
	}
}
