/*
 * Names a palette of RGB colours, each constant wrapping one immutable Color. Helpers derive
 * values from any Color: an alpha-adjusted copy, a perceived brightness on 0..255 with a bright
 * test built on it, an RGBA int array, a conversion from CMYK fractions, and a lookup that turns a
 * player's name into a constant. Several constants share one value (GREEN and LIME, CYAN and AQUA,
 * MAGENTA and FUCHSIA, WARM_GREY and GREY_50, OUTER_SPACE and SOFT_BLACK_1), so going from a Color
 * back to a name is not unique.
 */
package aiai.core.graphics;

import java.awt.Color;

public enum Colours {
		// ---- Neutrals ----
		TRANSPARENT(          new Color(  0,   0,   0,   0)), 
		/**
		 * Alpha 64, 128 and 192 of 255 give black at about 25, 50 and 75 percent opacity; every
		 * other constant except TRANSPARENT is fully opaque.
		 */
		TRANSLUCENT_25(       new Color(  0,   0,   0,  64)), 
		TRANSLUCENT_50(       new Color(  0,   0,   0, 128)), 
		TRANSLUCENT_75(       new Color(  0,   0,   0, 192)), 
		BLACK(                new Color(  0,   0,   0)), 
		WHITE(                new Color(255, 255, 255)), 
		RED(                  new Color(255,   0,   0)), 
		GREEN(                new Color(  0, 255,   0)), 
		/**
		 * Same value as GREEN.
		 */
		LIME(                 new Color(  0, 255,   0)), 
		BLUE(                 new Color(  0,   0, 255)), 
		CYAN(                 new Color(  0, 255, 255)), 
		AQUA(                 new Color(  0, 255, 255)), 
		MAGENTA(              new Color(255,   0, 255)), 
		FUCHSIA(              new Color(255,   0, 255)), 
		YELLOW(               new Color(255, 255,   0)), 
		ORANGE(               new Color(255, 128,   0)), 
		INDIGO(               new Color( 75,   0, 130)), 
		VIOLET(               new Color(238, 130, 238)), 
		ELECTRIC_VIOLET(      new Color(139,   0, 255)), 
		PURPLE(               new Color(128,   0, 128)), 
		GREY_40(              new Color(102, 102, 102)), 
		GREY_35(              new Color( 89,  89,  89)), 
		GREY_30(              new Color( 76,  76,  76)), 
		GREY_25(              new Color( 64,  64,  64)), 
		GAINSBORO(            new Color(220, 220, 220)), 
		SILVER(               new Color(192, 192, 192)), 
		COLD_GREY(            new Color(128, 138, 135)), 
		GRAY(                 new Color(128, 128, 128)), 
		WARM_GREY(            new Color(128, 128, 105)), 
		/**
		 * Same value as WARM_GREY, not the neutral 128 grey of GRAY.
		 */
		GREY_50(              new Color(128, 128, 105)), 
		SLATE_GRAY(           new Color(112, 128, 144)), 
		DIM_GRAY(             new Color(105, 105, 105)), 
		OUTER_SPACE(          new Color( 65,  74,  76)), 
		GRAPHITE(             new Color( 69,  67,  67)), 
		SOFT_BLACK_1(         new Color( 65,  74,  76)), 
		SOFT_BLACK_2(         new Color( 59,  68,  75)), 
		SOFT_BLACK_3(         new Color( 53,  56,  57)), 
		SOFT_BLACK_4(         new Color( 35,  43,  43)), 
		SOFT_BLACK_5(         new Color( 14,  17,  17)), 
		EIGENGRAU(            new Color( 22,  22,  29)), 
		
		// Whites
		
