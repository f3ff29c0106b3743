/*
 * Handles a placement piece. Its actions put a stone of its owner on each empty cell, and
 * hasActions only asks whether any cell is empty. Hash keys come from a static table indexed
 * [owner][cell], grown in init whenever the agent count or cell count exceeds the current size.
 * drawables draws the piece at its own cell when it is in play. When it is off the board, it draws
 * every cell owned by its owner, so one object can stand for all of that player's stones.
 */
package lorderix.world.piece;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.utility.FactoryException;

import java.util.ArrayList;
import java.util.List;

import lorderix.Stateful;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

import world.piece.skin.GoStoneSkin;

/**
 * A plain piece, where only the displayed colour is relevant.
 */
public class Stone extends BasePiece
{
  /**
   * Shared by every Stone and OX; indexed [owner][cell].
   */
  static long[][] hashes;
 
  /**
   * Create a new, empty piece.
   */
  public Stone()
  {
    super("piece.Stone");
  }
  
  /**
   * Clone constructor.
   * @param clone The game component to copy.
   */
  public Stone(Stone clone)
  {
    super(clone);
  }

  @Override
  public void init(Object resolver, Object json) throws FactoryException
  {
    super.init(resolver, json);
    if (renderer == null)
      renderer = new GoStoneSkin();
    int maxPlayerId = ((Game) resolver).numAgents()+1;
    int numCells = ((Game) resolver).topology().cellCount();
    if (hashes == null
        || hashes.length < maxPlayerId
        || hashes[0].length < numCells) 
    { // regen hash table
      // Prints this each time the table is regrown.
      System.out.println("Modifying hashes");
      hashes = grownOwnerCellHash(hashes, maxPlayerId, numCells);
    }
  }

  @Override
  public void addActions(List<ActionInstance> actions, Domain resolver)
  {
    MglGame mover = (MglGame) resolver;
    Board board = mover.board();
    // Only the first emptyCellCount entries of emptyCellRef are read; each yields one add action
    // for this piece's owner.
    int numCells = board.emptyCellCount();
    int[] emptyCells = board.emptyCellRef();
    for (int i = 0; i < numCells; i++)
      actions.add(BoardActions.add(mover.board(), true, emptyCells[i], owner));
  }

  /* (non-Javadoc)
   * @see lorderix.world.piece.BasePiece#hasActions(aiai.core.domain.Domain)
   */
  @Override
  public boolean hasActions(Domain resolver)
  {
    MglGame mover = (MglGame) resolver;
    Board board = mover.board();
    // Any empty cell means addActions would produce at least one action.
    if (board.emptyCellCount() > 0)
      return true;
    return false;
  }

  @Override
  public Stateful deepCopy()
  {
    return new Stone(this);
  }

  /* (non-Javadoc)
   * @see lorderix.world.piece.Piece#abbreviation()
   */
  @Override
  public String abbreviation()
  {
    return "";
  }

  /* (non-Javadoc)
   * @see lorderix.world.piece.Piece#hash()
   */
  @Override
  public long hash()
  {
    // Requires cell to be 0 or more; pieces outside play index with -1.
    return hashes[owner][cell];
  }

  @Override
  public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver)
  {
    List<DrawableItem> results = new ArrayList<DrawableItem>();
    String[] keys = skin().displayKeys(this);
    // In play, every display key of the skin is drawn at the piece's own cell.
    if (cell >= 0)
    { // piece is on the board, owner pieces not relevant
      for (String key : keys)
        results.add(new DrawableItem(cell, key));
      return results;
    }
    // else scan the board for owned cells
    MglGame game = (MglGame) resolver;
    int numCells = game.topology().cellCount();
    // Off the board, each cell whose owner matches gets every display key.
    for (int c = 0; c < numCells; c++)
    {
      if (game.board().cellOwner(c) == owner)
      {
        for (String key : keys)
          results.add(new DrawableItem(c, key));
      }
    }
    return results;
  }

}
