package lorderix.world.piece;

import aiai.core.utility.FactoryException;

import lorderix.Stateful;

import world.piece.skin.NoughtOrCrossSkin;

/**
 * The token used for piece-patterns games.
 */
public class OX extends Stone
{
  /**
   * Create a new, empty piece.
   */
  public OX()
  {
    super();
    // The plain constructor names the piece "Cross", while a copy is named "Nought/Cross".
    name = "Cross";
  }
  
  /**
   * Clone constructor.
   * @param clone The game component to copy.
   */
  public OX(OX clone)
  {
    super(clone);
    name =  "Nought/Cross";
  }
  
  @Override
  public void init(Object resolver, Object json) throws FactoryException
  {
    super.init(resolver, json);
    // This always replaces the skin chosen by Stone.init, even when one was already set.
    renderer = new NoughtOrCrossSkin();
  }
  
  @Override
  public Stateful deepCopy()
  {
    return new OX(this);
  }

}
