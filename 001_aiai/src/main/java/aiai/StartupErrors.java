/*
 * Fixed set of startup problems, each holding a dialog title and a message. displayMessage formats
 * the message with any arguments and shows it as an error dialog. Main uses LOW_MEMORY and
 * UNKNOWN_VERSION as warnings before carrying on, and WRONG_VERSION just before it stops.
 */
package aiai;

import aiai.core.utility.Environment;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public enum StartupErrors
{
  NO_CONFIG("Ai Ai Startup Error",
      "Ai Ai cannot load a configuration file (default.mgc).  This may mean you are trying to run from within the .zip file!"
          + "\n\n- Please make sure you have unzipped the \"ai ai.zip\" file with the folder structure intact."
          + "\n- Please make sure all files in the extracted \"ai ai\" folder have suitable permissions."
          + "\n- Try starting a command/terminal session in the Ai Ai folder, and running from there."
          + "\n\nIf the problems persist, please email help@games.example"),
  
  /**
   * The preferred heap size is read once, when the enum is initialised, and baked into the
   * message.
   */
  LOW_MEMORY("Low memory mode",
      "For optimal performance, Ai Ai requires at least " + Environment.getPreferredHeapspace() + "mb of heap space"
          + "\nTrying to run with low memory settings, but no promises.  In future, please run from the command line with the following settings:"
          + "\njava -jar -Xmx" + Environment.getPreferredHeapspace() + "m \"ai ai.jar\""),

  WRONG_VERSION("Old Java Version",
      "Ai Ai requires java version 17 or later.  You can download it from https://java.com/en/download/."
          + "\n\nNote: Ai Ai will run in either 32 or 64 bit java.  The performance doesn't change much, but memory usage is lower when running with 32-bit."),
  /**
   * The %s is filled by the first argument to displayMessage; Main passes the java.version
   * property.
   */
  UNKNOWN_VERSION("Unknown Java Version",
      "Ai Ai failed to recognise your version of Java (%s), and may not run successfully (java 8 (version 1.8) or higher required).");

  private final String title, message;

//------------------------------------------------------------------------------

  StartupErrors(String title, String message)
  {
    this.title = title;
    this.message = message;
  }
  
//------------------------------------------------------------------------------

  public void displayMessage(Object... params)
  {
    // Every message is treated as a format string. Extra arguments are ignored, so constants with
    // no specifiers can be shown without arguments.
    String msg = String.format(this.message, params);
    JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), msg, this.title, JOptionPane.ERROR_MESSAGE);
  }
 
//------------------------------------------------------------------------------
}

//------------------------------------------------------------------------------
