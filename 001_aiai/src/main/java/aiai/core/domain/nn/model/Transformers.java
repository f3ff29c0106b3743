package aiai.core.domain.nn.model;

import aiai.core.domain.game.Game;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

/**
 * Transformers are utility methods that can be optionally used to transform game-domain
 * specific data int board + mover state data into 2D tensors in layers.
 *
 */
public final class Transformers {

	private Transformers() {}

	/**
	 * Tells boardToLayers which layer a cell value goes into and what number to store there.
	 */
	public interface ValueResolver {

		/** Get the index of the data layer in which a <b>board</b> cell's content value is to be represented */
		public int layer(int cellValue);

		/** Get the value of a <b>board</b> cell's content value when represented in the data layers */
		public int nnValue(int cellValue);
	}

	/**
	 * Non-differentiated: single feature layer with 1 marking the mover's cells and -1 marking other occupied cells
	 */
	public static final int[][][] undifferentiatedBoardToSingleLayer(
		Topology t,
		int mover,
		int[] board)
	{
		// A single plane holds both sides, told apart by sign.
		int layers = 1;
		int[][][] b = new int[layers][ t.dimensions()[0] ][ t.dimensions()[1] ] ;

		for (int cell : t.liveCells()) {
			// Empty cells stay 0, so 0 always means empty and never a piece.
			if (board[cell] != Game.EMPTY) {
				int [] coords = t.getCell(cell).gridPos;
				b[ (0) ] [ coords[0] ] [ coords[1] ] = (board[cell] == mover) ? 1 : -1;
			}
		}
		return b;		
	}

	/**
	 * Resolver-based: each cell's content is written to the layer and with the value given by the resolver;
	 * cells resolved to a negative layer are skipped.
	 */
	public static final int[][][] boardToLayers(
			Topology t,
			int mover,
			int[] board,
			int numLayers,
			ValueResolver resolver)
	{
		// Cells outside liveCells stay 0 in every layer.
		int[][][] b = new int[numLayers][ t.dimensions()[0] ][ t.dimensions()[1] ] ;

		for (int cell : t.liveCells()) {
			final int layer;
			// A negative layer means the value is not represented at all, for example empty cells.
			if ((layer = resolver.layer(board[cell])) >= 0) {
				int [] coords = t.getCell(cell).gridPos;
				b[ layer ] [ coords[0] ] [ coords[1] ] = resolver.nnValue(board[cell]);
			}
		}
		return b;
	}
	
	/**
	 * Bitplane-based: one feature layer per bit plane (a null first plane is skipped),
	 * followed by a final layer filled with mover - 1.
	 */
	public static final int[][][] bitPlanesToLayers(
			Topology t,
			int mover,
			IBitBoard2D[] board)
	{
		// Some bitboard arrays leave slot 0 null; it is dropped and the other layers shift down by
		// one.
		int start = board[0] == null ? 1 : 0;
		// One layer per used plane plus one mover layer: 3 planes with a null first give 2 + 1 = 3
		// layers.
		int boardCount = board.length + 1 - start;
	
		int[][][] b = new int[boardCount][ t.dimensions()[0] ][ t.dimensions()[1] ] ;

		for (int cell : t.liveCells()) {
			for (int brd = start; brd < board.length; ++brd) {
				if (board[brd].get(cell)) {
					int [] coords = t.getCell(cell).gridPos;
					b[ brd - start] [ coords[0] ] [ coords[1] ] = 1;
				}
			}
		}
		for (int cell : t.liveCells()) {
			int [] coords = t.getCell(cell).gridPos;
			// With PLAYER_1 and PLAYER_2 this fills the plane with 0 or 1.
			b[ boardCount - 1 ] [ coords[0] ] [ coords[1] ] = mover -1;
		}
		return b;
	}
}
