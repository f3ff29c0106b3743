/*
 * Plays a two-player placement game on a 5x5 layout of scoring tiles, where each tile is won or
 * lost from the owners of the 2x2 block of cells at its row and column and one step up and right.
 * init shuffles the tile values from the game seed, applyActionForCell fills board cells, and once
 * no empty cell is left calcWinner compares the final scores. drawables shows tiles, discs and
 * live scores, and compare ranks two actions by the mover's score after each.
 */
package game.bertocchi.libraria;

import aiai.core.domain.SelfSortingDomain;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;

import game.StrictPlacementGame2;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;

public class Libraria extends StrictPlacementGame2 implements SelfSortingDomain {
    private static final int ROWS = 5;
    private static final int COLS = 5;

    private int[] board;
    private int[][] tiles;

    /**
     * Both tables are indexed by cell owner (0 empty, 1, 2): COUNTS counts occupied corners and
     * INFLUENCES is -1 for player 1 and +1 for player 2.
     */
    private static final int[] COUNTS = new int[]{0, 1, 1};
    private static final int[] INFLUENCES = new int[]{0, -1, 1};

    public Libraria() {
        super();
    }

    public Libraria(final Libraria that) {
        super(that);
        this.board = that.board.clone();
        // Copies share the tiles array, which is only written in init, while the board is cloned
        // because placements change it.
        this.tiles = that.tiles;
    }

    @Override
    public Libraria deepCopy() {
        return new Libraria(this);
    }

    @Override
    public void init(final Object resolver, final Object json) throws FactoryException {
        super.init(resolver, json);

        final int[] tileList = new int[ROWS * COLS];
        int[] base = new int[COLS];
        // base[1] stays 0, so each row repeats -1, 0, 1, 2, 3 and the 25 tiles hold five of each
        // value.
        base[0] = -1;
        base[2] = +1;
        base[3] = +2;
        base[4] = +3;
        int[] values = base;
        int count = 0;
        for (int i = 0; i < ROWS; ++i) {
            for (final int v : values) {
                tileList[count++] = v;
            }
        }
        // The same seed always gives the same tile layout.
        final Random r = new Random(seed);
        FastMaths.scramble(r, tileList);
        // Tiles are indexed [col][row] and filled row by row from the shuffled list.
        this.tiles = new int[COLS][ROWS];
        int pos = 0;
        for (int row = 0; row < ROWS; ++row) {
            for (int col = 0; col < COLS; ++col) {
                this.tiles[col][row] = tileList[pos++];
            }
        }

        // A zero entry means the cell is empty.
        this.board = new int[topology.cellCount()];
    }

    @Override
    public void applyActionForCell(final int cell) {
        board[cell] = mover;
        // When histCount equals 1 the mover is kept, so that player places again.
        if (this.histCount != 1) {
            advancePlayer();
        }
        if (numEmpties() == 0) {
            calcWinner();
        }
    }

    private void calcWinner() {
        final int[] scores = calcScores(true);
        // Equal scores leave winner at -1.
        winner = -1;
        if (scores[1] > scores[2]) {
            winner = 1;
        }
        if (scores[2] > scores[1]) {
            winner = 2;
        }
    }

    private int[] calcScores(final boolean isEnd) {
        final int[] scores = new int[numPlayers + 1];
        for (int row = 0; row < ROWS; ++row) {
            for (int col = 0; col < COLS; ++col) {
                // The four corner influences sum to a value from -4 (all player 1) to +4 (all
                // player 2).
                final int influence = caclInfluence(row, col) + caclInfluence(row + 1, col) + caclInfluence(row, col + 1) + caclInfluence(row + 1, col + 1);
                // At the end the board is full, so all four corners count as occupied.
                final int count = isEnd ? 4 : ct(row, col) + ct(row + 1, col) + ct(row, col + 1) + ct(row + 1, col + 1);
                final int tileValue = tiles[col][row];
                // Fewer than 3 occupied corners score nothing, and 3 corners score only when one
                // player holds all of them; with 4 corners a majority takes the tile, and a 2-2
                // split scores for nobody.
                switch (count) {
                    case 3:
                        switch (influence) {
                            case -3:
                                scores[1] += tileValue;
                                break;

                            case +3:
                                scores[2] += tileValue;
                                break;
                        }
                        break;

                    case 4:
                        switch (influence) {
                            case -4:
                                // A fully held tile moves one step away from zero: 2 scores 3, -1
                                // scores -2, and 0 scores 1.
                                scores[1] += tileValue < 0 ? tileValue - 1 : tileValue + 1;
                                break;

                            case -3:
                            case -2:
                            case -1:
                                scores[1] += tileValue;
                                break;

                            case 1:
                            case 2:
                            case 3:
                                scores[2] += tileValue;
                                break;

                            case 4:
                                scores[2] += tileValue < 0 ? tileValue - 1 : tileValue + 1;
                                break;
                        }
                        break;
                }
            }
        }
        return scores;
    }

