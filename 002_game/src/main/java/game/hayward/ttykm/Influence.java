package game.hayward.ttykm;

import aiai.core.graphics.Colours;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.world.topology.Topology;

import game.hayward.ttykm.actions.BuildStatue;
import game.hayward.ttykm.actions.PullStatue;
import game.hayward.ttykm.pieces.Statue;
import game.hayward.ttykm.pieces.TimePiece;

import java.util.List;

/** Logic for the Influence chapter. */
public final class Influence implements Chapter
{
  // Statue cell per owner and era, -1 if none.
  private int[][] statuePos = new int[3][];

  // Three neutral statues start on the board, one in each era; each player
  // gets one statue to build.
  Influence(final TimeGame game)
  {
    for (int who = 0; who < 3; ++who)
    {
      statuePos[who] = new int[] { -1, -1, -1 };
    }

    // Initialize. Adding to the board.
    for (int era = 0; era < 3; ++era)
    {
      final int cell = 6 + era * 16;
      game.addPiece(new Statue(0, cell));
      statuePos[0][era] = cell;
    }

    // Supply index 4 is statues. Each player starts with one and the neutral owner has none.
    game.setOff(1, 4, 1);
    game.setOff(2, 4, 1);
  }

  // Clones the current instance of Influence.
  Influence(final Influence that)
  {
    for (int who = 0; who < 3; ++who)
    {
      statuePos[who] = that.statuePos[who].clone();
    }
  }

  // Make a clone.
  @Override
  public Influence clone()
  {
    return new Influence(this);
  }

  // Pulling and building statues are the actions of this chapter.
  @Override
  public void generate(final TimeGame game, final TimePiece agent)
  {
    genPullStatueActions(game, agent);
    genBuildStatueActions(game, agent);
  }

  // Generation of the actions of building a statue next to the given agent.
  private static void genBuildStatueActions(final TimeGame game, final TimePiece agent)
  {

    // If the number of statues left to place are 0 then return.
    if (game.off[game.mover][4] <= 0)
    {
      return;
    }

    // Placement of the statue at all the available adjacent locations.
    final int from = agent.where();
    for (int dirn = 0; dirn < 4; ++dirn)
    {
      final int to = game.topology().adjacencies()[from][dirn];
      if (to >= 0)
      {
        game.proposeAction(agent, new BuildStatue(to, dirn));
      }
    }
  }

