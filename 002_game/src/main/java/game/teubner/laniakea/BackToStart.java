/*
 * Describes moving a piece from a board cell back to the start area of a LaniakeaGame. The game
 * resolves both the target cell and the home cells the action reports as key cells.
 */
package game.teubner.laniakea;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.edit.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import java.util.Arrays;

public class BackToStart extends AbstractActionInstance
{

  @Override
  public int fromCell(Domain resolver)
  {
    return cell;
  }

  @Override
  public int toCell(Domain resolver)
  {
    LaniakeaGame game = (LaniakeaGame) resolver;
    // The target is one past homePieceCell, whereas BringOn takes its source from homePieceCell
    // itself.
    return game.homePieceCell() + 1;
  }

  @Override
  public String notation(Domain resolver)
  {
    return ((Game)resolver).topology().cellToDescription(fromCell(resolver)) + "-Start";
  }

  @Override
  public <T extends Domain> int[] keyCells(T resolver)
  {
    LaniakeaGame game = (LaniakeaGame) resolver;
    int[] allHome = game.allHome();
    // The home cells are copied into an array one slot longer, with the source cell last, so home
    // cells {a, b} give {a, b, from}.
    int[] cells = Arrays.copyOf(allHome, allHome.length + 1);
    cells[cells.length - 1] = fromCell(resolver);
    return cells;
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

  public BackToStart(int cell)
  {
    this.cell = cell;
  }

  final int cell;

  public final static int IDX = 2;


}
