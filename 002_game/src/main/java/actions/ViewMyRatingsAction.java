/*
 * Swing action that fetches the current user's ratings across all games and shows them as an HTML
 * table in a scrolling dialog titled with the username. Like the per-game ratings action, it
 * registers with Main's managed components, so identityChange keeps it enabled only while logged
 * in. Server failures go to RemoteCalls.showError; exceptions are printed and also reported
 * through RemoteCalls.showException.
 */
package actions;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.Main;
import gui.ScrollingTextDialogue;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class ViewMyRatingsAction extends AbstractAction implements Managed {

  private static final long serialVersionUID = -8351108503034491082L;

  public ViewMyRatingsAction() {
    super("My Ratings", null);
    Main.addToManagedComponents(this);
  }

  @SuppressWarnings("unchecked")
  public void actionPerformed(ActionEvent e) {

    try {
      // No game is chosen here; the request is built only from the stored username and password.
      WebResponse response = RemoteCalls.myRating(Identity.getUsername(), Identity.getPassword());
      if (response.isSuccess()) {
        Map<String, Object> json = (Map<String, Object>) JSONUtilities.stringToJSON(response.responseBody);
        List<Map<String, Object>> records = (List<Map<String, Object>>) json.get("records");
        final StringBuilder body = new StringBuilder();
        body.append("<html>");
        body.append("<table>");
        // The header columns must stay in the same order as the per-record appends below:
        // game_name, game_file, elo, wins, draws, losses.
        body.append("<tr><th>Game</th><th>File</th><th>ELO</th><th>Wins</th><th>Draws</th><th>Losses</th></tr>");
        for (Map<String, Object> row : records) {
          body.append("<tr>");
          body.append("<td>").append(row.get("game_name")).append("</td>");
          body.append("<td>").append(row.get("game_file")).append("</td>");
          body.append("<td>").append(row.get("elo")).append("</td>");
          body.append("<td>").append(row.get("wins")).append("</td>");
          body.append("<td>").append(row.get("draws")).append("</td>");
          body.append("<td>").append(row.get("losses")).append("</td>");
          body.append("</tr>");
        }
        body.append("</table>");
        body.append("</html>");
        ScrollingTextDialogue dlg = new ScrollingTextDialogue("Ratings for " + Identity.getUsername(), body.toString());
        dlg.setVisible(true);
      } else {
        RemoteCalls.showError("My Ratings", response);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      // Unlike the per-game ratings action, the exception is also shown to the user, not only
      // printed.
      RemoteCalls.showException("My Ratings", ex);
    }
  }

  @Override
  public void identityChange() {
    setEnabled(Identity.isLoggedIn());
  }
}
