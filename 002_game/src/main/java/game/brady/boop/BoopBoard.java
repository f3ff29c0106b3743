/*
 * Draws a lavender wood board on a graphite felt table and computes the screen point of every
 * cell, including optional extra columns of off-board cells on each side. prepare derives spacing,
 * board size, centring offsets and cell margins from the current width and height, and every
 * drawing and positioning step calls it first so these fields match the size passed in. The
 * position list holds board cells first, then the left extra columns, then the right ones.
 */
package game.brady.boop;

import aiai.core.graphics.Colours;
import aiai.core.graphics.FeltTexture;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.BaseBoardSkin;
import world.board.skin.components.Grids;
import world.board.skin.components.Labels;

public class BoopBoard extends BaseBoardSkin {
    protected int spacing;
    /**
     * Pixel width and height of the wood board image.
     */
    protected int sW, sH;

    protected int offsetX;
    protected int offsetY;

    protected int marginX;
    protected int marginY;

    protected int extraColumns;

    /**
     * Initialise this board
     */
    @Override
    public void init(final Object resolver, final Object json) {
        super.init(resolver, json);

        // Defaults to 0, giving no side columns.
        this.extraColumns = JSONUtilities.findInt(json, "extraBoardColumns", 0);
    }

    @Override
    public int cellSize(final Topology topology, final int width, final int height) {
        final int rs = topology.dimensions()[1];
        // Extra columns are counted twice because one set sits on each side.
        final int cs = topology.dimensions()[0] + this.extraColumns + this.extraColumns;

        final int mx = marginX(topology, width, height);
        final int my = marginY(topology, width, height);

        // The extra half cell leaves room for the margins, and /2*2+1 makes the size odd: width
        // 1000, margin 0 and 9 columns give 1000/9.5 = 105.26, then 105, 104 and 105.
        final int spacingX = (int) ((width - mx) / (cs + 0.5)) / 2 * 2 + 1;
        final int spacingY = (int) ((height - my) / (rs + 0.5)) / 2 * 2 + 1;

        // The smaller spacing keeps square cells inside both dimensions.
        return Math.min(spacingX, spacingY);
    }

    protected void prepare(final Topology t, final int width, final int height) {
        this.spacing = cellSize(t, width, height);

        // The extra half spacing leaves a spacing/4 margin on each side of the grid.
        this.sW = this.spacing * this.cols + this.spacing / 2;
        this.sH = this.spacing * this.rows + this.spacing / 2;

        // The shift binds more loosely than the minus, so this halves the leftover space to centre
        // the board.
        this.offsetX = width - this.sW >> 1;
        this.offsetY = height - this.sH >> 1;

        // Amount a cell should be inset from the board
        this.marginX = this.spacing / 4;
        this.marginY = this.spacing / 4;
    }

    @Override
    protected BufferedImage drawTable(final Topology t, final int width, final int height, final Color lo, final Color hi) {
        final Color colour = Colours.GRAPHITE.getColour();
        return FeltTexture.createArbitraryBackground(colour, colour.darker(), width, height);
    }

    @Override
    protected void drawBoard(final Graphics2D g2d, final Topology t, final int width, final int height, final Color lo, final Color hi) {
        prepare(t, width, height);
        final Color colour = Colours.LAVENDER.getColour();
        final BufferedImage imgWood = new WoodTexture(this.sW, this.sH, colour, colour.darker());
        g2d.drawImage(imgWood, this.offsetX, this.offsetY, null);
    }

    @Override
    protected void drawGrid(final Graphics2D g2d, final Topology t, final int width, final int height, final Color lo, final Color hi) {
        prepare(t, width, height);

        Grids.rectangleGrid(g2d, width, height,
                this.offsetX + this.marginX, this.offsetY + this.marginY,
                this.cols, this.rows,
                this.spacing, this.spacing,
                null, lo, hi, false);
    }

    @Override
    protected void drawLabels(final Graphics2D g2d, final Topology t, final int width, final int height, final Color lo, final Color hi) {
        prepare(t, width, height);

        Labels.labelSquareGrid(g2d,
                this.spacing, this.spacing,
                this.cols, this.rows,
                240,
                this.offsetX + this.marginX, this.offsetY + this.marginY,
                this.offsetX + this.marginX + this.cols * this.spacing, height - this.offsetY - this.marginY + this.spacing / 2 + 5);
    }

    @Override
    protected void drawHandicaps(final Graphics2D g2d, final Topology t, final int width, final int height, final Color lo, final Color hi) {
    }

    @Override
    protected void drawSides(final Graphics2D g2d, final Topology t, final int width, final int height, final Color lo, final Color hi) {
    }

    protected XYZ calcPos(final int width, final int height, final int col, final int row) {
        final int x = this.offsetX + this.marginX + col * this.spacing + this.spacing / 2;
        // y is measured up from the bottom, so row 0 is drawn lowest.
        final int y = height - this.offsetY - this.marginY - row * this.spacing - this.spacing / 2 - 1;
        return new XYZ(x, y);
    }

    @Override
    protected List<XYZ> createPositions(final Topology t, final int width, final int height) {
        final List<XYZ> positions = new ArrayList<>();

        prepare(t, width, height);

        for (int cell = 0; cell < t.cellCount(); ++cell) {
            // Cells are numbered row by row from the bottom-left corner.
            final int col = cell % this.cols;
            final int row = cell / this.cols;
            positions.add(calcPos(width, height, col, row));
        }

        for (int col = 0; col < this.extraColumns; ++col) {
            for (int row = 0; row < this.rows; ++row) {
                // Negative columns place these cells to the left of column 0.
                positions.add(calcPos(width, height, -this.extraColumns + col, row));
            }
        }

        for (int col = 0; col < this.extraColumns; ++col) {
            for (int row = 0; row < this.rows; ++row) {
                // These start just right of the last board column.
                positions.add(calcPos(width, height, this.cols + col, row));
            }
        }

        return positions;
    }
}
