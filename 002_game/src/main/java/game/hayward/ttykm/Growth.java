package game.hayward.ttykm;

import aiai.core.graphics.Colours;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;

import game.hayward.ttykm.actions.PlantSeed;
import game.hayward.ttykm.actions.RemoveSeed;
import game.hayward.ttykm.pieces.FallenTree;
import game.hayward.ttykm.pieces.TimePiece;

import java.util.BitSet;
import java.util.List;

/** Logic for the Growth chapter. */
public final class Growth implements Chapter
{
  /**
   * One bit per cell marks a seed. Seeds are kept apart from game.board, so a cell can hold both a
   * seed and a piece.
   */
  final BitSet seedLocations;

  // The starting counts of seeds, shrubs, and trees.
  Growth(final TimeGame game)
  {
    seedLocations = new BitSet(game.topology().cellCount());
    // 5 seeds, 5 shrubs, 5 trees
    game.setOff(0, 1, 5);
    game.setOff(0, 2, 5);
    game.setOff(0, 3, 5);
  }

  // Clones the Growth
  Growth(final Growth that)
  {
    // The bitset is cloned so move generation on a copied game cannot change the original's seeds.
    seedLocations = (BitSet) that.seedLocations.clone();
  }

  // Make a clone.
  @Override
  public Growth clone()
  {
    return new Growth(this);
  }

  // In this chapter the only possible actions for an agent would be the
  // plant seed and the remove seed actions.
  @Override
  public void generate(final TimeGame game, final TimePiece agent)
  {
    genPlantSeedActions(game, agent);
    genRemoveSeedActions(game, agent);
  }

  // Generation of the set of possible actions of planting a seed.
  private void genPlantSeedActions(final TimeGame game, final TimePiece agent)
  {

    // Seed cannot be planted if the shared supply of seeds is empty.
    if (game.off[0][1] == 0)
    {
      return;
    }

    // Generation of action for planting a seed directly at the current position of the agent.
    final int from = agent.where();
    if (!seedLocations.get(from))
    {
      // The seed is set only while the action is proposed and then cleared. Presumably
      // proposeAction reads the hypothetical seed state, and the bitset comes back unchanged.
      seedLocations.set(from);
      game.proposeAction(agent, new PlantSeed(from));
      seedLocations.clear(from);
    }

    // Generation of action for planting a seed at the adjacent locations to the agent.
    for (int dirn = 0; dirn < 4; ++dirn)
    {
      final int to = game.topology().adjacencies()[from][dirn];

      // Seeds can be planted only on the empty cells.
      if (to >= 0 && !seedLocations.get(to) && game.board[to] == null)
      {
        seedLocations.set(to);
        game.proposeAction(agent, new PlantSeed(to));
        seedLocations.clear(to);
      }
    }
  }

  // Generation of the set of actions for removal of a seed.
  private void genRemoveSeedActions(final TimeGame game, final TimePiece agent)
  {

    // Generation of action for removing a seed directly at the current position of the agent.
    final int from = agent.where();
    if (seedLocations.get(from))
    {
      // Mirror of planting: the seed is removed only during the proposal, then restored.
      seedLocations.clear(from);
      game.proposeAction(agent, new RemoveSeed(from));
      seedLocations.set(from);
    }

    // Generation of action for removing a seed at the adjacent locations to the agent.
    for (int dirn = 0; dirn < 4; ++dirn)
    {
      final int to = game.topology().adjacencies()[from][dirn];
      if (to >= 0 && seedLocations.get(to))
      {
        seedLocations.clear(to);
        game.proposeAction(agent, new RemoveSeed(to));
        seedLocations.set(to);
      }
    }
  }

