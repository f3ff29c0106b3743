/*
 * Contract for rendering a chess position per viewer: board drawables, a status text and a
 * description of one selected cell.
 */
package game.chess;

import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;

import java.util.List;

public interface StateDisplay {
	List<DrawableItem> drawables(ChessEngine engine, ViewerType type , int viewer, Object resolver);
	String stateDescription(ChessEngine engine, ViewerType type , int viewer);
	String textForCell(ChessEngine engine, ViewerType type , int viewer, int cell);
}
