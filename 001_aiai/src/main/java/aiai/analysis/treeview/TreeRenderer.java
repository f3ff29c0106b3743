/*
 * Turns a filter's per-depth node lists into an image of the given size.
 */
package aiai.analysis.treeview;

import java.awt.image.BufferedImage;
import java.util.List;

public interface TreeRenderer
{
  /**
   * @param hierarchy is a list-of-depths-of-nodes.
   */
  BufferedImage render(SearchParams params, int w, int h, List<List<TreeNode>> hierarchy);
}