		FLORAL_WHITE(         new Color(255, 250, 240)), 
		WIGHT(                new Color(248, 248, 255)), 
		IVORY(                new Color(255, 255, 240)), 
		BEIGE(                new Color(245, 245, 220)), 
		BLANCHED_ALMOND(      new Color(255, 235, 205)), 
		NAVAJO_WHITE(         new Color(255, 222, 173)), 
		EGGSHELL(             new Color(252, 230, 201)),  
		ANTIQUE_WHITE(        new Color(250, 235, 215)), 
		WHITE_SMOKE(          new Color(245, 245, 245)), 
		SNOW(                 new Color(255, 250, 250)), 
		OLD_LACE(             new Color(253, 245, 230)), 
		WHEAT(                new Color(245, 222, 179)), 
		CREAM(                new Color(255, 250, 220)), 
		
		// ---- Bluish ----
		
		SLATEBLUE(            new Color(106,  90, 205)), 
		NAVY(                 new Color(  0,   0, 128)), 
		MIDNIGHT_BLUE(        new Color( 25,  25, 112)),  
		COBALT(               new Color( 61,  89, 171)), 
		ROYAL_BLUE(           new Color( 65, 105, 225)), 
		CORNFLOWER_BLUE(      new Color(100, 149, 237)), 
		DODGERBLUE(           new Color( 30, 144, 255)), 
		ALICE_BLUE(           new Color(240, 248, 255)), 
		STEEL_BLUE(           new Color( 70, 130, 180)), 
		PEACOCK(              new Color( 51, 161, 201)), 
		POWDER_BLUE(          new Color(176, 224, 230)), 
		CADET_BLUE(           new Color( 95, 158, 160)), 
		MANGANESE_BLUE(       new Color(  3, 168, 158)), // yes, this is bluish!
		TURQUOISE_BLUE(       new Color(  0, 199, 140)), 
		SKY_BLUE(             new Color(135, 206, 235)), 
		WATER(                new Color(222, 244, 252)),
		OCEAN_1(	          new Color(  6,  66, 115)),
		OCEAN_2(	          new Color(118, 182, 196)),
		OCEAN_3(	          new Color( 29, 205, 216)),
		OCEAN_4(	          new Color(222, 243, 246)),
		FLUORESCENT_GREEN(    new Color(  1, 226,  37)),
		
		// ---- Greenish ----
		
		MINT_CREAM(           new Color(245, 255, 250)), 
		SPRING_GREEN(         new Color(  0, 255, 127)), 
		SEAGREEN(             new Color( 46, 139,  87)), 
		EMERALD_GREEN(        new Color(  0, 201,  87)), 
		MINT(                 new Color(189, 252, 201)), 
		COBALT_GREEN(         new Color( 61, 145,  64)), 
		LIME_GREEN(           new Color( 50, 205,  50)), 
		FOREST_GREEN(         new Color( 34, 139,  34)), 
		SAP_GREEN(            new Color( 48, 128,  20)), 
		LAWN_GREEN(           new Color(124, 252,   0)), 
		CHARTREUSE(           new Color(127, 255,   0)), 
		GREEN_YELLOW(         new Color(173, 255,  47)), 
		OLIVE_DRAB(           new Color(107, 142,  35)), 
		YELLOW_GREEN(         new Color(154, 205,  50)),
		
		// ---- Reddish ----
		FIREBRICK(            new Color(178,  34,  34)), 
		MAROON(               new Color(128,   0,   0)), 
		BRICK(                new Color(156, 102,  31)), 
		TOMATO(               new Color(255,  99,  71)), 
		INDIAN_RED(           new Color(205,  92,  92)), 
		CARROT(               new Color(237, 145,  33)), 
		DEEP_PINK(            new Color(205,  16, 118)), 
		DEEPER_PINK(          new Color(139,  10,  80)), 
		DARK_RED(             new Color(139,   0,   0)), 
		DARKER_RED(           new Color( 63,   0,   0)),
		MS_PINK(			  new Color(255,  85, 221)),
		
