package game.Santorini;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Draws power cards.
 */
public class SantoriniGraphicsUtils {

	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private SantoriniGraphicsUtils() {}

	/**
	 * A card with the power's name, description and descriptors.
	 * @param game the game the card belongs to (may be null); with a player the state is shown too
	 * @param original the power the player started with, named if it differs
	 * @param player the card's player, -1 for none
	 */
	public static BufferedImage powerToImage(SantoriniGame game,SantoriniPowers power,SantoriniPowers original,int player,
			int w,int h,Color bg,Color title,Color text) {
		if (power==null) return card(null,null,null,"",null,w,h,bg,title,text);
		// The state text is added only when a game is given and the player number is positive, so
		// both -1 and 0 give a card without state.
		return card(power.displayName,original!=null && original!=power ? original.displayName : null,power.powerDescription,
				game!=null && player>0 ? power.inspectState(game,player,false) : "",power.descriptors(),w,h,bg,title,text);
	}

	/** The card itself, from the power's texts; a null name gives the blank card. */
	public static BufferedImage card(String name,String originalName,String description,String state,java.util.List<String> descriptors,
			int w,int h,Color bg,Color title,Color text) {
		// ARGB keeps the corners outside the rounded rectangle transparent.
		BufferedImage img = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		int arc = w/8;
		g.setColor(bg);
		// The shape spans w-1 by h-1 so the one-pixel outline drawn next stays inside the image.
		g.fillRoundRect(0,0,w-1,h-1,arc,arc);
		g.setColor(title);
		g.drawRoundRect(0,0,w-1,h-1,arc,arc);
		// A null name leaves just the frame, which is the blank card.
		if (name==null) { g.dispose(); return img; }
		int margin = w/12;
		int y = margin;
		// Font sizes scale with the width but never drop below a floor; for w=180 the name is 20
		// pt, the description 12 pt and the descriptors 9 pt.
		g.setFont(new Font(Font.SERIF,Font.BOLD,Math.max(8,w/9)));
		y = drawWrapped(g,name,margin,y,w-2*margin);
		if (originalName!=null) {
			g.setFont(new Font(Font.SERIF,Font.ITALIC,Math.max(7,w/16)));
			y = drawWrapped(g,"(was "+originalName+")",margin,y,w-2*margin);
		}
		g.drawLine(margin,y+2,w-margin,y+2);
		y += margin/2;
		g.setColor(text);
		g.setFont(new Font(Font.SERIF,Font.PLAIN,Math.max(7,w/15)));
		y = drawWrapped(g,description,margin,y,w-2*margin);
		// The state must not be null; an empty state is skipped along with its gap.
		if (!state.isEmpty()) y = drawWrapped(g,state,margin,y+margin/2,w-2*margin);
		g.setFont(new Font(Font.SANS_SERIF,Font.PLAIN,Math.max(6,w/20)));
		g.setColor(title);
		// Descriptors start three lines above the bottom margin, or just below the text if the
		// text already reaches further down.
		drawWrapped(g,String.join(" ",descriptors),margin,Math.max(y+margin/2,h-margin-3*g.getFontMetrics().getHeight()),w-2*margin);
		g.dispose();
		return img;
	}

	/** draws word-wrapped text and returns the y below it */
	static int drawWrapped(Graphics2D g,String s,int x,int y,int width) {
		FontMetrics fm = g.getFontMetrics();
		StringBuilder line = new StringBuilder();
		for (String word : s.split("\\s+")) {
			if (line.length()>0 && fm.stringWidth(line+" "+word)>width) {
				y += fm.getHeight();
				g.drawString(line.toString(),x,y);
				line.setLength(0);
			}
			if (line.length()>0) line.append(' ');
			line.append(word);
		}
		if (line.length()>0) {
			y += fm.getHeight();
			g.drawString(line.toString(),x,y);
		}
		return y;
	}
}
