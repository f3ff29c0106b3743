package game.hayward.ttykm;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;

import java.util.EnumSet;
import java.util.List;

/**
 * Drawer for the time-travelling game.
 */
public class TimeDrawer extends AbstractGameDrawer
{
  public TimeDrawer(Game game, int w, int h, EnumSet<DisplayFlag> flags)
  {
	super(game, w, h, flags);
  }

  /**
   * Picks the image to drag from a cell that some action starts from:
   * a pawn first, then anything not marked "[low]", then anything in the cell.
   */
  @Override
  public ImageSet getDraggableImage(ViewerType viewerType, int player, Domain dom, Controller controller,
                                    int cell, int start_x, int start_y, boolean isTopToBottomView)
  {
	try
	{
	  if (dom.isTerminal()) return null;

	  // Only the first action starting at cell is needed; the loop then breaks whatever the search
	  // found.
	  for (ActionInstance ai : dom.generateActions())
	  {
		int tCell = ai.fromCell(dom);
		if (tCell == cell)
		{
		  List<DrawableItem> things = ((Game) dom).drawables(viewerType, player, this);
		  for (int ii = 0; ii < things.size(); ii++)
		  {
			DrawableItem di = things.get(ii);

			if (di.cellId == cell && di.key.startsWith("pawn"))
			{
			  // We found the one to return
			  ImageSet ims = imageSets.get(di.key);
			  // In a top-to-bottom view the image is turned 180 degrees to match the flipped
			  // board.
			  if (isTopToBottomView)
			  {
				return new ImageSet(ims.getOffset().x, ims.getOffset().y, 16, ImageProcessing.rotate180(ims.getImage()));
			  }
			  else
			  {
				return ims;
			  }
			}
		  }

		  // No pawn on the cell, so prefer any item whose key is not marked "[low]".
		  for (int ii = 0; ii < things.size(); ii++)
		  {
			DrawableItem di = things.get(ii);

			if (di.cellId == cell && !di.key.startsWith("[low]"))
			{
			  // We found the one to return
			  ImageSet ims = imageSets.get(di.key);
			  if (isTopToBottomView)
			  {
				return new ImageSet(ims.getOffset().x, ims.getOffset().y, 16, ImageProcessing.rotate180(ims.getImage()));
			  }
			  else
			  {
				return ims;
			  }
			}
		  }

		  // The last pass takes any item in the cell so that something can still be dragged.
		  for (int ii = 0; ii < things.size(); ii++)
		  {
			DrawableItem di = things.get(ii);
			if (di.cellId == cell)
			{
			  // We found the one to return
			  ImageSet ims = imageSets.get(di.key);
			  if (isTopToBottomView)
			  {
				return new ImageSet(ims.getOffset().x, ims.getOffset().y, 16, ImageProcessing.rotate180(ims.getImage()));
			  }
			  else
			  {
				return ims;
			  }
			}
		  }
		  break;
		}
	  }
	}
	catch (Exception e)
	{
	  // Any failure while searching means nothing is dragged.
	  e.printStackTrace();
	}

	return null;
  }
}
