/*
 * Describes an action that gives one cell to a given owner. The cell serves as both source and
 * target, the action is shown as a change in place, and its notation is the cell description
 * followed by an arrow and the owner's colour.
 */
package game.sadomwattana.sayu;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.AgentColour;
import aiai.core.world.topology.Topology;

public class ChangeOwner extends AbstractActionInstance
{
  final int cell, owner;
  public final static int IDX = 0xB;

  public ChangeOwner(final int cell, final int owner)
  {
    this.cell = cell;
    this.owner = owner;
  }

  @Override
  public int priority()
  {
    return 1;
  }

  @Override
  public int fromCell(final Domain resolver)
  {
    return cell;
  }

  @Override
  public int toCell(final Domain resolver)
  {
    return cell;
  }

  @Override
  public String notation(final Domain resolver)
  {
    final Topology topology = ((Game) resolver).topology();
    return topology.cellToDescription(toCell(resolver)) + "->" + AgentColour.forIndex(owner);
  }

  @Override
  public ActionDisplayType displayType()
  {
    return ActionDisplayType.MODIFY;
  }

  public int cell()
  {
    return cell;
  }

  public int owner()
  {
    return owner;
  }

  @Override
  public int idx()
  {
    // The constant 0xB identifies this kind of action.
    return IDX;
  }
}
