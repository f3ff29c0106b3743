/*
 * Builds the nodes to draw, as one list per depth, root first.
 */
package aiai.analysis.treeview;

import aiai.core.domain.Domain;

import java.util.List;

import search.Search;

public interface TreeFilter
{
  List<List<TreeNode>> buildTree(Domain domain, SearchParams params, Search search);
}
