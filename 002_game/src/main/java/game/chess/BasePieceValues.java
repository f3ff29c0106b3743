/*
 * Derives a piece's material value and per-cell weights for mid-game and end-game from how it
 * moves. calcBasePieceValue first searches outward from a central cell to see how much of the
 * board the piece can reach and in how many moves. It then counts moves and attacks from every
 * live cell and passes these counts to the constructor, which turns them into base values and
 * weight tables. A later finalise call adds the piece evaluator's square tables and a promotion
 * bonus. rotate180, mirrorX and mirrorY return copies with the tables rearranged and the base
 * values unchanged.
 */
package game.chess;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.eval.PieceEvaluator;
import game.chess.generator.Generator;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

import java.util.Arrays;
import java.util.BitSet;

public final class BasePieceValues {
  private static final double CENTIPAWN_SCALE_FACTOR = 31d;
  private static final double JUMPER_SCALE_FACTOR = 1.1d;    // Jumpers get a higher mid-game value
  private static final double RESTRICTED_SCALE_FACTOR = 0.9d;// Pieces that cannot reach every cell get a lower end-game value
  
  public double baseMidValue;    // Static material value of a piece in mid-game
  public double baseEndValue;    // Static material value of a piece end-game
  // Tables of scores for dynamic piece-square-table adjustments.
  public final double[] midgameCellWeights;
  public final double[] endgameCellWeights;

  /**
   * The mean move count is damped by the square root of coverage over one plus the furthest
   * distance, then added to each mean attack count and scaled. For example meanMoveValue 10,
   * meanCoverage 1 and maxDistance 3 give 10 * sqrt(1/4) = 5, and with a mean full-board attack
   * count of 4 the mid value is (4 + 5) * 31 = 279. Each array must be at least cellCount long.
   */
  private BasePieceValues(Piece piece, int[] moveValues, int[] attackValues, int [] attacksOnFull, boolean isRestricted, double meanCoverage, double meanDistance, int maxDistance, ChessImmutables data) {
    final double meanMoveValue = meanOf(moveValues);
    final double weightedMoveValue = meanMoveValue * Math.sqrt(meanCoverage / (1 + maxDistance));
    final double meanEndAttackValue = meanOf(attackValues);    // attack values end-game
    final double meanMidAttackValue = meanOf(attacksOnFull);   // attack values mid-game
    baseMidValue = (meanMidAttackValue + weightedMoveValue) * CENTIPAWN_SCALE_FACTOR;
    baseEndValue = (meanEndAttackValue + weightedMoveValue) * CENTIPAWN_SCALE_FACTOR;
    if (piece.isJumper())
     {
      baseMidValue *= JUMPER_SCALE_FACTOR;
    }
    if (isRestricted) {
      baseEndValue *= RESTRICTED_SCALE_FACTOR;
    }
    // Move each base value a third of the way towards the other
    final double delta = (baseEndValue - baseMidValue) / (3d);
    baseEndValue -= delta;
    baseMidValue += delta;
    midgameCellWeights = new double[data.topology.cellCount()];
    endgameCellWeights = new double[data.topology.cellCount()];
    // Each live cell gets the base value plus its own attack and move counts times the game's
    // weights.
    for (final int cell : data.topology.liveCells()) {
      midgameCellWeights[cell] += baseMidValue + attacksOnFull[cell] * data.attackWt + moveValues[cell] * data.moveWt;
      endgameCellWeights[cell] += baseEndValue + attackValues[cell] * data.attackWt + moveValues[cell] * data.moveWt;
    }
    
    if (data.trace)
      System.out.println(piece.getClass().getSimpleName() + "." + piece.name() + ": meanCoverage=" + meanCoverage + ", meanDistance=" + meanDistance + ", maxDistance=" + maxDistance + ", moves(empty)=" + meanMoveValue + ", attacks(full)=" + meanMidAttackValue + ", attacks(empty)=" + meanEndAttackValue + ", isRestricted=" + isRestricted + ", isJumper=" + piece.isJumper() + ", value=" + baseMidValue + "/" + baseEndValue);
  }
  
