/*
 * Draws a hexagonal board as a pointy-top hex grid. prepare derives the cell step dX, the row step
 * dY, the pixel origin of cell (row 0, col 0) and the six outer frame corners from the image size.
 * Every draw method and createPositions call prepare first, so these shared fields always match
 * the size they are given. pixel then maps each (row, col) to screen coordinates: drawBoard masks
 * a white fill to the frame, drawGrid outlines each on-board cell, drawLabels places column
 * letters and row numbers, and createPositions lists cell centres.
 */
package game.steere_mark.parasol;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import world.board.skin.BaseBoardSkin;
import world.board.skin.components.Labels;

public class ParasolBoard extends BaseBoardSkin
{
	/**
	 * Always odd, because prepare rounds down to an even number and then adds one.
	 */
	protected int spacing;
	/**
	 * Horizontal step between neighbouring cells in a row, kept even by prepare; the vertical row
	 * step dY is also even.
	 */
	protected int dX;
    protected int dY;
    /**
     * Pixel centre of row 0, column 0; rows grow upwards from it, since pixel subtracts row * dY.
     */
    protected Point origin;
    /**
     * The six outer corners of the hexagonal frame in drawing order, set by prepare.
     */
    protected Point[] frame;

    /**
     * Replaced in init by the JSON values; mglDefaults holds the same two colours.
     */
    protected Color boardHi = new Color(225, 220, 85);
    protected Color boardLo = new Color(215, 200, 80);
    
	public void init(Object resolver, Object json)
	{
	    super.init(resolver, json);
	    Map<String, Object> defaults = mglDefaults();
	    int temp;
	    temp = JSONUtilities.findInt(json, "boardBackgroundHi", defaults);
	    // new Color(int) reads the value as packed RGB and forces alpha to 255.
	    boardHi = new Color(temp);
	    temp = JSONUtilities.findInt(json, "boardBackgroundLo", defaults);
	    boardLo = new Color(temp);
	}

	public Map<String, Object> mglDefaults() {
		Map<String, Object> defaults = super.mglDefaults();
		Color lo = new Color(215, 200, 80);
	    Color hi = new Color(225, 220, 85);
	    // Stored as getRGB ints so init can read them with findInt like any other JSON integer.
	    defaults.put("boardBackgroundHi", hi.getRGB());
	    defaults.put("boardBackgroundLo", lo.getRGB());
		return defaults;
	}

	/**
	 * Maps axial hex coordinates to pixels: each column moves dX right, and each row moves dX/2
	 * right and dY up. Example: dX 48, dY 42, origin (100, 400), row 2, col 3 gives x = 100 + 144
	 * + 48 = 292 and y = 400 - 84 = 316.
	 */
	protected static final Point pixel(int dX, int dY, Point origin, int row, int col)
	{
		int x = origin.x + (col * dX) + (row * dX / 2);
		int y = origin.y - (row * dY);
		return new Point(x, y);
	}

