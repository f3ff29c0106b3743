/*
 * Turns a mouse drag into the legal moves to offer the player. The press and release points each
 * snap to one cell, every generated action is matched against that pair, and the notations of the
 * matches come back as prompts. Null is returned when either point maps to no single cell or when
 * generating actions throws.
 */
package game.hayward.ttykm;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.Drawer;

import game.GameController;
import game.hayward.ttykm.actions.RemoveSeed;

import java.util.ArrayList;
import java.util.List;

public class TimeController extends GameController
{
  public TimeController(Game g, int w, int h)
  {
	super(g, w, h);
  }

  @Override
  public String[] clickActions(Drawer drawer, Domain dom, int dx, int dy, int ux, int uy, int vx, int vy, boolean isPlayer)
  {
	int[] uSelected = closestCell(dom, ux, uy, false);
	if (uSelected != null && uSelected.length == 1)
	{
	  // the move must be a regular move
	  int[] dSelected = closestCell(dom, dx, dy, true);

	  if (dSelected != null && dSelected.length == 1)
	  {
		List<? extends ActionInstance> allMoves;
		try
		{
		  allMoves = dom.generateActions();
		}
		catch (Exception e)
		{
		  e.printStackTrace();
		  return null;
		}
		List<ActionInstance> actions = new ArrayList<ActionInstance>();
		for (ActionInstance ai : allMoves)
		{
		  // An action matches only when it starts at the pressed cell and ends at the released
		  // cell.
		  if (ai.fromCell(dom) == dSelected[0] && ai.toCell(dom) == uSelected[0])
		  {
			actions.add(ai);
		  }
		  // A click on a single cell selects a RemoveSeed there
		  else if (ai instanceof RemoveSeed && dSelected[0] == uSelected[0] && dSelected[0] == ai.fromCell(dom))
		  {
			actions.add(ai);
		  }
		}

		// Prompt the user with the possible actions
		String[] prompts = new String[actions.size()];
		for (int i = 0; i < actions.size(); i++)
		{
		  prompts[i] = actions.get(i).notation(dom);
		}
		// An empty array, not null, is returned when no action matches the drag.
		return prompts;
	  }
	}

	return null;
  }
}
