package game.Shibumi;

/**
 * The 30 cells of the Shibumi pyramid (4x4, 3x3, 2x2 and 1 ball), numbered as topology.Shibumi
 * does: level by level, row by row.
 */
public final class Constants {
	/**
	 * 16 + 9 + 4 + 1 = 30 cells, so every cell mask fits in an int.
	 */
	public static final int NUM_CELLS = 30;
	static final int SIZE = 4;
	/** Bit of each cell */
	public static final int[] _F = new int[NUM_CELLS];
	/** The cells resting on each cell */
	public static final int[] PINS = new int[NUM_CELLS];
	/** The cells each cell rests on (0 on the bottom level) */
	public static final int[] SUPPORTS = new int[NUM_CELLS];
	public static final String[] CELL_NAMES = new String[NUM_CELLS];
	/** Level, row and column of each cell */
	static final int[] LEVEL = new int[NUM_CELLS], ROW = new int[NUM_CELLS], COL = new int[NUM_CELLS];

	static {
		int cell = 0;
		for (int lvl = 0; lvl < SIZE; ++lvl)
			for (int row = 0; row < SIZE - lvl; ++row)
				for (int col = 0; col < SIZE - lvl; ++col, ++cell) {
					// The cell number is also its bit, so a full pyramid is (1 << 30) - 1.
					_F[cell] = 1 << cell;
					LEVEL[cell] = lvl;
					ROW[cell] = row;
					COL[cell] = col;
					// Row letter, column number, level letter from 'm'. Cell 0 is "a1m" and the
					// top ball (cell 29) is "a1p".
					CELL_NAMES[cell] = "" + (char) ('a' + row) + (1 + col) + (char) ('m' + lvl);
				}
		for (int upper = 0; upper < NUM_CELLS; ++upper) {
			if (LEVEL[upper] == 0)
				continue;
			for (int dr = 0; dr < 2; ++dr)
				for (int dc = 0; dc < 2; ++dc) {
					// A ball rests on the 2x2 block that starts at its own row and column on the
					// level below.
					int lower = cellAt(LEVEL[upper] - 1, ROW[upper] + dr, COL[upper] + dc);
					SUPPORTS[upper] |= _F[lower];
					PINS[lower] |= _F[upper];
				}
		}
	}

	static int cellAt(int lvl, int row, int col) {
		int cell = 0;
		for (int l = 0; l < lvl; ++l)
			cell += (SIZE - l) * (SIZE - l);
		return cell + row * (SIZE - lvl) + col;
	}

	private Constants() {
	}
}