	protected void prepare(int width, int height) {
		int maxFit = Math.min(width, height);
        // A twelfth of the shorter side is left as margin on each side, and sz is what remains.
        // Example: 600 x 500 gives maxFit 500, margin 41, sz 418.
        int marginOuter = maxFit / 12;
        int sz = maxFit - (2 * marginOuter);
        // The / 2 * 2 rounds down to even before one is added. With cols 9 and sz 418, (int)(418 /
        // 9.5) = 44, giving 45.
        spacing = (int)(sz / (cols + 0.5)) / 2 * 2 + 1;
        Point mid = new Point(width / 2, height / 2);
        
        // u is the hex radius, rounded down to even: with rows 9, 0.75 * 418 / 11 = 28.5 gives 28.
        // A pointy-top hex of radius u is u * sqrt(3) wide, and its rows sit 1.5 * u apart, so dX
        // = 48 and dY = 42. Both are kept even so the halves taken by pixel and drawGrid divide
        // exactly.
        int u =  (int)(0.75 * sz / (rows + 2)) / 2 * 2;
        dX = (int)(u * Math.sqrt(3.0)) / 2 * 2;
        dY = (u * 3 / 2) / 2 * 2;
        
        // frameSize equals 3 * (cellsPerSide - 1) * dX. Half of it is taken off the centre to
        // centre the grid horizontally, and row 0 is placed cellsPerSide - 1 row steps below the
        // centre.
        int frameSize = 3 * ((cellsPerSide * 2) - 2) * dX / 2;
        int oX = mid.x - (frameSize / 2);
        int oY = mid.y + ((cellsPerSide - 1) * dY);
        origin = new Point(oX, oY);
        
        // Each corner is one cell step beyond the outermost cells (row -1, column -1 or row rows),
        // so the frame lies outside the outer cell centres.
        frame = new Point[6];
        frame[0] = pixel(dX, dY, origin, rows, -1);
        frame[1] = pixel(dX, dY, origin, rows, cellsPerSide - 1);
        frame[2] = pixel(dX, dY, origin, cellsPerSide - 1, (2 * cellsPerSide) - 1);
        frame[3] = pixel(dX, dY, origin, -1, (2 * cellsPerSide) - 1);
        frame[4] = pixel(dX, dY, origin, -1, cellsPerSide - 1);
        frame[5] = pixel(dX, dY, origin, cellsPerSide - 1, -1);
	}
	
