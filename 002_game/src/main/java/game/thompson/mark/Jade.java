/*
 * Plays a hex connection game in which either player may place a stone of either colour, tracking
 * empty cells and both colours as bitboards. An island of one colour that touches all four edges
 * wins for the cross player. If each colour has an island joining one pair of opposite edges, the
 * parallel player wins instead. In the hox variant, cells split into three planes, each move after
 * the first must use the plane following the last move's plane, and a swap is offered on the
 * second turn. Moves are applied only by index; generateActions, numActions and applyNthAction
 * must all agree on that index order, and the cached action list is reset after each move.
 */
package game.thompson.mark;

import aiai.core.Definitions;
import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.SwapSides;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.GoStoneSkin;

public final class Jade extends BaseGame {

    /**
     * Letters for planes 0, 1 and 2, shown on cells and in the state description of the hox
     * variant.
     */
    private static final String[] PLANE_NAMES = {"J", "E", "D"};

    /**
     * Edge, plane and context bitboards are written only in init, so the copy constructor shares
     * them instead of copying.
     */
    private IBitBoard2D top;
    private IBitBoard2D bottom;
    private IBitBoard2D left;
    private IBitBoard2D right;
    private IBitBoard2D[] planes;

    /**
     * Index 0 marks empty cells and indexes 1 and 2 mark stones of each colour; this is the only
     * per-game board state, and it is deep-copied.
     */
    private IBitBoard2D[] board;

    // cache
    private Context2D context;

    /**
     * Stays -1 until the first placement; the mirrored-cell rule reads it on the second move.
     */
    private int lastCell;
    /**
     * Plane the next hox move must use; each placement sets it to the plane after the one just
     * played.
     */
    private int plane;
    private boolean crossFirst;
    private boolean isHox;

    /**
     * Public no-arg constructor for reflective creation.
     */
    public Jade() {
    }

    @Override
    public final Jade deepCopy() {
        return new Jade(this);
    }

    public Jade(Jade that) {
        super(that);

        this.board = new IBitBoard2D[that.board.length];
        for (int who = 0; who < that.board.length; who++) {
            this.board[who] = that.board[who].deepCopy();
        }

        this.lastCell = that.lastCell;
        this.crossFirst = that.crossFirst;
        this.isHox = that.isHox;

        this.context = that.context;

        this.top = that.top;
        this.bottom = that.bottom;

        this.left = that.left;
        this.right = that.right;

        this.planes = that.planes;
        this.plane = that.plane;
    }

    @Override
    public final void init(Object ctx, Object params) throws FactoryException {

        super.init(ctx, params);

        this.context = new Context2D(this.topology.dimensions());

        this.board = new IBitBoard2D[]{context.createBitBoard2D(), context.createBitBoard2D(), context.createBitBoard2D()};

        this.top = context.createBitBoard2D();
        this.bottom = context.createBitBoard2D();

        this.left = context.createBitBoard2D();
        this.right = context.createBitBoard2D();

        this.planes = new IBitBoard2D[]{context.createBitBoard2D(), context.createBitBoard2D(), context.createBitBoard2D()};

        // Board 0 tracks empty cells, so it is flipped to start with every cell empty.
        this.board[0].flip(this.context);

        int COLS = this.topology.dimensions()[0];
        int ROWS = this.topology.dimensions()[1];

        // Mirrored indexes build the opposite edge: on a 5x5 board, the bottom is cells 0 to 4 and
        // the top is cells 24 down to 20.
        for (int col = 0; col < COLS; ++col) {
            this.bottom.set(col);
            this.top.set(this.topology.cellCount() - 1 - col);
        }

        // On a 5x5 board, the left edge is cells 0, 5, 10, 15 and 20, and the right edge mirrors
        // them as 24, 19, 14, 9 and 4.
        for (int row = 0; row < ROWS; ++row) {
            int cell = row * COLS;
            this.left.set(cell);
            this.right.set(this.topology.cellCount() - 1 - cell);
        }

        for (int cell : this.topology.liveCells()) {
            int p = calcPlane(cell);
            this.planes[p].set(cell);
        }

        this.lastCell = -1;

        this.crossFirst = JSONUtilities.findBoolean(params, "crossFirst", true);
        this.isHox = JSONUtilities.findBoolean(params, "isHox", true);
    }

    /**
     * The plane is (2x + y) mod 3, so (1,1) falls on plane 0 and (2,0) on plane 1.
     */
    private int calcPlane(int cell) {
        int[] coords = this.topology.getCell(cell).gridPos;
        int p = (2 * coords[0] + coords[1]) % 3;
        return p;
    }

