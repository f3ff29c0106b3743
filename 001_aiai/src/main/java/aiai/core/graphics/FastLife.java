/*
 * Runs Conway's Life, with birth on 3 neighbours and survival on 2 or 3, on a bit-packed grid
 * where bit w & 63 of word w / 64 in a row holds column w. Two grids alternate: advance reads one,
 * updates 64 cells per word through adder, and writes the other, which render then paints. Cells
 * past the stored grid count as dead, so edges do not wrap.
 */
package aiai.core.graphics;

import aiai.core.utility.FastMaths;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.ThreadLocalRandom;

public class FastLife {
	private final long[][][] screen;
	private int tick;
	
	public FastLife(int width, int height) {
		// A width of 100 gives (163 / 64) + 1 = 3 words, or 192 columns; only buffer 0 is seeded,
		// and the extra columns are simulated too but never drawn.
		screen = new long[2][height][(63 + width) / 64 + 1];
		for (int h = 0; h < height; ++h) {
			for (int w = 0; w < screen[0][h].length; ++w) {
				screen[0][h][w] = FastMaths.nextLong(ThreadLocalRandom.current());
			}
		}
		tick = 0;
	}
	
	/**
	 * Reads buffer tick & 1 and writes the other one, which is also the buffer render draws
	 * afterwards. Before the first advance, render shows buffer 0, the seeded grid.
	 */
	public long[][] advance() {
		int t = tick++ & 1;
		int u = (t ^ 1);
		int height = screen[0].length;
		int maxW = screen[0][0].length;
		
		for (int r = 0; r < height; ++r) {
			for (int c = 0; c < maxW; ++c) {
				long cUL = (r == 0 || c == 0) ? 0L : screen[t][r-1][c - 1];
				long cUM = (r == 0) ? 0L : screen[t][r-1][c];
				long cUR = (r == 0 || c == maxW - 1) ? 0L : screen[t][r - 1][c + 1];
				long cML = (c == 0) ? 0L : screen[t][r][c - 1];
				long cMM = screen[t][r][c];
				long cMR = (c == maxW - 1) ? 0L : screen[t][r][c + 1];
				long cBL = (r == height - 1 || c == 0) ? 0L : screen[t][r + 1][c-1];
				long cBM = (r == height - 1) ? 0L : screen[t][r + 1][c];
				long cBR = (r == height - 1 || c == maxW - 1) ? 0L : screen[t][r + 1][c + 1];
				screen[u][r][c] = adder(
					cUL, cUM, cUR,
					cML, cMM, cMR,
					cBL, cBM, cBR
				);
			}
		}
		return screen[u];
	}
	
	private static long adder(
		long cUL, long cUM, long cUR,
		long cML, long cMM, long cMR,
		long cBL, long cBM, long cBR
	) {
		// Each rXY shifts a neighbouring row so that bit j holds one neighbour of cell j, pulling
		// the edge bit from the adjacent word; r11 is the cell itself.
		long r00 = (cUM >>> 1) | (cUR << 63);
		long r10 = (cUM);
		long r20 = (cUM << 1) | (cUL >>> 63);
		long r01 = (cMM >>> 1) | (cMR << 63);
		long r11 = (cMM);
		long r21 = (cMM << 1) | (cML >>> 63);
		long r02 = (cBM >>> 1) | (cBR << 63);
		long r12 = (cBM);
		long r22 = (cBM << 1) | (cBL >>> 63);
		
		// Bit-sliced count of the eight neighbours: topBit is the ones bit, bottomBit is the twos
		// bit, and overflow latches any count of four or more.
		long topBit = r00;
		long bottomBit = r01 & topBit; topBit ^= r01;
		bottomBit ^= r02 & topBit; topBit ^= r02;
		long carry1 = r10 & topBit;
		long overflow = carry1 & bottomBit;
		bottomBit ^= carry1; topBit ^= r10;
		carry1 = r12 & topBit;
		long carry2 = carry1 & bottomBit;
		overflow |= carry2;
		bottomBit ^= carry1; topBit ^= r12;
		carry1 = r20 & topBit;
		carry2 = carry1 & bottomBit;
		overflow |= carry2;
		bottomBit ^= carry1; topBit ^= r20;
		carry1 = r21 & topBit;
		carry2 = carry1 & bottomBit;
		overflow |= carry2;
		bottomBit ^= carry1; topBit ^= r21;
		carry1 = r22 & topBit;
		carry2 = carry1 & bottomBit;
		overflow |= carry2;
		bottomBit ^= carry1; topBit ^= r22;
		// A count of 3 always gives a live cell, and a count of 2 gives one only if r11 was
		// already live; a count of 2 has topBit 0 and bottomBit 1.
		return (r11 | topBit) & bottomBit & ~overflow;
	}
	
	public BufferedImage render(Color colour, int width, int height, int cellSize) {
		BufferedImage img = new BufferedImage(width * cellSize, height * cellSize, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = img.createGraphics();
		
		int t = (tick & 1) ^ 1;
		int u = (t ^ 1);
		
		// Opaque black background
		g2d.setColor(new Color(0, 0, 0, 255));
		g2d.fillRect(0, 0, img.getWidth(), img.getHeight());
		g2d.setColor(colour);
		
		for (int h = 0 ; h < height; ++h) {
			for (int w = 0; w < width; ++w) {
				int idx = w / 64;
				long flag = 1L << (w & 63);
				if ((screen[u][h][idx] & flag) != 0) {
					// Cells larger than 2 pixels leave a one-pixel black gap, so a cellSize of 4
					// draws 3 by 3 squares.
					int blockSize = cellSize <= 2 ? cellSize : cellSize - 1;
					g2d.fillRect(w * cellSize, h * cellSize, blockSize, blockSize);
				}
			}
		}
		g2d.dispose();
		return img;
	}
}
