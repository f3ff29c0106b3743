/*
 * Implements a two-player game on a 9x9 board split into nine 3x3 houses. One placement fills
 * every cell that shares the chosen cell's id in GRID_IDS. A three-cell line inside a house claims
 * that house, and three claimed houses in a row win. init builds lookup tables (cell to house,
 * lines through each cell, house lines, equivalent cells) from the topology's live cells, and the
 * copy constructor shares those tables while copying only the bitboards. applyAction fills a
 * colour's bitboard, runs checkGridWinner and then checkWinner, and settles a full board by house
 * count and then piece count, while a one-time SwapSides after the first move changes which colour
 * each player places.
 */
package game.misc.ttt10;

import aiai.core.Definitions;
import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.SwapSides;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

public final class TipTopToe extends BaseGame {

    /*
     *      0  1  2    3  4  5    6  7  8
     *      9 10 11   12 13 14   15 16 17
     *     18 19 20   21 22 23   24 25 26
     *
     *     27 28 29   30 31 32   33 34 35 
     *     36 37 38   39 40 41   42 43 44
     *     45 46 47   48 49 50   51 52 53
     *
     *     54 55 56   57 58 59   60 61 62
     *     63 64 65   66 67 68   69 70 71
     *     72 73 74   75 76 77   78 79 80 
     */

    private static final int     FREE_PLAY = 9;

    /**
     * One id per cell 0 to 80; every cell with the same id is filled by a single move, and ids
     * index altCells, which gets GRID_IDS.length / 2 = 40 slots, so each id must stay below 40.
     */
    private static final int[] GRID_IDS = { 13, 37, 26, 26, 31, 27, 27, 39, 10, 33, 7, 21, 19, 8, 30, 37,
        9, 38, 20, 35, 22, 23, 21, 17, 24, 19, 28, 20, 34, 18, 18, 32, 17, 22, 31, 28, 30, 4, 38, 29, 5, 31,
        37, 6, 29, 14, 32, 25, 15, 30, 16, 16, 35, 36, 14, 35, 23, 15, 33, 24, 25, 38, 36, 34, 1, 33, 
        39, 2, 29, 21, 3, 39, 10, 19, 11, 11, 32, 12, 12, 34, 13
    };

    /*
     * Instance fields
     */

    private Context2D           context;

    /**
     * Index 0 holds the open cells, index 1 Black's pieces and index 2 White's, as
     * stateDescription names them.
     */
    private IBitBoard2D[]       board;

    /**
     * Bits 0 to 8 mark claimed houses, numbered col / 3 + 3 * (row / 3).
     */
    private IBitBoard2D[]       meta;           //Houses won by white/black

    private int[]               cellToGrid;

    /**
     * Cells of each house in liveCells order, plus slot FREE_PLAY holding every live cell.
     */
    private int[][]             gridToCell;

    /**
     * For each cell, the three-cell lines through it inside its own house: 3 for a corner, 2 for
     * an edge, 4 for the centre; each line is stored separately under each of its three cells.
     */
    private IBitBoard2D[][]     linesPerCell;

    /**
     * Eight lines over house bits: slots 0-2 are rows, 3-5 columns, 6-7 diagonals.
     */
    private IBitBoard2D[]       metaLines;

    /**
     * For each GRID_IDS id, the cells that share it.
     */
    private int[][]             altCells;       //All equivalent cells

    /**
     * Colour 1 or 2 that the mover places; it equals mover until a swap and differs from it
     * afterwards, which setWinner and getPlayerName rely on.
     */
    private int                 colour;         //The colour to place next

    /**
     * Default constructor.
     */
    public TipTopToe() {
    }