  // Completes the list of drawables to render/print the game's textual
  // representation of the current chapter.
  @Override
  public void drawables(
      final TimeGame game,
      final List<DrawableItem> drawables,
      final ViewerType viewerType,
      final int viewer,
      final Object resolver)
  {

    // Creation of DrawableItems for the seeds on the board.
    final int[] cells = game.topology().liveCells();
    for (final int cell : cells)
    {
      if (seedLocations.get(cell))
      {
        drawables.add(new DrawableItem(cell, "seed.png"));
      }
    }

    // Off-board counts for each player.
    for (int who = 0; who <= game.numPlayers; ++who)
    {
      // Drawing the remaining no. of seeds.
      if (game.off[who][1] > 0)
      {
        // Each supply type has its own offset, so the counts are drawn in separate off-board cells
        // for each owner.
        int offCell = game.offCell(who, TimeGame.OFFIDX_TO_OFFSET[1]);
        drawables.add(new DrawableItem(offCell, "seed.png"));
        game.drawText(drawables, (Drawer) resolver,
            Integer.toString(game.off[who][1]), offCell,
            Colours.GOLD.getColour());
      }

      // Drawing the remaining no. of shrubs.
      if (game.off[who][2] > 0)
      {
        int offCell = game.offCell(who, TimeGame.OFFIDX_TO_OFFSET[2]);
        drawables.add(new DrawableItem(offCell, "shrub.png"));
        game.drawText(drawables, (Drawer) resolver,
            Integer.toString(game.off[who][2]), offCell,
            Colours.GOLD.getColour());
      }

      // Drawing the remaining no. of trees.
      if (game.off[who][3] > 0)
      {
        int offCell = game.offCell(who, TimeGame.OFFIDX_TO_OFFSET[3]);
        drawables.add(new DrawableItem(offCell, "tree.png"));
        game.drawText(drawables, (Drawer) resolver,
            Integer.toString(game.off[who][3]), offCell,
            Colours.GOLD.getColour());
      }
    }
  }

  /**
   * Removal of the seed from the given cell from the game.
   *
   * @param game The instantiation of the game with the current state.
   * @param to On which cell will the seed be removed.
   */
  public final void removeSeed(final TimeGame game, final int to)
  {
    // The piece-hash table is indexed by cell + 1. Owner slot 0 is used because seeds belong to no
    // player. removeSeed and addSeed XOR the same key, so they undo each other.
    game.hash ^= game.bhashes[TimePiece.PieceType.TYPE_SEED.ordinal()][0][to + 1];
    seedLocations.clear(to);
  }

  /**
   * Adding of the seed from the given cell to the game.
   *
   * @param game The instantiation of the game with the current state.
   * @param to On which cell will the seed be added.
   */
  public final void addSeed(final TimeGame game, final int to)
  {
    game.hash ^= game.bhashes[TimePiece.PieceType.TYPE_SEED.ordinal()][0][to + 1];
    seedLocations.set(to);
  }

  /**
   * Checks if the seed is set at the cell.
   *
   * @param cell Checks if present at the particular cell or not.
   * @return true if present at the cell and false otherwise.
   */
  public final boolean hasSeed(final int cell)
  {
    return seedLocations.get(cell);
  }

  /**
   * Returns true if we can walk/slide/place without toppling/pushing. Conflicts with the seed are
   * done in tryAdd.
   *
   * @param game The instantiation of the game with the current state.
   * @param cell Location for the agent to occupy.
   * @param agent The agent on a particular cell to occupy.
   * @return true or false depending upon whether the agent can occupy the particular cell.
   */
  @Override
  public boolean canOccupyWithoutPushing(
      final TimeGame game, final int cell, final TimePiece agent)
  {
    if (game.board[cell] == null)
    {
      return true;
    }
    // A falling tree may land on agents or other fallen trees without pushing. Any seed, shrub or
    // tree blocks it.
    if (agent.what() == TimePiece.PieceType.TYPE_FALLEN_TREE)
    {
      if (game.board[cell].what() != TimePiece.PieceType.TYPE_AGENT
          && game.board[cell].what() != TimePiece.PieceType.TYPE_FALLEN_TREE)
      {
        return false;
      }
      return true;
    }
    else if (agent.what() == TimePiece.PieceType.TYPE_AGENT)
    {
      // An agent passes freely only onto its own player's agent, for example a copy in another
      // era. Every other occupant needs a push.
      if (!(game.board[cell].what() == TimePiece.PieceType.TYPE_AGENT
          && agent.who() == game.board[cell].who()))
      {
        return false;
      }
      return true;
    }

    return false;
  }

