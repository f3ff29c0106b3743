package lorderix.world.piece;

import aiai.core.MglCompliant;
import aiai.core.domain.game.Game;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawable;
import aiai.core.world.piece.PieceSkin;

import lorderix.world.board.Board;

/**
 * <p>
 * Components extending Piece are all movable and/or controlled by a player, and can influence
 * Agent actions.
 * </p>
 */
public interface Piece extends MglCompliant, Drawable
{

  /**
   * @return The display name of this piece, if one exists.
   */
  public String name();

  /**
   * @return The owner of this piece.
   */
  public int owner();
  
  /**
   * Changing the owner changes the value of hash(), so any cached board hash must be updated as
   * well.
   */
  public void setOwner(int newOwnerId);

  /**
   * Each piece must occupy one or more cells.
   * 
   * @return The cell this lives in, or -1 (outside play).
   */
  public int cell();

  /**
   * Some pieces may occupy more than one cell, but this is used to set the default spawn cell.
   * 
   * @param board
   * @param cell
   */
  public void setCell(Board board, int cell);

  /**
   * @return The set of image tiles used by this game component.
   */
  public ImageSet imageSet();

  /**
   * @param is
   */
  void setImageSet(ImageSet is);

  /**
   * @return The ID of this piece on the current board.
   */
  int uid();
  
  /**
   * This id is separate from the owner and the cell, and it is unique only within the current
   * board.
   */
  public void setUid(int uid);

  /**
   * Called before inserting into the world, to ensure domain objects are initialised.
   * 
   * @param newResolver
   */
  public void setBoardProperties(Game newResolver);

  /**
   * @return A string to display in a rendered board cell. For block gameboards, this can just give
   *         its owner Id.
   */
  public String abbreviation();

  /**
   * @param name
   * @return The value of the named property.
   */
  public Object getProperty(String name);
  
  /**
   * @param name
   * @param v2
   */
  public void setProperty(String name, Object v2);
  
  /**
   * A key for this piece's present state, XORed into the board hash; it depends on the owner and
   * cell, and for some pieces also on orientation or direction.
   */
  public long hash();

  /**
   * @param cellId
   * @return The hash of this piece as if it were in the given cell.
   */
  public long hashInCell(int cellId);

  /**
   * @param newOwner
   * @return The hash of this piece as if it had the given owner.
   */
  long hashWithOwner(int newOwner);
  
  /**
   * @return The set of assets required for rendering 
   */
  public PieceSkin skin();
}
