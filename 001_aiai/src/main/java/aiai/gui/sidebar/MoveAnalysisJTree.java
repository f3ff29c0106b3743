package aiai.gui.sidebar;

import aiai.Context;
import aiai.core.domain.Domain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import search.node.DisplayNode;
import search.node.Node;
import search.util.NodeSorters;

/**
 *  Hierarchical tree of moves and their analysis so far, based on Search object visits
 */
public class MoveAnalysisJTree extends JPanel implements TreeSelectionListener
{

	private static final long serialVersionUID = 662853872388361710L;

	// JTree objects
	private final JTree jtree;
	/**
	 * A placeholder node whose label is never shown, since the root is hidden. Its children are
	 * the rows the user sees.
	 */
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
	
	private static final String sortMode = "score";
	
	// These objects are used to associate a JTree node with the corresponding Node in the search tree
	private static class NodeData {
		public DisplayNode n;
		public int visits;
		public String valueDescription;
		public Domain parentDom;  // Pointer to parent domain, so we can expand the children
		/**
		 * Visits and the value description are copied at construction, so the label stays fixed
		 * even if the search keeps running. The renderer instead reads live visits from n.
		 */
		public NodeData(final Domain domain, final DisplayNode displayNode) {
			n = displayNode;
			visits = displayNode.visits();
			valueDescription = displayNode.valueDescription();
			parentDom = domain;
		}
		@Override
		public String toString() {
			// If the domain fails to describe the action, the row shows "???" instead of breaking
			// the whole tree paint.
			try {
				return parentDom.actionDescription(n.n()) + ", " + visits + ", " + valueDescription;
			} catch (final Exception e) {
				e.printStackTrace();
				return "???";
			}
		}
	};
	
	JScrollPane pane;

	/**
	 *  Constructs the list layout
	 */
	public MoveAnalysisJTree(final int rowsVisible, final int w)
	{
		// Setup tree - the root is the whole subtree that we are looking at
		jtree = new JTree(root);
		jtree.setRootVisible(false);
		jtree.setVisibleRowCount(rowsVisible);
				
		// Custom renderer to show moves as coloured bubbles
		jtree.setCellRenderer(new DefaultTreeCellRenderer() {			
			private static final long serialVersionUID = 1L;
			@Override
			public Component getTreeCellRendererComponent(final JTree tree,
                    final Object value,
                    final boolean sel,
                    final boolean expanded,
                    final boolean leaf,
                    final int row,
                    final boolean isFocus)
			{
				super.getTreeCellRendererComponent(tree, value, sel, expanded,
						leaf, row, isFocus);
				final DefaultMutableTreeNode jnode = (DefaultMutableTreeNode)value;
				if (jnode.getUserObject() instanceof NodeData)
				{
					final NodeData data = (NodeData)(jnode.getUserObject());
					final int visits = data.n.visits();
					// This assumes every displayed node has a parent. It holds for the children
					// and recommendations shown here, but a recommendation that is itself a root
					// would fail.
					final int pvisits = data.n.dparent().visits();
					
					// Show the move as a bubble, scaled in size according to proportion of visits
					final int diameter = (int) Math.max(5, 16 * Math.sqrt(visits / (double)pvisits));  // Max size is entire box
					// A positive mean is green, exactly zero is black, and a negative mean is red.
					final Color colour = (data.n.meanValue() > 0.0f ? Color.GREEN.darker() : ((data.n.meanValue() == 0.0f) ? Color.BLACK : Color.RED));
					final BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
					final Graphics2D g2d = img.createGraphics();
					g2d.setColor(colour);
					// This centres the circle in the 16x16 image. For example, a diameter of 8
					// gives an origin of (4,4).
					g2d.fillOval(8-(diameter/2), 8-(diameter/2), diameter, diameter);
					setIcon(new ImageIcon(img));
				}
				return this;			
			}
		});
		jtree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		jtree.addTreeSelectionListener(this);
		
        pane = new JScrollPane(jtree);
		pane.setViewportView(jtree);
		final int h = 15 * rowsVisible;
		pane.setPreferredSize(new Dimension(w,h));
		pane.setMaximumSize(new Dimension(w,h));
		add(pane, BorderLayout.CENTER);
		validate();
		repaint();
		
		Context.put("moveAnalysisList", this);
	}