  /**
   * Finds the piece in the way and topples it if it is a tree.
   *
   * @param game The instantiation of the game with the current state.
   * @param agent The agent acting at a certain position on the board in some direction.
   * @param cell Cell of action.
   * @param dirn Direction of action.
   * @return The FallenTree if a Tree is being pushed, victim if a Piece is being pushed, else null.
   */
  @Override
  public TimePiece pushOrTopple(
      final TimeGame game, final TimePiece agent, final int cell, final int dirn)
  {
    final TimePiece victim = game.board[cell];
    if (agent.what() == TimePiece.PieceType.TYPE_FALLEN_TREE)
    {
      if (victim.what() == TimePiece.PieceType.TYPE_TREE)
      {
        // Toppling a standing tree yields a new fallen tree in the same cell, aimed along the push
        // direction.
        return new FallenTree(cell, dirn);
      }
    }
    else if (agent.what() == TimePiece.PieceType.TYPE_AGENT)
    {
      if (victim.what() == TimePiece.PieceType.TYPE_TREE)
      {
        return new FallenTree(cell, dirn);
      }
      else if (victim.what() == TimePiece.PieceType.TYPE_AGENT)
      {
        return victim;
      }
    }

    return null;
  }

  /**
   * Add piece to the board.
   *
   * @param game The instantiation of the game with the current state.
   * @param that TimePiece as an input.
   * @return true or false depending upon whether the piece has been added to the board or not.
   */
  @Override
  public boolean tryAdd(final TimeGame game, final TimePiece that)
  {
    if (game.board[that.where()] != null)
    {
      return false;
    }
    else if (seedLocations.get(that.where()) && that.what() != TimePiece.PieceType.TYPE_AGENT)
    {
      return false;
    }

    game.addPiece(that);
    return true;
  }

  /**
   * Do the pushing and remove the pieces as they go along.
   *
   * @param game The instantiation of the game with the current state.
   * @param dwarf Piece which pushes into.
   * @param cell Cell to move to.
   * @param dirn Direction of move.
   * @return What got pushed.
   */
  @Override
  public TimePiece pushInto(
      final TimeGame game, final TimePiece dwarf, final int cell, final int dirn)
  {
    final TimePiece victim = game.board[cell]; // Occupant.
    if (victim == null)
    {
      // A non-agent piece landing on a seed removes it.
      if (dwarf.what() != TimePiece.PieceType.TYPE_AGENT && seedLocations.get(cell))
      {
        removeSeed(game, cell);
      }
      game.addPiece(dwarf);
      return null; // No occupant so nothing to push.
    }
    if (dwarf.what() == TimePiece.PieceType.TYPE_AGENT)
    {
      switch (victim.what())
      {
        case TYPE_FALLEN_TREE:
        case TYPE_SHRUB:
          return null;
        case TYPE_AGENT:
          // A same-player agent is removed and the mover is not added, so the cell is left empty.
          if (dwarf.who() == victim.who())
          {
            game.removePiece(cell);
            return null;
          }
          else
          {
            game.removePiece(cell);
            game.addPiece(dwarf);
            final int newCell = game.topology().adjacencies()[cell][dirn];
            // dirn is tested only after the adjacency lookup, so a negative direction would
            // already have failed at the array index.
            if (dirn < 0)
            {
              return null;
            }
            return victim.moveTo(newCell);
          }
        case TYPE_TREE:
          game.removePiece(cell);
          game.addPiece(dwarf);
          final int newCell = game.topology().adjacencies()[cell][dirn];
          // The standing tree is replaced by the agent, and a fallen tree is returned one cell
          // further along to be placed by the caller.
          return new FallenTree(newCell, dirn);
        default:
          throw new UnsupportedOperationException("This action should never have been generated");
      }
    }
    else
    {
      // If the piece lands on a seed then we remove it.
      if (seedLocations.get(cell))
      {
        removeSeed(game, cell);
      }
      switch (victim.what())
      {
        case TYPE_AGENT:
        case TYPE_FALLEN_TREE:
          game.removePiece(cell);
          game.addPiece(dwarf);
          return null;
        case TYPE_TREE:
          game.removePiece(cell);
          game.addPiece(dwarf);
          final int newCell = game.topology().adjacencies()[cell][dirn];
          return new FallenTree(newCell, dirn);
        default:
          throw new UnsupportedOperationException("This action should never have been generated");
      }
    }
  }
}
