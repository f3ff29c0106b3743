/*
 * Handles a piece that advances one cell per turn, either straight ahead or one direction step to
 * the left or right. Each move leaves a Wall carrying the old heading in the vacated cell.
 * Entering an occupied cell instead places a Crash there and a Wall in the worm's own cell, and
 * the worm stays put. init accepts the heading as a topology direction name or as a number. Hash
 * keys are indexed [direction][owner][cell], and hash(Domain, ActionInstance) returns the XOR
 * change that a move makes.
 */
package lorderix.world.piece;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.Stateful;
import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.agent.Agent;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

import world.piece.skin.CrashSkin;

public class Worm extends ActingPiece
{
  static long[][][] hashes;
  /**
   * Current heading; each move updates it, and it forms part of the hash key.
   */
  int dirn = 0;
  
  /**
   * Leaves a wall in every cell it moves out of.
   * Moving into an occupied cell leaves a Crash piece there.
   */
  public Worm()
  {
    super("piece.Worm");
  }

  /**
   * @param clone
   */
  public Worm(Worm clone)
  {
    super(clone);
    dirn = clone.dirn;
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
      renderer = new CrashSkin();
    Object o = JSONUtilities.objectFromPath(json, "direction", mglDefaults());
    if (o instanceof String)
    {
      // A label may match several directions; only the first is used.
      dirn = ((MglGame) resolver).topology().findDirections((String)o).directions[0];
    }
    else if (o instanceof Number)
    {
      dirn = ((Number)o).intValue();
    }
    else
      throw new UnsupportedOperationException("Can't parse value for direction");
    
    int maxPlayerId = ((MglGame) resolver).numAgents() + 1;
    int numCells = ((MglGame) resolver).topology().cellCount();
    int numDirections = ((MglGame) resolver).topology().numDirections();
    if (hashes == null 
        || hashes.length < numDirections 
        || hashes[0].length < maxPlayerId 
        || hashes[0][0].length < numCells) 
    {
      // regen hash table
      long[][][] old = hashes;
      // Rebuilt the same way as Wall's table: the outer length never shrinks and each direction's
      // rows are regrown.
      hashes = new long[Math.max(numDirections, old == null ? 0 : old.length)][][];
      for (int i = 0; i < hashes.length; i++)
        hashes[i] = grownOwnerCellHash(old == null || i >= old.length ? null : old[i], maxPlayerId, numCells);
    }
  }
  
  /* (non-Javadoc)
   * @see lorderix.world.piece.ActingPiece#mglDefaults()
   */
  @Override
  public Map<String, Object> mglDefaults()
  {
    Map<String, Object> defaults = super.mglDefaults();
    defaults.put("direction", 0);
    return defaults;
  }

  @Override
  public Stateful deepCopy()
  {
    return new Worm(this);
  }

  @Override
  public void addActions(List<ActionInstance> actions, Domain resolver)
  {
    // Outside play (cell below 0) there are no moves.
    if (cell < 0) return;
    MglGame mover = (MglGame) resolver;
    int maxD = mover.board().numDirections();
    // Covers the left, straight and right headings, with wrap-around. Example: with 4 directions
    // and dirn 0, d = -1, 0, 1 maps to 3, 0, 1.
    for (int d = dirn-1; d <= dirn+1; d++)
    {
      int direction = d < 0 ? d+maxD : (d >= maxD ? d-maxD : d);
      if (canMove(mover, direction))
        actions.add(new ActionInstanceImpl(
                           5, 
                           this, 
                           BoardActionType.TRANSLATE, 
                           cell, direction, null));
    }
  }
  
  /* (non-Javadoc)
   * @see lorderix.world.piece.BasePiece#hasActions(aiai.core.domain.Domain)
   */
  @Override
  public boolean hasActions(Domain resolver)
  {
    if (cell < 0) return false;
    MglGame mover = (MglGame) resolver;
    // Checks the same three headings as addActions, returning at the first legal one.
    if (canMove(mover, dirn)) // drive ahead
      return true;
    int maxD = mover.board().numDirections();
    int left = dirn == 0 ? maxD-1 : dirn-1;
    if (canMove(mover, left)) // turn left
      return true;
    int right = dirn < maxD-1 ? dirn+1 : 0;
    return canMove(mover, right); // turn right
  }

  /**
   * @param mover
   * @param d
   * @return True if the worm may move in direction d.
   */
  private boolean canMove(MglGame mover, int d)
  {
    Board board = mover.board();
    int next = board.nextCell(cell, d);
    if (next < 0)
      return false; // off the board
    // An empty cell is always allowed.
    if (board.isEmpty(next))
      return true; // empty cells allowed
    Piece p = board.pieceAt(next);
    // Entry to an occupied cell is allowed only if it holds exactly a Worm (not a subclass) with a
    // lower owner id; applyAction then turns that move into a crash.
    if (p.getClass() == Worm.class && p.owner() < owner)
      return true; // jump worms, but kill self
    return false;
  }

  @Override
  public void applyAction(Domain resolver, ActionInstance inst)
  {
    ActionInstanceImpl ai = (ActionInstanceImpl) inst;
    MglGame mover = (MglGame) resolver;
    Board board = mover.board();
    int next = board.nextCell(cell, ai.p2);
    int save = cell;
    // On a crash, cell and dirn stay unchanged and both new pieces get uid -1.
    if (!board.isEmpty(next))
    { // kill ourself
      Piece crash = new Crash(save, owner, -1);
      board.add(next, crash, true);
      Piece wall = new Wall(save, owner, -1, dirn);
      board.add(save, wall, true);
    }
    else
    {
      // The translation comes first; the Wall then goes into the vacated cell with the old
      // heading, and only after that are dirn and cell updated.
      board.translate(cell, next, true);
      Piece wall = new Wall(save, owner, -1, dirn);
      board.add(save, wall, true);
      dirn = ai.p2;
      cell = next;
    }
    // Passes the turn to the next agent.
    mover.nextAgent(true);
  }

  @Override
  public long hash()
  {
    return hashes[dirn][owner][cell];
  }
  
  @Override
  public long hash(Domain resolver, ActionInstance inst)
  {
    ActionInstanceImpl ai = (ActionInstanceImpl) inst;
    // Starting from the current key removes it under XOR. The key for the next cell with the new
    // heading is added, and the two agent hashes swap whose turn is encoded.
    long delta = hash();
    int nextCell = ((MglGame)resolver).board().nextCell(cell, ai.p2);
    delta ^= hashes[ai.p2][owner][nextCell];
    delta ^= Agent.getHash(resolver.getOwner());
    delta ^= Agent.getHash(((MglGame)resolver).nextAgent(false));
    return delta;
  }
}
