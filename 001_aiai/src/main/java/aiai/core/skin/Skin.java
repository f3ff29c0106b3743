package aiai.core.skin;

import aiai.core.graphics.ImageSet;
import aiai.core.world.topology.Topology;

import java.util.EnumSet;
import java.util.Map;

/** A skin creates the graphics for a board, using the selected display flags. */

public interface Skin
{
  /** Marker value for something that is disabled */
  public static final String DISABLED = "x";

  
  /**
   * Create the graphics for a board
   * @param board The board with which we are associated
   * @param width The width
   * @param height The height
   * @param imageSets Any imageSets we might need
   * @param minimum A minimum value
   * @param flags Display flags
   * @return An integer result
   */
  public int createGraphics(Topology board, int width, int height, Map<String, ImageSet> imageSets, int minimum, EnumSet<DisplayFlag>flags);

  
  /**
   * The keys of the objects to be displayed
   * @param taken Additional information for selecting the keys
   * @return A list of display keys
   */
  public String[]displayKeys(Object taken);
}
