/*
 * Lays out and paints a hexagonal cell board on a pixel panel. prepare derives the column step dX,
 * the row step dY and a pixel origin from the panel size, and pixel turns a (row, col) pair into a
 * cell centre on a sheared grid where each higher row moves half a column step right. drawBoard,
 * drawLabels and createPositions each call prepare first, so the shared fields match the width and
 * height they draw for. Both board colours come from the descriptor, falling back to mglDefaults.
 */
package game.steere_mark.churn;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import world.board.skin.BaseBoardSkin;
import world.board.skin.components.Labels;

public class ChurnBoard extends BaseBoardSkin {

	protected int spacing;
	/**
	 * Distance between neighbouring centres in a row and between rows, both kept even by prepare.
	 */
	protected int dX, dY;
	/**
	 * Pixel centre of cell (row 0, col 0); higher rows lie above it because pixel subtracts row *
	 * dY.
	 */
	protected Point origin;
	protected Point[] frame;
	protected Color boardHi = new Color(225, 220, 85);
	protected Color boardLo = new Color(215, 200, 80);
	
	@Override
	public void init(Object context, Object descriptor) {
		super.init(context, descriptor);
		Map<String, Object> defaults = mglDefaults();
		// The colours are packed RGB ints; new Color(int) drops the alpha byte that getRGB adds to
		// the defaults.
		int temp = JSONUtilities.findInt(descriptor, "boardBackgroundHi", defaults);
		boardHi = new Color(temp);
		temp = JSONUtilities.findInt(descriptor, "boardBackgroundLo", defaults);
		boardLo = new Color(temp);
	}

	@Override
	public Map<String, Object> mglDefaults() {
		Map<String, Object> defaults = super.mglDefaults();
		Color lo = new Color(215, 200, 80);
		Color hi = new Color(225, 220, 85);
		defaults.put("boardBackgroundHi", hi.getRGB());
		defaults.put("boardBackgroundLo", lo.getRGB());
		return defaults;
	}

	/**
	 * row * dX / 2 multiplies before halving. Example: dX 44, dY 38, origin (100, 300), row 2, col
	 * 3 gives x = 100 + 132 + 44 = 276 and y = 300 - 76 = 224.
	 */
	protected static final Point pixel(int dX, int dY, Point origin, int row, int col) {
		int x = origin.x + col * dX + (row * dX / 2);
		int y = origin.y - row * dY;
		return new Point(x, y);
	}
	
	protected void prepare(int width, int height) {
		// Find the space we need.
		int maxFit = Math.min(width, height);
		int marginOuter = maxFit / 12;
		int sz = (maxFit - 2 * marginOuter);
		spacing = (int)(sz / (cols + 0.5)) / 2 * 2 + 1;
		Point mid = new Point(width / 2 , height / 2);
		// u is the hexagon radius, rounded down to even. Example: a 600 by 480 panel gives maxFit
		// 480, margin 40 and sz 400; with 9 rows, 300 / 11 = 27.27, so u = 26.
		int u = ((int)((0.75 * sz) / (rows + 2))) / 2 * 2;
		// Pointy-top hexagons of radius u sit u * sqrt(3) apart across and 1.5 * u apart down; u =
		// 26 gives dX 44 and dY 38 after rounding to even.
		dX = ((int)(u * Math.sqrt(3))) / 2 * 2;
		dY = ((u * 3/2)) / 2 * 2;
		int frameSize = 3 * (cellsPerSide * 2 - 2) * dX / 2;
		int oX = mid.x - frameSize / 2;
		// The origin sits below mid because rows are laid out upwards from it.
		int oY = mid.y + (cellsPerSide -1) * (dY);
		origin = new Point(oX, oY);
		frame = new Point[6];
		frame[0] = pixel(dX, dY, origin, rows, -1);
		frame[1] = pixel(dX, dY, origin, rows, cellsPerSide - 1);
		frame[2] = pixel(dX, dY, origin, cellsPerSide - 1, 2 * cellsPerSide - 1); 
		frame[3] = pixel(dX, dY, origin, -1, 2 * cellsPerSide - 1);
		frame[4] = pixel(dX, dY, origin, -1, cellsPerSide - 1);
		frame[5] = pixel(dX, dY, origin, cellsPerSide - 1, -1);
	}

	@Override
	public int cellSize(Topology topology, int width, int height) {
		int maxFit = Math.min(width, height);
		int marginOuter = maxFit / 12;
		// Same radius as prepare but without integer rounding; 1.65 times it is rounded and made
		// even, so 27.27 gives 45 and then 44.
		double u = 0.75 * (maxFit - 2 * marginOuter) / (rows + 2);
		int sz2 = (int)Math.round(1.65 * u);
		return sz2 / 2 * 2;
	}

