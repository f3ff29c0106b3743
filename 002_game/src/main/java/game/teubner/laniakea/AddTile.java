/*
 * Represents placing a tile of a numbered type on a cell. The tile's source is the LaniakeaGame's
 * off-board cell for that type, and the base action supplies the target.
 */
package game.teubner.laniakea;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class AddTile extends Add
{

  final int tile;
  // ---------------------------------------------------------------------------------------------|

  public AddTile(int cell, int type)
  {
    super(cell);
    tile = type;
  }

  @Override
  public int fromCell(Domain resolver)
  {
    LaniakeaGame game = (LaniakeaGame) resolver;
    return game.offTileCell(tile);
  }

  @Override
  public int toCell(Domain resolver)
  {
    LaniakeaGame game = (LaniakeaGame) resolver;
    // A negative base target falls back to the tile's off-board cell.
    int to = super.toCell(resolver);
    if (to >= 0)
      return to;
    else
      return game.offTileCell(tile);
  }

  @Override
  public String notation(Domain resolver)
  {
    int cell = cell();
    String cellName = cell < 0 ? "Off" : ((Game) resolver).topology().cellToDescription(toCell(resolver));
    // Types 0, 1 and 2 each get their own prefix and any other value gets xx, so type 2 on a cell
    // described as D reads "x- D".
    switch (tile) {
      case 0: return "-- " + cellName;
      case 1: return "-x " + cellName;
      case 2: return "x- " + cellName;
      default: return "xx " + cellName;
    }
  }

  @Override
  public int idx()
  {
    return IDX;
  }

  public final static int IDX = 101;


}
