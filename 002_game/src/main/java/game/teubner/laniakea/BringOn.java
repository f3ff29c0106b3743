/*
 * Describes bringing a piece from the start area onto a board cell of a LaniakeaGame. The source
 * comes from the game's home piece cell, and the target is the cell given at construction.
 */
package game.teubner.laniakea;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.edit.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import java.util.Arrays;

public class BringOn extends AbstractActionInstance
{

  @Override
  public int fromCell(Domain resolver)
  {
    LaniakeaGame game = (LaniakeaGame) resolver;
    return game.homePieceCell();
  }

  @Override
  public int toCell(Domain resolver)
  {
    return cell;
  }

  @Override
  public <T extends Domain> int[] keyCells(T resolver)
  {
    LaniakeaGame game = (LaniakeaGame) resolver;
    int[] allHome = game.allHome();
    int[] cells = Arrays.copyOf(allHome, allHome.length + 1);
    // Key cells are every home cell followed by the target cell, in an array one longer than
    // allHome.
    cells[cells.length - 1] = toCell(resolver);
    return cells;
  }

  @Override
  public String notation(Domain resolver)
  {
    // The notation is "Start-" followed by the target cell's description, the reverse of
    // BackToStart's "cell-Start".
    return "Start-" + ((Game)resolver).topology().cellToDescription(toCell(resolver));
  }

  @Override
  public ActionDisplayType displayType()
  {
    return ActionDisplayType.TRANSLATE;
  }

  @Override
  public int idx()
  {
    return IDX;
  }

  public int cell()
  {
    return cell;
  }

  // ---------------------------------------------------------------------------------------------|

  public BringOn(int cell)
  {
    this.cell = cell;
  }

  final int cell;

  public final static int IDX = 0;


}
