package aiai.gui.utility;

import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class ControlUtilities {

  /**
   * Abstraction of the creation of nav buttons
   *
   * @param glyph        The icon
   * @param cmd          The action command
   * @param tipText      The tip text
   * @param alt          Not used
   * @param ourListener  The listener notified when the button is pressed
   * @return The new button
   */
  public static JButton makeNavigationButton(GlyphImages glyph, String cmd, String tipText, String alt, ActionListener ourListener) {
    // Builds a button with no text, so the icon and tooltip are the only visible cues; the alt
    // argument is ignored.
    JButton button = new JButton();
    button.setActionCommand(cmd);
    button.setToolTipText(tipText);
    button.addActionListener(ourListener);

    // Normal icon plus a lowlighted one for the disabled state
    button.setIcon(glyph.toIcon(IconDecorations.NONE));
    // Swing shows this icon while the button is disabled, so enableDisableControls changes how the
    // button looks without replacing icons.
    button.setDisabledIcon(glyph.toIcon(IconDecorations.LOWLIGHT));
    return button;
  }

  /**
   * Returns the text of the first selected button in the group, or null when the group is null,
   * empty or has nothing selected.
   */
  public static String getRadioGroupSelection(ButtonGroup group) {
    if (group != null) {
      for (Enumeration<AbstractButton> iter = group.getElements(); iter.hasMoreElements();) {
        AbstractButton button = iter.nextElement();

        if (button.isSelected()) {
          return button.getText();
        }
      }
    }

    return null;
  }

  /**
   * Selects the radio button with the given text, and optionally executes its listeners
   * 
   * @param group The button group to search
   * @param selection The text of the button to select
   * @param triggerListeners Whether the button's listeners are invoked afterwards
   * @return true if a matching button was found
   */
  public static boolean setRadioGroupSelection(ButtonGroup group, String selection, boolean triggerListeners) {
    if (group != null) {
      for (Enumeration<AbstractButton> iter = group.getElements(); iter.hasMoreElements();) {
        AbstractButton button = iter.nextElement();

        // Text is compared exactly and case-sensitively; a button with null text throws here,
        // while a null selection matches nothing.
        if (button.getText().equals(selection)) {
          button.setSelected(true);

          if (triggerListeners) {
            for (ActionListener al : button.getActionListeners()) {
              // Listeners are queued on the event thread and get a null event, so they run after
              // this method returns and must not read the event.
              SwingUtilities.invokeLater(() -> {
                al.actionPerformed(null);
              });
            }
          }

          return true;
        }
      }
    }

    return false;
  }

  /**
   * Wraps the component in a horizontal box; callers must add the returned box, not the original
   * component.
   */
  public static Component leftJustify(Component c) {
    Box b = Box.createHorizontalBox();
    b.add(c);
    // Glue pushes the component to the left
    b.add(Box.createHorizontalGlue());
    return b;
  }

}
