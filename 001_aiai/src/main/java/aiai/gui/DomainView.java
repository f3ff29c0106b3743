/*
 * Draws the current domain state with a Drawer taken from the domain, and turns mouse gestures
 * into action strings through the matching Controller, which are then passed to DomainNotifier.
 * paintComponent builds the drawer and controller lazily at the scaled canvas size whenever
 * redrawGraphics is set or the size changes. It then draws either the state or the current
 * animation frame. A mouse press records the down point and the selected cell, a drag moves the
 * drag image, and a release asks the controller which actions match the stored points.
 * gameEndDisplay starts an animation on a scheduler thread, and a Swing Timer then advances it
 * into a lock-guarded frame image until it finishes or isInterrupted is set.
 */
package aiai.gui;

import aiai.Context;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.TurnType;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.gui.actor.ActorManager;
import aiai.gui.animations.AnimationFactory;
import aiai.gui.animations.Animator;
import aiai.gui.menus.optionprovider.ToggleOption;
import aiai.gui.sidebar.GameInfo;
import aiai.gui.utility.DomainNotifier;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

public class DomainView extends JPanel implements MouseListener, MouseMotionListener, ActionListener {

    private static final long serialVersionUID = -165998590298428380L;


    // force repainting
    private volatile boolean redrawGraphics = true;

    // use these values when scale factor cannot be obtained from the graphical context
    private int width = 700, height = 700;

    // dimensions and position
    private int cellDownX, cellDownY, lastUpX, lastUpY, mouseMovedX, mouseMovedY;

    // game-specific classes from skin, these are instantiated and work together
    // to display the current game state of the domain
    private Drawer drawer;
    /**
     * Null until the first successful prepareGraphics, which happens once the window is larger
     * than 100 scaled pixels each way.
     */
    private Controller controller;

    /**
     * Compared with the history count and domain name in drawToScale, so that stored click points
     * are dropped after a move or a domain change.
     */
    private int lastCount = -1;
    private String lastName = "";
    /**
     * Index of the cell under the last decisive press, or -1 when none is selected, and it is
     * reset on every release.
     */
    private int selectedCell = -1;

    /**
     * Single named thread, used only to delay activate after a game ends.
     */
    private final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(
            1,
            r -> new Thread(r, "Animation delayed start"));

    public DomainView(int width, int height) {
        setSize(new Dimension(width, height));
        setPreferredSize(new Dimension(width, height));
        setDoubleBuffered(true);

        addMouseListener(this);
        addMouseMotionListener(this);
        // Registered so DomainKeyEventDispatcher can reach isInterrupted.
        Context.put("domainView", this);

        if (ToggleOption.ShowHoverText.getValue()) {
            // Any non-null tooltip text registers the panel with the ToolTipManager, so the
            // overridden getToolTipText(MouseEvent) is consulted; the real text comes from that
            // method.
            setToolTipText(" ");
            ToolTipManager.sharedInstance().setInitialDelay(500);
        }

        System.out.println("Domain view - reported w,h=" + getWidth() + "," + getHeight());
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        // Shows the drawer's text for the single cell under the pointer and copies it into the
        // GameInfo inspection panel; returning null shows no tooltip.
        DomainWrapper dw = Context.getDomainWrapper();
        Domain dom = dw.domain();
        if (controller == null || dw.isTerminal()) return null;

        // The component graphics is used only for its transform, to scale the pointer into drawer
        // coordinates.
        Graphics2D g2d = (Graphics2D) getGraphics();
        int[] cells = controller.closestCell(dom, getScaledX(g2d, e.getX()), getScaledY(g2d, e.getY()), true);
        if ((cells == null) || (cells.length != 1) || (cells[0] < 0)) return null;

        String hoverTextForCell = drawer.textForCell(
                PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(), dom, cells[0]
        );

        GameInfo pi =  (GameInfo) Context.get("playerInfo");
        if (pi != null) pi.setInspectionText(hoverTextForCell);

        return hoverTextForCell;
    }

    /**
     * A value in the domain config takes precedence and must be a Boolean, and a missing key falls
     * back to Context with default true.
     */
    static public boolean checkFlag(String key) {
        DomainWrapper dw = Context.getDomainWrapper();
        Object o = dw.domConfig().get(key);
        if (o != null) {
            return (Boolean) o;
        }
        return Context.get(key, true);
    }