	private static void addChildren(final DefaultMutableTreeNode parent, final Domain domain, final DisplayNode displayNode)
	{
		// Swing tree models are not thread safe. Any call off the event thread ends the process
		// instead of risking a corrupt model.
		if (!SwingUtilities.isEventDispatchThread())
		{
			final Exception e = new RuntimeException("Event dispatched from wrong thread!");
			e.printStackTrace();
			System.exit(1);
		}
		
		// Only one level is added here. Grandchildren are added later, when a row is selected.
		final DisplayNode[] children = NodeSorters.sort((Node) displayNode, domain, sortMode);
		if (children == null)
			return;
		
		for (DisplayNode n : children) {
			if (n != null)
			{
				final NodeData data = new NodeData(domain, n);
				// Show data, but deeper structure will be added on the fly based on clicks (see valueChanged, below)
				final DefaultMutableTreeNode node = new DefaultMutableTreeNode(data);
				parent.add(node);
			}
		}
	}
	
	/**
	 * Update to reflect either the children of a search root node, or an explicit list of recommended nodes.
	 */
	public void updateTable(final Domain domain, final DisplayNode rootNode, final DisplayNode[] searchRecommendations)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			final Exception e = new RuntimeException("Event dispatched from wrong thread!");
			e.printStackTrace();
			System.exit(1);
		}
		
		// Old rows are cleared first, so a null domain leaves the tree empty.
		root.removeAllChildren();
		
		if (domain != null)
		{
			// A private copy is prepared, so later expansions can replay moves without touching
			// the live game state.
			final Domain dom = domain.deepCopy();
			dom.prepareForSearch();
			// Recommendations take precedence. The root's children are used only when no
			// recommendation array is given.
			if (searchRecommendations != null)
			{
				// Show the recommended nodes directly
				for (DisplayNode n : searchRecommendations) {
					if (n != null)
					{
						final NodeData data = new NodeData(dom, n);
						final DefaultMutableTreeNode node = new DefaultMutableTreeNode(data); 
						root.add(node);
					}
				}
			}
			else if (rootNode != null)
			{
				// Otherwise show the children of the search root node
				addChildren(root, dom, rootNode);			
			}
		}
		
		final DefaultTreeModel model = (DefaultTreeModel) jtree.getModel();
		// Without a reload the JTree keeps showing its cached structure after the children are
		// swapped.
		model.reload(root);
		
		pane.validate();
		pane.repaint();
		
	}

	@Override
	public void valueChanged(final TreeSelectionEvent e)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			final Exception ex = new RuntimeException("Event dispatched from wrong thread!");
			ex.printStackTrace();
			System.exit(1);
		}
		
		final DefaultMutableTreeNode jtreeNode = (DefaultMutableTreeNode) jtree.getLastSelectedPathComponent();

		if (jtreeNode == null)	 return;        //  Nothing is selected.

		// Only leaves are expanded. A node that already has children is not rebuilt, so its rows
		// keep the counts from when they were first expanded.
		if (jtreeNode.isLeaf())
		{
			// Find out the move
			final NodeData nodeInfo = (NodeData) (jtreeNode.getUserObject());
			
			// Each expansion copies the parent domain before applying the move. This way sibling
			// rows can still replay their own moves from the same parent state.
			final Domain dom = nodeInfo.parentDom.deepCopy();
			try
			{
				// Apply this move to game state
				dom.applyNthAction(nodeInfo.n.n());				
				
				// Add all children of this node
				addChildren(jtreeNode, dom, nodeInfo.n);
				
				final DefaultTreeModel model = (DefaultTreeModel) jtree.getModel();
				model.reload(jtreeNode);
			}
			catch (final Exception e1)
			{
				e1.printStackTrace();
			} 
		}

		pane.revalidate();
		pane.repaint();
	}

	/**
	 * If there is a move analysis tree enabled, updates it
	 */
	public static void updateIfEnabled(final Domain dom, final DisplayNode rootNode, final DisplayNode[] searchRecommendations)
	{
		try {
			// The lookup returns null until the analysis tab has been built, and then this does
			// nothing.
			MoveAnalysisJTree analysis = (MoveAnalysisJTree) Context.get("moveAnalysisList");		
			if (analysis != null)
			{
				analysis.updateTable(dom, rootNode, searchRecommendations);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

}
