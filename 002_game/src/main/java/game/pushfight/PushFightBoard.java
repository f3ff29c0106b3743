/*
 * Board skin for a rectangular grid, with optional extra columns on each side. prepare() fills the
 * protected fields with the spacing, board size, centring offsets and margins; every drawing
 * method and createPositions calls it first, and calcPos reads those fields. drawBoard cuts a wood
 * texture down to the live cells plus two margin strips, then shades the strips and adds a
 * translucent yellow band. drawGrid outlines the cells twice to give each cell a shadow. cols and
 * rows come from the base class.
 */
package game.pushfight;

import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.BaseBoardSkin;
import world.board.skin.components.Labels;

public class PushFightBoard extends BaseBoardSkin
{
	protected int spacing;
	protected int sW;
	protected int sH;
	protected int offsetX;
	protected int offsetY;
	protected int marginX;
	protected int marginY;
	protected int extraColumns;

	@Override
	public void init(final Object resolver, final Object json)
	{
		super.init(resolver, json);
		// extraColumns is read from "extraBoardColumns" in the JSON and defaults to 0.
		extraColumns = JSONUtilities.findInt(json, "extraBoardColumns", 0);
	}

	@Override
	public int cellSize(final Topology topology, final int width, final int height)
	{
		final int rs = topology.dimensions()[1];
		// Extra columns are added on both sides, so they count twice toward the width.
		final int cs = topology.dimensions()[0] + extraColumns + extraColumns;

		// Spacing is rounded to an odd number of pixels.
		final int mx = marginX(topology, width, height);
		final int my = marginY(topology, width, height);
		// Dividing by cs + 0.5 leaves half a cell for the margins. Even results are then raised by
		// one to make them odd: with width 500, mx 20 and cs 8, 480/8.5 = 56.47, which truncates
		// to 56 and becomes 57; 55 stays 55.
		int spacingX = (int) ((width - mx) / (cs + 0.5));
		spacingX = (spacingX / 2) * 2 + 1;
		int spacingY = (int) ((height - my) / (rs + 0.5));
		spacingY = (spacingY / 2) * 2 + 1;
		return Math.min(spacingX, spacingY);
	}

	protected void prepare(final Topology t, final int width, final int height)
	{
		spacing = cellSize(t, width, height);

		// The board area is cols by rows cells plus half a cell, which is the two quarter-cell
		// margins set below.
		sW = spacing * cols + spacing/2;
		sH = spacing * rows + spacing/2;

		// The board is centred in the panel; >> 1 halves the difference and rounds toward negative
		// infinity if the board is larger than the panel.
		offsetX = (width - sW) >> 1;
		offsetY = (height - sH) >> 1;
		marginX = spacing/4;
		marginY = spacing/4;
	}
	@Override
	protected void drawBoard(final Graphics2D g2d, final Topology t, final int width, final int height, final Color lo, final Color hi)
	{
		prepare(t, width, height);
		final BufferedImage imgWood =
				new WoodTexture(sW, sH, lo, hi);

		final Graphics2D g2dWood = imgWood.createGraphics();

		// The clip mask starts fully transparent; opaque squares are then painted where wood
		// should show.
		final Color clrOff = new Color(0f,0f,0f,0f);
		final Color clrOn = new Color(1f,1f,1f,1f);

		final BufferedImage imgClip = new BufferedImage(sW,  sH, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2dClip = (Graphics2D) imgClip.getGraphics();
		g2dClip.setPaint(clrOff);
		g2dClip.fillRect(0, 0, sW, sH);
		g2dClip.setPaint(clrOn);
		for (final int cell : t.liveCells())
		{
			final XYZ pos = getPositions().get(cell);
			// Cell positions are in panel coordinates, so the offsets are subtracted to map them
			// into wood-image coordinates.
			g2dClip.fillRect(pos.x - spacing/2 - offsetX, pos.y - spacing/2 - offsetY, spacing, spacing);
		}

		// Two five-cell strips also keep their wood: one in the top margin starting two cells in,
		// and one at y = 4*spacing + marginY, below the fourth row, starting one cell in.
		g2dClip.fillRect(marginX + 2 * spacing, 0, 5 * spacing, marginY);
		g2dClip.fillRect(marginX + spacing, 4 * spacing + marginY, 5 * spacing, marginY);

		// DST_IN keeps the wood's pixels only where the mask is opaque, so the texture is cut to
		// the cell squares and the strips.
		g2dWood.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1.0f));
		g2dWood.drawImage(imgClip, 0, 0, null);
		g2d.drawImage(imgWood, offsetX, offsetY, null);

