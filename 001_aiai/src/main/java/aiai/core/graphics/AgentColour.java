/*
 * Lists the player colours in an order where each constant's ordinal equals its boardIndex, which
 * lets forIndex look colours up by array position. Each constant holds a piece colour plus a
 * highlight and a lowlight colour; these two are derived from the piece colour when none is given.
 * fgColour picks a readable text colour for that piece colour, and forName matches display names
 * regardless of case.
 */
package aiai.core.graphics;

import java.awt.Color;

/**
 * Supply standard game agent colours.
 */
public enum AgentColour {
	
	// Agent colours for user pieces: non-player values first.
	
	NEUTRAL(0,"Neutral",Color.DARK_GRAY,null,null),
	WHITE  (1,"White",new Color(255,250,220),new Color(255,250,240),new Color(100,100,80)),
	BLACK  (2,"Black",new Color( 80, 40,  0),new Color(255,250,200),new Color( 30, 15, 0)),
	GREEN  (3,"Green",Color.GREEN,null,null),
	RED    (4,"Red",Color.RED,null,null),
	YELLOW (5,"Yellow",Color.YELLOW,null,null),
	BLUE   (6,"Blue",Color.BLUE,null,null),
	ORANGE (7,"Orange",Color.ORANGE,null,null),
	PURPLE (8,"Purple",new Color(128,0,128),null,null),
	PINK   (9,"Pink",Color.PINK,null,null),
	BROWN  (10,"Brown",new Color(139,69,19),null,null),
	GREY   (11,"Grey",Color.GRAY,null,null);
	
	public final String displayName;
	public final Color pieceColour;
	public final Color highlightColour;
	public final Color lowlightColour;
	public final int boardIndex;
	
	private AgentColour(int index, String name, Color bgColour, Color hiColour, Color loColour) {
		this.boardIndex = index;
		this.displayName = name;
		this.pieceColour = bgColour;
		// Only WHITE and BLACK supply their own highlight and lowlight; every other constant gets
		// brighter() and darker().darker() of its piece colour.
		this.highlightColour = hiColour == null ? bgColour.brighter() : hiColour;
		this.lowlightColour = loColour == null ? bgColour.darker().darker() : loColour;
	}

	public  Color fgColour() {
		// Perceived brightness uses the weights 0.299, 0.587 and 0.114; e.g. pure red scores about
		// 76, which is below 186, so its text colour is white.
		double grey = 0.299 * pieceColour.getRed() + 0.587 * pieceColour.getGreen() + 0.114 * pieceColour.getBlue();
		if (grey < 186.0) { return Color.WHITE; }
		return Color.BLACK;
	}
	
	public static AgentColour forName(String name) {
		for (AgentColour ac : values()) {
			if (ac.displayName.equalsIgnoreCase(name)) { return ac; }
		}
		return null;
	}
	
	public static AgentColour forIndex(int index) {
		// An index outside 0 to 11 throws ArrayIndexOutOfBoundsException rather than returning
		// null.
		return values()[index];
	}
	
	
}