  /**
   * Promotion points are added to each cell in the board
   */
  private void finalise(ChessImmutables data,  Piece pieceType, double[] midgame, double[] endgame, double promotionRuleValue) {
    final double midPromotionValue = promotionRuleValue;
    final double  endPromotionValue = promotionRuleValue;
    for (int i = 0; i < midgame.length; i++)
      midgameCellWeights[i] += (midgame[i] + midPromotionValue);
    for (int i = 0; i < midgame.length; i++)
      endgameCellWeights[i] += (endgame[i] + endPromotionValue);

    baseMidValue = pieceType.modifyBaseValue(data, baseMidValue + midPromotionValue, false);
    baseEndValue = pieceType.modifyBaseValue(data, baseEndValue  + endPromotionValue, true);
    
    if (data.trace)
      System.out.println("... promotionValue: " + promotionRuleValue + "\n...midPST: " + Arrays.toString(midgameCellWeights) + "\n...enddPST: " + Arrays.toString(endgameCellWeights));
  }
  
  private BasePieceValues(double[] midgameCellWeights, double[] endgameCellWeights, double baseMidValue, double baseEndValue) {
    this.midgameCellWeights = midgameCellWeights;
    this.endgameCellWeights = endgameCellWeights;
    this.baseMidValue = baseMidValue;
    this.baseEndValue = baseEndValue;
  }
  
  /**
   * Reverses the cell order of both tables, so cell i takes the weight of cell cellCount - 1 - i.
   */
  public BasePieceValues rotate180() {return new BasePieceValues(invert(midgameCellWeights), invert(endgameCellWeights), baseMidValue, baseEndValue);}
  private static final double[] invert(double[] list) {
    double[] result = new double[list.length];
    for (int idx = 0; idx < list.length; ++idx)
      result[idx] = list[list.length - 1 - idx];
    return result;
  }
  
  /**
   * Keeps each cell's first grid coordinate and flips the second: with a second dimension of 8,
   * the cell at (2, 0) takes the weight from (2, 7).
   */
  public BasePieceValues mirrorX(Topology topology) {return new BasePieceValues(mirrorX(topology, midgameCellWeights), mirrorX(topology, endgameCellWeights), baseMidValue, baseEndValue);}
  private static final double[] mirrorX(Topology topology, double[] list) {
    double[] result = new double[list.length];
    for (int idx = 0; idx < list.length; ++idx) {
      final int[] coords = topology.getCell(idx).gridPos;
      final int target = topology.calcCellId(coords[0], topology.dimensions()[1] - 1 - coords[1]);
      result[idx] = list[target];
    }
    return result;
  }
  
  /**
   * Flips the first grid coordinate and keeps the second, so with a first dimension of 8 the cell
   * at (0, 5) reads from (7, 5).
   */
  public BasePieceValues mirrorY(Topology topology) {return new BasePieceValues(mirrorY(topology, midgameCellWeights), mirrorY(topology, endgameCellWeights), baseMidValue, baseEndValue);}
  private static final double[] mirrorY(Topology topology, double[] list) {
    double[] result = new double[list.length];
    for (int idx = 0; idx < list.length; ++idx) {
      final int[] coords = topology.getCell(idx).gridPos;
      final int target = topology.calcCellId(topology.dimensions()[0] - 1 - coords[0], coords[1]);
      result[idx] = list[target];
    }
    return result;
  }
  
  /**
   * Sums in an int and divides as a double; an empty array gives 0.0 / 0, which is NaN.
   */
  private static final double meanOf(int[] list) {
    int sumMV = 0;
    for (int mv : list) {
      sumMV += mv;
    }
    return (double)sumMV/list.length;
  }
  @Override
  public String toString() {
    return ", base value (mid)=" + baseMidValue + ", base value (end)=" + baseEndValue;
  }