    /**
     * Deep copy constructor.
     * 
     * @param that Object to copy.
     */
    public TipTopToe(final TipTopToe that) {
        super(that);

        this.context = that.context;

        this.board = new IBitBoard2D[that.board.length];
        this.meta = new IBitBoard2D[that.meta.length];

        // Loops 0 to numPlayers inclusive, relying on board and meta having numPlayers + 1 slots
        // as init creates them.
        for (int who = 0; who <= numPlayers; who++) {
            this.board[who] = that.board[who].deepCopy();
            this.meta[who] = that.meta[who].deepCopy();
        }

        this.colour = that.colour;

        //Can be shared and static
        this.cellToGrid = that.cellToGrid;
        this.gridToCell = that.gridToCell;        
        this.linesPerCell = that.linesPerCell;
        this.altCells = that.altCells;
        
        //Can be shared and static
        this.metaLines = that.metaLines;
    }

    @Override
    public final TipTopToe deepCopy() {
        return new TipTopToe(this);
    }

    /*
     * Initialisation
     */

    @Override
    public final void init(final Object resolver, final Object json) throws FactoryException {
        super.init(resolver, json);

        // Every bitboard, including line and house boards, comes from this context so contains()
        // compares boards of one shape.
        context = new Context2D(topology.dimensions());
        
        board = new IBitBoard2D[numPlayers + 1];
        meta = new IBitBoard2D[numPlayers + 1];
        
        for (int who = 0; who < board.length; who++) {
            board[who] = context.createBitBoard2D();
            meta[who] = context.createBitBoard2D();
        }

        // The fixed size 81 and the offsets below assume a 9x9 board numbered row by row, cell =
        // col + 9 * row.
        cellToGrid = new int[81];
        // Arrays start empty and grow by one entry per live cell.
        gridToCell = new int[FREE_PLAY + 1][0];
        
        linesPerCell = new IBitBoard2D[81][0];
        metaLines = new IBitBoard2D[8];

        // Needs context and metaLines already created.
        intitMetaLines();
        
        altCells = new int[GRID_IDS.length / 2][0];
        
        for (final int cell : topology.liveCells()) {

            //Initially open
            board[0].set(cell);

            final int col = cell % 9;
            final int row = cell / 9;

            final int metaCol = col / 3;
            final int metaRow = row / 3;

            // Example: cell 40 has col 4, row 4, so house 1 + 3 * 1 = 4, and relCell 4 makes it
            // that house's centre.
            final int metaCell = metaCol + 3 * metaRow;
            cellToGrid[cell] = metaCell;

            //Grid ordered list of cells
            gridToCell[metaCell] = Arrays.copyOf(gridToCell[metaCell], gridToCell[metaCell].length + 1);
            gridToCell[metaCell][gridToCell[metaCell].length - 1] = cell;

            final int relCol = col % 3;
            final int relRow = row % 3;

            final int relCell = relCol + 3 * relRow;

            //Construct all straight line possibilities per cell
            switch (relCell) {

                // Offsets are 1 along a row, 9 along a column, 10 and 8 along the diagonals, and
                // each case reaches only cells in the same house; e.g. cell 30 (relCell 0) gets
                // (30,31,32), (30,39,48) and (30,40,50).
                case 0:
                    addLine(cell, cell + 1, cell + 2);
                    addLine(cell, cell + 9, cell + 18);
                    addLine(cell, cell + 10, cell + 20);
                    break;

                case 1:
                    addLine(cell, cell - 1, cell + 1);
                    addLine(cell, cell + 9, cell + 18);
                    break;

                case 2:
                    addLine(cell, cell - 1, cell - 2);
                    addLine(cell, cell + 9, cell + 18);
                    addLine(cell, cell + 8, cell + 16);
                    break;

                case 3:
                    addLine(cell, cell + 1, cell + 2);
                    addLine(cell, cell + 9, cell - 9);
                    break;

                // The centre is the only position on all four lines.
                case 4:
                    addLine(cell, cell - 1, cell + 1);
                    addLine(cell, cell + 9, cell - 9);
                    addLine(cell, cell - 10, cell + 10);
                    addLine(cell, cell + 8, cell - 8);
                    break;

                case 5:
                    addLine(cell, cell - 1, cell - 2);
                    addLine(cell, cell + 9, cell - 9);
                    break;

                case 6:
                    addLine(cell, cell + 1, cell + 2);
                    addLine(cell, cell - 9, cell - 18);
                    addLine(cell, cell - 8, cell - 16);
                    break;

                case 7:
                    addLine(cell, cell - 1, cell + 1);
                    addLine(cell, cell - 9, cell - 18);
                    break;

                case 8:
                    addLine(cell, cell - 1, cell - 2);
                    addLine(cell, cell - 9, cell - 18);
                    addLine(cell, cell - 10, cell - 20);
                    break;
            }

            //Group equivalency cells
            final int id = GRID_IDS[cell];

            // Grow the group for this id by one and append the cell.
            altCells[id] = Arrays.copyOf(altCells[id], altCells[id].length + 1);
            altCells[id][altCells[id].length - 1] = cell;
        }

        //Full board is special move
        gridToCell[FREE_PLAY] = topology.liveCells();

        // Starting with colour equal to mover is what makes colour == mover mean no swap has
        // happened.
        colour = mover;
    }

