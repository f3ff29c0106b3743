package aiai.gui.utility;

/**
 * Implemented by components that must react when an identity they depend on changes.
 *
 */
public interface Managed {

  /**
   * Called when an identity the component depends on changes.
   */
  public void identityChange();

}
