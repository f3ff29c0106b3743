/*
 * Builds one image for every piece type, player and colour, and stores each one under the string
 * built by key. Each image is a black-edged disc for player 1 or a black-edged square for player
 * 2, filled with the colour's base colour. The type's abbreviation is drawn on top in gold over a
 * black shadow. The returned value is the width passed in.
 */
package game.st.cheaoss.pieces;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import game.st.cheaoss.Colours;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class PieceSkin extends BasePieceSkin {

	final PieceType[] activePieces; 
	
	public PieceSkin(final PieceType[] activePieces) {
		this.activePieces = activePieces;
	}

	@Override
	public int createGraphics(final Topology t, final int width, final int height, final Map<String, ImageSet> imageSets, 
			final int numPlayers, final EnumSet<DisplayFlag> flags) {
		final Colours[] colours = Colours.values();
		// The glyph size is 35 percent of the cell width, so a width of 100 gives a 35-point font.
		final int fontSize = (int)(0.70 * width / 2.0);
		final Font font = new Font("Symbola", Font.PLAIN, fontSize);
		for(PieceType type : PieceType.values()) {
			final BufferedImage glyph = FontUtilities.createTextImage(type.abbr, font, new Color(0xFFD700));
			final BufferedImage glyphS = FontUtilities.createTextImage(type.abbr, font, Color.BLACK);
			for(int player = 1; player <= 2; player++) {
				for(Colours colour : colours) {
					// This uses integer arithmetic: with width 100 the tile is 80 pixels and the
					// inner fill is 70 pixels, starting 2 pixels in.
					final BufferedImage master = new BufferedImage(width * 8 / 10, height * 8 / 10, BufferedImage.TYPE_INT_ARGB);
			        final Graphics2D g1 = master.createGraphics();
			        g1.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			        g1.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			        
			        if(player == 1) {
			        	g1.setPaint(Color.BLACK);
			        	g1.fillOval(0, 0, width * 8 / 10, height * 8 / 10);
				        g1.setPaint(colour.baseColour);
				        g1.fillOval(2, 2, width * 7 / 10, height * 7 / 10);
			        } else {
			        	g1.setPaint(Color.BLACK);
			        	g1.fillRect(0, 0, width * 8 / 10, height * 8 / 10);
				        g1.setPaint(colour.baseColour);
				        g1.fillRect(2, 2, width * 7 / 10, height * 7 / 10);
			        }
			        // These offsets centre the glyph on the tile. The black copy drawn first, one
			        // pixel up and to the left, acts as its shadow.
			        final int dx = (master.getWidth() - glyph.getWidth()) / 2;  
			        final int dy = (master.getHeight() - glyph.getHeight()) / 2;
			        g1.drawImage(glyphS, dx-1, dy-1, null);
			        g1.drawImage(glyph, dx, dy, null);
			        
					// The offsets are minus half the tile size, so width 100 gives -40 on each
					// axis.
					final ImageSet imageSet = new ImageSet(-(width * 8 / 20), -(height * 8 /20), 16, master);
					imageSets.put(key(player, type, colour), imageSet);
			    }
			}
		}
		return width;
	}

	/**
	 * The key is the colour name, then "Square" for player 1 or "Circle" for any other value, then
	 * the type's name.
	 */
	public static String key(final int who, final PieceType type, final Colours colour) {
		return colour.name() + (who == 1 ? "Square" : "Circle") + type.name;
	}
}
