/*
 * Gives every agent glyph 47 with '/' as fallback, whatever the agent number.
 */
package world.piece.skin;

public class HalfXSkin extends GlyphPieceSkin
{

  @Override
  protected int glyph(int who)
  { return (who==1) ? 47 : 47; }

  @Override
  protected char glyphFallback(int who)
  { return (who==1) ? '/' : '/'; }
  
}
