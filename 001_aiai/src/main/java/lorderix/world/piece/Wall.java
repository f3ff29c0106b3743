/*
 * Handles a passive marker that Worm leaves in the cells it vacates, or where it crashes. It
 * records the direction the worm was facing, which is part of its hash key in a static table
 * indexed [direction][owner][cell]. init reads the direction from JSON, defaulting to 0, and grows
 * that table.
 */
package lorderix.world.piece;

import aiai.core.domain.game.Game;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

import lorderix.Stateful;

import world.piece.skin.BallSkin;

/**
 * A Worm's dead tail, left in previously occupied cells.
 */
public class Wall extends BasePiece
{
  static long[][][] hashes;

  /**
   * The worm's heading when it left this cell; it selects the first index of hashes.
   */
  int dirn;

  public Wall()
  {
    super("piece.Wall");
  }

  /**
   * @param cell
   * @param owner
   * @param uid
   * @param dirn
   */
  public Wall(int cell, int owner, int uid, int dirn)
  {
    // This constructor does not call init, so no renderer is set and the hash table is not grown
    // here.
    super("piece.Wall");
    this.cell = cell;
    this.owner = owner;
    this.id = uid;
    this.dirn = dirn;
  }

  /**
   * @param clone
   */
  public Wall(Wall clone)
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
      renderer = new BallSkin();
    // Only a numeric direction is accepted here; mglDefaults supplies 0.
    dirn = (int) JSONUtilities.findLong(json, "direction", mglDefaults());
    int maxPlayerId = ((Game) resolver).numAgents() + 1;
    int numCells = ((Game) resolver).topology().cellCount();
    int numDirections = ((Game) resolver).topology().numDirections();
    if (hashes == null || hashes.length < numDirections
        || hashes[0].length < maxPlayerId || hashes[0][0].length < numCells)
    { // regen hash table
      long[][][] old = hashes;
      // The outer length is the larger of the old and new direction counts, so a smaller topology
      // never shrinks the table.
      hashes = new long[Math.max(numDirections, old == null ? 0 : old.length)][][];
      for (int i = 0; i < hashes.length; i++)
        hashes[i] = grownOwnerCellHash(old == null || i >= old.length ? null : old[i], maxPlayerId, numCells);
    }
  }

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
    return new Wall(this);
  }

  @Override
  public long hash()
  {
    return hashes[dirn][owner][cell];
  }

}