		// ---- Yellowish ----
		OLIVE(                new Color(128, 128,   0)), 
		BANANA(               new Color(227, 207,  87)), 
		GOLD(                 new Color(255, 215,   0)), 
		CADMIUM_YELLOW(       new Color(255, 153,  18)), 
		DESERT_SAND(          new Color(237, 201, 175)), 
		EARTH_YELLOW(         new Color(225, 169,  95)), 
		SAND(                 new Color(194, 178, 128)), 
		DESERT(               new Color(193, 154, 107)), 
		SAND_DUNE(            new Color(150, 113,  23)), 
		AMBER(                new Color(255, 191,   0)), 
		
		// ---- Orangish ----
		CADMIUM_ORANGE(       new Color(255,  97,   3)), 
		ORANGE_RED(           new Color(255,  69,   0)), 
		MAROON_1(             new Color(255,  52, 179)), 
		MAROON_2(             new Color(238,  48, 167)), 
		MAROON_3(             new Color(205,  41, 144)), 
		MAROON_4(             new Color(139,  28,  98)), 
		MEDIUM_VIOLET_RED(    new Color(199,  21, 133)), 
		VIOLET_RED(           new Color(208,  32, 144)), 
		ORCHID(               new Color(218, 112, 214)), 
		THISTLE(              new Color(216, 191, 216)), 
		PLUM(                 new Color(221, 160, 221)), 
		
		// ---- Purplish ----
		MS_PURPLE(			  new Color(113,  55, 200)),
		DARK_VIOLET(          new Color(148,   0, 211)), 
		BLUE_VIOLET(          new Color(138,  43, 226)), 
		LAVENDER(             new Color(230, 230, 250)), 
		AZURE(                new Color(240, 255, 255)), 
		TEAL(                 new Color(  0, 128, 128)), 
		TURQUOISE(            new Color( 64, 224, 208)), 
		AQUAMARINE(           new Color(127, 255, 212)), 
		HONEYDEW(             new Color(240, 255, 240)), 
		
		// ---- Chocolatish ----
		KHAKI(                new Color(240, 230, 140)), 
		LEMONCHIFFON(         new Color(255, 250, 205)), 
		CORNSILK(             new Color(255, 248, 220)), 
		GOLDENROD(            new Color(218, 165,  32)), 
		MOCCASIN(             new Color(255, 228, 181)), 
		PAPAYA_WHIP(          new Color(255, 239, 213)), 
		TAN(                  new Color(210, 180, 140)), 
		BURLY_WOOD(           new Color(222, 184, 135)), 
		BISQUE(               new Color(255, 228, 196)), 
		MELON(                new Color(227, 168, 105)), 
		LINEN(                new Color(250, 240, 230)), 
		PEACH_PUFF(           new Color(255, 218, 185)), 
		SEA_SHELL(            new Color(255, 245, 238)), 
		SANDY_BROWN(          new Color(244, 164,  96)),	
		
		// ---- Browns (including chocolate, rust, and no doubt puce)
		
		RAW_SIENNA(           new Color(199,  97,  20)), 
		CHOCOLATE(            new Color(210, 105,  30)), 
		SADDLE_BROWN(         new Color(139,  69,  19)), 
		IVORY_BLACK(          new Color( 41,  36,  33)), 
		FLESH(                new Color(255, 125,  64)), 
		BURNT_SIENNA(         new Color(138,  54,  15)), 
		SIENNA(               new Color(160,  82,  45)), 
		CORAL(                new Color(255, 127,  80)), 
		SEPIA(                new Color( 94,  38,  18)), 
		BURNT_UMBER(          new Color(138,  51,  36)), 
		SALMON(               new Color(250, 128, 114)), 
		MISTY_ROSE(           new Color(255, 228, 225)), 
		ROSY_BROWN(           new Color(188, 143, 143)), 
		DARK_BROWN(           new Color( 80,  40,   0)), 
		BROWN(                new Color(165,  42,  42)), 
		
		FORD_DARK_BROWN(      new Color( 43,  29,  20)),
		BLACK_BROWN(          new Color( 26,  23,  24)),	
		
		// ---- Interesting colours. ----
		
