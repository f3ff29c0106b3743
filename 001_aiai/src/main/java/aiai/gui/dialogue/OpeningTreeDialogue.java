/*
 * Shows an opening book as a tree in a modal dialogue and lets the user grow the book with
 * background search. Each tree node stores the action history from the initial state. Selecting a
 * node replays that history into the game view and fills in the node's children from the opening
 * table, ordered by lower bound, or with recorded games when no child is interesting. Toolbar
 * actions can import another table and merge it in, or start worker threads that call the table's
 * expansion step until a shared volatile flag is cleared. Each pass rebuilds the root's children
 * on the event thread, and every node carries a bar image of its results.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.analysis.SearchUtils;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.icons.main.GlyphImages;
import aiai.core.swing.StandardDialogs;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.GameViewPanel;
import aiai.gui.utility.ControlUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.book.openings.OpeningTable;
import search.hash.GameEntry;
import search.hash.OpeningEntry;

public class OpeningTreeDialogue extends JDialog
                                 implements TreeSelectionListener, ActionListener  {
    /**
     * Small font for the text drawn inside the 100 by 16 pixel bar icons.
     */
    private static final Font BAR_FONT = new Font("Arial", Font.PLAIN, 10);
    private static final long serialVersionUID = -3536170717624783731L;
    /**
     * Action command strings; actionPerformed switches on these, so each must match the command
     * given to its button.
     */
    private static final String ANALYSE = "Expand";
    private static final String STOP = "Stop";
    private static final String CLOSE = "Close";
    private static final String IMPORT = "Import";
    private static final String RECALC = "Recalculate";

    private final JTree tree;
    private final GameViewPanel view;
    private final DomainWrapper dw;
    private final OpeningTable openingTable;
    private final int barWidth;
    private final int barHeight;
    /**
     * Written on the event thread by the buttons and the window listener, and read in each
     * worker's loop; volatile so that a cleared flag is seen by the worker threads.
     */
    private volatile boolean analysisOn;
    /**
     * Root of the displayed tree, with an empty history; refreshes clear its children and expand
     * it again rather than replacing it.
     */
    private OurTreeNode jtreeRoot;
    private JLabel feedback;

    /**
     * Tree node that carries its own icon and the action indices leading to its position from the
     * initial state.
     */
    public static class OurTreeNode extends DefaultMutableTreeNode {
        private static final long serialVersionUID = -4475020917676799655L;
        /**
         * Not final, because the root's icon is replaced when analysis finishes.
         */
        public ImageIcon myIcon;
        public final int[] myHistory;

        public OurTreeNode(int[] history, String label, ImageIcon icon) {
            super(label);
            myIcon = icon;
            myHistory = history;
        }
    }

    /**
     * Renderer that shows each node's own icon whether it is open, closed or a leaf.
     */
    static class MyRenderer extends DefaultTreeCellRenderer {
        private static final long serialVersionUID = 1L;

        /* (non-Javadoc)
         * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
         */
        @Override
        public Component getTreeCellRendererComponent(JTree treeView, Object value, boolean selected,
                                                      boolean expanded, boolean leaf, int row, boolean hasFocus) {
            OurTreeNode node = (OurTreeNode)value;
            // The superclass picks one of the open, closed or leaf icons by node state, so all
            // three are set to this node's icon before delegating.
            setOpenIcon(node.myIcon);
            setClosedIcon(node.myIcon);
            setLeafIcon(node.myIcon);
            super.getTreeCellRendererComponent(treeView, value, selected, expanded, leaf, row, hasFocus);
            return this;
        }
    }

    /**
     * Builds the tree, game view and toolbar, then expands the root so that the first level of
     * moves is visible when the dialogue opens.
     */
    public OpeningTreeDialogue(DomainWrapper dw, OpeningTable table) {
        super((Frame) Context.get("mainWindow"), "Opening Database Browser", Dialog.ModalityType.APPLICATION_MODAL);
        this.dw = dw;
        this.openingTable = table;
        this.barWidth = 100;
        this.barHeight = 16;

        setSize(600,480);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        Domain initialState = dw.initialState();
        OpeningEntry entry = table.viewEntry(initialState.hash());
        // The root's bar shows the table entry for the initial position, coloured for the player
        // to move there.
        jtreeRoot = new OurTreeNode(new int[0], "Start", renderNodeBar(entry, initialState.getOwner(), initialState));
        tree = new JTree(jtreeRoot);
        tree.setCellRenderer(new MyRenderer());
        tree.setVisibleRowCount(10);
        tree.addTreeSelectionListener(this);
        JScrollPane pane = new JScrollPane(tree);

        this.view = new GameViewPanel(false, true, Drawer.ActionDisplayOption.NONE);
        JSplitPane topPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pane, view);
        topPanel.setOneTouchExpandable(true);
        // Gives the tree side 200 pixels, twice the bar width, so the icons and some label text
        // fit.
        topPanel.setDividerLocation(barWidth*2);
        Dimension minimumSize = new Dimension(barWidth*2, 50);
        pane.setMinimumSize(minimumSize);
        getContentPane().add(topPanel, BorderLayout.CENTER);

        JButton analyse = ControlUtilities.makeNavigationButton(GlyphImages.THINK, ANALYSE, "Analyse", "Analyse", this);
        JButton stop = ControlUtilities.makeNavigationButton(GlyphImages.STOP, STOP, "Analyse", "Analyse", this);
        JButton imprt = ControlUtilities.makeNavigationButton(GlyphImages.OPEN, IMPORT, "Import", "Import", this);
        JButton close = ControlUtilities.makeNavigationButton(GlyphImages.CLOSE, CLOSE, "Analyse", "Analyse", this);
        feedback = new JLabel("");

        JToolBar toolBar = new JToolBar("Still draggable");
        toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.LINE_AXIS));
        toolBar.setFloatable(false);
        toolBar.add(analyse);
        toolBar.add(stop);
        toolBar.add(imprt);
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(feedback);
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(close);
        getContentPane().add(toolBar, BorderLayout.PAGE_END);

        // Must come after the tree is created, because expandNode inserts through the tree's
        // model.
        expandNode(jtreeRoot);

        pack();
        setLocationRelativeTo((Frame) Context.get("mainWindow"));

        // Clearing the flag on close lets running workers leave their loop after their current
        // expansion.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                analysisOn = false;
            }

            @Override
            public void windowClosed(WindowEvent e) {
                analysisOn = false;
            }
        });
    }

    /**
     * Finds which action from the history's position leads to the given child hash and builds a
     * labelled node for it, or returns null when no action matches or the entry is missing or not
     * interesting.
     */
    private MutableTreeNode createPositionNode(int[] history, long hash) {
        Domain dom = DomainUtils.newFromHistory(dw.initialState(), history);
        // Child hashes are the parent hash XOR an action's relative hash, so XOR with the parent
        // hash recovers that relative hash: if the parent is 0b1100 and the child 0b1010, the
        // relative hash is 0b0110.
        int n = DomainUtils.childFromRelativeHash(dom, hash ^ dom.hash());
        if (n < 0) {
            return null;
        } else {
            String move = dom.actionDescription(n);
            // Read before the move is applied, so the label names the player who makes it.
            String owner = dom.getOwnerName();
            // The copy keeps the position before the move, so the bar is coloured for the mover
            // while the terminal check uses the resulting position.
            Domain parent = dom.deepCopy();
            dom.applyNthAction(n);
            OpeningEntry entry = openingTable.viewEntry(hash);

            if (entry != null && entry.isInteresting()) {
                // The percentage is truncated, e.g. a mean of 0.625 becomes "62%: <move> by
                // <owner>, 40 games".
                String description = (int) (100 * entry.mean()) + "%: " + move + " by " + owner + ", " + entry.resultCount() + " games";
                // The child's history is the parent's plus the chosen action index.
                int[] newHist = Arrays.copyOf(history, history.length+1);
                newHist[newHist.length-1] = n;
                return new OurTreeNode(newHist, description, renderNodeBar(entry, parent.getOwner(), dom));
            } else {
                return null;
            }
        }
    }

    /**
     * Builds a leaf for one recorded game, labelled with the description of the position after
     * replaying its moves.
     */
    private MutableTreeNode createTerminalNode(int[] history, int[] results) {
        Domain dom = DomainUtils.newFromHistory(dw.initialState(), history);
        String description = dom.stateDescription(ViewerType.HUMAN, dom.getOwner());
        return new OurTreeNode(history, description, renderTerminal(results));
    }

    /**
     * Draws a silver bar with one result word per player, reading scores from index 1 upward and
     * skipping index 0.
     */
    private ImageIcon renderTerminal(int[] scores) {
        Image img = new BufferedImage(barWidth, barHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)img.getGraphics();
        g.setFont(BAR_FONT);
        g.setColor(Colours.SILVER.getColour());
        g.fillRect(0,0,barWidth, barHeight);
        g.setColor(Colours.GOLD.getColour());

        StringBuilder sb = new StringBuilder();
        for (int who = 1; who < scores.length; who++) {
            if (who > 1) {
                sb.append(" - ");
            }
            // A score of -1 is "Loss", 0 is "Draw" and any other value "Win"; scores {x, 1, -1}
            // give "Win - Loss".
            sb.append(scores[who] == -1 ? "Loss" : scores[who] == 0 ? "Draw" : "Win");
        }
        BufferedImage fontimg = ImageProcessing.trim(FontUtilities.createTextImage(sb.toString(), g.getFont(), Colours.GOLD.getColour()));
        // Centres the trimmed text vertically; text 8 pixels high in the 16 pixel bar starts at y
        // = 4.
        g.drawImage(fontimg, 4, (barHeight - fontimg.getHeight())/2, null);
        g.setColor(Color.WHITE);
        // These three outlines in white, dark grey and light grey give the bar a bevelled frame;
        // the same frame ends every bar renderer.
        g.drawRect(0,0,barWidth-1,barHeight-1);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(1,1,barWidth-1,barHeight-1);
        g.setColor(Color.LIGHT_GRAY);
        g.drawRect(1,1,barWidth-2,barHeight-2);
        return new ImageIcon(img);
    }

    /** Fills an unexpanded node with its interesting child positions, or with
     * the recorded games from that position when there are none.
     *
     * @param node
     */
    private void expandNode(OurTreeNode node) {
        // A node with children counts as already expanded, so callers that want fresh data must
        // remove the children first, as the refresh code does.
        if (node.getChildCount() > 0) { return; }
        Domain dom = DomainUtils.newFromHistory(dw.initialState(), node.myHistory);
        if (dom.isTerminal()) {
            return;
        }
        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
        OpeningEntry[] entries = new OpeningEntry[dom.numActions()];
        for (int n = 0; n < entries.length; n++) {
            // Looks up each action's child entry by combining the position hash with that action's
            // relative hash; missing entries stay null.
            entries[n] = openingTable.viewEntry(dom.hash() ^ dom.relativeActionHash(n));
        }
        // Sorts by descending lower bound, treating null as -1 so that unknown moves sink to the
        // end; the sign of the difference turns the double gap into -1, 0 or 1.
        Arrays.sort(entries, (a,b) -> {
            double lbA = (a == null ? -1 : a.lowerBound()), lbB = (b == null ? -1 : b.lowerBound());
            return (int) Math.signum(lbB-lbA);
        });
        for (OpeningEntry child : entries) {
            if (child != null && child.isInteresting()) {
                // Only interesting entries reach here, which matches the test createPositionNode
                // makes before returning a node.
                MutableTreeNode childNode = createPositionNode(node.myHistory, child.getHash());
                model.insertNodeInto(childNode, node, node.getChildCount());
                model.nodeChanged(childNode);
            }
        }
        // Recorded games are listed only when the position has no interesting child moves.
        if (node.getChildCount() == 0) {
            GameEntry[] games = openingTable.games(dom.hash());
            if (games != null) {
                for (GameEntry ge : games) {
                    MutableTreeNode childNode = createTerminalNode(ge.moveRecords, ge.scores);
                    model.insertNodeInto(childNode, node, node.getChildCount());
                    model.nodeChanged(childNode);
                }
            }
        }
        // Reloading makes the tree redraw the node's new children.
        model.reload(node);
    }

    /**
     * Two-player games get a bar coloured for both players; games with other player counts get the
     * multi-player version.
     */
    private ImageIcon renderNodeBar(OpeningEntry entry, int owner, Domain dom) {
        if (dom.numAgents() == 2) {
            return p2RenderNodeBar(entry, owner, dom);
        } else {
            return multiPlayerRenderNodeBar(entry, owner, dom);
        }
    }

    /**
     * Splits the bar into wins, draws and the rest, in proportion to the entry's counts, coloured
     * for the mover, silver and the opponent.
     */
    private ImageIcon p2RenderNodeBar(OpeningEntry entry, int owner, Domain dom) {
        if (entry == null) { return p2RenderNullBar(); }
        Image img = new BufferedImage(barWidth, barHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)img.getGraphics();
        g.setFont(BAR_FONT);

        int sum = entry.resultCount();
        // With 30 wins, 10 draws and 50 results, the segments are 60, 20 and 20 pixels; truncation
        // leaves the rounding remainder in the last segment, so 1, 1 and 3 give 33, 33 and 34.
        int p1pct = barWidth*entry.wins()/sum;
        int drawPct = barWidth*entry.draws()/sum;
        int otherPct = barWidth-p1pct-drawPct;

        // XOR with 3 swaps players 1 and 2: owner 1 gives 2, owner 2 gives 1.
        int enemy = owner ^ 3;

        g.setColor(Colours.inferPlayerColour(owner, dom.getPlayerName(owner)).getColour());
        g.fillRect(0,0,p1pct,barHeight);
        g.setColor(Colours.SILVER.getColour());
        g.fillRect(p1pct, 0, drawPct, barHeight);
        g.setColor(Colours.inferPlayerColour(enemy, dom.getPlayerName(enemy)).getColour());
        g.fillRect(p1pct+drawPct,0,otherPct,barHeight);
        g.setColor(Colours.GOLD.getColour());
        // Terminal positions show their state description; others show "+wins =draws -losses" with
        // the draws part left out when zero, e.g. "+3 -2".
        String s = dom.isTerminal() ? dom.stateDescription(ViewerType.HUMAN, dom.getOwner()) :
                                      "+" + entry.wins() + (entry.draws() > 0 ? " =" + entry.draws() : "") + " -" + entry.losses();
        BufferedImage fontimg = ImageProcessing.trim(FontUtilities.createTextImage(s, g.getFont(), Colours.GOLD.getColour()));
        g.drawImage(fontimg, 4, (barHeight - fontimg.getHeight())/2, null);
        g.setColor(Color.WHITE);
        g.drawRect(0,0,barWidth-1,barHeight-1);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(1,1,barWidth-1,barHeight-1);
        g.setColor(Color.LIGHT_GRAY);
        g.drawRect(1,1,barWidth-2,barHeight-2);
        return new ImageIcon(img);
    }

    /**
     * Plain silver bar marked "???" for positions with no table entry.
     */
    private ImageIcon p2RenderNullBar() {
        Image img = new BufferedImage(barWidth, barHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)img.getGraphics();
        g.setFont(BAR_FONT);

        g.setColor(Colours.SILVER.getColour());
        g.fillRect(0,0,barWidth,barHeight);
        g.setColor(Colours.GOLD.getColour());
        String s = "???";
        BufferedImage fontimg = ImageProcessing.trim(FontUtilities.createTextImage("???", g.getFont(), Colours.GOLD.getColour()));
        g.drawImage(fontimg, 4, (barHeight - fontimg.getHeight())/2, null);
        g.setColor(Color.WHITE);
        g.drawRect(0,0,barWidth-1,barHeight-1);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(1,1,barWidth-1,barHeight-1);
        g.setColor(Color.LIGHT_GRAY);
        g.drawRect(1,1,barWidth-2,barHeight-2);
        return new ImageIcon(img);
    }

    /**
     * Same layout as the two-player bar, but everything that is not a win or draw is graphite,
     * since there is no single opponent colour.
     */
    private ImageIcon multiPlayerRenderNodeBar(OpeningEntry entry, int owner, Domain dom) {
        if (entry == null) { return p2RenderNullBar(); }
        Image img = new BufferedImage(barWidth, barHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)img.getGraphics();
        g.setFont(BAR_FONT);

        int sum = entry.resultCount();
        int p1pct = barWidth*entry.wins()/sum;
        int drawPct = barWidth*entry.draws()/sum;
        int otherPct = barWidth-p1pct-drawPct;

        g.setColor(Colours.inferPlayerColour(owner, dom.getPlayerName(owner)).getColour());
        g.fillRect(0,0,p1pct,barHeight);

        g.setColor(Colours.SILVER.getColour());
        g.fillRect(p1pct, 0, drawPct, barHeight);

        g.setColor(Colours.GRAPHITE.getColour());
        g.fillRect(p1pct+drawPct,0,otherPct,barHeight);
        g.setColor(Colours.GOLD.getColour());
        String s = dom.isTerminal() ? dom.stateDescription(ViewerType.HUMAN, dom.getOwner()) :
                                      "+" + entry.wins() + (entry.draws() > 0 ? " =" + entry.draws() : "") + " -" + entry.losses();
        BufferedImage fontimg = ImageProcessing.trim(FontUtilities.createTextImage(s, g.getFont(), Colours.GOLD.getColour()));
        g.drawImage(fontimg, 4, (barHeight - fontimg.getHeight())/2, null);
        g.setColor(Color.WHITE);
        g.drawRect(0,0,barWidth-1,barHeight-1);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(1,1,barWidth-1,barHeight-1);
        g.setColor(Color.LIGHT_GRAY);
        g.drawRect(1,1,barWidth-2,barHeight-2);
        return new ImageIcon(img);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        try {
            OurTreeNode node = (OurTreeNode) tree.getLastSelectedPathComponent();
            if (node != null) {
                expandNode(node);
                if (view != null) {
                    view.loadGame(dw, node.myHistory);
                }
            }
        } catch (Exception ex) { ex.printStackTrace();}
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            switch (event.getActionCommand()) {
                case CLOSE: {
                    analysisOn = false;
                    setVisible(false);
                    return;
                }
                case STOP: {
                    analysisOn = false;
                    // Workers check the flag only between expansions, so each finishes its current
                    // game first.
                    feedback.setText("Stopping at end of current game...");
                    return;
                }
                case IMPORT: {
                    analysisOn = false;
                    String fileName = StandardDialogs.persistentSelectFile("importOption", true, "Open Library", "openings");
                    // A null file name ends the import without changing the table.
                    if (fileName == null) { return; }
                    OpeningTable imported = new OpeningTable(dw, fileName);
                    openingTable.merge(dw, imported);
                    // The tree refresh and the export of the merged table to the domain's openings
                    // file are run later on the event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            OpeningTreeDialogue.this.feedback.setText("Openings successfully imported");
                            jtreeRoot.removeAllChildren();
                            expandNode(jtreeRoot);
                            try {
                                openingTable.exportEntries(dw.getOpeningsFile().toString());
                            } catch (IOException xp) {
                                xp.printStackTrace();
                            }
                        }
                    });
                    return;
                }
                case RECALC: {
                    analysisOn = false;
                    // Recomputes the table's values from the initial state, then rebuilds the root
                    // on the event thread.
                    openingTable.recalculate(dw.initialState());
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            OpeningTreeDialogue.this.feedback.setText("Openings successfully imported");
                            jtreeRoot.removeAllChildren();
                            expandNode(jtreeRoot);
                        }
                    });
                    return;
                }
                case ANALYSE: {
                    analysisOn = true;
                    startAnalysis();
                    return;
                }
                default: {
                    throw new UnsupportedOperationException("Unexpected message " + event.getActionCommand() + " in OpeningTreeDialog/actionPerformed");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds search settings, lets the user edit them in a dialogue, then starts the requested
     * number of workers that share the table, a games counter and a count of live workers.
     */
    private void startAnalysis() throws Exception {
        Map<String,Object> conf = new HashMap<>();
        String searchClass = dw.recommendSearch();
        if (searchClass == null || searchClass.isEmpty()) {
            // With no recommended search, heuristic domains use alpha-beta and the rest use GUCT.
            searchClass = dw.domain().isHeuristic() ? AlphaBeta.class.getCanonicalName() : GUCT.class.getCanonicalName();
        }
        System.out.println("recommended: " + searchClass);
        // Later puts override earlier ones: search defaults, then the domain's own config, then
        // the four fixed values below, then whatever the user edits.
        conf.putAll(SearchUtils.getInstance(searchClass, -1, -1.0, null).defaults());
        Object searchConfig = dw.searchConfig();
        if (searchConfig != null && searchConfig instanceof Map) {
            conf.putAll((Map)searchConfig);
        }
        // Half the processors minus one; 8 processors give 3 threads.
        conf.put("numThreads", (Runtime.getRuntime().availableProcessors()/2-1));
        conf.put("explore", Math.sqrt(2.0));
        conf.put("mode", 1);
        conf.put("minDepth", 5);
        GenericMglEditorDialog dlg = new GenericMglEditorDialog("Search Parameters", conf);

        dlg.setVisible(true);
        // Nothing starts if the parameter dialogue was cancelled.
        if (dlg.isCancelled) { return; }

        // Values are read back from the map the dialogue edited, with fallbacks for missing keys.
        final int threadCount = JSONUtilities.findInt(conf, "numThreads", 1);
        final int mode = JSONUtilities.findInt(conf, "mode", 0);
        final int minDepth = JSONUtilities.findInt(conf, "minDepth", 1);
        final double exp = JSONUtilities.findDouble(conf, "explore", Math.sqrt(2));
        final AtomicInteger count = new AtomicInteger(0);
        // Counts workers still running so that only the last one to finish does the final export.
        final AtomicInteger active = new AtomicInteger(threadCount);
        feedback.setText("Processing...");

        final String finalSearchClass = searchClass;

        for (int th = 0; th < threadCount; th++) {
            SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
                @Override
                public Boolean doInBackground() {
                    try {
                        // Each worker builds its own strong and weak searches from the shared
                        // settings.
                        Search strong = SearchUtils.getInstance(finalSearchClass, -1, 0.1, conf);
                        strong.init(conf);

                        // the weak search gets a quarter of the strong one's time budget
                        Map<String,Object> weakConf = new HashMap<>(conf);
                        // With no maxSearchSecs setting this is 1.0, so the weak search gets 0.25
                        // seconds.
                        double searchTime = JSONUtilities.findDouble(conf, "maxSearchSecs", 1.0);
                        weakConf.put("maxSearchSecs", searchTime/4);
                        Search weak = SearchUtils.getInstance(finalSearchClass, -1, 0.1, weakConf);
                        weak.init(weakConf);

                        while (analysisOn) {
                            System.out.println("#" + count + ": ");
                            // All workers expand the same opening table concurrently, each pass
                            // using both searches.
                            openingTable.expandOnce(mode, dw, weak, strong, exp, minDepth);
                            System.out.println();
                            // Tree and label changes go through the event thread because this loop
                            // runs on a worker thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    OpeningTreeDialogue.this.feedback.setText("Processing. Added " + count.incrementAndGet() + " games...");
                                    jtreeRoot.removeAllChildren();
                                    expandNode(jtreeRoot);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                public void done() {
                    try {
                        // The last worker to finish refreshes the root icon, writes the table to
                        // the openings file and reports the total.
                        if (active.decrementAndGet() == 0) {
                            Domain initialState = dw.initialState();
                            OpeningEntry entry = openingTable.viewEntry(initialState.hash());
                            jtreeRoot.myIcon = renderNodeBar(entry, initialState.getOwner(), initialState);
                            openingTable.exportEntries(dw.getOpeningsFile().toString());
                            OpeningTreeDialogue.this.feedback.setText("Added " + count + " games");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Every finishing worker rebuilds the root's children, whether or not it was
                    // the last.
                    jtreeRoot.removeAllChildren();
                    expandNode(jtreeRoot);
                }
            };

            worker.execute();
        }
    }
}
