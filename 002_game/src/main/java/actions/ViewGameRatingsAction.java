/*
 * Swing menu action that asks the user to pick a game file, fetches that game's rating table from
 * the server using the logged-in identity, and shows it as an HTML table in a scrolling dialog.
 * The constructor registers the action with Main's managed components, so identityChange can
 * enable it only while a user is logged in. Server failures go to RemoteCalls.showError, while any
 * exception is only printed.
 */
package actions;

import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.Main;
import gui.ScrollingTextDialogue;
import gui.SelectActiveGameDlg;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class ViewGameRatingsAction extends AbstractAction implements Managed {

  private static final long serialVersionUID = -8351108503034491082L;

  public ViewGameRatingsAction() {
    super("View Game Ratings", null);
    Main.addToManagedComponents(this);
  }

  @SuppressWarnings("unchecked")
  public void actionPerformed(ActionEvent e) {

    try {
      // The dialog is shown before gameFile is read, so this relies on setVisible blocking until
      // the user closes it; a null or empty selection means no request is sent.
      SelectActiveGameDlg selGameDlg = new SelectActiveGameDlg("Select Game");
      selGameDlg.setVisible(true);
      String filename = selGameDlg.gameFile;
      if (filename != null && !filename.isEmpty()) {
        // The server receives the relative form of the chosen path from FileUtils, not the path as
        // picked.
        WebResponse response = RemoteCalls.gameRating(Identity.getUsername(), Identity.getPassword(),
            FileUtils.relativeFilename(filename));
        if (response.isSuccess()) {
          // The body must be a JSON object holding a "records" list; if "records" is missing, the
          // loop below throws and the catch only prints the trace.
          Map<String, Object> json = (Map<String, Object>) JSONUtilities.stringToJSON(response.responseBody);
          List<Map<String, Object>> records = (List<Map<String, Object>>) json.get("records");
          final StringBuilder body = new StringBuilder();
          body.append("<html>");
          body.append("<table>");
          body.append("<tr><th>User</th><th>ELO</th><th>Wins</th><th>Draws</th><th>Losses</th></tr>");
          for (Map<String, Object> row : records) {
            body.append("<tr>");
            // Values are appended as-is, so a record lacking a key shows "null" in that cell.
            body.append("<td>").append(row.get("username")).append("</td>");
            body.append("<td>").append(row.get("elo")).append("</td>");
            body.append("<td>").append(row.get("wins")).append("</td>");
            body.append("<td>").append(row.get("draws")).append("</td>");
            body.append("<td>").append(row.get("losses")).append("</td>");
            body.append("</tr>");
          }
          body.append("</table>");
          body.append("</html>");
          ScrollingTextDialogue dlg = new ScrollingTextDialogue("Ratings for " + filename, body.toString());
          dlg.setVisible(true);
        } else {
          RemoteCalls.showError("Ratings", response);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void identityChange() {
    // Enabled exactly when Identity reports a logged-in user.
    setEnabled(Identity.isLoggedIn());
  }
}