    /**
     * Create the meta-lines.
     */
    private void intitMetaLines() {
        for (int i = 0; i < metaLines.length; i++) {
            metaLines[i] = context.createBitBoard2D();
        }

        //Rows
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Row r covers houses 3r to 3r + 2.
                metaLines[r].set(3 * r + c);
            }
        }

        //Columns
        for (int c = 0; c < 3; c++) {
            for (int r = 0; r < 3; r++) {
                // Column c covers houses c, c + 3 and c + 6.
                metaLines[3 + c].set(3 * r + c);
            }
        }

        //Diagonals
        metaLines[6].set(0);
        metaLines[6].set(4);
        metaLines[6].set(8);

        metaLines[7].set(2);
        metaLines[7].set(4);
        metaLines[7].set(6);
    }

    /**
     * Add a line.
     * 
     * @param cell The cell the line belongs to.
     * @param cell2 The second cell.
     * @param cell3 The final cell.
     */
    private void addLine(final int cell, final int cell2, final int cell3) {
        final IBitBoard2D line = context.createBitBoard2D();
        line.set(cell);
        line.set(cell2);
        line.set(cell3);

        // Append to this cell's list only; the other two cells add their own equal line when init
        // reaches them.
        final int pos = linesPerCell[cell].length;

        linesPerCell[cell] = Arrays.copyOf(linesPerCell[cell], pos + 1);
        linesPerCell[cell][pos] = line;
    }

    /*
     * Turn sequence
     */

    @Override
    public final List<ActionInstance> generateActions() {
        // Reuses the list already built for this position.
        if (!actions.isEmpty()) {
            return actions;
        }

        // One Add per open cell, lowest index first.
        for (int cell = board[0].nextSetBit(0); cell >= 0; cell = board[0].nextSetBit(cell + 1)) {
            actions.add(new Add(cell));
        }

        //Swap option after the first move
        if (histCount == 1) {
            // Offered only right after the first move; it names the lowest cell Black holds, which
            // may be any of that move's equivalent cells.
            actions.add(new SwapSides(board[1].nextSetBit(0)));
        }

        return actions;
    }

    @Override
    public final void applyAction(final ActionInstance ai) {
        if (!ai.isSwapSides()) {
            //Set (all pieces)
            final int to = ai.toCell(this);
            // Every cell sharing the target's id is filled, so one action can place several
            // pieces.
            final int id = GRID_IDS[to];

            // Each filled cell can complete a line in its own house, so the house check runs per
            // cell, and remaining cells are still filled after a win is found.
            for (final int cell : altCells[id]) {
                board[colour].set(cell);
                board[0].clear(cell);

                hash ^= hashes[colour][cell];

                //Still the same move
                checkGridWinner(cell);
            }

            //Stalemate
            if (winner == 0 && board[0].isEmpty()) {
                // Full board with no winner: more houses wins; on equal houses Black (1) wins only
                // with strictly fewer pieces, else White (2); e.g. 3 houses each, Black 40 pieces,
                // White 41 gives Black.
                if (meta[1].cardinality() > meta[2].cardinality()) {
                    setWinner(1);
                } else if (meta[1].cardinality() < meta[2].cardinality()) {
                    setWinner(2);
                } else if (board[1].cardinality() < board[2].cardinality()) {
                    setWinner(1);
                } else {
                    //Otherwise White wins the tie-break
                    setWinner(2);
                }
            }
        } else {
            //Change sides and keep the same cell
            colour = mover ^ 3;

            // No piece is placed; phashes[0] records in the hash that sides were swapped.
            hash ^= phashes[0];
        }

        //Change move id
        hash ^= phashes[mover];

        // The XORs of phashes[mover] before and after advancePlayer remove the old mover's key and
        // add the new one. Trace: player 1 places colour 1, and colour flips to 2 for player 2. If
        // player 2 swaps, colour becomes 1 and then flips to 2 for player 1, so colour and mover
        // differ from then on.
        advancePlayer();

        //Switch colour
        colour = colour ^ 3;

        //Change player id
        hash ^= phashes[mover];
    }

    /**
     * Set the winner.
     * 
     * @param clr The winning colour.
     */
    private final void setWinner(final int clr) {
        //After a swap the colour belongs to the other player
        winner = (colour == mover ? clr : clr ^ 3);
    }

    /**
     * See if the last move won a small board.
     * 
     * @param cell The last cell moved upon.
     */
    private void checkGridWinner(final int cell) {
        //Is there a line in the last move?
        for (final IBitBoard2D lines : linesPerCell[cell]) {
            // Only lines through the new cell can be newly completed; the first match claims the
            // house and stops, since another line would claim the same house again.
            if (board[colour].contains(lines)) {
                //Claim the area
                final int metaCell = cellToGrid[cell];
                meta[colour].set(metaCell);

                checkWinner();

                return;
            }
        }
    }

    /**
     * Check if we have a metaLine.
     */
    private void checkWinner() {
        for (final IBitBoard2D lines : metaLines) {
            // Called only when a house is claimed, as that is the only time a colour's house set
            // changes.
            if (meta[colour].contains(lines)) {

                setWinner(colour);

                return;
            }
        }
    }

    /*
     * UI and scoring
     */

    @Override
    public final List<Skin> skins() {
        final List<Skin> skins = super.skins();

        // GoStoneSkin supplies the piece images that drawables looks up by GoStoneSkin.key.
        skins.add(new GoStoneSkin());
        skins.add(new LineSkin());

        return skins;
    }

    /**
     * Get an exactly scaled colour - approximates Golden Ratio.
     * 
     * @param index The index.
     * @return The colour.
     */
    private static final Color getExactColour(final int index) {
        // Keeps the fractional part of index * 2 * PHI, so hue lies in [0,1) for a non-negative
        // index; saturation 1 and brightness 0.8 are fixed.
        final float hue = (float) (index * 2 * Definitions.PHI);
        
        float index2 = hue % 1;
        int rgb = Color.HSBtoRGB(index2, 1.0f, 0.8f);
        
        Color col = new Color(rgb);
        
        return col;
    }

    @Override
    public String getPlayerName(final int who) {
        if (who == 1) {
            // Player 1 is Black unless a swap made colour and mover differ.
            return colour == mover ? "Player 1 (Black)" : "Player 1 (White)";
        }

        return colour == mover ? "Player 2 (White)" : "Player 2 (Black)";
    }

    @Override
    public String stateDescription() {
        return super.stateDescription() + "\n" + "Black: " + meta[1].cardinality() + " houses, "
                + board[1].cardinality() + " pieces" + "\n" + "White: " + meta[2].cardinality()
                + " houses, " + board[2].cardinality() + " pieces";
    }

    @Override
    protected void drawText(final List<DrawableItem> result, final Drawer drawer, final String text, final int cell, final Color color) {
        // Images are cached per text and colour pair, so each distinct id label is rendered once.
        final String key = text + "#" + color.getRGB();
        
        //Cache the images by text and colour
        if (!drawer.containsKey(key)) {
            //Add highlight
            final BufferedImage bi3 = FontUtilities.createTextImage(text, 1.0, Color.WHITE, drawer.cellSize(), drawer.cellSize());
            // The white highlight is offset -2 in both axes and the black shadow +2 around the
            // centred face, all sized to one cell.
            drawer.add(key + ".hi", new ImageSet(-bi3.getWidth() / 2 - 2, -bi3.getHeight() / 2 - 2, 16, bi3));

            //Add shadow
            final BufferedImage bi = FontUtilities.createTextImage(text, 1.0, Color.BLACK, drawer.cellSize(), drawer.cellSize());
            drawer.add(key + ".lo", new ImageSet(-bi.getWidth() / 2 + 2, -bi.getHeight() / 2 + 2, 16, bi));

            final BufferedImage bi2 = FontUtilities.createTextImage(text, 1.0, color, drawer.cellSize(), drawer.cellSize());
            drawer.add(key + ".f", new ImageSet(-bi2.getWidth() / 2, -bi2.getHeight() / 2, 16, bi2));
        }

        // Added in the order highlight, shadow, face.
        result.add(new DrawableItem(cell, key + ".hi"));
        result.add(new DrawableItem(cell, key + ".lo"));
        result.add(new DrawableItem(cell, key + ".f"));
    }

    @Override
    public final List<DrawableItem> drawables(final Object resolver) {
        final List<DrawableItem> drawables = super.drawables(resolver);

        //Pieces
        for (int grid = 0; grid < 9; grid++) {
            // Only houses 0 to 8, so the FREE_PLAY slot is skipped.
            for (final int cell : gridToCell[grid]) {
                // White (board 2) uses GoStoneSkin.key(1) and Black (board 1) uses key(2).
                if (board[2].get(cell)) {
                    drawables.add(new DrawableItem(cell, GoStoneSkin.key(1)));

                } else if (board[1].get(cell)) {
                    drawables.add(new DrawableItem(cell, GoStoneSkin.key(2)));

                } else {
                    // Open cells show their GRID_IDS id padded to two characters and coloured by
                    // id, so cells filled by the same move show the same label and colour.
                    drawText(drawables, (Drawer) resolver, String.format("%2d", GRID_IDS[cell]), cell, getExactColour(GRID_IDS[cell]));
                }
            }
        }

        //Houses
        for (final int cell : topology.liveCells()) {
            for (final IBitBoard2D lines : linesPerCell[cell]) {
                // A completed line is listed under each of its three cells, so its image is added
                // at all three.
                if (board[1].contains(lines) || board[2].contains(lines)) {
                    //Use the correct image
                    int cell2 = lines.nextSetBit(cell + 1);

                    if (cell2 < 0) {
                        cell2 = lines.nextSetBit(0);
                    }

                    // Compare the grid positions of the lower and higher cell to pick one of four
                    // line images.
                    final int[] grid1 = topology.getCell(Math.min(cell2, cell)).gridPos;
                    final int[] grid2 = topology.getCell(Math.max(cell2, cell)).gridPos;

                    if (grid1[0] == grid2[0]) {
                        drawables.add(new DrawableItem(cell, "B_T"));

                    } else if (grid1[1] == grid2[1]) {
                        drawables.add(new DrawableItem(cell, "L_R"));

                    } else if (grid1[0] < grid2[0]) {
                        drawables.add(new DrawableItem(cell, "BL_TR"));

                    } else {
                        drawables.add(new DrawableItem(cell, "BR_TL"));
                    }
                }
            }
        }

        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Includes the open-cell count at index 0.
        final int[] counts = new int[board.length];

        for (int who = 0; who < board.length; who++) {
            if (board[who] != null) {
                counts[who] = board[who].cardinality();
            }
        }

        return counts;
    }

    @Override
    public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
        // All three tables are drawn from the same generator in this order, so reordering these
        // calls changes every value.
        final Random r = HashGenerator.classRng(getClass());

        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);

        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }

}
