/*
 * Three decoration states, NONE, HIGHLIGHT and LOWLIGHT, with no fields or behaviour.
 */
package aiai.core.graphics;

public enum IconDecorations {
  NONE, HIGHLIGHT, LOWLIGHT
};
