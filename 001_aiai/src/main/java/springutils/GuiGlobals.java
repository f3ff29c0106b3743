package springutils;

import java.awt.Frame;

/**
 * Class used to collect the GUI application level singleton objects.
 * It gives the decorative swing elements shared context (generally widely shared resources)
 * without passing references through the underlying UI logic and handling.
 * As a simple example, the default parent-frame for sub-dialogs is held here so that it
 * does not have to be passed around to every method that creates a dialog.
 */
public class GuiGlobals {
  /**
   * Starts null and stays null until a setter call, so dialog code reading it must cope with
   * having no parent frame.
   */
  private static Frame defaultDialogParent;

  public static Frame getDefaultDialogParent() {
    return defaultDialogParent;
  }

  /**
   * Any later call replaces the previous parent for every dialog created afterwards.
   */
  public static void setDefaultDialogParent(Frame defaultDialogParent) {
    GuiGlobals.defaultDialogParent = defaultDialogParent;
  }
}
