/*
 * Keeps the File menu's list of files current when a domain changes or is saved.
 */
package aiai.gui.utility;

import aiai.gui.menus.FileMenu;

/**
 * GUI-level actions when domain has changed state
 *
 */
public class GuiDomainNotifier implements aiai.core.utility.DomainNotifier{

  public GuiDomainNotifier() {
  }

  @Override
  public void domainChange(String fileName) {
    // Null or empty names leave the list untouched, and both callbacks share this rule.
    if(fileName!=null && !fileName.isEmpty()){
      FileMenu.updateFileList(fileName);
    }
  }

  @Override
  public void savedFile(String fileName) {
    if(fileName!=null && !fileName.isEmpty()){
      FileMenu.updateFileList(fileName);
    }
  }

}