	/**
	 * Repeats prepare's radius u without its rounding and returns 1.65 * u rounded to an even
	 * number. With maxFit 500 and rows 9, u = 28.5 and 47.025 rounds to 47, so the result is 46.
	 */
	public int cellSize(Topology topology, int width, int height)
    {
        int maxFit = Math.min(width, height);
        int marginOuter = maxFit / 12;
        double u = 0.75 * (maxFit - (2 * marginOuter)) / (rows + 2);
        int sz2 = (int)Math.round(1.65 * u);
        return (sz2 / 2 * 2);
    }

    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
    {
        // Refreshes frame for this size before the mask path is built from it.
        prepare(width, height);

        // Draw board fill, masked to the hexagonal frame
        BufferedImage imgWood = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D)imgWood.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0,0,width,height);
        
        Color clrOff = new Color(0.0f,0.0f,0.0f,0.0f);
        Color clrOn = new Color(1.0f,1.0f,1.0f,1.0f);
        
        // Traces corners 0 to 5 in order; closePath joins corner 5 back to corner 0.
        GeneralPath path = new GeneralPath();
        for (int f = 0; f < 6; f++) {
        	if (f == 0) {
        		path.moveTo(frame[0].x, frame[0].y);
        	}
        	else {
        		path.lineTo(frame[f].x, frame[f].y);
        	}
        }	
        path.closePath();
        
        // The mask starts fully transparent and has the frame hexagon painted opaque, so its alpha
        // is 1 inside the frame and 0 outside.
        BufferedImage imgClip = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2dClip = (Graphics2D)imgClip.getGraphics();
        g2dClip.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dClip.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2dClip.setPaint(clrOff);
        g2dClip.fillRect(0, 0, width, width);
        g2dClip.setPaint(clrOn);
        g2dClip.fill(path);
        
        // DST_IN keeps the destination colour but multiplies its alpha by the mask's alpha. The
        // white fill therefore survives only inside the hexagon, and the rest of imgWood is
        // transparent when drawn onto the board.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1.0f));
        g2d.drawImage(imgClip, 0, 0, null);
        
        g2dBoard.drawImage(imgWood, 0, 0, null);
    }

    public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
    {
        prepare(width, height);
        // cX is half a cell width, and cY equals the hex radius because dY is 1.5 times it; with
        // dX 48 and dY 42 these are 24 and 28.
        int cX = dX / 2;
        int cY = (dY * 2) / 3;
        
        // Draw grid 
        Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2dBoard.setStroke(stroke);

        // The frame edges from corner 4 through 5 and 0 to 1 are drawn in hi and the other three
        // in lo, which gives one light side and one dark side.
        g2dBoard.setPaint(hi);
        g2dBoard.drawLine(frame[4].x, frame[4].y, frame[5].x, frame[5].y);
        g2dBoard.drawLine(frame[5].x, frame[5].y, frame[0].x, frame[0].y);
        g2dBoard.drawLine(frame[0].x, frame[0].y, frame[1].x, frame[1].y);
        
        g2dBoard.setPaint(lo);
        g2dBoard.drawLine(frame[1].x, frame[1].y, frame[2].x, frame[2].y);
        g2dBoard.drawLine(frame[2].x, frame[2].y, frame[3].x, frame[3].y);
        g2dBoard.drawLine(frame[3].x, frame[3].y, frame[4].x, frame[4].y);
        
        // Vertex offsets of a pointy-top hexagon from its centre, clockwise from the top vertex;
        // negative y is up.
        Point[] cell = new Point[6];
        cell[0] = new Point(0, -cY);
        cell[1] = new Point(cX, -cY / 2);
        cell[2] = new Point(cX, cY / 2);
        cell[3] = new Point(0, cY);
        cell[4] = new Point(-cX, cY / 2);
        cell[5] = new Point(-cX, -cY / 2);

        g2dBoard.setPaint(hi);
        // Each on-board cell always draws its four upper edges. Its lower-right and lower-left
        // edges are drawn only when the neighbour at row - 1 on that side is off the board,
        // because an on-board neighbour there draws the same edge as its own upper edge 5-0 or
        // 0-1.
        for (int row = 0; row < rows; row++) {
        	for (int col = 0; col < cols; col++) {
        		if (t.onBoard(col, row)) {
	        		Point pixel = pixel(dX, dY, origin, row, col);
	        		// This pass is shifted one pixel right and up, and the lo pass below two
	        		// pixels up, so the two outlines sit side by side as highlight and shadow.
	        		int pX = pixel.x + 1;
	        		int pY = pixel.y - 1;
	        		
	        		g2dBoard.drawLine(pX + cell[4].x, pY + cell[4].y, pX + cell[5].x, pY + cell[5].y);
	        		g2dBoard.drawLine(pX + cell[5].x, pY + cell[5].y, pX + cell[0].x, pY + cell[0].y);
	        		g2dBoard.drawLine(pX + cell[0].x, pY + cell[0].y, pX + cell[1].x, pY + cell[1].y);
	        		g2dBoard.drawLine(pX + cell[1].x, pY + cell[1].y, pX + cell[2].x, pY + cell[2].y);

	        		if (!t.onBoard(col + 1, row - 1)) {
	        			g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);
	        		}

	        		if (!t.onBoard(col, row - 1)) {
	        			g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);
	        		}
        		}
        	}
        }

        // Same outlines again in lo, offset from the hi pass so both stay visible.
        g2dBoard.setPaint(lo);
        for (int row = 0; row < rows; row++) {
        	for (int col = 0; col < cols; col++) {
        		if (t.onBoard(col, row)) {
	        		Point pixel = pixel(dX, dY, origin, row, col);
	        		int pX = pixel.x;
	        		int pY = pixel.y - 2;
	        		
	        		g2dBoard.drawLine(pX + cell[4].x, pY + cell[4].y, pX + cell[5].x, pY + cell[5].y);
	        		g2dBoard.drawLine(pX + cell[5].x, pY + cell[5].y, pX + cell[0].x, pY + cell[0].y);
	        		g2dBoard.drawLine(pX + cell[0].x, pY + cell[0].y, pX + cell[1].x, pY + cell[1].y);
	        		g2dBoard.drawLine(pX + cell[1].x, pY + cell[1].y, pX + cell[2].x, pY + cell[2].y);
	        		
	        		if (!t.onBoard(col + 1, row - 1)) {
	        			g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);
	        		}

	        		if (!t.onBoard(col, row - 1)) {
	        			g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);
	        		}
        		}
        	}
        }

    }
        
	public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
    {
        prepare(width, height);
        // Reference corners just outside the grid: tl is above the top row left of column 0, br is
        // below row 0 right of the last column, and bl is below row 0 at column 0.
        Point tl = pixel(dX, dY, origin, rows, -1);
        Point br = pixel(dX, dY, origin, -1, cols);
        Point bl = pixel(dX, dY, origin, -1, 0);
        
        int cX = dX / 2;
        int cY =  (dY * 2) / 3;
        
        // Create horizontal radial labels
        String[] labelsX = new String[cols];
        for (int x = 0; x < cols; x++) {
        	labelsX[x] = Character.toString((char)('a' + x));
        }

        // Each label is fitted to a box cX * 2 wide and cY * 2 high, one cell width by one hexagon
        // height.
        Font font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, cX * 2, cY * 2, labelsX);
        // Each label run is drawn in hi and then again in lo one pixel up and left, matching the
        // grid's highlight and shadow; the letters are placed from bl along the bottom and from tl
        // along the top.
        Labels.createLabels(g2dBoard, hi, font, cX * 2, cY * 2, bl.x - (cX / 2), bl.y + (cY / 2), cX * 2, 0.0, 4, cellsPerSide - 1, labelsX.length, labelsX);
        Labels.createLabels(g2dBoard, lo, font, cX * 2, cY * 2, bl.x - (cX / 2) - 1, bl.y + (cY / 2) - 1, cX * 2, 0.0, 4, cellsPerSide - 1, labelsX.length, labelsX);
        Labels.createLabels(g2dBoard, hi, font, cX * 2, cY * 2, tl.x + (cX / 2), tl.y + (cY / 2), cX * 2, 0.0, 8, 0, cellsPerSide, labelsX);
        Labels.createLabels(g2dBoard, lo, font, cX * 2, cY * 2, tl.x + (cX / 2) - 1, tl.y + (cY / 2) - 1, cX * 2, 0.0, 8, 0, cellsPerSide, labelsX);
        	
        // Create vertical sweep labels
        String[] labelsY = new String[rows];
        // Row labels are 1-based, so row 0 is labelled 1.
        for (int y = 0; y < rows; y++) {
        	labelsY[y] = Integer.toString(y + 1);
        }

        font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, cX * 2, cY * 2, labelsY);
        // Number runs start left of bl and right of br, each again drawn in hi and then in lo one
        // pixel up and left.
        Labels.createLabels(g2dBoard, hi, font, cX * 2, cY * 2, bl.x - (2 * cX) - 2, bl.y - cY, cX, -dY, 2, cellsPerSide - 1, labelsY.length, labelsY);
        Labels.createLabels(g2dBoard, lo, font, cX * 2, cY * 2, bl.x - (2 * cX) - 2 - 1, bl.y - cY - 1, cX, -dY, 2, cellsPerSide - 1, labelsY.length, labelsY);
        Labels.createLabels(g2dBoard, hi, font, cX * 2, cY * 2, br.x + 3, br.y - cY, cX, -dY, 1, 0, cellsPerSide, labelsY);
        Labels.createLabels(g2dBoard, lo, font, cX * 2, cY * 2, br.x + 3 - 1, br.y - cY - 1, cX, -dY, 1, 0, cellsPerSide, labelsY);
    }
	
    /**
     * Adds one position for every (row, col) pair in row-major order with no onBoard check, so a
     * cell's entry sits at index row * cols + col whether or not it is on the board.
     */
    public List<XYZ> createPositions(Topology t, int width, int height)
    {
		prepare(width, height);
    	List<XYZ> positions = new ArrayList<>();
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) { 
				Point pixel = pixel(dX, dY, origin, row, col);
				positions.add(new XYZ(pixel.x, pixel.y));
		    }
		}
		return positions;
    }
	
}
