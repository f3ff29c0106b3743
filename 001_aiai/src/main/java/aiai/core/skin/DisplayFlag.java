package aiai.core.skin;

import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.Map;

/** Flags that indicate which features of a skin should be drawn */

public enum DisplayFlag
{
  // Graphics flags. These ones here are about the board only
  BOARD("showBoard"),		// the board/pieces
  GRID("showGrid"),			// the grid underneath the board
  ADJACENCIES("showAdjacencies"),
  OUTER_LABELS("showBoardLabels"),
  INNER_LABELS("showInnerBoardLabels"),
  HANDICAPS("showHandicapPoints"),
  SIDES("showPlayerSides"),
  
  // these are not among the MGL display keys
  DIAMOND_GRID("showGrid"),
  TABLE(null),
  GAME_MOVE_ORDER("showMoveOrder"),
  AVAILABLE_MOVE(null);
  
  /** Instantiate the particulars of a display flag */
  DisplayFlag(String mgl)
  {
    mglName = mgl;
  }

  /** Return a set containing all the possible flags */
  public static EnumSet<DisplayFlag>allFlags()
  {
    return EnumSet.allOf(DisplayFlag.class);
  }
	
  /**
   * The keys cover only the board flags, in declaration order. The later flags are left out
   * because they are not MGL display keys. The array is shared and returned directly, so callers
   * must not change it.
   */
  private static final String[] mglKeys = new String[]{ BOARD.mglName,GRID.mglName, ADJACENCIES.mglName,
     OUTER_LABELS.mglName, INNER_LABELS.mglName, HANDICAPS.mglName, SIDES.mglName
  };
  
  /** Return the strings we need to look for in a "display" item in MGL */
  public static String[]mglKeys(){ return mglKeys; }

  /** Figure out from a set of Display items in MGL what flags we need */
  public static EnumSet<DisplayFlag>flagsFromMgl(Map<String, Object>display)
  {
    // Starts empty and adds each flag whose key is not switched off. DIAMOND_GRID reads the same
    // "showGrid" key as GRID, so the two always come out together.
    EnumSet<DisplayFlag> flags = EnumSet.noneOf(DisplayFlag.class);
    for (DisplayFlag df : values())
    {
      // Passes true as the default, so a key missing from the display item leaves its flag on.
      boolean show = JSONUtilities.findBoolean(display, df.mglName,true);
      if (show) flags.add(df);
    }
		
    return flags;
  }

  /** Get a version of the board that is uncluttered.
   *  We show only the table, the board and the grid.
   */
  public static EnumSet<DisplayFlag>uncluttered()
  {
    // Left out are the labels, adjacencies, handicaps, sides and the move flags.
    return EnumSet.of(TABLE,BOARD,GRID);
  }

  /** The flag as it appears in MGL */
  public final String mglName;
};
