package game;

import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

/**
 * Helpers that build cell permutations for hexagonal symmetry and apply them to bitboards.
 */
public class BoardUtils {
  /**
   * Returns an array which can be used to permute a bitboard, so that it
   * represents a rotation around the centre
   *
   * @param t The board topology
   * @return A rotation matrix
   */
  public static final int[] hexagonalRotationMatrix(Topology t) {
    // Only live cells get a mapping. Other entries stay 0.
    int rotate[] = new int[t.cellCount()];

    int cx = t.dimensions()[0] / 2;
    int cy = t.dimensions()[1] / 2;
    for (int cell : t.liveCells()) {
      // rotate the point
      int[] coords = t.getCell(cell).gridPos;
      int[] rel = new int[]{coords[0] - cx, coords[1] - cy};
      // Relative to the centre, (x,y) maps to (-y, x+y), e.g. (1,0) goes to (0,1) and (0,1) goes
      // to (-1,1).
      int newX = -rel[1];
      int newY = rel[0] + rel[1];
      int newCell = t.calcCellId(newX + cx, newY + cy);
      System.out.println(t.cellToDescription(cell) + "->" + t.cellToDescription(newCell));
      rotate[cell] = newCell;
    }
    return rotate;
  }

  /**
   * Returns an array which can be used to permute a bitboard, so that it
   * represents a flip in the main diagonal
   *
   * @param t The board topology
   * @return A flipping matrix
   */
  public static final int[] hexagonalFlipMatrix(Topology t) {
    int reflect[] = new int[t.cellCount()];
    for (int cell : t.liveCells()) {
      // flip the point
      int[] coords = t.getCell(cell).gridPos;
      // Swapping the grid coordinates reflects each cell in the main diagonal. The result only
      // fits when that mirror cell exists in the topology.
      reflect[cell] = t.calcCellId(coords[1], coords[0]);
    }
    return reflect;
  }

  /**
   * Applies a permuting matrix to the bitboard
   *
   * @param t The board topology
   * @param context The bitboard context to use
   * @param src Source bitboard
   * @param matrix Destination cell for each source cell
   * @return The permuted bitboard
   */
  public static final IBitBoard2D applyMatrix(Topology t, Context2D context, IBitBoard2D src, int[] matrix) {
    // Bits are only set, never cleared, so the result starts from a fresh empty board.
    IBitBoard2D dest = context.createBitBoard2D();
    for (int cell : t.liveCells()) {
      if (src.get(cell)) {
        dest.set(matrix[cell]);
      }
    }
    return dest;
  }
}