    /**
     * Collect relevant GUI flags useful for rendering.  Also return parsed representation.
     * @return new actual flag set for rendering.
     */
    static public EnumSet<DisplayFlag> assembleDisplayFlags() {
        // Reads the values for the keys DisplayFlag declares from Context, then parses them into a
        // flag set.
        String[] keys = DisplayFlag.mglKeys();
        Map<String,Object> map = Context.get(keys);
        return DisplayFlag.flagsFromMgl(map);
    }

    /**
     * Obtain drawer and controller for the current domain. Their widths and heights are
     * adjusted for resolution, otherwise hovering and click event coordinates will be off.
     * The actual dimensions of the canvas are getWidth() and getHeight(), anything passed
     * into a Drawer needs to be scaled by the scale factors of the graphics context.
     *
     * @param g2d display
     */
    private void prepareGraphics(Graphics2D g2d) {

        // The scale comes from the device transform, so at 2.0 a 700 by 700 panel gives a drawer
        // and controller of 1400 by 1400.
        AffineTransform t = g2d.getTransform();

        // find scale factor
        double scaleX = t.getScaleX();
        double scaleY = t.getScaleY();

        int w = ((int) (scaleX * getWidth()));
        int h = ((int) (scaleY * getHeight()));

        // Matches the 100 pixel minimum in paintComponent, below which nothing is built.
        if (w > 100 && h > 100) {

            long start = System.currentTimeMillis();
            Domain domain = Context.getDomainWrapper().domain();

            EnumSet<DisplayFlag> flags = assembleDisplayFlags();
            drawer = domain.getDrawer(w, h, flags);

            long gotDrawer = System.currentTimeMillis();
            System.out.println("Got drawer after " + (gotDrawer - start) + "ms");

            // The controller uses the same scaled size as the drawer, so cell lookups agree with
            // what is drawn.
            controller = domain.getController(w, h);

            long gotController = System.currentTimeMillis();
            System.out.println("Got controller after " + (gotController - gotDrawer) + "ms");

        } else {
            System.out.println("Window is too small - waiting for bigger view!");
        }

    }

    /**
     * Compute scaled height, e.g. when screen resolution is not 1:1.
     * @param g2d graphics context
     * @return height times scale factor of Y axis.
     */
    private int getScaledHeight(Graphics2D g2d) {

        // Example: a scale of 1.5 and a height of 600 give 900, with the fraction truncated.
        AffineTransform t = g2d.getTransform();
        double scaleY = t.getScaleY();
        return ((int) (scaleY * getHeight()));
    }

    private int getScaledWidth(Graphics2D g2d) {

        AffineTransform t = g2d.getTransform();
        double scaleX = t.getScaleX();
        return ((int) (scaleX * getWidth()));
    }


    /**
     * Scale y coordinate, e.g. when screen resolution is not 1:1.
     *
     * @param g2d graphics context
     * @param    y  original logical Y coordinate
     * @return scaled coordinate.
     */
    int getScaledY(Graphics2D g2d, int y) {
        // Non-positive values come back unchanged, so the -1 sentinel of an unset point stays -1
        // and is never scaled or mirrored.
        if (y <= 0) return y;

        AffineTransform t = g2d.getTransform();
        double scaleY = t.getScaleY();

        // When flipped, the y value is mirrored against the scaled height: with height 1400, scale
        // 2 and y 100, the result is 1400 - 200 = 1200.
        return (isFlip() ? height - scale(scaleY, y) : scale(scaleY, y));
    }

    int getScaledX(Graphics2D g2d, int x) {

        // Same rule as getScaledY: the sentinel passes through, and mirroring uses the stored
        // scaled width.
        if (x <= 0) return x;

        AffineTransform t = g2d.getTransform();
        double scaleX = t.getScaleX();


        return (isFlip() ? width - scale(scaleX, x) : scale(scaleX, x));
    }

    private static boolean isFlip() {
        // The view is unflipped unless Context holds flipView as true.
        return Context.get("flipView", false);
    }

    private static int scale(double scale, int val) {
        // The cast truncates toward zero, so 1.5 times 3 gives 4.
        return (int) (scale * val);
    }

    /**
     * Render the current state into a new image of the scaled canvas size.
     */
    public BufferedImage getImage() {

        // The component graphics supplies the scale, while the image's own graphics has an
        // identity transform, so drawState copies its buffer one to one.
        Graphics2D g2d = (Graphics2D) this.getGraphics();
        int w = getScaledWidth(g2d);
        int h = getScaledHeight(g2d);

        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d2 = result.createGraphics();
        drawState(g2d2);

        return result;
    }

    public void forceRedraw() {
        this.redrawGraphics = true;
        repaint();
    }

