package game.hayward.ttykm;

import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;

import game.hayward.ttykm.actions.CommandElephant;
import game.hayward.ttykm.actions.TrainElephant;
import game.hayward.ttykm.pieces.Elephant;
import game.hayward.ttykm.pieces.TimePiece;

import java.util.List;

/**
 * This chapter adds Elephants to each era.
 * The agent gets two moves with them:
 *  - TrainElephant move, for an adjacent Elephant.
 *  - CommandElephant move, moving the trained Elephant one step.
 */
public final class Memory implements Chapter
{
  // Cells of the Elephants, indexed by Elephant then by era.
  public int[][] elephantPos;

  /**
   * Creates the Chapter, and at the same time adds the Elephants to the board
   */
  Memory(TimeGame tgame)
  {
	// Two Elephants per era: row 0 belongs to player 0, row 1 to player 1. Era ii starts at cell
	// ii * 16, so for era 2 the cells are 35 and 44.
	elephantPos = new int[2][3];
	for (int ii = 0; ii < 3; ii++)
	{
	  elephantPos[0][ii] = 3 + ii * 16;
	  tgame.addPiece(new Elephant(0, 0, elephantPos[0][ii]));

	  elephantPos[1][ii] = 12 + ii * 16;
	  tgame.addPiece(new Elephant(0, 1, elephantPos[1][ii]));
	}
  }

  /**
   * Copies each row with clone() so the clone's positions can change without touching the source
   * Chapter.
   */
  Memory(Memory toClone)
  {
	elephantPos = new int[2][];
	elephantPos[0] = toClone.elephantPos[0].clone();
	elephantPos[1] = toClone.elephantPos[1].clone();
  }

  @Override
  public Memory clone()
  {
	return new Memory(this);
  }

  @Override
  public void generate(TimeGame game, TimePiece agent)
  {
	genTrainElephantActions(game, agent);
	genCommandElephantActions(game, agent);
  }

  /**
   * Proposes one CommandElephant per existing neighbour of the agent's trained Elephant in its
   * era; nothing is proposed if none is trained.
   */
  private void genCommandElephantActions(TimeGame game, TimePiece agent)
  {
	// See if we have a trained elephant
	TimePiece elep = findTrainedElephant(game, agent.who(), agent.where());
	if (elep != null)
	{
	  int src = elep.where();
	  for (int dirn = 0; dirn < 4; dirn++)
	  {
		int dest = game.topology().adjacencies()[src][dirn];
		if (dest >= 0)
		{
		  // A target holding anything but an agent (moving into it is a Chapter 4 feature), or the
		  // commanding agent itself, is not proposed.
		  if ((game.board[dest] != null && !game.isType(dest, TimePiece.PieceType.TYPE_AGENT)) || dest == agent.where())
		  {
			continue;
		  }
		  game.proposeAction(agent, new CommandElephant(src, dest, dirn));
		}
	  }
	}
  }

  /**
   * Returns the first Elephant in the agent's era owned by who, checking player 0's slot before
   * player 1's. elephantPos must hold each Elephant's current cell, since board[pos] is
   * dereferenced without a null check.
   */
  private TimePiece findTrainedElephant(TimeGame game, int who, int where)
  {
	int agentEra = TimeGame.era(where);
	for (int p = 0; p < 2; p++)
	{
	  int pos = elephantPos[p][agentEra];
	  TimePiece e = game.board[pos];
	  if (e.who() == who)
	  {
		return e;
	  }
	}
	return null;
  }

  private static void genTrainElephantActions(TimeGame game, TimePiece agent)
  {
	// An Elephant next to the agent can be trained only while it belongs to the other player.
	for (int ncell : game.topology().neighbours()[agent.where()])
	{
	  TimePiece cnt = game.board[ncell];
	  if (game.isType(ncell, TimePiece.PieceType.TYPE_ELEPHANT) && cnt.who() != agent.who())
	  {
		game.proposeAction(agent, new TrainElephant(ncell));
	  }
	}
  }

  @Override
  public void drawables(TimeGame game, List<DrawableItem> items,
                        ViewerType viewerType, int viewer, Object resolver)
  {
  }

  /**
   * Agents may enter only a cell holding an agent of the same owner; Elephants may enter any cell
   * without an Elephant; other pieces need an empty cell.
   */
  @Override
  public boolean canOccupyWithoutPushing(TimeGame game, int cell, TimePiece p)
  {
	if (p.what() == TimePiece.PieceType.TYPE_AGENT)
	{
	  if (game.board[cell] == null || game.board[cell].what() == TimePiece.PieceType.TYPE_AGENT && p.who() == game.board[cell].who())
	  {
		return true;
	  }
	  else
	  {
		return false;
	  }
	}
	else if (p.what() == TimePiece.PieceType.TYPE_ELEPHANT)
	{
	  TimePiece victim = game.board[cell];
	  if (victim == null || victim.what() != TimePiece.PieceType.TYPE_ELEPHANT)
	  {
		return true;
	  }
	  else
	  {
		return false;
	  }
	}
	else
	{
	  if (game.board[cell] == null)
	  {
		return true;
	  }
	  else
	  {
		return false;
	  }
	}
  }

  /**
   * Returns the occupant to push when like meets like (agent on agent, Elephant on Elephant);
   * otherwise null.
   */
  @Override
  public TimePiece pushOrTopple(TimeGame game, TimePiece agent, int land, int dirn)
  {
	TimePiece victim = game.board[land];
	if (agent.what() == TimePiece.PieceType.TYPE_AGENT && victim.what() == TimePiece.PieceType.TYPE_AGENT)
	{
	  return victim;
	}
	else if (agent.what() == TimePiece.PieceType.TYPE_ELEPHANT && victim.what() == TimePiece.PieceType.TYPE_ELEPHANT)
	{
	  return victim;
	}
	return null;
  }

  @Override
  public boolean tryAdd(TimeGame game, TimePiece p)
  {
	if (game.board[p.where()] != null)
	{
	  return false;
	}
	game.addPiece(p);
	return true;
  }

  /**
   * Places agent at land and returns any piece displaced further, or null. A same-owner agent is
   * removed and agent is not placed; an agent stepping onto an Elephant changes nothing.
   */
  @Override
  public TimePiece pushInto(TimeGame game, TimePiece agent, int land, int dirn)
  {
	TimePiece victim = game.board[land];
	if (victim == null)
	{
	  game.addPiece(agent);
	  return null;
	}
	else if (victim.what() == TimePiece.PieceType.TYPE_AGENT && agent.what() == TimePiece.PieceType.TYPE_AGENT && agent.who() == victim.who())
	{
	  game.removePiece(land);
	  return null;
	}
	else if (victim.what() == TimePiece.PieceType.TYPE_AGENT && agent.what() == TimePiece.PieceType.TYPE_ELEPHANT)
	{
	  game.removePiece(land);
	  game.addPiece(agent);
	  return null;
	}
	else if (victim.what() == TimePiece.PieceType.TYPE_ELEPHANT && agent.what() == TimePiece.PieceType.TYPE_AGENT)
	{
	  return null;
	}
	else
	{
	  game.removePiece(land);
	  game.addPiece(agent);
	  // A negative dirn means there is no push direction, so the displaced victim is dropped and
	  // null is returned.
	  int backWard = (dirn < 0) ? -1 : game.topology().adjacencies()[land][dirn];
	  if (dirn < 0)
	  {
		return null;
	  }
	  else
	  {
		// The victim moves one step further along dirn and is returned for the caller to resolve.
		return victim.moveTo(backWard);
	  }
	}

  }
}
