package game.hayward.ttykm;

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

/**
 * Draws the board for the time-travelling game: three eras side by side.
 * The cells are square, sized to an odd integral number of pixels.
 */
public class TimeBoard extends BaseBoardSkin
{
  protected int spacing, sW, sH, offsetX, offsetY, marginX, marginY;
  protected int extraColumns;

  @Override
  public void init(Object resolver, Object extraArgs)
  {
	super.init(resolver, extraArgs);
	extraColumns = JSONUtilities.findInt(extraArgs, "extraBoardColumns", 0);
  }

  /**
   * Assume only square cells, should match the shape of the topology best
   *
   * @param w - width
   * @param h - height
   * @return cell size
   */
  @Override
  public int cellSize(Topology topology, int w, int h)
  {
	// Allow 4 extra cells for spacing
	int rs = topology.dimensions()[1] + 4;  // rows
	// Three eras side by side, each dimensions()[0] columns wide, plus 4 cells of spacing.
	int cs = 3 * topology.dimensions()[0] + 4; // cols

	// Margins
	int mx = marginX(topology, w, h);
	int my = marginY(topology, w, h);

	// Allow for margin, which varies depending on size
	int spacingX = (int) ((w - mx) / (cs + 0.5));

	// Handle odd spacing
	spacingX = spacingX / 2 * 2 + 1;

	// The extra 0.5 cell leaves room for the half-cell added to sW and sH in prepare. Rounding to
	// odd keeps spacing / 2 a whole-pixel centre.
	int spacingY = (int) ((h - my) / (rs + 0.5));

	// Handle odd spacing
	spacingY = spacingY / 2 * 2 + 1;

	return Math.min(spacingX, spacingY);
  }

  protected void prepare(Topology tp, int w, int h)
  {
	spacing = cellSize(tp, w, h);

	// Make sure board is centred
	sW = spacing * (3 * cols + 2) + spacing / 2;
	sH = spacing * rows + spacing / 2;
	// Halving the leftover space centres the board; a negative result means it overflows.
	offsetX = (w - sW) >> 1;
	offsetY = (h - sH) >> 1;

	// Add an extra margin
	marginX = spacing / 4;
	marginY = spacing / 4;
  }

  @Override
  protected BufferedImage drawTable(Topology tp, int w, int h, Color back1, Color back2)
  {
	return FeltTexture.createArbitraryBackground(Colours.BLACK.getColour(), Colours.GRAPHITE.getColour(), w, h);
  }

  @Override
  protected void drawBoard(Graphics2D g2d, Topology tp, int w, int h, Color back1, Color back2)
  {
	// Prepare scale
	prepare(tp, w, h);

	// Draw the wood for each era
	BufferedImage imgWood = new WoodTexture(spacing * 4 + marginX * 2, spacing * 4 + marginY * 2, back1, back2);
	g2d.drawImage(imgWood, offsetX, offsetY, null);
	g2d.drawImage(imgWood, offsetX + 5 * spacing, offsetY, null);
	g2d.drawImage(imgWood, offsetX + 10 * spacing, offsetY, null);

  }

  @Override
  protected void drawGrid(Graphics2D g2d, Topology tp, int w, int h, Color back1, Color back2)
  {
	// Prepare scale
	prepare(tp, w, h);

	// Draw the grid
	Grids.rectangleGrid(g2d, w, h, offsetX + marginX, offsetY + marginY, cols, rows, spacing, spacing, null, back1, back2, false);
	Grids.rectangleGrid(g2d, w, h, offsetX + marginX + 5 * spacing, offsetY + marginY, cols, rows, spacing, spacing, null, back1, back2, false);
	Grids.rectangleGrid(g2d, w, h, offsetX + marginX + 10 * spacing, offsetY + marginY, cols, rows, spacing, spacing, null, back1, back2, false);
  }

  @Override
  protected void drawLabels(Graphics2D g2d, Topology tp, int w, int h, Color back1, Color back2)
  {
	// None, at this stage
  }

  @Override
  protected void drawHandicaps(Graphics2D g2d, Topology tp, int w, int h, Color back1, Color back2)
  {
	// None, at this stage
  }

  @Override
  protected void drawSides(Graphics2D g2d, Topology tp, int w, int h, Color back1, Color back2)
  {
  }

  protected XYZ calcPos(int width, int height, int col, int row, int era)
  {
	// era * 5 matches the 5-cell stride of the wood and grid; adding spacing / 2 gives the cell
	// centre.
	int x = offsetX + marginX + (col + era * 5) * spacing + spacing / 2;
	// Rows count upward from the bottom edge; the extra -1 keeps an odd cell's centre pixel inside
	// it.
	int y = height - offsetY - marginY - row * spacing - spacing / 2 - 1;
	return new XYZ(x, y);
  }

  @Override
  protected List<XYZ> createPositions(Topology tp, int w, int h)
  {
	List<XYZ> rv = new ArrayList<XYZ>();

	// Prepare scale
	prepare(tp, w, h);

	// Centres
	for (int ii = 0; ii < 3; ii++)
	  for (int jj = 0; jj < 4; jj++)
		for (int kk = 0; kk < 4; kk++)
		{
		  // The order is era, then row, then column, so position index is era * 16 + row * 4 +
		  // col, matching the cell numbers Memory uses.
		  rv.add(calcPos(w, h, kk, jj, ii));
		}

	// Extra cell below each era
	for (int ii = 0; ii < 3; ii++)
	{
	  XYZ p = calcPos(w, h, 1, -1, ii);
	  // Single cells sit half a cell right of column 1, between columns 1 and 2.
	  rv.add(new XYZ(p.x + spacing / 2, p.y));
	}

	// Extra cell above each era
	for (int ii = 0; ii < 3; ii++)
	{
	  XYZ p = calcPos(w, h, 1, 4, ii);
	  rv.add(new XYZ(p.x + spacing / 2, p.y));
	}

	// Row of extra cells further below each era
	for (int ii = 0; ii < 3; ii++)
	  for (int jj = 0; jj < 4; jj++)
	  {
		rv.add(calcPos(w, h, jj, -2, ii));
	  }

	// Row of extra cells further above each era
	for (int ii = 0; ii < 3; ii++)
	  for (int jj = 0; jj < 4; jj++)
	  {
		rv.add(calcPos(w, h, jj, 5, ii));
	  }

	return rv;
  }
}
