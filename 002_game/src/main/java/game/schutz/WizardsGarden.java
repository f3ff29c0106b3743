/*
 * Plays a placement game on a 16-cell board held as two bitmasks, one for each flower colour.
 * Either player may place either colour. A placement flips the colour of every neighbouring
 * flower, then each complete line of a colour is removed and scores a point for the mover. A
 * completed colour-2 line also passes the staff to the mover. The game ends when the token supply
 * reaches zero or no placement is legal. The higher score wins, and a tie goes to the staff owner.
 * The hash is kept up to date incrementally through hashes, phashes, chashes and offHashes.
 */
package game.schutz;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;

public final class WizardsGarden extends BaseGame {

    /** Bitsets of lines on the board. */
    final int[] LINES = {
        0b1111000000000000, 0b0000111100000000, 0b0000000011110000, 0b0000000000001111,  // rows
        0b1000100010001000, 0b0100010001000100, 0b0010001000100010, 0b0001000100010001,  // columns
        0b1000010000100001, 0b0001001001001000  // diagonals
    };

    /**
     * board is indexed by colour, with index 0 unused, and bit i stands for cell i.
     */
    int[] board;
    // Number of remaining tokens.
    int offcount;
    // Score for each player.
    int[] score;
    // Which player owns the staff.
    int staffOwner;
    
    /**
     * Indexed by offcount, so it has one entry for each supply size from 0 to 20.
     */
    long[] offHashes;

    public WizardsGarden() { }

    @Override
    public final WizardsGarden deepCopy()
    {
        return new WizardsGarden(this);
    }

    public WizardsGarden(WizardsGarden that)
    {
        super(that);
        board = that.board.clone();
        score = that.score.clone();
        offcount = that.offcount;
        staffOwner = that.staffOwner;
        offHashes = that.offHashes;  // No need to copy - never mutated after initialization
    }

    @Override
    public final void init(Object resolver, Object json) throws FactoryException
    {
        super.init(resolver, json);
        board = new int[numPlayers + 1];
        // The shared supply starts with 20 tokens.
        offcount = 20;
        score = new int[numPlayers + 1];
        staffOwner = 0;
    }

    @Override
    public final List<ActionInstance> generateActions()
    {
        if (!this.actions.isEmpty()) {
            // Cache of actions already exists.
            return this.actions;
        }
        // During the first four plies a flower may only go where it touches no other flower. After
        // that it must touch at least one.
        if (histCount < 4) {
            for (int colour = 1; colour <= 2; ++colour) {
                for (int cell : topology.liveCells()) {
                    if (!this.isEmpty(cell) || !noAdjacentFlowers(cell)) {
                        // Flowers already on board or this intersection is adjacent to another flower.
                        continue;
                    }
                    this.actions.add(new WAdd(colour, cell));
                }
            }
        } else {
            for (int colour = 1; colour <= 2; ++colour) {
                for (int cell : topology.liveCells()) {
                    if (!this.isEmpty(cell) || this.noAdjacentFlowers(cell)) {
                        // Flowers already on board or this intersection is NOT adjacent to another flower.
                        continue;
                    }
                    this.actions.add(new WAdd(colour, cell));
                }
            }
        }
        // When no placement is legal, a forced pass is offered, and applyAction treats it as the
        // end of the game.
        if (this.actions.isEmpty()) {
            this.actions.add(new ForcedPass());
        }
        return this.actions;
    }
    
    private boolean noAdjacentFlowers(int cell)
    {
        for (int ncell : topology.neighbours()[cell]) {
            if (!this.isEmpty(ncell)) {
                return false;
            }
        }
        return true;
    }
    
    private boolean isEmpty(int cell) {
        int flag = 1 << cell;
        if (((board[1] | board[2]) & flag) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final void applyAction(ActionInstance ai)
    {
        // A pass ends the game immediately and does not advance the player.
        if (ai.isPass()) {
            determineWinner();
            return;
        }

        // Remove counter from off-board.
        hash ^= offHashes[offcount];
                
        // The hash for the old supply size was removed just above, and the hash for the recounted
        // size is added back further down.
        int colour = ((WAdd) ai).colour;
        int to = ai.toCell(this);

        // Place new token and flip the colour of adjacent flowers.
        board[colour] |= 1 << to;
        hash ^= hashes[colour][to];
        for (int ncell : topology.neighbours()[to]) {
            int b1 = (board[1] >> ncell) & 0x1;
            int b2 = (board[2] >> ncell) & 0x1;
            // col is 1 or 2 for the occupant's colour and 0 for an empty cell. col^3 swaps 1 and
            // 2.
            int col = b1 | (b2 << 1);
            if (col == 0) {
                // Empty cell.
                continue;
            }
            // The hash moves the cell from its old colour key to its new one.
            hash ^= hashes[col][ncell];
            hash ^= hashes[col ^ 0x3][ncell];
            // Exactly one board holds this bit, so XOR-ing both boards moves the flower to the
            // other colour. For example, a colour-1 flower's bit goes from 1 to 0 on board[1] and
            // from 0 to 1 on board[2].
            board[1] ^= (1 << ncell);
            board[2] ^= (1 << ncell);
        }

        boolean blackLineFound = false;

        for (int col = 1; col <= 2; ++col) {
            // Every line is found before any is removed, so two lines sharing a cell, such as a
            // row and a column, both score.
            boolean[] isLine = new boolean[LINES.length];
            for (int idx = 0; idx < LINES.length; ++idx) {
                isLine[idx] = (LINES[idx] == (LINES[idx] & board[col]));
            }
            for (int idx = 0; idx < LINES.length; ++idx) {
                if (!isLine[idx]) {
                    // Not a line.
                    continue;
                }
                // Increment score and remove from board.
                ++this.score[mover];
                this.board[col] &= ~LINES[idx];
                // Only lines of colour 2 move the staff.
                if (col == 2) {
                    blackLineFound = true;
                }
            }
        }
                
        if (blackLineFound) {
            // Staff passes from previous staff owner to mover.
            hash ^= chashes[staffOwner];
            staffOwner = mover;
            hash ^= chashes[staffOwner];
        }

        // Recount remaining tokens.
        offcount = 20 - this.score[1] - this.score[2] - Integer.bitCount(board[1] | board[2]);
        
        // The supply is 20 minus both scores minus the flowers on the board. For example, with
        // scores 1 and 0 and 5 flowers placed, offcount is 14.
        hash ^= offHashes[offcount];
                
        if (offcount == 0) {
            // No tokens remain.
            determineWinner();
        }

        // Next player.
        hash ^= phashes[mover];
        // The mover's hash is removed before the turn advances and the new mover's hash is added
        // after it.
        advancePlayer();
        hash ^= phashes[mover];
    }
    
    @Override
    public String getPlayerName(int playerId)
    {
        return "Player " + playerId;
    }

    private void determineWinner()
    {
        // The higher score wins outright, and a tie goes to whoever holds the staff.
        if (this.score[1] > this.score[2]) {
            winner = 1;
        } else if (this.score[1] < this.score[2]) {
            winner = 2;
        } else {
            winner = staffOwner;
        }
        // staffOwner 0 means nobody has completed a colour-2 line.
        if (winner == 0) {
            // Scores tied and nobody owns the staff.
            winner = -1;  // Draw
        }
        
        // Folding in phashes[0] marks the finished state in the hash.
        hash ^= phashes[0];
    }

    @Override
    public final List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new FlowerCounter());
        skins.add(new StaffOwnerSkin());
        return skins;
    }