    /**
     * Paint component.
     * @param g the <code>Graphics</code> object to protect
     */
    @Override
    public void paintComponent(Graphics g) {
        // Paints the state or an animation frame, rebuilding the drawer first when needed.
        super.paintComponent(g); // paint background
        Graphics2D g2d = (Graphics2D) g;

        int w = getScaledWidth(g2d);
        int h = getScaledHeight(g2d);

        try {
            // no drawer installed yet, comes in asynchronously
            if (this.redrawGraphics || this.drawer == null || this.width != w || this.height != h) {
                this.width = w;
                this.height = h;
                System.out.println("Rerendering at " + w + "," + h);
                if (this.width <= 100 || this.height <= 100) {
                    return;
                }

                // If prepareGraphics throws, redrawGraphics stays true, so the rebuild is tried
                // again on the next paint.
                prepareGraphics(g2d);
                this.redrawGraphics = false;
            }

            // While an animator exists, only its frame is drawn and the board is not rendered.
            if (this.animator == null) {
                drawState(g2d);
            } else {
                drawFrame(g2d);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders into a buffer at device resolution, then draws it back through the inverse scale: at
     * 2.0 a 1400 by 1400 buffer is drawn with a 0.5 transform, which the device transform maps
     * back to 1400 pixels.
     */
    private void drawState(Graphics2D g2d) {
        AffineTransform t = g2d.getTransform();

        // find scale factor
        double scaleX = t.getScaleX();
        double scaleY = t.getScaleY();
        BufferedImage bi = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D tempG2D = bi.createGraphics();
        drawToScale(g2d, tempG2D);
        tempG2D.dispose();

        //noinspection FloatingPointEquality
        if ((scaleX == 1.0) && (scaleY == 1.0)) {
            g2d.drawImage(bi, 0, 0, null);
        } else {
            AffineTransform xform = AffineTransform.getScaleInstance(1d / scaleX, 1d / scaleY);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.drawImage(bi, xform, null);
        }
    }

    /**
     * Handle the (expensive) rendering operation in a common manner.  This
     * is used for both regular rendering as well as capturing images for
     * capture.
     *
     * @param g2d graphics context with appropriate scale factor installed.
     */
    private void drawToScale(Graphics2D trueG2d, Graphics2D g2d) {
        // Layers are drawn in order: board, action history, last move, actions of the selected
        // piece, move highlights, and the drag image, so each layer overdraws the ones before it.
        EnumSet<DisplayFlag> flags = assembleDisplayFlags();
        DomainWrapper dw = Context.getDomainWrapper();
        Domain dom = dw.domain();

        this.drawer.render(PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(),
                g2d, dom, assembleDisplayFlags(), isFlip(), true);

        if (ToggleOption.ShowOrder.getValue()) {
            try {
                this.drawer.renderActionHistory(
                        PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(), dom,
                        dw.keyCellHistory(), g2d, flags, isFlip());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // The last move is highlighted only while no cell is selected.
        if ((this.selectedCell < 0) && ToggleOption.ShowLast.getValue()) {
            try {
                int[] hist = dw.actionHistory();
                // An empty or null history leaves nothing to highlight.
                if ((hist != null) && (hist.length > 0)) {
                    this.drawer.highlightLastMove(
                            PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(),
                            dw.previousState(),
                            g2d, flags, hist[hist.length - 1], isFlip());
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        if ((this.selectedCell >= 0) && ToggleOption.ShowAvailableFromPos.getValue()) {
            this.drawer.renderActionsForPiece(
                    PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(),
                    g2d, this.width, this.height,
                    dom, flags,
                    this.selectedCell, isFlip());
        }

        if (ToggleOption.ShowAvailable.getValue()) {
            // With a selection, only the destinations of that cell are highlighted; otherwise
            // every available move is.
            if (this.selectedCell >= 0) {
                this.drawer.highlightDestinations(
                        PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(), dom,
                        g2d, this.selectedCell, isFlip());
            } else {
                this.drawer.highlightMoves(
                        PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(), dom,
                        g2d, isFlip());
            }
        }

        if ((dragImage != null) && ToggleOption.DragAndDrop.getValue()) {

            // getScaledX already mirrors when flipped, so subtracting from width again gives the
            // unmirrored pointer position: with width 1400, scale 2 and dragX 100, getScaledX
            // gives 1200, and 1400 - 1200 = 200, plus the image offset.
            int x = (isFlip() ? width - getScaledX(trueG2d, dragX) + dragImage.getOffset().x :
                    getScaledX(trueG2d, dragX) + dragImage.getOffset().x);
            int y = (isFlip() ? height - getScaledY(trueG2d, dragY) + dragImage.getOffset().y :
                    getScaledY(trueG2d, dragY) + dragImage.getOffset().y);

            g2d.drawImage(dragImage.getImage(), x, y, null);
        }

        // A new history count or domain name drops the stored press and release points, so
        // clickActions never combines points from an earlier turn.
        if ((this.lastCount != dw.historyCount()) || (!this.lastName.equals(dom.name()))) {
            this.lastCount = dw.historyCount();
            this.lastName = dom.name();
            this.lastUpY = -1;
            this.lastUpX = -1;
            this.cellDownY = -1;
            this.cellDownX = -1;
        }
    }

    @Override
    public void mouseClicked(MouseEvent me) {
    }

    /**
     * mouse entered
     *
     * @param me
     */
    @Override
    public void mouseEntered(MouseEvent me) {
    }

    /**
     * mouse exited
     *
     * @param me
     */
    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        // Stored raw, then scaled for the controller lookup.
        this.mouseMovedX = me.getX();
        this.mouseMovedY = me.getY();

        DomainWrapper dw = Context.getDomainWrapper();
        Domain dom = dw.domain();

        // controller is only available once the view has been rendered
        if (controller == null) return;

        Graphics2D g2d = (Graphics2D) this.getGraphics();
        int[] cells = controller.closestCell(dom, getScaledX(g2d, mouseMovedX), getScaledY(g2d, mouseMovedY), true);
        if ((cells == null) || (cells.length != 1) || (cells[0] < 0)) return;

        String hoverTextForCell = drawer.textForCell(PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(), dom, cells[0]);

        GameInfo pi =  (GameInfo) Context.get("playerInfo");
        // Unlike the tooltip path, a null text leaves the inspection panel unchanged.
        if ((pi != null) && (hoverTextForCell != null)) pi.setInspectionText(hoverTextForCell);
    }


    @Override
    public void mouseDragged(MouseEvent me) {
        // Raw coordinates, scaled in drawToScale when the drag image is placed.
        dragX = me.getX();
        dragY = me.getY();
        this.repaint();
    }

    /**
     * Non-null only from a press on a selectable cell during a running CHOICE turn until the next
     * release.
     */
    private ImageSet dragImage = null;
    private int dragX = -1, dragY = -1;

    @Override
    public void mousePressed(MouseEvent me) {
        // Presses are ignored while ActorManager reports it is busy.
        if (ActorManager.isBusy()) return;
        try {
            DomainWrapper dw = Context.getDomainWrapper();
            Domain dom = dw.domain();

            this.cellDownX = me.getX();
            this.cellDownY = me.getY();

            Graphics2D g2d = (Graphics2D) this.getGraphics();
            // A controller that is still null throws here, and the catch below prints the
            // exception.
            int[] cells = controller.closestCell(dom, getScaledX(g2d, cellDownX), getScaledY(g2d, cellDownY), true);
            System.out.println("Clicked cells: " + Arrays.toString(cells));

            // handle mouse only if decisive
            if ((cells != null) && (cells.length == 1) && (cells[0] >= 0)) {
                // A press that is not decisive keeps whatever selection was there before.
                selectedCell = cells[0];
            }

            // Dragging is offered only while the game is running and the turn lets the player
            // choose.
            if ((selectedCell >= 0) && !dw.isTerminal() && dom.getTurnType() == TurnType.CHOICE) {

                dragImage = drawer.getDraggableImage(
                        PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(), dom,
                        controller, selectedCell, this.cellDownX, this.cellDownY, isFlip());

                dragX = cellDownX;
                dragY = cellDownY;
            }

            repaint();

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        // Interrupting the animation and dropping the drag image happen before the busy check, so
        // they take effect even while actors run.
        this.isInterrupted = true;
        dragImage = null;

        if (ActorManager.isBusy()) return;

        // clear last render since there has been action
        if (selectedCell != -1) {
            selectedCell = -1;
            this.repaint();
        }

        try {
            DomainWrapper dw = Context.getDomainWrapper();
            Domain dom = dw.domain();

            // note: click actions not available if domain is terminal!
            if (dw.isTerminal()) {
                StatusBar.setMessage("Select Game > Restart to play again.");
                return;
            }

            if (dom.getTurnType() != TurnType.CHOICE) {
                StatusBar.setMessage("No free choice of actions here.  Sorry.");
                return;
            }

            Graphics2D g2d = (Graphics2D) this.getGraphics();
            // The controller receives the down point, this release point and the previous
            // unmatched release, all scaled; an unset previous point arrives as -1.
            String[] options =
                    this.controller.clickActions(this.drawer, dom,
                            getScaledX(g2d, this.cellDownX), getScaledY(g2d, this.cellDownY),
                            getScaledX(g2d, me.getX()), getScaledY(g2d, me.getY()),
                            getScaledX(g2d, this.lastUpX), getScaledY(g2d, this.lastUpY),
                            isFlip());

            if ((options == null) || (options.length == 0)) {
                // A release that matches nothing is kept as the previous point, so the next
                // release can combine both, for example a two-click move.
                this.lastUpX = me.getX();
                this.lastUpY = me.getY();
                return;
            }

            // A single match is applied directly.
            String action = options[0];

            // if several options, then must use menu...
            if (options.length > 1) {
                // The dialog blocks the event thread until the player picks one of the matching
                // moves or cancels.
                String moveLabel = (String) JOptionPane.showInputDialog(null,
                        "Several moves match your criteria:",
                        "Select move",
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        options,
                        options[0]);
                if(moveLabel == null) return;  // dialog cancelled
                action = moveLabel;
            }

            System.out.println("Applying " + action);
            DomainNotifier.applyAction(action, null);

            this.cellDownX = -1;    // clear selection
            this.cellDownY = -1;

            // The previous release is cleared as well, so the next gesture starts without any
            // earlier points.
            this.lastUpX = -1;
            this.lastUpY = -1;

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    //
    //  Animations
    //

    /**
     * Initiates animations after a short delay.
     * <p>
     * Creates an animator for the desired features and enables a
     * timer for animation repaints.
     */
    public void gameEndDisplay() {
        // After 300 ms, activate runs on the scheduler thread, not the event thread.
        this.scheduler.schedule(() -> {
            activate();
        }, 300, TimeUnit.MILLISECONDS);
    }

    void activate() {
        // AnimationFactory may return null, in which case a normal redraw replaces the animation.
        this.animator = AnimationFactory.getAnimation(getWidth(), getHeight());

        if (this.animator == null) {
            this.redrawGraphics = true;
            repaint();
        } else {
            // Cleared before the timer starts, so releases or key presses that came before do not
            // end the new animation at once.
            this.isInterrupted = false;
            // The Swing Timer calls actionPerformed on the event thread every 20 ms.
            this.timer = new Timer(20, this);
            this.timer.setInitialDelay(20);
            this.timer.start();  // triggers actionPerformed
        }
    }

    /**
     * Non-null while an animation runs, and paintComponent then draws frames instead of the state.
     */
    Animator animator = null;
    private Timer timer = null;


    /**
     * Shared between actionPerformed, which fills it, and drawFrame, which paints it, and guarded
     * by animationFrameLock.
     */
    private BufferedImage animationFrame;
    private final Object animationFrameLock = new Object();

    /**
     * Set by mouse releases and by DomainKeyEventDispatcher, then read on each timer tick to end
     * the animation early.
     */
    public volatile boolean isInterrupted;

    private void setAnimationFrame(BufferedImage animationFrame) {
        synchronized (this.animationFrameLock) {
            this.animationFrame = animationFrame;
        }
    }

    private BufferedImage getAnimationFrame() {
        // Returns the existing image without the lock; otherwise it creates one under the lock and
        // checks again, so only one image is allocated.
        if (this.animationFrame != null) return this.animationFrame;
        synchronized (this.animationFrameLock) {
            if (this.animationFrame != null) return this.animationFrame;
            // Sized to the unscaled component and reused for every frame of an animation.
            this.animationFrame = new BufferedImage(this.getWidth(),
                    this.getHeight(), BufferedImage.TYPE_INT_ARGB);
            return this.animationFrame;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (this.animator != null) {
            BufferedImage bi = getAnimationFrame();
            // The animator draws the next step into the reused image and returns false once no
            // steps remain.
            boolean hasStepsRemaining = this.animator.drawNextstep(bi);
            if (!hasStepsRemaining || this.isInterrupted) {
                // end of animation
                this.timer.stop();
                this.animator = null;
                this.redrawGraphics = true;
                setAnimationFrame(null);
            } else {
                setAnimationFrame(bi);
            }
        }

        // Repaints on every tick, including the last one, so the final state appears as soon as
        // the animation ends.
        repaint();
    }

    private void drawFrame(Graphics2D g2d) {
        synchronized (this.animationFrameLock) {
            // Draws nothing until the first tick has produced a frame.
            if (this.animationFrame != null) {
                g2d.drawImage(this.animationFrame, 0, 0, null);
            }
        }
    }
}
