/*
 * Draws the game's piece graphics as square tokens (makeImage) and wider summary cards
 * (makeSummary), with Java2D painting onto ARGB images. makeBufferedImage builds a token from the
 * piece's colours, costs, guard flag and a central grid or portrait drawn by renderGrid. The
 * summary builders reuse renderGrid or whole tokens, depending on how wide the card is relative to
 * its height. bestFontSize uses the same width thresholds as makeSummary, so its result fits the
 * text area that makeSummary will choose. key builds a string from the piece, owner and dratped
 * state.
 */
package game.NaviaDratp2;

import aiai.core.graphics.Colours;
import aiai.core.graphics.FileImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.FontUtilities.Justification;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import game.NaviaDratp2.grid.Grid;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class NaviaDratpPieceSkin extends BasePieceSkin {
	/**
	 * Returns cellSize unchanged and draws nothing; the other arguments are ignored.
	 */
	@Override
	public int createGraphics(Topology t, int cellSize, int nW, Map<String, ImageSet> sets, int oC, EnumSet<DisplayFlag> flags) {
		return cellSize;
	}
	/**
	 * The token is laid out on a five-by-five division of size: the left fifth column holds the
	 * icons and the bottom fifth row holds the name. For size 100 that gives 20-pixel cells and an
	 * 80-pixel grid starting at x 17, y 3.
	 */
	private static BufferedImage makeBufferedImage(int size, PieceDefinitions piece, int owner, boolean isDratped) {
		//new transparent image
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = img.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		//background
		if (isDratped) {
			g2d.setColor(Colours.GOLD.getColour());
		} else {
			if (piece == PieceDefinitions.RedGulled) {
				g2d.setColor(Colours.RED.getColour());
			} else {
				g2d.setColor(Colours.BLACK.getColour());
			}
		}
		// The 3-pixel inset leaves a transparent border. The grid size is rounded down to a
		// multiple of 5, so size 100 gives (100 - 20) / 5 * 5 = 80.
		g2d.fillRect(3, 3, size - 6, size - 6);
		//draw grid and name
		renderGrid(g2d, piece, isDratped, size / 5 - 3, 3, (size - size / 5) / 5 * 5, (size - size / 5) / 5 * 5);
		BufferedImage i;
		// The text colour is black on a gold background and white on red or black, so the name
		// stays readable. The name is drawn under the grid with its bottom edge on the token's
		// edge.
		i = FontUtilities.createTextImage(piece.tilename.toUpperCase(), 1.2, isDratped ? Colours.BLACK.getColour() : Colours.WHITE.getColour(), (size - size / 5) / 5 * 5, size / 5);
		g2d.drawImage(i, size / 5 - 3, size - i.getHeight(), null);
		//costs and guard marker
		i = FontUtilities.createTextImage("" + piece.dratpCost, 1.0, isDratped ? Colours.BLACK.getColour() : Colours.WHITE.getColour(), size / 5, size / 5);
		g2d.drawImage(i, 0, size / 5 * 4, null);
		// A negative invokeCost hides the gear and its number; summaries show it as "-".
		if (piece.invokeCost >= 0) {
			BufferedImage shield = FileImage.loadScaledImage(size / 5, size / 5, "nd/Gear200.png");
			g2d.drawImage(shield, 0, 0, null);
			i = FontUtilities.createTextImage("" + piece.invokeCost, 1.0, Colours.BLACK.getColour(), size / 5, size / 5);
			g2d.drawImage(i, 0, 0, null);
		}
		// The shield goes in the third cell of the left column, at y = size / 5 * 2.
		if (piece.isGuard) {
			BufferedImage shield = FileImage.loadScaledImage(size / 5, size / 5, "nd/Shield200.png");
			g2d.drawImage(shield, 0, size / 5 * 2, null);
		}
		//flip if appropriate
		if (owner == 2) {
			// All drawing is done upright first, then the whole image is turned for owner 2 so
			// that it faces that player.
			img = ImageProcessing.rotate180(img);
		}
		return img;
	}
	/**
	 * Draws only inside the box (x, y, xSize, ySize). Piece types not listed leave the box
	 * untouched.
	 */
	public static void renderGrid(Graphics2D g2d, PieceDefinitions piece, boolean isDratped, int x, int y, int xSize, int ySize) {
		BufferedImage nimg;
		Grid g;
		switch (piece.type) {
			case Gulled:
				g2d.setColor(Constants.C_GRID_BG);
				g2d.fillRect(x, y, xSize, ySize);
				// The pre grid is drawn at a size rounded down to a multiple of 3, so 80 becomes
				// 78, which leaves part of the background showing.
				piece.pre.render(g2d, x, y, xSize / 3 * 3, ySize / 3 * 3);
				break;
			case Navia:
				// A Navia piece that is not listed here gets no picture, because navia stays null.
				String navia = null;
				switch (piece) {
					case Estelle:
						navia = "nd/Estelle127.png";
						break;
					case Debora:
						navia = "nd/Debora228.png";
						break;
					case Io:
						navia = "nd/io118.png";
						break;
					case Krra:
						navia = "nd/Krra130.png";
						break;
					case Chakrapicky:
						navia = "nd/Chakrapicky113.png";
						break;
					case Hillgao:
						navia = "nd/Hillgao114.png";
						break;
					case Persephone:
						navia = "nd/Persephone128.png";
						break;
					default:
						//nothing
						break;
				}
				if (navia != null) {
					nimg = FileImage.loadScaledImage(xSize, ySize, navia);
					g2d.drawImage(nimg, x, y, null);
				}
				break;
			case Maseitai:
				// A Maseitai piece shows its post grid once dratped. If the chosen grid is null, a
				// skull picture is drawn in its place.
				g = isDratped ? piece.post : piece.pre;
				if (g == null) {
					nimg = FileImage.loadScaledImage(xSize, ySize, "nd/Skull200.png");
					g2d.drawImage(nimg, x, y, null);
				} else {
					g2d.setColor(Constants.C_GRID_BG);
					g2d.fillRect(x, y, xSize, ySize);
					g.render(g2d, x, y, xSize, ySize);
				}
				break;
			default:
				break;
		}
	}
	public static ImageSet makeImage(int size, PieceDefinitions piece, int owner, boolean isDratped) {
		BufferedImage img = makeBufferedImage(size, piece, owner, isDratped);
		// Because the image is square, both offsets equal -size / 2, which centres the token on
		// its anchor point.
		return new ImageSet(-size / 2, -img.getHeight() + size / 2, 16, img);
	}
	/**
	 * Used when width > 3 * height. Two height-sized squares hold the normal grid on black and the
	 * dratped grid on gold; the rest of the width is a text panel. For 400 by 100 the panel starts
	 * at 200 and is 200 wide.
	 */
	private static void makeLongSummary(Graphics2D g2d, int bestFontSize, int width, int height, PieceDefinitions piece, int owner) {
		g2d.setColor(Colours.BLACK.getColour());
		g2d.fillRect(0, 0, width, height);
		renderGrid(g2d, piece, false, 2, 2, (height - 4) / 5 * 5, (height - 4) / 5 * 5);
		g2d.setColor(Colours.GOLD.getColour());
		g2d.fillRect(height, 0, height, height);
		renderGrid(g2d, piece, true, height + 2, 2, (height - 4) / 5 * 5, (height - 4) / 5 * 5);
		String title = piece.name() + (piece.isGuard ? " (Guard)" : "");
		int w = width - 2 * height;
		int off = 2 * height;
		g2d.setColor(Constants.C_GRID_BG);
		g2d.fillRoundRect(off, 0, w, height, height / 20, height / 20);
		g2d.setColor(Colours.BLACK.getColour());
		g2d.drawRoundRect(off, 0, w, height, height / 20, height / 20);
		// The top fifth holds sno on the left, the title in the centre and "dratp/invoke" on the
		// right. The lower four fifths hold the detail text.
		FontUtilities.renderForSmallSpace(g2d, piece.sno, bestFontSize * 11 / 10, Colours.ORANGE.getColour(), off + 10, 0, w, height / 5, Justification.LEFT);
		FontUtilities.renderForSmallSpace(g2d, title, bestFontSize * 11 / 10, Colours.ORANGE.getColour(), off, 0, w, height / 5, Justification.CENTRE_X);
		FontUtilities.renderForSmallSpace(g2d, "" + piece.dratpCost + "/" + (piece.invokeCost >= 0 ? "" + piece.invokeCost : "-"), bestFontSize * 11 / 10, Colours.ORANGE.getColour(), off, 0, w - 10, height / 5, Justification.RIGHT);
		FontUtilities.renderForSmallSpace(g2d, piece.detail, bestFontSize, Colours.BLACK.getColour(), off, height - height * 4 / 5, w, height * 4 / 5, Justification.CENTRE_X);
	}
	/**
	 * Used when 2 * height < width <= 3 * height. The normal and dratped tokens are stacked in a
	 * column height / 2 wide, and both are turned for owner 2 as on the board.
	 */
	private static void makeSquashedSummary(Graphics2D g2d, int bestFontSize, int width, int height, PieceDefinitions piece, int owner) {
		//draw images
		g2d.drawImage(makeBufferedImage(height / 2, piece, owner, false), 0, 0, null);
		g2d.drawImage(makeBufferedImage(height / 2, piece, owner, true), 0, height / 2, null);
		String title = piece.name() + (piece.isGuard ? " (Guard)" : "");
		int w = width - height / 2;
		int off = height / 2;
		FontUtilities.renderForSmallSpace(g2d, title, bestFontSize * 11 / 10, Colours.ORANGE.getColour(), off, 0, w, height / 5, Justification.CENTRE_X);
		FontUtilities.renderForSmallSpace(g2d, piece.detail, bestFontSize, Colours.BLACK.getColour(), off, height - height * 4 / 5, w, height * 4 / 5, Justification.CENTRE_X);
	}
	/**
	 * Text only, across the full width; owner is unused.
	 */
	private static void makeMinimalSummary(Graphics2D g2d, int bestFontSize, int w, int height, PieceDefinitions piece, int owner) {
		String title = piece.name() + (piece.isGuard ? " (Guard)" : "");
		FontUtilities.renderForSmallSpace(g2d, title, bestFontSize * 11 / 10, Colours.ORANGE.getColour(), 0, 0, w, height / 5, Justification.CENTRE_X);
		FontUtilities.renderForSmallSpace(g2d, piece.detail, bestFontSize, Colours.BLACK.getColour(), 0, height - height * 4 / 5, w, height * 4 / 5, Justification.CENTRE_X);
	}
	/**
	 * The thresholds and text-area widths match makeSummary's three layouts. A fixed sample
	 * description is fitted into four fifths of the height, so every card of one size can share
	 * one font size.
	 */
	public static int bestFontSize(int width, int height) {
		int best = Integer.MAX_VALUE;
		if (width > 3 * height) {
			best = Math.min(best, (int)FontUtilities.bestFontForWrappedText("Move to any open enemy summoning square. Oriondober can\ufffdt be taken. Ban summoning in diamond spaces (except guards).", width - 2 * height, height * 4 / 5).getSize2D());
		} else if (width > 2 * height) {
			best = Math.min(best, (int)FontUtilities.bestFontForWrappedText("Move to any open enemy summoning square. Oriondober can\ufffdt be taken. Ban summoning in diamond spaces (except guards).", width - height / 2, height * 4 / 5).getSize2D());
		} else {
			best = Math.min(best, (int)FontUtilities.bestFontForWrappedText("Move to any open enemy summoning square. Oriondober can\ufffdt be taken. Ban summoning in diamond spaces (except guards).", width, height * 4 / 5).getSize2D());
		}
		return best;
	}
	public static BufferedImage makeSummary(int width, int height, PieceDefinitions piece, int owner, int bestFontSize) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = img.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setColor(Constants.C_GRID_BG);
		// The base background covers the whole card; the long layout then paints over it with its
		// own black, gold and panel areas.
		g2d.fillRoundRect(0, 0, width, height, width / 20, height / 20);
		// For example, 300 by 100 is not over 300 but is over 200, so it takes the squashed
		// layout.
		if (width > 3 * height) {
			makeLongSummary(g2d, bestFontSize, width, height, piece, owner);
		} else if (width > 2 * height) {
			makeSquashedSummary(g2d, bestFontSize, width, height, piece, owner);
		} else {
			makeMinimalSummary(g2d, bestFontSize, width, height, piece, owner);
		}
		return img;
	}
	public static String key(PieceDefinitions piece, int owner, boolean isDratped) {
		return (isDratped ? "D/" : "") + piece + "@" + owner;
	}
}
