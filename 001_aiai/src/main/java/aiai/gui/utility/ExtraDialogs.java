/*
 * Thin static wrappers for the GUI's file chooser, plus a prompt to pick a search class by name.
 * The two file methods pass their arguments straight through to StandardDialogs.
 */
package aiai.gui.utility;

import aiai.core.swing.StandardDialogs;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import search.Search;
import search.SearchUtils;

public final class ExtraDialogs {

  public static final String selectFile(JFrame parent, boolean isOpen, String description, String... extensions) {
    return StandardDialogs.selectFile(parent, isOpen, description, extensions);
  }

  public static final String selectFile(JFrame parent, boolean isOpen, File path, String description, String... extensions) {
    return StandardDialogs.selectFile(parent, isOpen, path, description, extensions);
  }

  /**
   * Offers the canonical name of each class from SearchUtils.listAllSearches, with the first
   * preselected. It returns the chosen name, or null if the dialog is cancelled.
   */
  public static final String promptForSearch(JFrame parent) {
    List<Class<? extends Search>> ais = SearchUtils.listAllSearches();
    String[] prompts = new String[ais.size()];
    for (int i=0; i<ais.size(); i++) {
      Class<? extends Search> c = ais.get(i);
      prompts[i] = c.getCanonicalName();
    }

    String srch = (String) JOptionPane.showInputDialog(parent, "Select a class to describe", "Select class", JOptionPane.PLAIN_MESSAGE, null, prompts, prompts[0]);

    return srch;
  }

}
