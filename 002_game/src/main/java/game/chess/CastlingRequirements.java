/*
 * Holds the cells involved in one castling move: where the royal piece and its ally start and end,
 * which cells must be empty and which must not be in check. The values are read from JSON through
 * the topology's cell descriptions or given directly as cell ids.
 */
package game.chess;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.util.Arrays;

public final class CastlingRequirements {

  /**
   * A text descriptor
   */
  public final String label;
  /**
   * King's starting position
   */
  public final int royalFrom;

  /**
   * King's final position
   */
  public final int royalTo;
  /**
   * Rook's starting position
   */
  public final int allyFrom;
  /**
   * Rook's final position
   */
  public final int allyTo;
  /**
   * List of squares which must not be in check
   */
  public final int[] noChecks;
  /**
   * List of empty squares (excluding pieces participating in the castling move)
   */
  public final int[] isEmpty;

  public CastlingRequirements(Object json, Topology topology) {
    royalFrom = topology.descriptionToCell(JSONUtilities.objectFromPath(json, "king.from").toString()).cellId;
    royalTo = topology.descriptionToCell(JSONUtilities.objectFromPath(json, "king.to").toString()).cellId;
    allyFrom = topology.descriptionToCell(JSONUtilities.objectFromPath(json, "rook.from").toString()).cellId;
    allyTo = topology.descriptionToCell(JSONUtilities.objectFromPath(json, "rook.to").toString()).cellId;
    // Without a label, the default is K followed by the description of royalTo.
    label = JSONUtilities.findString(json, "label", "K" + topology.cellToDescription(royalTo));
    // A via list serves as both lists, so noChecks and isEmpty then refer to the same array;
    // otherwise isEmpty and noChecks are read as two separate lists.
    if (JSONUtilities.containsKey(json, "via")) {
      String[] temp = JSONUtilities.findStringArray(json, "via");
      int[] via = new int[temp.length];
      for (int i = 0; i < temp.length; ++i)
        via[i] = topology.descriptionToCell(temp[i]).cellId;
      noChecks = via;
      isEmpty = via;
    }
    else {
      String[] empties = JSONUtilities.findStringArray(json, "isEmpty");
      isEmpty = new int[empties.length];
      for (int i = 0; i < empties.length; ++i)
        isEmpty[i] = topology.descriptionToCell(empties[i]).cellId;
      final String[] checks = JSONUtilities.findStringArray(json, "noChecks");
      noChecks = new int[checks.length];
      for (int i = 0; i < checks.length; ++i)
        noChecks[i] = topology.descriptionToCell(checks[i]).cellId;
      
    }
  }

  /**
   * The via array is shared as both isEmpty and noChecks, so a change to one shows in the other.
   */
  public CastlingRequirements(String label, int kingFrom, int kingTo, int rookFrom, int rookTo, int[] via) {
    this.label = label;
    royalFrom = kingFrom;
    royalTo = kingTo;
    allyFrom = rookFrom;
    allyTo = rookTo;
    isEmpty = via;
    noChecks = via;
  }

  @Override
  public String toString() {return label + ":K" + royalFrom + "-" + royalTo + "; R" + allyFrom + "-" + allyTo + "; isEmpty " + Arrays.toString(isEmpty) + "; noChecks "  + Arrays.toString(noChecks);}
}
