package game.Jotunheim;

import game.Santorini.SantoriniGraphicsUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Draws power cards.
 */
public class JotunheimGraphicsUtils {

	private JotunheimGraphicsUtils() {}

	/**
	 * A card with the power's name, description and descriptors.
	 * @param game the game the card belongs to (may be null); with a player the state is shown too
	 * @param original the power the player started with, named if it differs
	 * @param player the card's player, -1 for none
	 */
	public static BufferedImage powerToImage(JotunheimGame game,JotunheimPowers power,JotunheimPowers original,int player,
			int w,int h,Color bg,Color title,Color text) {
		// A null power still yields a card of the requested size and colours, just with no name
		// and empty text.
		if (power==null) return SantoriniGraphicsUtils.card(null,null,null,"",null,w,h,bg,title,text);
		// The original is named only when given and different from the current power; the state
		// text needs both a game and a positive player, otherwise it is empty.
		return SantoriniGraphicsUtils.card(power.displayName,original!=null && original!=power ? original.displayName : null,
				power.powerDescription,game!=null && player>0 ? power.inspectState(game,player,false) : "",power.descriptors(),
				w,h,bg,title,text);
	}
}