  /**
   * Calculate mobility for each piece
   * @param game
   * @param pieceType
   * @param who
   * @return base values and piece-square weights for the piece
   */
  public static BasePieceValues calcBasePieceValue(ChessEngine game, Piece pieceType, int who) {
    final Generator generator = pieceType.generator();
    final ChessImmutables t = game.data;
    final int cellCount = t.topology.cellCount();
    int mostCoverage = 0;
    boolean  isRestricted = false;    
    int  maxDistance = 0;    
    int  sumDs = 0;    
    
    // Calculate whether this piece is able to reach all parts of the board
    int[] stack = new int[cellCount];
    // The start cell depends on the side: for who 1 it is ((w+1)/2 - 1, (h+1)/2 - 1), otherwise
    // (w/2, h/2). On 8 by 8 side 1 starts at (3, 3) and others at (4, 4); on 9 by 9 both start at
    // (4, 4).
    int centre = (who == 1) ? t.topology.calcCellId((t.topology.dimensions()[0] + 1) / 2 - 1, (t.topology.dimensions()[1] + 1) / 2 - 1) : t.topology.calcCellId(t.topology.dimensions()[0] / 2, t.topology.dimensions()[1] / 2);
    BitSet visited = new BitSet(cellCount);
    int[] distance = new int[cellCount];
    int top = 0;
    stack[top++] = centre;
    visited.set(centre);
    // stack is read at pos while new cells are appended at top, so it works as a queue and the
    // search is breadth-first; each distance is the fewest moves from the centre. Marking visited
    // on enqueue means no cell is queued twice, which keeps top within cellCount.
    for(int pos = 0; pos < top; ++pos) {
      final int cell = stack[pos];
      final int d = distance[cell];
      sumDs += d;
      maxDistance = Math.max(maxDistance, d);
      IBitBoard2D movesFrom = generator.movesFrom(game, pieceType, who, cell, false);
      for (int mvCell = movesFrom.nextSetBit(0); mvCell >= 0; mvCell = movesFrom.nextSetBit(mvCell+1)) {
        if (!visited.get(mvCell)) {
          stack[top++] = mvCell;
          visited.set(mvCell);
          distance[mvCell] = d + 1;
        }
      }
    }
    // Coverage counts reachable cells including the centre; any shortfall against cellCount marks
    // the piece restricted.
    int cellsVisited = visited.cardinality();
    mostCoverage+= cellsVisited;
    if (cellsVisited < cellCount)
      isRestricted = true;
    
    // Calculate piece's possible moves from each cell
    int[] attacks = new int[cellCount];
    int[] moves = new int[cellCount];
    int[] attacksOnFull = new int[cellCount];
    // For each live cell the piece is placed alone in a fresh ThreatMap: moves counts the cells it
    // can reach, attacks the cells it attacks, and attacksOnFull the cells movesFrom returns with
    // the flag true.
    for (final int cell : t.topology.liveCells()) {
      PieceState state = new PieceState(pieceType, cell, who, false, 0);
      ThreatMap cellThreats = new ThreatMap(game, who);
      generator.threaten(game, state, cellThreats);
      moves[cell] = cellThreats.reachableCells.cardinality();
      attacks[cell] = cellThreats.attackedCellsAll.cardinality();
      attacksOnFull[cell] = generator.movesFrom(game, pieceType, who, cell, true).cardinality();
      if (game.data.debug) {
        for (final int tcell : t.topology.liveCells()) {
          if (cellThreats.moveCounts[tcell] > 1)
            System.out.println("Overlapping moves found for piece " + pieceType.name() + ". From: " + t.topology.cellToDescription(cell) + ", to: " + t.topology.cellToDescription(tcell));
        }
      }
    }
    
    // meanCoverage is the fraction of cells reached and meanDistance averages depth over all
    // cells, unreached ones counting as zero; meanDistance is only printed in the trace.
    final BasePieceValues bpv = new BasePieceValues(pieceType, moves, attacks, attacksOnFull, isRestricted, mostCoverage / (double) cellCount, sumDs / (double) cellCount, maxDistance, game.data);
    
    return bpv;
  }

  /**
   * Finalise the piece value calculation:
   *  Add the piece-square tables from the piece's evaluator
   *  Add the value of the best promotion, if any (ignored when the game has drops)
   * @param game
   * @param pieceType
   * @param who
   * @param pieceScores
   */
  public void finalise(final ChessEngine game, Piece pieceType, int who, double[] pieceScores) {
    // pieceScores is indexed by piece ordinal and must already hold the scores of the promotion
    // targets.
    final PieceEvaluator evaluator = pieceType.pieceEvaluationGenerator();
    double score = 0;
    // score stays 0 when the game has drops or the piece has no promotions; otherwise it is the
    // best score among them.
    if (!game.data.hasDrops) {
      for (Piece p : game.data.promotionRule.promotionsForPiece(game, who, pieceType)) {
        score = Math.max(score, pieceScores[p.ordinal()]);
      }
    }
    
    System.out.println(game.data.hasDrops ? "Promotions ignored - game has drops." : pieceType.name() + ": promotion value = " + score);

    // One twentieth of the best promotion score is passed on, so a best promotion worth 900 adds
    // 45 to each cell weight and both base values.
    finalise(game.data, pieceType, evaluator.midgamePST(game, pieceType, who, pieceScores), evaluator.endgamePST(game, pieceType, who, pieceScores), score/20d);
  }
}
