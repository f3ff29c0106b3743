/*
 * Builds a modal dialog that runs a debuggable alpha-beta search to a chosen depth on a private
 * deep copy of a position, then shows the resulting search tree as a Swing JTree. Pressing a depth
 * button runs the search with fixed-depth parameters and clears the tree. It then walks the
 * search's root node with decorate, which recursively adds information leaves and one tree node
 * per child move, replaying each move on its own domain copy. The Heuristics and Settings buttons
 * edit parameters that only affect the next depth search. A context-menu click on a move rebuilds
 * the move path from the tree and opens that position in a separate popup.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.TurnType;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.utility.Environment;
import aiai.core.utility.ResourceUtilities;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.utility.ControlUtilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import search.DebuggableSearch;
import search.Heuristic;
import search.SearchUtils;
import search.node.AlphaBetaNode;
import search.node.DisplayNode;

/**
 * Simple dialogue for single-stepping through a move to see preferences.
 * Can set some heuristic parameters and search parameters
 */
public class ABExplorer extends JDialog implements TreeSelectionListener, ActionListener , MouseListener
{
    // Some icons (16x16)
    private static final ImageIcon SKIPPED = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ResourceUtilities.locateResource("/res/drawable/", "skipped16.png")));
    private static final ImageIcon CUT     = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ResourceUtilities.locateResource("/res/drawable/", "cut16.png")));
    private static final ImageIcon INFO    = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ResourceUtilities.locateResource("/res/drawable/", "info16.png")));
    private static final ImageIcon ALPHA   = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ResourceUtilities.locateResource("/res/drawable/", "alpha16.png")));
    private static final ImageIcon BETA    = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ResourceUtilities.locateResource("/res/drawable/", "beta16.png")));
    private static final ImageIcon RANDOM  = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ResourceUtilities.locateResource("/res/drawable/", "die16.png")));
    private static final String SEARCH     = "Search";
    private static final String CLOSE      = "Close";
    private static final    String MOD_AB   = "Settings";
    private static final    String MOD_HEURISTIC  = "Heuristics";


    /**
     * Comparator results used when sorting child search nodes: a negative value puts the left
     * argument first, a positive one the right, and zero keeps them equal.
     */
    private static final int A_FIRST = -1;
    private static final int B_FIRST =  1;
    private static final int SAME = 0;

    /**
     * Stores a move plus a label for display
     */
    static class NodeData
    {
        /**
         * Action description of the move that leads to this node; it is null for information-only
         * lines, and showPosition relies on that null to ignore clicks on them.
         */
        final String move;
        final String label;
        final ImageIcon icon;

        public NodeData(final String move, final String label, final ImageIcon icon)
        {
            this.move = move;
            this.label = label;
            this.icon = icon;
        }

        /**
         * The tree renderer shows the value's string form, so the label, not the move, is what
         * appears in each row.
         */
        public String toString() { return label; }
    }

    private static final long serialVersionUID = -3536170717624783731L;

    private final DefaultMutableTreeNode root;
    private final JScrollPane pane;
    private final JTree tree;
    private       Domain  domain;
    private final DomainWrapper dw;
    private final JComboBox<String> searchBox;
    /**
     * Last depth requested from a depth button, parsed from that button's action command; -1 until
     * the first search.
     */
    private int currentDepth = -1;
    private DebuggableSearch search;
    private Map<String, Object> searchParams;
    /**
     * Player whose heuristic view is reported in decorate, fixed from the copied domain at
     * construction; rebuilding the domain under Heuristics does not change it.
     */
    private final int searchOwner;

    /**
     *
     * @param dw the position to explore
     */
    public ABExplorer(final DomainWrapper dw)
    {
        super((Frame) Context.get("mainWindow"), "AlphaBetaExplorer", Dialog.ModalityType.APPLICATION_MODAL);
        // The search and the tree work on a deep copy, so the exploration never changes the
        // position held by dw.
        this.domain      = dw.domain().deepCopy();
        this.dw          = dw;
        this.searchOwner = domain.getOwner();
        final Dimension d = Environment.getScaledScreenResolution();
        final int screenW = (int)(d.getWidth()  * 0.9);
        final int screenH = (int)(d.getHeight() * 0.9);
        setSize(screenW, screenH);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
        getContentPane().add(topPanel);

        this.root = new DefaultMutableTreeNode("Start");
        tree   = new JTree(root);
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(this);
        tree.setCellRenderer(new DefaultTreeCellRenderer(){
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf,
                                                          int row, boolean isFocus)
            {
                // The superclass call sets the text from NodeData.toString and selection colours;
                // only the icon is replaced afterwards, and the root's plain "Start" string keeps
                // the default icon.
                super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, isFocus);
                DefaultMutableTreeNode jnode = (DefaultMutableTreeNode) value;
                if (jnode.getUserObject() instanceof NodeData) {
                    NodeData data = (NodeData) jnode.getUserObject();
                    setIcon(data.icon);
                }
                return this;
            }
        });
        pane   = new JScrollPane(tree);
        topPanel.add(pane);

        JLabel label = new JLabel("[Context Menu] on a move to see the position after that move.  Double-click to expand.");
        topPanel.add(ControlUtilities.leftJustify(label));

        JLabel cutLabel  = new JLabel("CUT: Move cut because outside alpha-beta range.");
        topPanel.add(ControlUtilities.leftJustify(cutLabel));

        JLabel skippedLabel = new JLabel("SKIPPED: move not updated on last pass because a sibling caused a cutoff.");
        topPanel.add(ControlUtilities.leftJustify(skippedLabel));

        JPanel toolBar = new JPanel();
        toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.LINE_AXIS));
        topPanel.add(toolBar);

        JButton heuristics = new JButton("Heuristics");
        heuristics.setActionCommand(MOD_HEURISTIC);
        heuristics.addActionListener(this);
        toolBar.add(heuristics);

        JButton params = new JButton("Settings");
        params.setActionCommand(MOD_AB);
        params.addActionListener(this);
        toolBar.add(params);

        final String[] searches = SearchUtils.listDebuggableABSearches();
        searchBox   = new JComboBox<String>(searches);
        toolBar.add(searchBox);
        searchBox.setActionCommand(SEARCH);
        // hacky way to get default
        final String searchName = "AlphaBeta";
        // The default is selected before the listener is added, so this selection does not fire a
        // SEARCH action and replace the search created below.
        searchBox.setSelectedItem(searchName);
        searchBox.addActionListener(this);

        // The search may be null if no search has this name; then searchParams stays null and the
        // depth buttons do nothing.
        search = (DebuggableSearch) SearchUtils.namedSearch(searchName);
        if (search != null) {
            searchParams = search.defaults();
        }

        // Depth buttons 1 to 12 use the depth number as their action command, which
        // actionPerformed falls through its switch to parse.
        for(int depth=1; depth<=12; depth++) {
            final JButton button = new JButton(""+depth);
            button.setActionCommand(""+depth);
            button.addActionListener(this);
            toolBar.add(button);
        }

        final JButton button = new JButton("Close");
        button.setActionCommand(CLOSE);
        button.addActionListener(this);
        toolBar.add(button);

            pack();
        setLocationRelativeTo((Frame) Context.get("mainWindow"));
    }

    /**
     * Recursive function to decorate whole TREE
     * @param treeNode      to decorate
     * @param dom            associated domain
     * @param searchNode     node to decorate with
     */
    private void decorate(final DefaultMutableTreeNode treeNode, final Domain dom, final DisplayNode searchNode)
    {
        // Nodes of any other search node type get neither information lines nor children.
        if (!(searchNode instanceof AlphaBetaNode)) return;
        final AlphaBetaNode node = (AlphaBetaNode) searchNode;

        // The position description
        treeNode.add(new DefaultMutableTreeNode(new NodeData(null, dom.stateDescription(ViewerType.HUMAN, 1).replace("\n", "  "), INFO), false));

        // The turn type, unless it is a plain choice
        if (dom.getTurnType() != TurnType.CHOICE) {
            // The turn-type line is added only for turns other than CHOICE, such as random turns.
            treeNode.add(new DefaultMutableTreeNode(new NodeData(null, dom.getTurnType().toString() + " turn: " + dom.getTurnTypeDescription(), INFO), false));
        }
        // Display the heuristic info
        try {
            // The sum is the owner's score minus every other agent's, with agents indexed from 1:
            // with two agents, owner 1, scores[1]=10 and scores[2]=4, it is 20-10-4=6. Any
            // exception, such as a domain that is not a Heuristic, is swallowed and the line is
            // simply left out.
            final int[] scores     = ((Heuristic) dom).calcHeuristics();
            int         sum    = 2 * scores[searchOwner];
            for(int i=1; i<=dom.numAgents(); i++) sum -= scores[i];
            treeNode.add(new DefaultMutableTreeNode(new NodeData(null, "hash=" + Long.toHexString(dom.hash()) + ", heuristic=" + sum, INFO), false));
        } catch(Exception e) { }

        // Display the depth searched at
        if (node.lastSearchDepth >= 0) {
            // A negative lastSearchDepth hides this line.
            treeNode.add(new DefaultMutableTreeNode(new NodeData(null, "@depth=" + node.lastSearchDepth, INFO), false));
        }
        // Now sort display nodes according to range/depth/visit-count
        DisplayNode[] children = searchNode.children().clone();
        // Children are sorted on a cloned array so the search's own child order is left untouched.
        // Order: nulls last, alpha-beta nodes before others, then lower rangeMin first, then
        // higher rangeMax first. Next, nodes that are shallower than this node, unvisited or out
        // of range come before the rest, and ties go to most visits first.
        Arrays.sort(children, (a, b) -> {
            if (b == null && a == null) return 0;
            if (b == null) return A_FIRST;
            if (a == null) return B_FIRST;
            if ((a instanceof AlphaBetaNode) && !(b instanceof AlphaBetaNode)) return A_FIRST;
            if ((b instanceof AlphaBetaNode) && !(a instanceof AlphaBetaNode)) return B_FIRST;
            AlphaBetaNode a1 = (AlphaBetaNode) a;
            AlphaBetaNode b1 = (AlphaBetaNode) b;
            if (a1.rangeMin < b1.rangeMin) return A_FIRST;
            if (b1.rangeMin < a1.rangeMin) return B_FIRST;
            if (a1.rangeMax > b1.rangeMax) return A_FIRST;
            if (b1.rangeMax > a1.rangeMax) return B_FIRST;
            final boolean aJunk = (a1.lastSearchDepth < node.lastSearchDepth) || (a1.visits() == 0) || (!a1.isInRange());
            final boolean bJunk = (b1.lastSearchDepth < node.lastSearchDepth) || (b1.visits() == 0) || (!b1.isInRange());
            if (aJunk && !bJunk) return A_FIRST;
            if (bJunk && !aJunk) return B_FIRST;
            return b.visits() - a.visits();
        });

        // Now add on child actions
        for(DisplayNode dn : children) {
            try {
                if (!(dn instanceof AlphaBetaNode)) continue;
                final AlphaBetaNode searchChild = (AlphaBetaNode) dn;
                // Show full details for children searched at least as deep as us and visited at least once
                if (searchChild.lastSearchDepth >= node.lastSearchDepth && searchChild.visits() != 0) {
                    // Children searched at this node's depth or deeper and visited at least once
                    // get full detail: probability on random turns, a CUT marker when out of
                    // range, visits, score, mean random score when non-zero, and the search range.
                    // The exact bounds ±1073741823 print as "min" and "max".
                    final String move  = dom.actionDescription(searchChild.n());
                    final String label = move + (dom.getTurnType() == TurnType.RANDOM ? (" p=" + Definitions.twodp.format(dom.randomActionWeights()[searchChild.n()])) : "") +
                            (searchChild.isInRange() ? "" : " xxx CUT xxx") +
                            " visits=" + searchChild.visits() +
                            " score=" + searchChild.value + "(" + searchChild.valueDescription() + ")" +
                            (searchChild.meanRandomScore != 0 ? " mrs="+searchChild.meanRandomScore : "") +
                            " range=[" + ((searchChild.rangeMin == -1073741823 ? "min" : Integer.toString(searchChild.rangeMin))) + " < v < " + ((searchChild.rangeMax == 1073741823) ? "max" : Integer.toString(searchChild.rangeMax)) + "]";

                    // Each child gets its own copy of the position with its move applied, so
                    // siblings never share a modified domain.
                    final Domain childDom = dom.deepCopy();
                    childDom.applyNthAction(searchChild.n());
                    // Out-of-range children get CUT. Otherwise random turns get RANDOM, and the
                    // mover is compared with the owner of the explored domain field, not
                    // searchOwner, to choose ALPHA for that side and BETA for the others.
                    ImageIcon icon = (searchChild.isInRange() ? ((dom.getTurnType() == TurnType.RANDOM) ? RANDOM : ((domain.getOwner() == dom.getOwner()) ? ALPHA : BETA)) : CUT);

                    final DefaultMutableTreeNode treeChild = new DefaultMutableTreeNode(new NodeData(move, label, icon), true);
                    treeNode.add(treeChild);

                    // recurse on this child
                    decorate(treeChild, childDom, searchChild);
                } else {
                    // Shallower or unvisited children are labelled SKIPPED but still recursed
                    // into, so their own subtrees appear if they hold alpha-beta nodes.
                    final String move  = dom.actionDescription(searchChild.n());
                    final String label = move + (dom.getTurnType() == TurnType.RANDOM ? (" p=" + Definitions.twodp.format(dom.randomActionWeights()[searchChild.n()])) : "") + " xxx SKIPPED xxx";
                    final Domain childDom = dom.deepCopy();
                    childDom.applyNthAction(searchChild.n());
                    final DefaultMutableTreeNode treeChild = new DefaultMutableTreeNode(new NodeData(move, label, SKIPPED), true);
                    treeNode.add(treeChild);

                    // recurse on this child
                    decorate(treeChild, childDom, searchChild);
                }
            } catch(Exception e) { e.printStackTrace(); }
        }
    }

    @Override
    public void valueChanged(final TreeSelectionEvent e)
    {
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        try {
            switch (e.getActionCommand())
            {
                case CLOSE:
                    // This only hides the dialog; the tree and search state stay in the object.
                    setVisible(false);
                    return;

                case MOD_HEURISTIC: {
                    final Map<String, Object> config = new HashMap<>();
                    // Editing happens on the "heuristics" entry of the wrapper's configuration,
                    // read through a new map.
                    config.putAll(dw.domConfig());
                    final Map<String, Object> heuristicParams = (Map<String, Object>) JSONUtilities.objectFromPath(config, "heuristics");
                    final GenericMglEditorDialog dlg          = new GenericMglEditorDialog("Set domain parameters", heuristicParams);
                    dlg.setVisible(true);
                    if (dlg.isCancelled) return;
                    // After a confirmed edit, the domain is rebuilt from dw with the same board
                    // size and seed, and the full action history is replayed. That way the next
                    // search starts from the same position under the edited settings.
                    final int[] history = dw.actionHistory();
                    final long seed = domain.getSeed();
                    final int boardSize = dw.boardSize();
                    this.domain = new DomainWrapper(dw, boardSize, seed, null).domain();
                    for (int mv : history) {
                        domain.applyNthAction(mv);
                    }
                    return;
                }

                case MOD_AB: {
                    // Edits to searchParams take effect only when the next depth button is
                    // pressed; nothing is searched here.
                    final GenericMglEditorDialog dlg = new GenericMglEditorDialog("Set search parameters", searchParams);
                    dlg.setVisible(true);
                    return;
                }

                case SEARCH:
                    // Choosing another search replaces searchParams with that search's defaults,
                    // discarding any earlier Settings edits.
                    search = (DebuggableSearch) SearchUtils.namedSearch((String) searchBox.getSelectedItem());
                    searchParams = search.defaults();
                    System.out.println("Selected search: " + search.toString());
                    return;
            }
            // default must be a depth request
            if (search == null) return;
            // Reaching here means the command was not one of the named cases, so it must be a
            // depth number from a depth button.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // repopulate with @depth
            currentDepth = Integer.parseInt(e.getActionCommand());

            // try these
            searchParams.put("maxSearchSecs", -1.0);
            // Negative time and iteration limits are set alongside the depth, making the search
            // run to the chosen depth.
            searchParams.put("searchDepth", currentDepth);
            searchParams.put("maxIterations", -1);
            // Debug preparation comes before init and the search, so the search keeps the node
            // tree that rootNode returns afterwards.
            search.prepareForDebug(new HashMap<>());
            search.init(searchParams);
            search.search(null, domain, null);

            final DisplayNode sroot = search.rootNode();
            // Old results are cleared before the new ones are added, so each depth press shows one
            // search only.
            root.removeAllChildren();

            // Format some optional info
            final Map<String, Object> stats = search.stats();
            final StringBuilder sb = new StringBuilder();
            final Integer depth    = (Integer) stats.get("Depth");
            final Double duration  = (Double)  stats.get("Seconds");
            // Depth and seconds are shown only when both stats are present; the
            // principal-variation part is always appended.
            if (depth != null && duration != null) {
                sb.append("Depth ").append(depth).append(", secs=").append(duration);
            }

            final int[] PV = (int[]) stats.get("PV");
            sb.append(", PV:").append(pvToString(PV, domain));

            root.add(new DefaultMutableTreeNode(new NodeData(null, sb.toString(), INFO), false));

            decorate(root, domain, sroot);

            // Force view update
            ((DefaultTreeModel) tree.getModel()).reload(root);
            setCursor(Cursor.getDefaultCursor());
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
    }

    private static String pvToString(final int[] pv, final Domain domain)
    {
        // Moves are replayed on a copy so the principal variation can be described without
        // changing the explored domain.
        if (pv == null) return "[]";
        final StringBuilder sb = new StringBuilder();
        final Domain copy = domain.deepCopy();
        boolean borked = false;
        for(int mv : pv) {
            sb.append((sb.length() == 0) ? "[" : ",");
            // Once an index falls outside the legal actions, the later moves can no longer be
            // replayed, so they print as "rnd" on random turns or as "#" plus the raw index. For
            // example, with pv {3, 99, 2} and ten legal actions at the second step, the result is
            // "[<move 3>,#99,#2]".
            if (mv < 0 || mv >= copy.numActions()) {
                borked = true;
                sb.append((copy.getTurnType() == TurnType.RANDOM) ? "rnd" : "#" + mv);
                continue;
            }
            if (borked) sb.append((copy.getTurnType() == TurnType.RANDOM) ? "rnd" : "#" + mv);
            else {
                sb.append(copy.actionDescription(mv));
                copy.applyNthAction(mv);
            }
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        // Both press and release check for the popup trigger, because platforms differ in which
        // event marks a context-menu click.
        if (!e.isPopupTrigger()) return;
        int selRow = tree.getRowForLocation(e.getX(), e.getY());
        final TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
        // A row index of -1 means the click was not on any row.
        if (selRow != -1)
            showPosition(selPath);
    }

    private void showPosition(TreePath selPath)
    {
        // Get the move path to here
        final List<String> moves = new ArrayList<>();
        DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
        String lastMove = ((NodeData) lastNode.getUserObject()).move;
        // Information lines carry no move, so a context click on one does nothing.
        if (lastMove == null) return;

        moves.add(lastMove);
        while (lastNode.getParent() != null) {
            lastNode = (DefaultMutableTreeNode) lastNode.getParent();
            Object o = lastNode.getUserObject();
            // The walk stops at the root, whose user object is the plain "Start" string; every
            // node on the way up is a move node, because information lines are always leaves.
            if (!(o instanceof NodeData)) break;
            String move = ((NodeData) o).move;
            moves.add(move);
        }

        // Now create the new popup
        try {
            String[] history = new String[moves.size()];
            int count = 0;
            // Moves were collected leaf-first, so they are reversed into the order in which they
            // are played from the start position.
            for(int i=moves.size()-1; i >= 0; i--) {
                history[count++] = moves.get(i);
            }
            // The popup gets a copy of the original wrapper with this move path as its history,
            // not the explorer's rebuilt domain.
            JDialog dlg = new GamePopup(DomainWrapper.copyWithAltHistory(dw, history));
            dlg.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Same handling as mousePressed, for platforms that report the popup trigger on release.
        if (!e.isPopupTrigger()) return;
        int selRow = tree.getRowForLocation(e.getX(), e.getY());
        final TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
        if (selRow != -1)
            showPosition(selPath);
    }
}
