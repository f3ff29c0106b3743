package game.NaviaDratp2.grid;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A piece's move pattern: 5 rows of 5 marks around the piece (centre), row 0 being forward.
 * 'o' is a step or jump to that square, '*' a slide any distance in that direction (next to the
 * centre only), '.' nothing.
 */
public class Grid {
	public static final char STEP = 'o', SLIDE = '*';
	final char[][] marks = new char[5][5];

	public Grid(String... rows) {
		// Needs at least five rows of at least five characters each, or it throws.
		for (int y=0; y<5; y++) for (int x=0; x<5; x++) marks[y][x] = rows[y].charAt(x);
	}

	/** the mark at offset (dx,dy) from the piece, dy negative being forward */
	public char mark(int dx,int dy) {
		// dx and dy must lie in -2..2, or the array index throws.
		return marks[dy+2][dx+2];
	}

	public void render(Graphics2D g,int x,int y,int w,int h) {
		int cw = w/5, ch = h/5;
		// The stroke grows with the cell width but is never under one pixel.
		g.setStroke(new BasicStroke(Math.max(1,cw/12f)));
		for (int r=0; r<5; r++) {
			for (int c=0; c<5; c++) {
				int cx = x+c*cw, cy = y+r*ch;
				g.setColor(Color.GRAY);
				g.drawRect(cx,cy,cw,ch);
				char m = marks[r][c];
				if (r==2 && c==2) {
					g.setColor(Color.DARK_GRAY);
					g.fillRect(cx+cw/4,cy+ch/4,cw/2,ch/2);
				} else if (m==STEP) {
					g.setColor(Color.BLACK);
					g.fillOval(cx+cw/4,cy+ch/4,cw/2,ch/2);
				} else if (m==SLIDE) {
					g.setColor(Color.RED.darker());
					g.fillOval(cx+cw/6,cy+ch/6,cw*2/3,ch*2/3);
					g.setColor(Color.WHITE);
					// The white line points away from the centre by a third of a cell, e.g. row 0,
					// column 2 draws straight up.
					g.drawLine(cx+cw/2,cy+ch/2,cx+cw/2+(c-2)*cw/3,cy+ch/2+(r-2)*ch/3);
				}
			}
		}
	}
}