	@Override
	public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
		prepare(width, height);
		// Cells are painted on an offscreen ARGB image so the quality hints apply there; the image
		// is then copied onto the given graphics at 0, 0.
		BufferedImage boardImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); 
		Graphics2D g2d = (Graphics2D)boardImage.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		// cY is about the radius (2/3 of 1.5 * u) and cX half the column step, so the six offsets
		// trace a pointy-top hexagon with N and S at full cY and the side corners at half cY.
		int cY = dY * 2/3;
		int cX = dX / 2;
		Point vN = new Point(0, -cY);
		Point vNE = new Point(cX, -cY/2);
		Point vSE = new Point(cX, cY/2);
		Point vS = new Point(0, cY);
		Point vSW = new Point(-cX, cY/2);
		Point vNW = new Point(-cX, -cY/2);
		
		g2d.setPaint(Color.BLACK);

		for (int row = 0; row < rows; ++row) {
			for (int col = 0; col < cols; ++col) {
				// Only cells the topology puts on the board are drawn; the column comes first in
				// this call.
				if (t.onBoard(col, row)) {
					Point pixel = pixel(dX, dY, origin, row, col);
					int pX = pixel.x;
					int pY = pixel.y;
					GeneralPath p = new GeneralPath();
					p.moveTo(pX + vNW.x, pY + vNW.y);
					p.lineTo(pX + vN.x, pY + vN.y);
					p.lineTo(pX + vNE.x, pY + vNE.y);
					p.lineTo(pX + vSE.x, pY + vSE.y);
					p.lineTo(pX + vS.x, pY + vS.y);
					p.lineTo(pX + vSW.x, pY + vSW.y);
					p.closePath();

					g2d.setColor(Color.WHITE);
					g2d.fill(p);
					g2d.setColor(Color.BLACK);
					g2d.draw(p);
				}
			}
		}
		g2dBoard.drawImage(boardImage, 0, 0, null);
	}

	@Override
	public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
	}

	@Override
	public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
		prepare(width, height);
		Point tl = pixel(dX, dY, origin, rows, -1);
		Point br = pixel(dX, dY, origin, -1, cols);
		Point bl = pixel(dX, dY, origin, -1, 0);
		int cX = dX / 2;
		int cY = dY * 2/3;
		String[] labelsX = new String[cols];
		for (int x=0;x<cols;++x)
			labelsX[x] = Character.toString((char)('a'+x));
		
		Font font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, cX * 2, cY * 2, labelsX);
		
		// Each label set is drawn twice, in hi and then in lo one pixel up and left, giving a
		// two-tone edge.
		Labels.createLabels(g2dBoard, hi, font, cX * 2, cY * 2, bl.x - cX / 2, bl.y + cY / 2, cX * 2, 0, 4,  cellsPerSide - 1, labelsX.length, labelsX);
		Labels.createLabels(g2dBoard, lo, font, cX * 2, cY * 2, bl.x - cX / 2 - 1, bl.y + cY / 2 - 1, cX * 2, 0, 4,  cellsPerSide - 1, labelsX.length, labelsX);
		Labels.createLabels(g2dBoard, hi, font, cX * 2, cY * 2, tl.x + cX / 2, tl.y + cY / 2, cX * 2, 0, 8, 0, cellsPerSide, labelsX);
		Labels.createLabels(g2dBoard, lo, font, cX * 2, cY * 2, tl.x + cX / 2 - 1, tl.y + cY / 2 - 1, cX * 2, 0, 8, 0, cellsPerSide, labelsX);

		String[] labelsY = new String[rows];
		for (int y=0;y<rows;++y)
			labelsY[y] = Integer.toString(y+1);
	
		font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, cX * 2, cY * 2, labelsY);
	
		Labels.createLabels(g2dBoard, hi, font, cX * 2, cY * 2, bl.x - 2 * cX - 2, bl.y - cY, cX, -dY, 2, cellsPerSide - 1, labelsY.length, labelsY);
		Labels.createLabels(g2dBoard, lo, font, cX * 2, cY * 2, bl.x - 2 * cX - 2 - 1, bl.y - cY - 1, cX, -dY, 2, cellsPerSide - 1, labelsY.length, labelsY);
		Labels.createLabels(g2dBoard, hi, font, cX * 2, cY * 2, br.x + 3, br.y - cY, cX, -dY, 1, 0, cellsPerSide, labelsY);
		Labels.createLabels(g2dBoard, lo, font, cX * 2, cY * 2, br.x + 3 - 1, br.y - cY - 1, cX, -dY, 1, 0, cellsPerSide, labelsY);
	}

	@Override
	public List<XYZ> createPositions(Topology t, int width, int height) {
		prepare(width, height);
		List<XYZ> positions =  new ArrayList<>();
		// One position per (row, col) in row-major order, off-board cells included, so a cell's
		// entry is at row * cols + col.
		for (int row = 0; row < rows; ++row) {
			for (int col = 0; col < cols; ++col) {
				Point pixel = pixel(dX, dY, origin, row, col);
				positions.add(new XYZ(pixel.x, pixel.y));
			}
		}
		return positions;
	}

}