		// The same two strips are darkened, this time in panel coordinates, so offsetX and offsetY
		// are added.
		g2d.setColor(new Color(0, 0, 0, 192));
		g2d.fillRect(offsetX + marginX + 2 * spacing, offsetY, 5 * spacing, marginY);
		g2d.fillRect(offsetX + marginX + spacing, offsetY + 4 * spacing + marginY, 5 * spacing, marginY);
		g2d.setColor(new Color(255, 255, 0, 128));
		// A yellow band, marginX wide and four cells tall, is centred on the line at marginX +
		// 4*spacing, which is the boundary between column indices 3 and 4.
		g2d.fillRect(offsetX + marginX/2 + 4 * spacing, offsetY + marginY, marginX, 4 * spacing);
	}

	@Override
	protected void drawGrid(final Graphics2D g2d, final Topology t, final int width, final int height, final Color lo, final Color hi)
	{
		prepare(t, width, height);

		// Draw grid
		g2d.setColor(lo);
		for (final int cell : t.liveCells())
		{
			final XYZ pos = getPositions().get(cell);
			// The lo outline is drawn one pixel right and down, and the hi outline is drawn over
			// it at the true position, which gives a drop shadow.
			g2d.drawRect(pos.x - spacing / 2 + 1, pos.y - spacing / 2 + 1, spacing, spacing);
		}
		g2d.setColor(hi);
		for (final int cell : t.liveCells())
		{
			final XYZ pos = getPositions().get(cell);
			g2d.drawRect(pos.x - spacing / 2, pos.y - spacing / 2, spacing, spacing);
		}
	}

	@Override
	protected void drawLabels(final Graphics2D g2d, final Topology t, final int width, final int height, final Color lo, final Color hi)
	{
		// Label placement uses spacing, offsets and margins, so prepare must run before it.
		prepare(t, width, height);

		// Labels
		Labels.labelSquareGrid(g2d,
				spacing, spacing, cols, rows, 240,
				offsetX + marginX, offsetY + marginY,
				offsetX + marginX + cols * spacing, height - offsetY - marginY + spacing/2 + 5);
	}

	@Override
	protected void drawHandicaps(final Graphics2D g2d, final Topology t, final int width,
			final int height, final Color lo, final Color hi)
	{
		// None
	}

	@Override
	protected void drawSides(final Graphics2D g2d, final Topology t, final int width,
			final int height, final Color lo, final Color hi)
	{
		// None
	}

	// Relies on prepare() having been called first.
	protected XYZ calcPos(final int width, final int height, final int col, final int row)
	{
		// Rows count upward from the bottom. With height 300, offsetY 10, marginY 14 and spacing
		// 57, row 0 gets y = 300 - 10 - 14 - 0 - 28 - 1 = 247.
		final int x = offsetX + marginX + col * spacing + spacing / 2;
		final int y = height - offsetY - marginY - row * spacing - spacing / 2 - 1;
		return new XYZ(x, y);
	}

	@Override
	protected List<XYZ> createPositions(final Topology t, final int width, final int height)
	{
		final List<XYZ> positions = new ArrayList<>();

		prepare(t, width, height);
		// Topology cells map row by row from the bottom left; with cols 8, cell 10 is column 2,
		// row 1.
		for (int cell = 0; cell < t.cellCount(); ++cell)
		{
			final int col = cell % cols;
			final int row = cell / cols;

			positions.add(calcPos(width, height, col, row));
		}
		// Extra-column positions are appended after all topology cells: first the left side at
		// negative columns, then the right side from column cols on, each filled column by column
		// with rows going upward.
		for (int col = 0; col < extraColumns; ++col)
			for (int row = 0; row < rows; ++row)
				positions.add(calcPos(width, height, -extraColumns + col, row));
		for (int col = 0; col < extraColumns; ++col)
			for (int row = 0; row < rows; ++row)
				positions.add(calcPos(width, height, cols + col, row));
		return positions;
	}
}
