/*
 * Maps a float score to one of nine outcome classes. Each class carries the glyph, the short
 * notation and the text label used to show it.
 */
package aiai.gui.utility;

import aiai.core.icons.main.GlyphImages;

/**
 * Classification of a position's score, with an icon, a notation and a description for each class.
 *
 */
public enum ScoreClassification {
  LOST(GlyphImages.LOST, "0-1", "loss"),
  VERY_BAD(GlyphImages.V_SAD, "-+", "losing"),
  NOT_GOOD(GlyphImages.SAD, "-/=", "disadvantage"),
  EVEN(GlyphImages.NEUTRAL, "=", "even"),
  DRAW(GlyphImages.DRAWN, "\ufffd-\ufffd", "drawn"),
  GOOD(GlyphImages.HAPPY, "+/=", "advantage"),
  VERY_GOOD(GlyphImages.V_HAPPY, "+-", "winning"),
  WON(GlyphImages.WON, "1-0", "win"),
  UNKNOWN(GlyphImages.UNKNOWN_OR_ILLEGAL, "", "unclassifiable/illegal");

  public final GlyphImages icon;
  public final String notation;
  public final String description;

  ScoreClassification(GlyphImages icon, String notation, String description) {
    this.icon = icon;
    this.notation = notation;
    this.description = description;
  }

  /**
   * The int cast truncates toward zero, so the exact cases catch any score from -1 down to just
   * above -2, from 1 up to just below 2, and from -3 to just above -4. A score of -0.9 truncates
   * to 0 and falls to the range checks, giving VERY_BAD. Those bounds are strict: 0.6 gives GOOD,
   * 0.61 gives VERY_GOOD, and anything from -0.1 to 0.1 is EVEN.
   */
  public static ScoreClassification classify(float score) {
    switch ((int)score) {
    case -3: return UNKNOWN;
    case -1: return LOST;
    case  1: return WON;
    }
    if (score < -0.6) return VERY_BAD;
    if (score < -0.1) return NOT_GOOD;
    if (score >  0.6) return VERY_GOOD;
    if (score >  0.1) return GOOD;
    return EVEN;
  }
}