		SANE_GREEN(           new Color(121, 125, 190)), 
		GHASTLY_PINK(         new Color(231, 137, 165)), 
		ROSE_HORK(            new Color(230, 215, 198)),	
		BLACK_HAND(  		  new Color(211, 226, 214)),
		CLARDIC_FUG(  		  new Color(112, 113,  84)),
		SNOWBONK(  		      new Color(201, 199, 165)),
		CATBABEL(  	          new Color( 97,  93,  68)),
		STARGOON(  	          new Color(233, 191, 141)),
		DOPE(  	              new Color(219, 209, 179)),
		STONER_BLUE(  	      new Color(152, 165, 159)),
		TURDLY(  	          new Color(190, 164, 116)),
		
		
		FAERIE_CHESS_DARK(	  new Color( 73, 120, 201));
		
	/**
	 * Fixed per constant; getColour(int) builds new Colors from it instead of changing it.
	 */
	private final Color colour;
	Colours(Color colour) { this.colour = colour; }
	public Color getColour() { return colour; }
	/**
	 * Returns a new Color with this constant's RGB and translucency as its alpha, so 0 is fully
	 * transparent and 255 is opaque; RED.getColour(128), for example, is (255, 0, 0, 128). Values
	 * outside 0..255 make the Color constructor throw IllegalArgumentException.
	 */
	public Color getColour(int translucency) {
		return new Color(
			colour.getRed(),
			colour.getGreen(),
			colour.getBlue(),
			translucency
		);
	}
	public int getPerceivedBrightness() {
		return getPerceivedBrightness(colour);
	}
	/**
	 * Weights red, green and blue by 299, 587 and 114 per thousand in int arithmetic, truncating,
	 * so the result stays in 0..255 and alpha is ignored; ORANGE (255, 128, 0) gives 151381 / 1000
	 * = 151.
	 */
	public static int getPerceivedBrightness(Color colour) {
		return (int)((colour.getRed() * 299 + colour.getGreen() * 587 + colour.getBlue() * 114) / 1000);
	}
	/**
	 * Folds k into each of c, m and y as c + k - ck, then inverts each to 0..255 with truncation;
	 * c 0, m 0.5, y 1, k 0.5 become 0.5, 0.75 and 1 and give (128, 64, 0). Inputs are fractions in
	 * 0..1; values outside that range can push a channel past 0..255, which the Color constructor
	 * rejects with IllegalArgumentException.
	 */
	public static final Color cmykToColor(double c, double m, double y, double k) {
		c = (c * (1 - k) + k);
		m = (m * (1 - k) + k);
		y = (y * (1 - k) + k);
		int r = 255 - (int)(c * 255);
		int g = 255 - (int)(m * 255);
		int b = 255 - (int)(y * 255);
		return new Color(r, g, b);
	}
	/**
	 * Matches the upper-cased name against the constant names, then its first space-separated
	 * word, and otherwise returns GRAY. "navy" gives NAVY and "Red Team" gives RED, while "Forest
	 * Green" gives GRAY because neither FOREST GREEN nor FOREST is a constant. A null name throws
	 * inside both tries and also ends as GRAY.
	 */
	public static final Colours inferPlayerColour(int playerId, String playerName) {
		try {
			return Colours.valueOf(playerName.toUpperCase());
		} catch (Exception ex) {
			try {
				return Colours.valueOf(playerName.toUpperCase().split(" ")[0]);
			} catch (Exception ex1) {
				return GRAY;
			}
		}
	}
	/**
	 * Order is red, green, blue, alpha, the same four-int layout ChessGraphics keeps in rgbaMask.
	 */
	public int[] asColourArray() {
		return new int[] {
			colour.getRed(),
			colour.getGreen(),
			colour.getBlue(),
			colour.getAlpha()
		};
	}
	
	/**
	 * Strictly above 128, so GRAY at exactly 128 is not bright while SILVER at 192 is.
	 */
	public static boolean isBright(Color colour) {
		if (Colours.getPerceivedBrightness(colour) > 128) {
			return true;
		}
		return false;
	}
}
