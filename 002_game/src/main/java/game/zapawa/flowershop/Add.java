/*
 * Describes one placement move: a piece put onto a single cell, a stalk when owner is 0 and that
 * player's flower otherwise, rendered as notation through the game's topology.
 */
package game.zapawa.flowershop;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Add extends AbstractActionInstance {
  final int cell;
  final int owner;

  public static final int IDX = 0;

  public Add(final int cell, final int owner) {
    this.cell = cell;
    this.owner = owner;
  }

  @Override
  public int fromCell(Domain resolver) {
    // A placement has no origin, so -1 marks the absent source cell.
    return -1;
  }

  @Override
  public int toCell(Domain resolver) {
    return cell;
  }

  @Override
  public String notation(final Domain resolver) {
    return ((owner == 0 ? "Stalk@" : "Flower@") + ((Game) resolver).topology().cellToDescription(toCell(resolver)));
  }

  @Override
  public ActionDisplayType displayType() {
    return ActionDisplayType.ADD;
  }

  public int cell() {
    return cell;
  }

  @Override
  public int idx() {
    return IDX;
  }
}