    @Override
    public String name() {
        // Gives, for example, "Jed (X first, 9x9)" in the hox variant.
        return (this.isHox ? "Jed" : "Jade") + " (" + (this.crossFirst ? "X first" : "= first") + ", " + topology.dimensions()[0] + "x" + topology.dimensions()[1] + ")";
    }

    /**
     * Assumes the cell is empty; a stone is added, the empty mark is removed and the cell's hash
     * key for that colour is toggled.
     */
    private void setCell(int who, int cell) {
        this.board[who].set(cell);
        this.board[0].clear(cell);
        this.hash ^= this.hashes[who][cell];
    }

    @Override
    public final List<ActionInstance> generateActions() {
        if (!this.actions.isEmpty()) {
            return this.actions;
        }

        IBitBoard2D valid = legalCells();

        // Two actions per legal cell, colour 1 then colour 2, so action 2k is colour 1 and action
        // 2k+1 is colour 2 on the k-th legal cell; applyNthAction decodes the same layout.
        for (int cell = valid.nextSetBit(0); cell >= 0; cell = valid.nextSetBit(cell + 1)) {
            this.actions.add(new JAdd(cell, 1));
            this.actions.add(new JAdd(cell, 2));
        }

        // The swap comes last, matching applyNthAction's test for n == numActions() - 1.
        if (this.isHox && this.histCount == 1) {
            this.actions.add(new SwapSides(-1));
        }

        return this.actions;
    }

    /**
     * Starts from the empty cells and removes the cells the opening rules forbid for the current
     * turn, reading histCount, lastCell and plane as they stood before the move.
     */
    private IBitBoard2D legalCells() {
        IBitBoard2D valid = this.board[0].deepCopy();

        if (this.crossFirst && !this.isHox) {
            // On an odd square board, the first move may not use the anti-diagonal; on 5x5, that
            // is the five cells with c + r = 4.
            if (this.histCount == 0 && this.topology.dimensions()[0] == this.topology.dimensions()[1] && !isEven(this.topology.dimensions()[0])) {
                for (int c = 0; c < this.topology.dimensions()[0]; ++c) {
                    int r = this.topology.dimensions()[1] - 1 - c;
                    int cell = this.topology.calcCellId(c, r);
                    valid.clear(cell);
                }
            }

            // If either dimension is even, the second move may not use the cell point-mirrored
            // from the first move; on 4x4, a first move on cell 5 forbids cell 10.
            if (this.histCount == 1 && (isEven(this.topology.dimensions()[0]) || isEven(this.topology.dimensions()[1]))) {
                valid.clear(this.topology.cellCount() - this.lastCell - 1);
            }
        }

        if (this.isHox && this.histCount != 0) {
            valid.and(this.planes[this.plane]);
        }

        return valid;
    }

    private static final boolean isEven(int i) {
        return (i & 0x1) == 0;
    }

    /**
     * Counts the same actions generateActions would list, without building them: two per legal
     * cell plus one for an available swap.
     */
    @Override
    public int numActions() {
        IBitBoard2D valid = legalCells();
        return 2 * valid.cardinality() + (this.isHox && this.histCount == 1 ? 1 : 0);
    }

    @Override
    public void applyNthAction(int n) {
        // Index decoding: n = 5 gives colour (5 & 1) + 1 = 2 on the third legal cell (idx 2).
        // Legal cells are computed before setCell changes the board and plane, so the index refers
        // to the state that listed it.
        long oldHash = this.hash;

        // the swap option only exists in the hox variant
        if (this.isHox && this.histCount == 1 && n == this.numActions() - 1) {
            doSwap();
        } else {
            int colour = (n & 0x1) + 1;
            int idx = n >>> 1;
            IBitBoard2D valid = this.legalCells();
            int cell = valid.nthSetBit(idx);
            this.setCell(colour, cell);
            this.lastCell = cell;

            int p = calcPlane(cell);
            // This cycles the plane as 0 to 1, 1 to 2 and 2 to 0.
            this.plane = p >= 2 ? 0 : p + 1;

            checkWinner();
        }

        // Both branches then pass the turn, count the move and record the hash change;
        // resetActions drops the cached list so the next call rebuilds it for the new position.
        this.advancePlayer();
        this.histCount++;
        this.lastHashDelta = (oldHash ^ this.hash);

        resetActions();
    }

