package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ThreatMap;
import game.chess.piece.ChessConstants;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

/**
 * Slider that must skip the first minDistance squares of each ray before it may stop or capture,
 * then slides up to maxDistance.
 * 
 * There is no way for this thing to jump over a piece: the skipped squares must be passable.
 */
public final class SkipSlider implements Generator
{
  private final int[][] directions;
  private final int minDistance, maxDistance;
  
  public SkipSlider(int[][] directions, int minDistance, int maxDistance)
  {
    this.directions = directions;
    this.minDistance = minDistance;
    this.maxDistance = maxDistance;
  }
  
  public SkipSlider(int[][] directions, int minDistance)
  {
    this(directions, minDistance, Integer.MAX_VALUE);
  }

  /**
   * Skipped squares must be passable: an impassable one ends the ray, with no capture there. From
   * minDistance on, each square may be captured on, then the ray stops at the first impassable
   * one, otherwise it is a quiet move if legal.
   */
  @Override
  public final void generate(ChessEngine eng, PieceState us, boolean myKingInCheck, boolean findAny)
  {
    int start = us.cell;
    for (int dirn : directions[us.owner - 1])
    {
      int[] ray = eng.topology().radials()[start][dirn];
      int distance = 0;
      // Distance is the index into the ray, so with maxDistance 2 indices 0..2 are visited, which
      // is three squares. The MAX_VALUE default makes the ray length the only limit.
      while (distance < ray.length && distance <= maxDistance)
      {
        int target = ray[distance];
        // The index is kept before the increment, so the minDistance test compares the zero-based
        // index: minDistance 2 skips ray[0] and ray[1].
        final int distGuard = distance;
        ++distance;
        if (distGuard < minDistance)
        {
          if (!eng.isPassable(us, target))
            break;
        }
        else
        {
          if (eng.canCapture(us, target))
          {
            eng.addCapture(us, start, target);
          }
          if (!eng.isPassable(us, target))
            break;
          if (eng.isLegalPassiveEndpoint(us, target))
          {
            eng.addTranslate(us, start, target);
          }
        }
      }
    }
  }

  /**
   * The threat map is looser than generate: one blocker inside the skipped zone is tolerated, and
   * squares past the first blocker are reported with threaten, which marks x-ray lines through one
   * piece.
   */
  @Override
  public final void threaten(ChessEngine eng, PieceState us, ThreatMap tm)
  {
    int start = us.cell;
    tm.piecePresent(us);
    for (int dirn : directions[us.owner - 1])
    {
      int[] ray = eng.topology().radials()[start][dirn];
      int distance = 0, skipped = 0;
      while (distance < ray.length && distance <= maxDistance)
      {
        int target = ray[distance];
        final int distGuard = distance;
        ++distance;
        if (distGuard < minDistance)
        {
          if (!eng.isPassable(us, target))
          {
            ++skipped;
            // A second blocker in the skip zone ends the ray.
            if (skipped > 1)
              break;
          }
        }
        else
        {
          // The first blocker at or past minDistance is still attacked directly; from then on,
          // squares only get threaten until the next blocker.
          if (skipped == 0)
          {
            tm.attack(us, target);
            if (eng.isPassable(us, target))
            {
              tm.moveTo(us, target);
            }
            else
            {
              ++skipped;
            }
          }
          else
          {
            tm.threaten(us, target);
            if (!eng.isPassable(us, target))
              break;
          }
        }
      }
    }
  }
  
  @Override
  public final IBitBoard2D movesFrom(ChessEngine eng, Piece movingPiece, int moveOwner, int startCell,
      boolean isAttacks)
  {
    IBitBoard2D tempMoves = eng.data.bbContext.createBitBoard2D();
    // Attack queries get an empty board, so this piece is never counted as attacking by this
    // shortcut.
    if (isAttacks)
      return tempMoves;
    for (int dirn : directions[moveOwner - 1])
    {
      int[] ray = eng.topology().radials()[startCell][dirn];
      int distance = 0;
      while (distance < ray.length && distance <= maxDistance)
      {
        int target = ray[distance];
        final int distGuard = distance;
        ++distance;
        // Ignores occupancy: every square from minDistance up to maxDistance along each ray is
        // marked.
        if (distGuard >= minDistance)
        {
          tempMoves.set(target);
        }
      }
    }
    return tempMoves;
  }

  @Override
  public final void init(ChessImmutables data, Topology g)
  {
  }

  @Override
  public void modifyRules(ChessImmutables data)
  {
  }

  @Override
  public final void describeMoves(ChessEngine eng, Piece movingPiece, int ownerId, StringBuilder desc)
  {
    desc.append("Lame ski-slider -- these pieces must skip the first "+minDistance+" squares of their sliding moves, but may not jump over those squares.  ");
    desc.append("After skipping (not leaping!) the first "+minDistance+" squares, slides ");
    // Both -1 and MAX_VALUE read as unlimited, and 0 is described as the board's first dimension,
    // but the loops above treat maxDistance literally.
    if ((this.maxDistance == -1) || (this.maxDistance == Integer.MAX_VALUE))
      desc.append("any distance ");
    else if (this.maxDistance == 0)
      desc.append("up to ").append(eng.topology().dimensions()[0]).append(" squares ");
    else desc.append("up to ").append(this.maxDistance).append(" squares ");
    // Identity comparison: only the shared constant arrays get the short wording, and equal copies
    // fall through to the per-direction list.
    if (this.directions == ChessConstants.ORTHOGONALS)
    {
      desc.append(" orthogonally");
    }
    else if (this.directions == ChessConstants.DIAGONALS)
    {
      desc.append(" diagonally");
    }
    else if (this.directions == ChessConstants.ALL_DIRECTIONS)
    {
      desc.append(" in any direction");
    }
    else
    {
      for (int dirn : this.directions[ownerId - 1])
      {
        if (dirn != this.directions[ownerId-1][0])
        {
          desc.append(",");
        }
        if (dirn == this.directions[ownerId-1][this.directions[0].length - 1])
        {
          desc.append(" or ");
        }
        desc.append(eng.topology().directionName(dirn));
      }
    }
  }

}