    @Override
    public final String stateDescription()
    {
        // An asterisk marks the player who holds the staff.
        return super.stateDescription()
                + "\nPlayer 1: " + score[1] + (staffOwner == 1 ? "*" : "")
                + "\nPlayer 2: " + score[2] + (staffOwner == 2 ? "*" : "");
    }

    @Override
    public final List<DrawableItem> drawables(Object resolver)
    {
        List<DrawableItem> drawables = super.drawables(resolver);
        for (int colour = 1; colour <= 2; ++colour) {
            for (int cell : topology.liveCells()) {
                if ((board[colour] & (1 << cell)) != 0) {
                    drawables.add(new DrawableItem(cell, FlowerCounter.key(colour)));
                }
            }
        }
        for (int colour = 1; colour <= 2; ++colour) {
            // Each colour's supply is drawn on its own off-board cell.
            drawables.add(new DrawableItem(offCell(colour), FlowerCounter.key(colour)));
        }
        // drawText caches each image under its key, and the key includes the value, so each
        // distinct count gets its own image.
        this.drawText(drawables, (Drawer) resolver, "count:" + offcount,
                Integer.toString(offcount), offCell(3), Colours.GOLD.getColour());
        this.drawText(drawables, (Drawer) resolver, "Player 1", "Player 1", offCell(16), Colours.GOLD.getColour());
        this.drawText(drawables, (Drawer) resolver, "p1:" + this.score[1],
                Integer.toString(this.score[1]), offCell(15), Colours.GOLD.getColour());
        if (this.staffOwner == 1) {
            drawables.add(new DrawableItem(offCell(11), StaffOwnerSkin.key()));
        }
        this.drawText(drawables, (Drawer) resolver, "Player 2", "Player 2", offCell(14), Colours.GOLD.getColour());
        this.drawText(drawables, (Drawer) resolver, "p2:" + this.score[2],
                Integer.toString(this.score[2]), offCell(13), Colours.GOLD.getColour());
        if (this.staffOwner == 2) {
            drawables.add(new DrawableItem(offCell(9), StaffOwnerSkin.key()));
        }

        return drawables;
    }
    
    private static void drawText(List<DrawableItem> result, Drawer drawer, String key, String display, int cell, Color colour)
    {
        if (!drawer.containsKey(key)) {
            // Text longer than one character gets a two-cell-wide image.
            final BufferedImage bi = FontUtilities.createTextImage(display, 1.0, colour, drawer.cellSize() * ((display.length() == 1) ? 1 : 2), drawer.cellSize());
            drawer.add(key, new ImageSet(-bi.getWidth() / 2, -bi.getHeight() / 2, 16, bi));
        }
        result.add(new DrawableItem(cell, key));
    }

    @Override
    public int[] getOwnedPieceCounts()
    {
        // Index 0 stays zero, since it stands for no player.
        int[] counts = new int[3];
        counts[1] = Integer.bitCount(board[1]);
        counts[2] = Integer.bitCount(board[2]);
        return counts;
    }

    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim)
    {
        Random r = HashGenerator.classRng(this.getClass());
        this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        this.phashes = HashGenerator.hashArray1D(r, playerDim);
        // chashes is indexed by staffOwner, which ranges from 0 for no owner up to the player
        // number.
        this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
        // There are 21 entries, one for each supply size from 0 to 20.
        this.offHashes = HashGenerator.hashArray1D(r, 21);
    }

    @Override
    public void nullMove()
    {
        defaultNullMove();
    }

    public int offCell(int colour)
    {
        // Off-board cells are numbered after the real cells, so offCell(1) equals cellCount() and
        // each higher argument is the next cell.
        return topology.cellCount() + colour - 1;
    }
}