    /**
     * A swap exchanges the cross and parallel roles instead of the seats, and toggles phashes[0]
     * so the hash tells the two role settings apart.
     */
    private void doSwap() {
        this.crossFirst = !this.crossFirst;
        this.hash ^= this.phashes[0];
    }

    @Override
    protected void advancePlayer() {
        // Movers alternate between 1 and 2 through XOR with 3, and the hash swaps the old mover's
        // key for the new one.
        this.lastPlayer = this.mover;
        this.hash ^= this.phashes[this.mover];
        this.mover ^= 3;
        this.hash ^= this.phashes[this.mover];
    }

    @Override
    public void applyActionOrIndex(int n, ActionInstance action) {
        // The action object is ignored; only the index is applied.
        this.applyNthAction(n);
    }

    @Override
    public final void applyAction(ActionInstance ai) {
        throw new UnsupportedOperationException("use applyNthAction instead");
    }

    /**
     * For each colour, each island is taken from the lowest remaining stone and grown by
     * accreteHex, and removing it from `all` makes the loop end. An island touching all four edges
     * ends the search with a win for the cross player: 1 if crossFirst, else 2. An island joining
     * one opposite pair sets bit `who`, and when both bits are set (value 3), the parallel player
     * wins. Otherwise, winner is not changed.
     */
    private void checkWinner() {
        int parallelPlayers = 0;

        // find winner
        for (int who = 1; who <= 2; ++who) {
            IBitBoard2D all = this.board[who].deepCopy();

            while (!all.isEmpty()) {
                int next = all.nextSetBit(0);

                IBitBoard2D island = this.context.createBitBoard2D(next);
                BitBoard2DUtils.accreteHex(this.context, island, all);
                all.andNot(island);

                if (island.intersects(this.bottom) && island.intersects(this.top) && island.intersects(this.left) && island.intersects(this.right)) {
                    this.winner = this.crossFirst ? 1 : 2;
                    return;
                }

                if ((island.intersects(this.top) && island.intersects(this.bottom)) || (island.intersects(this.left) && island.intersects(this.right))) {
                    parallelPlayers |= who;
                }
            }
        }

        if (parallelPlayers == 3) {
            this.winner = this.crossFirst ? 2 : 1;
        }
    }

    /**
     * Random playout: each empty cell, taken in random order, gets a stone of colour 1 or 2 with
     * equal chance, and checkWinner then judges the full board. Shrinking the `empties` copy means
     * each empty cell is filled once.
     */
    @Override
    public void evaluate() {
        // fill board completely for evaluation
        IBitBoard2D empties = this.board[0].deepCopy();

        Random r = ThreadLocalRandom.current();

        while (!empties.isEmpty()) {
            int cell = empties.nthSetBit(r.nextInt(empties.cardinality()));
            this.board[r.nextInt(2) + 1].set(cell);
            empties.clear(cell);
        }

        checkWinner();
    }

    @Override
    public String getPlayerName(int who) {
        // Seat names follow the roles, so after a swap player 1 is shown as Parallel.
        if (this.crossFirst) {
            return who == 1 ? "Player 1 (Cross)" : "Player 2 (Parallel)";
        } else {
            return who == 1 ? "Player 1 (Parallel)" : "Player 2 (Cross)";
        }
    }

    @Override
    public String stateDescription() {
        // In the hox variant, the text names the required plane and, on the second turn, adds "or
        // swap".
        if (!this.isTerminal() && this.isHox) {
            return this.getOwnerName() + " to play on " + PLANE_NAMES[this.plane] + (this.histCount == 1 ? " or swap" : "");
        }

        return super.stateDescription();
    }

    @Override
    public final List<Skin> skins() {
        List<Skin> skins = super.skins();

        skins.add(new GoStoneSkin());

        return skins;
    }

