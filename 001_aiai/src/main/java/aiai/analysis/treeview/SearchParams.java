/*
 * Gathers the tree view's drawing and filtering limits into one immutable object, built from user
 * settings laid over defaults plus the view's pixel size.
 */
package aiai.analysis.treeview;

import aiai.core.utility.json.JSONUtilities;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * This class defines and provides the various parameters used in generating the tree.  It exists solely so that the tree
 * parameters can be passed around in a meaningful manner, without the hassle of decomposing it into its atoms.
 */
public class SearchParams
{
  public final int viewWidth;
  public final int viewHeight;
  public final int minWidth;
  public final int maxWidth;
  public final int maxDepth;
  public final int maxChildren;
  public final int minChildren;
  public final int maxNodes;
  public final boolean byVisits;
  public final boolean markOwnerByLevel;
  public final boolean markOwnerByNode;

  public SearchParams(Map<String,Object> userSettings, int width, int height)
  {
    // The map from settings() already holds every key read below, and two of its values differ
    // from the fallbacks given here: depth 3 against 5, and display count 200 against 1000.
    Map<String,Object> settings = settings(userSettings);
    this.viewWidth = width;
    this.viewHeight = height;
    this.minWidth = JSONUtilities.findInt(settings, "nodeWidthCutoff", 15);
    this.maxWidth = JSONUtilities.findInt(settings, "nodeWidthMaximum",50);
    // Clamped to at least 2, which lets the depth-limited filters place one level beneath the
    // root.
    this.maxDepth = Math.max(JSONUtilities.findInt(settings, "nodeMaximumDepth", 5),2);
    this.maxChildren = JSONUtilities.findInt(settings,"nodeMaxChildren",10);
    this.minChildren = JSONUtilities.findInt(settings,"nodeMinChildren",3);
    this.byVisits = JSONUtilities.findBoolean(settings, "nodeScaleByVisits",true);
    this.maxNodes = JSONUtilities.findInt(settings, "nodeMaximumDisplay", 1000);
    this.markOwnerByNode = JSONUtilities.findBoolean(settings, "nodeMarkOwnerByNode",false);
    this.markOwnerByLevel = JSONUtilities.findBoolean(settings, "nodeMarkOwnerByLevel",true);
  }

  public static Map<String,Object> settings(Map<String,Object> userSettings)
  {
    Map<String,Object> mgl = new HashMap<String,Object>();
    mgl.put("nodeWidthCutoff",15);
    mgl.put("nodeWidthMaximum",50);
    mgl.put("nodeMaximumDepth",3);
    mgl.put("nodeMaxChildren",10);
    mgl.put("nodeMinChildren",3);
    mgl.put("nodeMaximumDisplay", 200);
    mgl.put("nodeMarkOwnerByNode",Boolean.FALSE);
    mgl.put("nodeMarkOwnerByLevel",Boolean.TRUE);
    mgl.put("nodeScaleByVisits",Boolean.TRUE);

    // User entries replace defaults key by key, a null map leaves the defaults as they are, and
    // each call builds a new map.
    if (userSettings!=null) mgl.putAll(userSettings);
    return mgl;
  }


  /**
   * Used both for the image background and to fill the node ovals.
   */
  public Color bgColour()
  {
    return Color.LIGHT_GRAY;
  }

}
