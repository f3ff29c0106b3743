/*
 * An action that takes the top piece of a stack off the board into its colour's goal, which the
 * game applies when idx returns IDX.
 */
package game.teubner.laniakea;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import java.util.Arrays;

public class ScoreGoal extends AbstractActionInstance
{
	public static final int IDX = 100;
	final int cell;
	
	public ScoreGoal(int cell)
	{
		this.cell = cell;
	}
	
	@Override
	public String notation(Domain resolver)
	{
		return ((Game) resolver).topology().cellToDescription(cell) + "-Goal";
	}
	
	@Override
	public int fromCell(Domain resolver)
	{
		return cell;
	}
	
	@Override
	public int toCell(Domain resolver)
	{
		LaniakeaGame game = (LaniakeaGame) resolver;
		// Returns a display cell past the board, which applyAction stores as -1.
		return game.goalCell();
	}
	
	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.TRANSLATE;
	}
	
	@Override
	public <T extends Domain> int[] keyCells(T resolver)
	{
		LaniakeaGame game = (LaniakeaGame) resolver;
		// Highlights the goal row's cells together with the start cell.
		int[] allHome = game.allGoals();
		int[] cells = Arrays.copyOf(allHome, allHome.length + 1);
		cells[cells.length - 1] = fromCell(resolver);
		return cells;
	}
	
	@Override
	public int idx()
	{
		return IDX;
	}
}
