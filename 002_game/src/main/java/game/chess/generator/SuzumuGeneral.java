/*
 * Generates, threatens and describes moves for a slider that walks each ray in the owner's
 * direction set. Plain moves are added only up to the first occupied cell, and captures on that
 * cell and on occupied cells beyond it. generate and threaten walk each ray the same way: a count
 * of occupied cells decides whether empty cells are still reachable. The ray ends once the engine
 * reports a cell impassable after more than maxJumps pieces have been met.
 */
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
 * Slider that may jump over up to maxJumps pieces, but only to capture;
 * non-capturing moves stop before the first occupied cell.
 */
public final class SuzumuGeneral implements Generator
{
  /**
   * Direction ids per owner: row owner - 1 lists the directions that owner's piece slides in.
   */
  private final int[][] directions;
  private final int maxJumps;

  public SuzumuGeneral(int[][] directions, int maxJumps)
  {
    this.directions = directions;
    this.maxJumps = maxJumps;
  }

  @Override
  public final void generate(ChessEngine eng, PieceState us, boolean myKingInCheck, boolean findAny)
  {
    int start = us.cell;
    for (int dirn : directions[us.owner - 1])
    {
      // Counts occupied cells met on this ray; while it is zero the path is still open for plain
      // moves.
      int skipped = 0;
      for (int target : eng.topology().radials()[start][dirn])
      {
        PieceState occupyingPS = eng.pieceForCell(target);
        if (skipped == 0)
        {
          if (occupyingPS == null)
          {
            eng.addTranslate(us, start, target);
          }
          else
          {
            if (eng.canCapture(us, target))
            {
              eng.addCapture(us, start, target);
            }
            ++skipped;
          }
        }
        else
        {
          // Past the first occupant, empty cells yield no move, so only captures reach beyond it.
          if (occupyingPS != null)
          {
            if (eng.canCapture(us, target))
            {
              eng.addCapture(us, start, target);
            }
            ++skipped;
          }
        }
        // With maxJumps 1, the first occupant makes skipped 1 and the walk goes on; the second
        // makes it 2, which ends the ray if that cell is not passable.
        if (!eng.isPassable(us, target) && skipped > this.maxJumps)
          break;
      }
    }
  }

  @Override
  public final void threaten(ChessEngine eng, PieceState us, ThreatMap tm)
  {
    int start = us.cell;
    tm.piecePresent(us);
    for (int dirn : directions[us.owner - 1])
    {
      int skipped = 0;
      for (int target : eng.topology().radials()[start][dirn])
      {
        PieceState occupyingPS = eng.pieceForCell(target);
        if (skipped == 0)
        {
          // Every cell up to and including the first occupant is attacked, and only empty ones are
          // also recorded as reachable.
          tm.attack(us, target);
          if (occupyingPS == null)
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
          if (occupyingPS != null)
          {
            tm.attack(us, target);
            ++skipped;
          }
        }
        if (!eng.isPassable(us, target) && skipped > this.maxJumps)
          break;
      }
    }
  }

  @Override
  public final IBitBoard2D movesFrom(ChessEngine eng, Piece movingPiece, int moveOwner, int startCell,
      boolean isAttacks)
  {
    IBitBoard2D tempMoves = eng.data.bbContext.createBitBoard2D();
    // For attacks only the first cell of each ray is set, with no jumping; otherwise every cell of
    // every ray is set, whatever occupies it.
    if (isAttacks)
    {
      for (int dirn : directions[moveOwner - 1])
      {
        int[] ray = eng.topology().radials()[startCell][dirn];
        if (ray.length > 0)
          tempMoves.set(ray[0]);
      }
      return tempMoves;
    }
    for (int dirn : directions[moveOwner - 1])
    {
      for (int target : eng.topology().radials()[startCell][dirn])
      {
        tempMoves.set(target);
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
    desc.append("<br/>May jump over up to " + this.maxJumps + " pieces "
        + "during its sliding moves, but only when capturing.  ");
    desc.append("Slides ");
    // These are identity checks, so only the shared constant arrays themselves get the short
    // wording.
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
