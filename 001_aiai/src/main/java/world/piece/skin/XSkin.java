/*
 * Draws each owner's piece as the glyph X, with X as fallback too; images are keyed by owner.
 */
package world.piece.skin;

public class XSkin extends GlyphPieceSkin
{

  @Override
  protected int glyph(int who)
  { return 'X'; }

  @Override
  protected char glyphFallback(int who)
  { return 'X'; }

  public static String key( int who )
  {
    return XSkin.class.getSimpleName() + "#" + who;
  }

}