    private int ct(final int row, final int col) {
        final int owner = board[topology.calcCellId(col, row)];
        return COUNTS[owner];
    }

    private int caclInfluence(final int row, final int col) {
        final int owner = board[topology.calcCellId(col, row)];
        return INFLUENCES[owner];
    }

    @Override
    public String getPlayerName(final int playerId) {
        // Any id other than 1 is named Red.
        return playerId == 1 ? "Green" : "Red";
    }

    @Override
    public List<DrawableItem> drawables(final Object resolver) {
        final List<DrawableItem> drawables = super.drawables(resolver);
        final Drawer drawer = (Drawer) resolver;

        for (int row = 0; row < 5; ++row) {
            for (int col = 0; col < 5; ++col) {
                // Each tile's image key comes from its value.
                drawables.add(new DrawableItem(topology.calcCellId(col, row), ShelfTileSkin.key(tiles[col][row])));
            }
        }

        for (int cell = 0; cell < this.board.length; ++cell) {
            if (this.board[cell] != 0) {
                drawables.add(new DrawableItem(cell, DiscSkin.key(this.board[cell])));
            }
        }

        // Live scores count only real discs, so a tile scores once three or four of its corners
        // are filled.
        final int[] scores = calcScores(false);
        for (int who = 1; who <= 2; ++who) {
            // Scores from 0 to 9 get a leading zero, so 7 shows as "07" and -2 as "-2".
            final String sval = scores[who] >= 0 && scores[who] < 10 ? "0" + scores[who] : "" + scores[who];
            final String key = getPlayerName(who) + sval;
            // Each text image is built once per name and score key, for example "Green07", and
            // then reused from the drawer.
            if (!drawer.containsKey(key)) {
                final Color playerColour = who == 1 ? Colours.GREEN.getColour() : Colours.RED.getColour();
                final int cellSize = drawer.cellSize();
                final BufferedImage textImage = FontUtilities.createTextImage(sval, 1.2, playerColour, cellSize, cellSize);
                drawer.add(key, new ImageSet(-textImage.getWidth() / 2, -textImage.getHeight() / 2, 16, textImage));
            }
            // Score items take ids just past the last board cell: board.length for player 1 and
            // board.length + 1 for player 2.
            drawables.add(new DrawableItem(this.board.length + who - 1, key));
        }
        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Index 0 is left at zero because empty cells are skipped.
        final int[] count = new int[numPlayers + 1];
        for (int cell = 0; cell < this.board.length; ++cell) {
            if (this.board[cell] != 0) {
                ++count[this.board[cell]];
            }
        }
        return count;
    }

    @Override
    public List<Skin> skins() {
        final List<Skin> skins = super.skins();
        skins.add(new ShelfTileSkin());
        skins.add(new DiscSkin());
        return skins;
    }

    @Override
    public int compare(final int a, final int b) {
        // Each action is applied to its own copy, so this game is left unchanged.
        final Libraria g1 = this.deepCopy();
        final Libraria g2 = this.deepCopy();
        g1.applyNthAction(a);
        g2.applyNthAction(b);

        final int[] g1scores = g1.calcScores(false);
        final int[] g2scores = g2.calcScores(false);

        final int aScore = g1scores[this.mover];
        final int bScore = g2scores[this.mover];

        // Positive when b gives the mover more; for example, a scoring 3 and b scoring 5 returns
        // 2, so an ascending sort puts higher-scoring actions first.
        return bScore - aScore;
    }
}