    /**
     * In the hox variant, every cell shows its plane letter and the extra off-board cell shows the
     * required plane. One stone of each colour sits in the off-board cells. While winner is 0,
     * stones are drawn plainly; once decided, stones in islands that join no pair of opposite
     * edges use the key with an "x" suffix.
     */
    @Override
    public final List<DrawableItem> drawables(Object ctx) {
        List<DrawableItem> drawables = super.drawables(ctx);

        if (this.isHox) {
            for (int pidx = 0; pidx < 3; ++pidx) {
                for (int cell = planes[pidx].nextSetBit(0); cell >= 0; cell = planes[pidx].nextSetBit(cell + 1)) {
                    drawText(drawables, (Drawer) ctx, PLANE_NAMES[pidx], cell, getExactColour(pidx));
                }
            }
        }

        drawables.add(new DrawableItem(this.offCell(1), GoStoneSkin.key(1)));
        drawables.add(new DrawableItem(this.offCell(2), GoStoneSkin.key(2)));
        if (this.isHox) {
            drawText(drawables, (Drawer) ctx, PLANE_NAMES[this.plane], this.offCell(3), getExactColour(this.plane));
        }

        if (this.winner == 0) {
            for (int who = 1; who <= 2; ++who) {
                for (int cell = this.board[who].nextSetBit(0); cell >= 0; cell = this.board[who].nextSetBit(cell + 1)) {
                    drawables.add(new DrawableItem(cell, GoStoneSkin.key(who)));
                }
            }

            return drawables;
        }

        for (int who = 1; who <= 2; ++who) {
            IBitBoard2D all = this.board[who].deepCopy();

            while (!all.isEmpty()) {
                int next = all.nextSetBit(0);

                IBitBoard2D island = this.context.createBitBoard2D(next);
                BitBoard2DUtils.accreteHex(this.context, island, all);
                all.andNot(island);

                boolean connected = (island.intersects(this.bottom) && island.intersects(this.top)) || (island.intersects(this.left) && island.intersects(this.right));

                for (int cell = island.nextSetBit(0); cell >= 0; cell = island.nextSetBit(cell + 1)) {
                    drawables.add(new DrawableItem(cell, GoStoneSkin.key(who) + (connected ? "" : "x")));
                }
            }
        }

        return drawables;
    }

    private static final Color getExactColour(int index) {
        // Successive indexes step the hue by 2 * PHI, wrapped into [0, 1), at full saturation and
        // 0.6 brightness.
        float hue = (float) (index * 2 * Definitions.PHI);
        hue = hue % 1.0f;
        int rgb = Color.HSBtoRGB(hue, 1.0f, 0.6f);
        return new Color(rgb);
    }

    @Override
    protected void drawText(List<DrawableItem> result, Drawer drawer, String text, int cell, Color color) {
        // Three images are made once per text and colour: white shifted 2 pixels up and left,
        // black shifted 2 pixels down and right, and the coloured text centred on top. They are
        // added in that order so the colour draws last.
        String key = text + "#" + color.getRGB();

        if (!drawer.containsKey(key)) {
            int cellSize = drawer.cellSize() * 9 / 10;

            BufferedImage bi3 = FontUtilities.createTextImage(text, 1.0, Color.WHITE, cellSize, cellSize);
            drawer.add(key + ".hi", new ImageSet(-bi3.getWidth() / 2 - 2, -bi3.getHeight() / 2 - 2, 16, bi3));

            BufferedImage bi = FontUtilities.createTextImage(text, 1.0, Color.BLACK, cellSize, cellSize);
            drawer.add(key + ".lo", new ImageSet(-bi.getWidth() / 2 + 2, -bi.getHeight() / 2 + 2, 16, bi));

            BufferedImage bi2 = FontUtilities.createTextImage(text, 1.0, color, cellSize, cellSize);
            drawer.add(key + ".f", new ImageSet(-bi2.getWidth() / 2, -bi2.getHeight() / 2, 16, bi2));
        }

        result.add(new DrawableItem(cell, key + ".hi"));
        result.add(new DrawableItem(cell, key + ".lo"));
        result.add(new DrawableItem(cell, key + ".f"));
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Stones belong to no player, so slot 0 holds the total of both colours and slots 1 and 2
        // stay 0.
        int[] counts = new int[3];
        counts[0] = this.board[1].cardinality() + this.board[2].cardinality();
        return counts;
    }

    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim) {
        // Seeding from the class keeps the hash keys the same across instances; phashes[0] also
        // serves as the swap key in doSwap.
        Random r = HashGenerator.classRng(this.getClass());

        this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        this.phashes = HashGenerator.hashArray1D(r, playerDim);
        this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    /**
     * Passes the turn without placing: plane, lastCell and lastHashDelta stay as they were.
     */
    @Override
    public void nullMove() {
        this.advancePlayer();
        this.histCount++;
        resetActions();
    }

    /**
     * These are cells just past the board: 1 and 2 hold the colour stones and 3 holds the hox
     * plane label, so a board of 121 cells uses 121, 122 and 123.
     */
    int offCell(int who) {
        return this.topology.cellCount() + who - 1;
    }
}
