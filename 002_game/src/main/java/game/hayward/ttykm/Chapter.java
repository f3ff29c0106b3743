package game.hayward.ttykm;

import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;

import game.hayward.ttykm.pieces.TimePiece;

import java.util.List;

/** The Chapter interface provides the expected behavior for the game variations. */
public interface Chapter
{
  /**
   * Generates the chapter-specific actions for the given agent.
   *
   * @param game The instantiation of the game with the current state.
   * @param agent The agent for which the set of possible actions has to be generated.
   */
  void generate(final TimeGame game, final TimePiece agent);

  /**
   * Clones the current chapter to a new chapter and returns it.
   *
   * @return the new chapter.
   */
  Chapter clone();

  /**
   * Contains set of all commands needed to draw the elements in the Render panel and also print the
   * elements in the text panel.
   *
   * @param game The instantiation of the game with the current state.
   * @param drawables List of all the DrawableItem objects to be drawn on the Render Panel.
   * @param viewerType Whether the current viewer is a Renderer or an Actor, within the Render
   *     Panel.
   * @param viewer Id of the current viewer.
   * @param resolver Drawer used for the text.
   */
  void drawables(
      final TimeGame game,
      final List<DrawableItem> drawables,
      final ViewerType viewerType,
      final int viewer,
      final Object resolver);

  /**
   * Checks if the agent can occupy a cell without pushing any agents or pieces.
   *
   * @param game The instantiation of the game with the current state.
   * @param cell Location for the agent to occupy.
   * @param agent Agent which is occupying.
   * @return True if the cell can be occupied without pushing or toppling anything, false otherwise.
   */
  boolean canOccupyWithoutPushing(final TimeGame game, final int cell, final TimePiece agent);

  /**
   * Pushes or topples any pieces when the agent occupies at the position or advances on them.
   *
   * @param game The instantiation of the game with the current state.
   * @param agent The agent which is interacting
   * @param cell The cell the agent is at
   * @param dirn Corresponding direction of agent
   * @return The piece to push
   */
  TimePiece pushOrTopple(
      final TimeGame game, final TimePiece agent, final int cell, final int dirn);

  /**
   * Adds a piece into play if nothing is in the way.
   *
   * @param game The instantiation of the game with the current state.
   * @param that The agent which is interacting
   * @return True if added, false if something was in the way.
   */
  boolean tryAdd(final TimeGame game, final TimePiece that);

  /**
   * Pushing some piece into a cell.
   *
   * @param game The instantiation of the game with the current state.
   * @param mover Piece interacting with.
   * @param cell Where to go.
   * @param dirn Direction of push in.
   * @return What got pushed.
   */
  TimePiece pushInto(final TimeGame game, final TimePiece mover, final int cell, final int dirn);
}
