/*
 * Menu option that reads the search visualiser settings from Context and passes them through
 * SearchParams.settings. It shows the resulting map in a dialog and writes that map back to
 * Context under the same key only when the dialog is not cancelled.
 */
package aiai.gui.menus.optionprovider;

import aiai.Context;
import aiai.analysis.treeview.SearchParams;
import aiai.gui.dialogue.GenericMglEditorDialog;

import java.awt.event.ActionEvent;
import java.util.Map;

public class VisualiserSettingsOption extends CommonOptionProvider {

  private static final long serialVersionUID = 3385984251748781440L;

  public VisualiserSettingsOption() {
    super("Visualiser Settings, ...", null, "Visualiser Settings, ...", -1, null, OptionAccessType.AI_DEV);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // The stored value is cast unchecked to a map. A value of another type throws a
      // ClassCastException here, which the catch below prints.
      Map<String, Object> mgl = SearchParams
          .settings((Map<String, Object>) Context.get("searchVisualiserSettings"));
      GenericMglEditorDialog settings = new GenericMglEditorDialog("Visualiser Settings", mgl);
      settings.setVisible(true);
      if (!settings.isCancelled) {
        Context.put("searchVisualiserSettings", mgl);
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

}
