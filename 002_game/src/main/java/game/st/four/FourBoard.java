/*
 * Lays out and draws the board for the Four game: a white table, a 9 by 9 grid with labels,
 * caption text, and a 20 by 14 grid of cell centres for pieces. Each drawing method that uses the
 * layout fields first calls prepare, which recomputes them from the canvas size, so each call
 * works from the size it is given.
 */
package game.st.four;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.BaseBoardSkin;
import world.board.skin.components.Grids;
import world.board.skin.components.Labels;

/**
 *	NB the grid of cells that the pieces are played on is Board->Constants.DISPLAY_WIDTH x Board->Constants.DISPLAY_HEIGHT
 */
public class FourBoard extends BaseBoardSkin {

	// Where we position ourselves on the canvas
	private int spacing, sW, sH, offsetX, offsetY;
	private int marginX;
	private int marginY;

	/**
	 * Used only for the label layout; the drawn grid is 9 by 9.
	 */
	private final int playBoardRows = 11, playBoardCols = 11;

    int sWboard, sHboard; // size of the active board w x h
    int tlX, tlY;         // top left of grid for labels


	/**
	 * Example with 800 by 600: spacing 35, sW 700, sH 490, offsetX 50, offsetY 55, margins 8,
	 * board 332 square, tlX 120, tlY 143.
	 */
	public void prepare(int width, int height) {
		spacing = cellSize(null, width, height);

		sW = spacing * Constants.DISPLAY_WIDTH;
		sH = (int) (spacing * Constants.DISPLAY_HEIGHT);
		offsetX = (int) ((width - sW) >> 1);
		offsetY = (int) ((height - sH) >> 1);
		marginX = spacing / 4; // left margin
		marginY = spacing / 4; // top margin = bottom margin

        sWboard = spacing*9 + spacing/2;
		sHboard = spacing*9 + spacing/2;
        tlX     = offsetX   + spacing*2;
        tlY     = height - sHboard - offsetY - spacing*2;
	}

	// Odd cell size that fits the display grid in 90% of the canvas
	@Override
	public int cellSize(Topology doNotUse, int width, int height) {
		// Dividing by 2 then multiplying by 2 drops to an even number and +1 makes it odd: width
		// 800 gives 720/20.5 = 35.1, then 35, 34 and 35.
		int spacingX = (int) (width * 0.9 / (Constants.DISPLAY_WIDTH + 0.5)) / 2 * 2 + 1;
		int spacingY = (int) (height * 0.9 / (Constants.DISPLAY_HEIGHT + 0.5)) / 2 * 2 + 1;
		int size = Math.min(spacingX, spacingY);
		return size;
	}

	@Override
	public void drawBoard(Graphics2D g2d, Topology doNotUse, int width, int height, Color xlo, Color xhi) {
		
		prepare(width, height);
        int xoff = tlX + spacing/4;
		int yoff = tlY + spacing/4;

        // DRAW SOME TEXT INDICATING PLAYER 1 AND 2 -- pieces to play

        BufferedImage p1 = FontUtilities.createTextImage("Player 1 Pieces", 1.0, Color.BLACK, spacing*8, spacing);
		// Subtracting the image height makes spacing*10 below yoff the bottom edge of the caption.
		g2d.drawImage(p1,xoff+spacing*8,yoff+spacing*10-p1.getHeight(),null);
        BufferedImage p2 = FontUtilities.createTextImage("Player 2 Pieces", 1.0, Color.BLACK, spacing*8, spacing);
		g2d.drawImage(p2,xoff+spacing*8,yoff+spacing*4-p2.getHeight(),null);
        BufferedImage last = FontUtilities.createTextImage("Last Play", 1.0, Color.BLACK, spacing*4, spacing);
		g2d.drawImage(last,xoff-spacing,yoff-3*spacing/4-last.getHeight(),null);
	}

	@Override
	public void drawGrid(Graphics2D g2dBoard, Topology doNotUse, int width, int height, Color lo, Color hi) {

		prepare(width, height);

    	Grids.rectangleGrid(g2dBoard, 
    			sWboard, sHboard,
				tlX + spacing/4, tlY + spacing/4+1,
    			9, 9, //row and column count
    			spacing,spacing, //cell width & height
				null,
    			Color.BLACK, //line colour
    			Color.BLACK, //font colour
				false);
	}

	@Override
	public void drawLabels(Graphics2D g2dBoard, Topology doNotUse, int width, int height, Color lo, Color hi) {
		
		prepare(width, height);
        // The label block starts two cells left of the grid's left edge and covers 11 rows and
        // columns.
        Labels.labelSquareGrid(g2dBoard, spacing, spacing, playBoardRows, playBoardCols, 240, tlX - 2*spacing + spacing/4, tlY + spacing/4+1, tlX + spacing * playBoardCols - 2*spacing + spacing/4, tlY + spacing * playBoardRows + spacing);



    }

	@Override
	public List<XYZ> createPositions(Topology doNotUse, int width, int height) {
		List<XYZ> positions = new ArrayList<>();
		prepare(width, height);
		// Positions are row-major, index row*20+col, with row 0 at the bottom since y falls as row
		// grows; 800 by 600 puts cell 0 at (75, 520).
		for (int row = 0; row < Constants.DISPLAY_HEIGHT; row++) {
			for (int col = 0; col < Constants.DISPLAY_WIDTH; col++) {
				int x = offsetX + marginX + col * spacing + spacing / 2; // CELL centre
				int y = height - offsetY - marginY - row * spacing - spacing / 2;
				positions.add(new XYZ(x, y));
			}
		}
		return positions;
	}

	@Override
	public BufferedImage drawTable(Topology doNotUse, int width, int height, Color lo, Color hi) {
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bi.createGraphics();
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);
		g2d.dispose();
		return bi;
	}
}