  // Generation of the set of possible actions of pulling a statue
  private static void genPullStatueActions(final TimeGame game, final TimePiece agent)
  {
    final Topology t = game.topology();
    for (int d = 0; d < 4; ++d)
    {
      final int to = t.adjacencies()[agent.where()][d];
      // The statue must lie directly behind the agent, opposite the move direction, so the agent
      // pulls it into its old cell.
      final int sPos = t.adjacencies()[agent.where()][t.opp(d)];

      // Statue can only be pulled if it is right behind the agent.
      if (to >= 0 && sPos >= 0 && game.board[sPos] != null)
      {
        if (game.board[sPos].what() == TimePiece.PieceType.TYPE_STATUE)
        {
          // Statue can only be pulled in case there is no obstruction in the way.
          if (!game.isBlocked(agent, agent.where(), d))
          {
            game.proposeAction(agent, new PullStatue(agent, to, d, sPos));
          }
        }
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
    for (int who = 0; who <= game.numPlayers; ++who)
    {
      if (game.off[who][4] > 0)
      {
        final int offCell = game.offCell(who, TimeGame.OFFIDX_TO_OFFSET[4]);
        drawables.add(new DrawableItem(offCell, Statue.imageKey(who)));
        game.drawText(drawables, (Drawer) resolver,
            Integer.toString(game.off[who][4]), offCell,
            Colours.GOLD.getColour());
      }
    }
  }

  @Override
  public boolean canOccupyWithoutPushing(
      final TimeGame game, final int cell, final TimePiece agent)
  {
    if (game.board[cell] == null)
    {
      return true;
    }
    if (agent.what() == TimePiece.PieceType.TYPE_AGENT)
    {
      if (!(game.board[cell].what() == TimePiece.PieceType.TYPE_AGENT
          && agent.who() == game.board[cell].who()))
      {
        return false;
      }
      return true;
    }
    else if (game.board[cell] == null)
    {
      return true;
    }

    return false;
  }

  // When an agent interacts with a statue, the statue moves along with the player in
  // that particular direction. Further, the statues that belong to that player which
  // are in the present and future as well starting from the original statue cascade
  // by one time unit.
  public void cascadeStatueMove(final TimeGame game, final int statue, final int dirn)
  {
    if (statue < 0)
    {
      return;
    }
    TimePiece p = game.board[statue];
    TimePiece nextStatue = findNextStatue(game, statue, p.who());
    if (nextStatue == null)
    {
      return;
    }

    // Checks if the statue can be moved in the given direction or is blocked by
    // any obstacles.
    int next = game.topology().adjacencies()[nextStatue.where()][dirn];
    if (game.isBlockedImmediate(nextStatue, next, dirn))
    {
      return;
    }

    // Moving the statue of the next era one step
    game.removePiece(nextStatue.where());
    // The piece is removed before the push, so the push starts from an empty source cell.
    game.doPush(nextStatue.moveTo(next), next, dirn);

    // Then the statue of the era after that
    TimePiece finalStatue = findNextStatue(game, nextStatue.where(), p.who());
    if (finalStatue == null)
    {
      return;
    }

    // Checks if the statue can be moved in the given direction or is blocked by
    // any obstacles.
    next = game.topology().adjacencies()[finalStatue.where()][dirn];
    if (game.isBlockedImmediate(finalStatue, next, dirn))
    {
      return;
    }

    // Removal of the piece on the given cell.
    game.removePiece(finalStatue.where());
    game.doPush(finalStatue.moveTo(next), next, dirn);
  }

  // Generates/finds the next statue by the same player. This is different from
  // the statue that the player moves since the further statues in the present
  // and the future cascade by one time unit upon being pushed.
  private TimePiece findNextStatue(final TimeGame game, final int where, final int who)
  {
    // era(where) is expected to give 0..2, so e + 1 above 2 means no later era.
    int e = TimeGame.era(where);
    e = e + 1;
    // Also no cascading if it's in The Future.
    if (e > 2)
    {
      return null;
    }

    final int cell = statuePos[who][e];
    if (cell < 0)
    {
      return null;
    }
    // This returns whatever currently sits at the recorded cell. If statuePos is stale, it may not
    // be a statue.
    return game.board[cell];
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
    game.addPiece(that);
    return true;
  }

  /**
   * Finds the piece in the way that an agent pushes.
   *
   * @param game The instantiation of the game with the current state.
   * @param agent The agent acting at a certain position on the board in some direction.
   * @param cell Cell of action.
   * @param dirn Direction of action.
   * @return The victim if an agent pushes a Statue or an Agent, else null.
   */
  @Override
  public TimePiece pushOrTopple(
      final TimeGame game, final TimePiece agent, final int cell, final int dirn)
  {
    final TimePiece victim = game.board[cell];
    if (agent.what() == TimePiece.PieceType.TYPE_AGENT)
    {
      if (victim.what() == TimePiece.PieceType.TYPE_STATUE)
      {
        return victim;
      }
      else if (victim.what() == TimePiece.PieceType.TYPE_AGENT)
      {
        return victim;
      }
    }
    return null;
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
      game.addPiece(dwarf);
      if (dwarf.what() == TimePiece.PieceType.TYPE_STATUE)
      {
        cascadeStatueMove(game, cell, dirn);
      }
      return null; // No occupant so nothing to push.
    }
    else if (victim.what() == TimePiece.PieceType.TYPE_AGENT
        && dwarf.what() == TimePiece.PieceType.TYPE_AGENT)
    {
      if (dwarf.who() == victim.who())
      {
        game.removePiece(cell);
        return null;
      }
      // dwarf is an agent here, so the statue check below never succeeds in this branch.
      game.removePiece(cell);
      game.addPiece(dwarf);
      if (dwarf.what() == TimePiece.PieceType.TYPE_STATUE)
      {
        cascadeStatueMove(game, cell, dirn);
      }
      final int newCell = game.topology().adjacencies()[cell][dirn];
      if (dirn < 0)
      {
        return null;
      }
      return victim.moveTo(newCell);
    }
    else
    {
      game.removePiece(cell);
      game.addPiece(dwarf);
      if (dwarf.what() == TimePiece.PieceType.TYPE_STATUE)
      {
        cascadeStatueMove(game, cell, dirn);
      }
      final int newCell = game.topology().adjacencies()[cell][dirn];
      if (dirn < 0)
      {
        return null;
      }
      return victim.moveTo(newCell);
    }
  }

  // Adds a statue at a given cell
  public void addStatue(final int mover, final int pos)
  {
    // Only one statue is recorded per owner and era, so a later statue in the same era overwrites
    // the earlier position.
    statuePos[mover][TimeGame.era(pos)] = pos;
  }
}
