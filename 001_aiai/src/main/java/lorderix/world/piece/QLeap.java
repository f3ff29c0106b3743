/*
 * Handles a piece whose jump length equals the number of its owner's cells next to it. In each
 * board direction it walks exactly that many steps, and it may land only on a cell held by another
 * player. addActions and hasActions repeat the same walk, but hasActions stops at the first legal
 * landing. The static manHashes table, indexed [owner][cell], is grown by init and read by hash().
 */
package lorderix.world.piece;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.utility.FactoryException;

import java.util.List;

import lorderix.Stateful;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.Board;
import lorderix.world.board.MglBoard;

import world.piece.skin.DiscSkin;

public class QLeap extends BasePiece
{
  /**
   * Shared by every QLeap; indexed [owner][cell].
   */
  static long[][] manHashes;

  /**
   * Leap piece, moves extra-adjacent to a friendly piece.
   */
  public QLeap()
  {
    super("piece.QLeap");
  }

  /**
   * @param clone
   */
  public QLeap(QLeap clone)
  {
    super(clone);
  }

  /**
   * @param resolver
   * @param json
   * @throws FactoryException 
   */
  @Override
  public void init(Object resolver, Object json) throws FactoryException
  {
    super.init(resolver, json);
    if (renderer == null)
      renderer = new DiscSkin();
    int maxPlayerId = ((Game) resolver).numAgents() + 1;
    int numCells = ((Game) resolver).topology().cellCount();
    if (manHashes == null || manHashes.length < maxPlayerId
        || manHashes[0].length < numCells)
    { // regen hash table
      manHashes = grownOwnerCellHash(manHashes, maxPlayerId, numCells);
    }
  }

  @Override
  public void addActions(List<ActionInstance> actions, Domain resolver)
  {
    // A piece outside play (cell below 0) has no moves.
    if (cell < 0)
      return;
    MglGame mover = (MglGame) resolver;
    MglBoard board = mover.board();
    // Example: with two friendly neighbours the piece jumps exactly two cells; with none the walk
    // does not run and the candidate is its own cell.
    int moveSize = countAdjacent(board);
    for (int dirn = 0; dirn < board.numDirections(); dirn++)
    {
      int nextCell = cell, nSteps = 0;
      // A negative id means the walk left the board, so it stops early and that direction yields
      // nothing.
      while (nextCell >= 0 && nSteps < moveSize)
      {
        nextCell = board.nextCell(nextCell, dirn);
        nSteps++;
      }
      // The landing cell must have a positive owner id other than ours; empty cells and friendly
      // cells are not targets.
      if (nextCell >= 0 && board.cellOwner(nextCell) > 0
          && board.cellOwner(nextCell) != owner)
      {
        actions.add(BoardActions.translate(board, true, cell, nextCell));
      }
    }
  }

  /* (non-Javadoc)
   * @see lorderix.world.piece.BasePiece#hasActions(aiai.core.domain.Domain)
   */
  @Override
  public boolean hasActions(Domain resolver)
  {
    if (cell < 0)
      return false;
    MglGame mover = (MglGame) resolver;
    Board board = mover.board();
    // Same rule as addActions, but returns on the first legal landing without building actions.
    int moveSize = countAdjacent(board);
    for (int dirn = 0; dirn < board.numDirections(); dirn++)
    {
      int nextCell = cell, nSteps = 0;
      while (nextCell >= 0 && nSteps < moveSize)
      {
        nextCell = board.nextCell(nextCell, dirn);
        nSteps++;
      }
      if (nextCell >= 0 && board.cellOwner(nextCell) > 0
          && board.cellOwner(nextCell) != owner)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @param board
   * @return The number of neighbouring cells owned by this piece's owner.
   */
  private int countAdjacent(Board board)
  {
    // Only the immediate neighbours in each direction are counted, and off-board directions are
    // skipped.
    int moveSize = 0;
    for (int dirn = 0; dirn < board.numDirections(); dirn++)
    {
      int newCell = board.nextCell(cell, dirn);
      if (newCell >= 0)
      {
        int nowner = board.cellOwner(newCell);
        if (nowner == owner)
          moveSize++;
      }
    }
    return moveSize;
  }

  @Override
  public Stateful deepCopy()
  {
    return new QLeap(this);
  }

  @Override
  public long hash()
  {
    // Valid only when cell is 0 or more and init has sized manHashes.
    return manHashes[owner][cell];
  }
  
}
