/*
 * Renders chess-related glyphs from fixed code point ranges into PNG files when this menu action
 * runs. actionPerformed calls renderAll, which walks each range and pairs it by index with a font
 * name and a scale. For each code point, render draws the glyph on a large scratch canvas, cleans
 * and trims it with ImageProcessing, and paints it centred into a 200 by 200 transparent image; it
 * returns false when the chosen font cannot show the character. save then picks a file name from
 * the Unicode name, the names table or the hex code point, and writes the image into a per-font
 * subfolder only when that name mentions chess, shogi, xiangqi or draughts.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class GenerateChessGlyphs extends CommonOptionProvider {

	private static final long serialVersionUID = -3854059224894077021L;
	private static final String ACTION_NAME = "Generate Chess Glyphs";

	public GenerateChessGlyphs() {
		// Passes the action name twice, and passes -1 where VisitSiteOption passes a key code.
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.NEVER);
	}
	
	/**
	 * Size of every saved PNG, and of the box that render centres each trimmed glyph into.
	 */
	private static final int WIDTH = 200;
	private static final int HEIGHT = 200;

	/**
	 * Root output folder; save creates one subfolder per font name beneath it.
	 */
	private static final File FOLDER = new File("D:\\Files\\Temp");
	/**
	 * Each name serves both as the family handed to FontUtilities and as the output subfolder
	 * name, so glyphs from the two fonts never share a folder.
	 */
	private static final String FONT_NAME_1 = "nishiki-teki";
	private static final String FONT_NAME_2 = "Quivira";
	private static final int FONT_STYLE = Font.PLAIN;

	/**
	 * Names for code points that Character.getName either cannot name or names only generically as
	 * private-use; save consults this map for those cases, and the keys line up with the
	 * private-use ranges in RANGES.
	 */
	private static final Map<Integer, String> names = new HashMap<>();
	
	static {
		// 57360 is 0xE010, the first code point of the second range, so this block covers that
		// range through 57423 (0xE04F).
		names.put(57360, "White Chess Elephant".toUpperCase());
		names.put(57361, "Black Chess Elephant".toUpperCase());
		names.put(57362, "White Chess Mandarin".toUpperCase());
		names.put(57363, "Black Chess Mandarin".toUpperCase());
		names.put(57364, "White Chess Cannon".toUpperCase());
		names.put(57365, "Black Chess Cannon".toUpperCase());
		names.put(57366, "White Chess Chinese Pawn".toUpperCase());
		names.put(57367, "Black Chess Chinese Pawn".toUpperCase());
		names.put(57368, "White Chess General".toUpperCase());
		names.put(57369, "Black Chess General".toUpperCase());
		names.put(57370, "White Chess Vizier".toUpperCase());
		names.put(57371, "Black Chess Vizier".toUpperCase());
		names.put(57372, "White Chess Giraffe".toUpperCase());
		names.put(57373, "Black Chess Giraffe".toUpperCase());
		names.put(57374, "White Chess Picket".toUpperCase());
		names.put(57375, "Black Chess Picket".toUpperCase());
		names.put(57376, "White Chess Camel".toUpperCase());
		names.put(57377, "Black Chess Camel".toUpperCase());
		names.put(57378, "White Chess War Engine".toUpperCase());
		names.put(57379, "Black Chess War Engine".toUpperCase());
		names.put(57380, "White Chess Pawn Of Pawns".toUpperCase());
		names.put(57381, "Black Chess Pawn Of Pawns".toUpperCase());
		names.put(57382, "White Chess Pawn Of War Engines".toUpperCase());
		names.put(57383, "Black Chess Pawn Of War Engines".toUpperCase());
		names.put(57384, "White Chess Pawn Of Camels".toUpperCase());
		names.put(57385, "Black Chess Pawn Of Camels".toUpperCase());
		names.put(57386, "White Chess Pawn Of Elephants".toUpperCase());
		names.put(57387, "Black Chess Pawn Of Elephants".toUpperCase());
		names.put(57388, "White Chess Pawn Of Generals".toUpperCase());
		names.put(57389, "Black Chess Pawn Of Generals".toUpperCase());
		names.put(57390, "White Chess Pawn Of Kings".toUpperCase());
		names.put(57391, "Black Chess Pawn Of Kings".toUpperCase());
		names.put(57392, "White Chess Pawn Of Viziers".toUpperCase());
		names.put(57393, "Black Chess Pawn Of Viziers".toUpperCase());
		names.put(57394, "White Chess Pawn Of Giraffes".toUpperCase());
		names.put(57395, "Black Chess Pawn Of Giraffes".toUpperCase());
		names.put(57396, "White Chess Pawn Of Pickets".toUpperCase());
		names.put(57397, "Black Chess Pawn Of Pickets".toUpperCase());
		names.put(57398, "White Chess Pawn Of Knights".toUpperCase());
		names.put(57399, "Black Chess Pawn Of Knights".toUpperCase());
		names.put(57400, "White Chess Pawn Of Rooks".toUpperCase());
		names.put(57401, "Black Chess Pawn Of Rooks".toUpperCase());
		names.put(57402, "White Chess Prince".toUpperCase());
		names.put(57403, "Black Chess Prince".toUpperCase());
		names.put(57404, "White Chess Adventitious King".toUpperCase());
		names.put(57405, "Black Chess Adventitious King".toUpperCase());
		names.put(57406, "White Chess Gold General".toUpperCase());
		names.put(57407, "Black Chess Gold General".toUpperCase());
		names.put(57408, "White Chess Silver General".toUpperCase());
		names.put(57409, "Black Chess Silver General".toUpperCase());
		names.put(57410, "White Chess Lance".toUpperCase());
		names.put(57411, "Black Chess Lance".toUpperCase());
		names.put(57412, "White Chess Dragon King".toUpperCase());
		names.put(57413, "Black Chess Dragon King".toUpperCase());
		names.put(57414, "White Chess Dragon Horse".toUpperCase());
		names.put(57415, "Black Chess Dragon Horse".toUpperCase());
		names.put(57416, "White Chess Promoted Silver General".toUpperCase());
		names.put(57417, "Black Chess Promoted Silver General".toUpperCase());
		names.put(57418, "White Chess Promoted Lance".toUpperCase());
		names.put(57419, "Black Chess Promoted Lance".toUpperCase());
		names.put(57420, "White Chess Promoted Horse".toUpperCase());
		names.put(57421, "Black Chess Promoted Horse".toUpperCase());
		names.put(57422, "White Chess Promoted Pawn".toUpperCase());
		names.put(57423, "Black Chess Promoted Pawn".toUpperCase());
		// 57664 is 0xE140, the start of the third range; code points in that range with no entry
		// here fall back to a hex name and are rejected by save.
		names.put(57664, "White Chess Berolina Pawn".toUpperCase());
		names.put(57665, "Black Chess Berolina Pawn".toUpperCase());
		names.put(57666, "White Chess Sergeant".toUpperCase());
		names.put(57667, "Black Chess Sergeant".toUpperCase());
		names.put(57668, "White Chess Man".toUpperCase());
		names.put(57669, "Black Chess Man".toUpperCase());
		names.put(57672, "White Chess Vao".toUpperCase());
		names.put(57673, "Black Chess Vao".toUpperCase());
		names.put(57674, "White Chess Windmill".toUpperCase());
		names.put(57675, "Black Chess Windmill".toUpperCase());
		names.put(57676, "White Chess Crooked Bishop".toUpperCase());
		names.put(57677, "Black Chess Crooked Bishop".toUpperCase());
		names.put(57678, "White Chess Crooked Rook".toUpperCase());
		names.put(57679, "Black Chess Crooked Rook".toUpperCase());
		names.put(57694, "White Chess Bird".toUpperCase());
		names.put(57695, "Black Chess Bird".toUpperCase());
		names.put(57706, "White Chess Knightrider".toUpperCase());
		names.put(57707, "Black Chess Knightrider".toUpperCase());
		names.put(57708, "White Chess Camelrider".toUpperCase());
		names.put(57709, "Black Chess Camelrider".toUpperCase());
		names.put(57728, "White Chess Turned King".toUpperCase());
		names.put(57729, "Black Chess Turned King".toUpperCase());
		names.put(57730, "White Chess Turned Queen".toUpperCase());
		names.put(57731, "Black Chess Turned Queen".toUpperCase());
		names.put(57732, "White Chess Turned Rook".toUpperCase());
		names.put(57733, "Black Chess Turned Rook".toUpperCase());
		names.put(57734, "White Chess Turned Bishop".toUpperCase());
		names.put(57735, "Black Chess Turned Bishop".toUpperCase());
		names.put(57736, "White Chess Turned Knight".toUpperCase());
		names.put(57737, "Black Chess Turned Knight".toUpperCase());
		names.put(57744, "White Chess Queen And Knight".toUpperCase());
		names.put(57745, "Black Chess Queen And Knight".toUpperCase());
		names.put(57746, "White Chess Rook And Knight".toUpperCase());
		names.put(57747, "Black Chess Rook And Knight".toUpperCase());
		names.put(57748, "White Chess Bishop And Knight".toUpperCase());
		names.put(57749, "Black Chess Bishop And Knight".toUpperCase());
		names.put(57750, "White Chess War Engine And Knight".toUpperCase());
		names.put(57751, "Black Chess War Engine And Knight".toUpperCase());
		names.put(57752, "White Chess Man And Knight".toUpperCase());
		names.put(57753, "Black Chess Man And Knight".toUpperCase());
		names.put(57754, "White Chess Rook And Camel".toUpperCase());
		names.put(57755, "Black Chess Rook And Camel".toUpperCase());
		names.put(57756, "White Chess Bishop And Camel".toUpperCase());
		names.put(57757, "Black Chess Bishop And Camel".toUpperCase());
		names.put(57758, "White Chess General And Camel".toUpperCase());
		names.put(57759, "Black Chess General And Camel".toUpperCase());
		names.put(57760, "White Chess Knight And Elephant".toUpperCase());
		names.put(57761, "Black Chess Knight And Elephant".toUpperCase());
		names.put(57762, "White Chess Vizier And Elephant".toUpperCase());
		names.put(57763, "Black Chess Vizier And Elephant".toUpperCase());
		names.put(57764, "White Chess War Engine And Elephant".toUpperCase());
		names.put(57765, "Black Chess War Engine And Elephant".toUpperCase());
		names.put(57766, "White Chess War Engine And Bishop".toUpperCase());
		names.put(57767, "Black Chess War Engine And Bishop".toUpperCase());
		// 1032928 is 0xFC2E0, the start of the last range, which is rendered with the other font
		// and so saves into a different folder from the same names above.
		names.put(1032928, "WHITE CHESS ELEPHANT");
		names.put(1032929, "BLACK CHESS ELEPHANT");
		names.put(1032930, "WHITE CHESS MANDARIN");
		names.put(1032931, "BLACK CHESS MANDARIN");
		names.put(1032932, "WHITE CHESS CANNON");
		names.put(1032933, "BLACK CHESS CANNON");
		names.put(1032934, "WHITE CHESS CHINESE PAWN");
		names.put(1032935, "BLACK CHESS CHINESE PAWN");
		names.put(1032936, "WHITE CHESS GENERAL");
		names.put(1032937, "BLACK CHESS GENERAL");
		names.put(1032938, "WHITE CHESS VIZIER");
		names.put(1032939, "BLACK CHESS VIZIER");
		names.put(1032940, "WHITE CHESS GIRAFFE");
		names.put(1032941, "BLACK CHESS GIRAFFE");
		names.put(1032942, "WHITE CHESS PICKET");
		names.put(1032943, "BLACK CHESS PICKET");
		names.put(1032944, "WHITE CHESS CAMEL");
		names.put(1032945, "BLACK CHESS CAMEL");
		names.put(1032946, "WHITE CHESS WAR ENGINE");
		names.put(1032947, "BLACK CHESS WAR ENGINE");
		names.put(1032948, "WHITE CHESS PAWN OF PAWNS");
		names.put(1032949, "BLACK CHESS PAWN OF PAWNS");
		names.put(1032950, "WHITE CHESS PAWN OF WAR ENGINES");
		names.put(1032951, "BLACK CHESS PAWN OF WAR ENGINES");
		names.put(1032952, "WHITE CHESS PAWN OF CAMELS");
		names.put(1032953, "BLACK CHESS PAWN OF CAMELS");
		names.put(1032954, "WHITE CHESS PAWN OF ELEPHANTS");
		names.put(1032955, "BLACK CHESS PAWN OF ELEPHANTS");
		names.put(1032956, "WHITE CHESS PAWN OF GENERALS");
		names.put(1032957, "BLACK CHESS PAWN OF GENERALS");
		names.put(1032958, "WHITE CHESS PAWN OF KINGS");
		names.put(1032959, "BLACK CHESS PAWN OF KINGS");
		names.put(1032960, "WHITE CHESS PAWN OF VIZIERS");
		names.put(1032961, "BLACK CHESS PAWN OF VIZIERS");
		names.put(1032962, "WHITE CHESS PAWN OF GIRAFFES");
		names.put(1032963, "BLACK CHESS PAWN OF GIRAFFES");
		names.put(1032964, "WHITE CHESS PAWN OF PICKETS");
		names.put(1032965, "BLACK CHESS PAWN OF PICKETS");
		names.put(1032966, "WHITE CHESS PAWN OF KNIGHTS");
		names.put(1032967, "BLACK CHESS PAWN OF KNIGHTS");
		names.put(1032968, "WHITE CHESS PAWN OF ROOKS");
		names.put(1032969, "BLACK CHESS PAWN OF ROOKS");
		names.put(1032970, "WHITE CHESS PRINCE");
		names.put(1032971, "BLACK CHESS PRINCE");
		names.put(1032972, "WHITE CHESS ADVENTITIOUS KING");
		names.put(1032973, "BLACK CHESS ADVENTITIOUS KING");
		names.put(1032974, "WHITE CHESS GOLD GENERAL");
		names.put(1032975, "BLACK CHESS GOLD GENERAL");
		names.put(1032976, "WHITE CHESS SILVER GENERAL");
		names.put(1032977, "BLACK CHESS SILVER GENERAL");
		names.put(1032978, "WHITE CHESS LANCE");
		names.put(1032979, "BLACK CHESS LANCE");
		names.put(1032980, "WHITE CHESS DRAGON KING");
		names.put(1032981, "BLACK CHESS DRAGON KING");
		names.put(1032982, "WHITE CHESS DRAGON HORSE");
		names.put(1032983, "BLACK CHESS DRAGON HORSE");
		names.put(1032984, "WHITE CHESS PROMOTED SILVER GENERAL");
		names.put(1032985, "BLACK CHESS PROMOTED SILVER GENERAL");
		names.put(1032986, "WHITE CHESS PROMOTED HORSE");
		names.put(1032987, "BLACK CHESS PROMOTED HORSE");
		names.put(1032988, "WHITE CHESS PROMOTED LANCE");
		names.put(1032989, "BLACK CHESS PROMOTED LANCE");
		names.put(1032990, "WHITE CHESS PROMOTED PAWN");
		names.put(1032991, "BLACK CHESS PROMOTED PAWN");
		names.put(1032992, "WHITE CHESS BEROLINA PAWN");
		names.put(1032993, "BLACK CHESS BEROLINA PAWN");
		names.put(1032994, "WHITE CHESS SERGEANT");
		names.put(1032995, "BLACK CHESS SERGEANT");
		names.put(1032996, "WHITE CHESS MAN");
		names.put(1032997, "BLACK CHESS MAN");
		names.put(1033000, "WHITE CHESS VAO");
		names.put(1033001, "BLACK CHESS VAO");
		names.put(1033002, "WHITE CHESS WINDMILL");
		names.put(1033003, "BLACK CHESS WINDMILL");
		names.put(1033004, "WHITE CHESS CROOKED BISHOP");
		names.put(1033005, "BLACK CHESS CROOKED BISHOP");
		names.put(1033006, "WHITE CHESS CROOKED ROOK");
		names.put(1033007, "BLACK CHESS CROOKED ROOK");
		names.put(1033022, "WHITE CHESS BIRD");
		names.put(1033023, "BLACK CHESS BIRD");
		names.put(1033034, "WHITE CHESS NIGHTRIDER");
		names.put(1033035, "BLACK CHESS NIGHTRIDER");
		names.put(1033036, "WHITE CHESS CAMELRIDER");
		names.put(1033037, "BLACK CHESS CAMELRIDER");
		names.put(1033078, "WHITE CHESS KNIGHT-WAR ENGINE");
		names.put(1033079, "BLACK CHESS KNIGHT-WAR ENGINE");
		names.put(1033080, "WHITE CHESS KNIGHT-MAN");
		names.put(1033081, "BLACK CHESS KNIGHT-MAN");
		names.put(1033082, "WHITE CHESS CAMEL-ROOK");
		names.put(1033083, "BLACK CHESS CAMEL-ROOK");
		names.put(1033084, "WHITE CHESS CAMEL-BISHOP");
		names.put(1033085, "BLACK CHESS CAMEL-BISHOP");
		names.put(1033086, "WHITE CHESS CAMEL-GENERAL");
		names.put(1033087, "BLACK CHESS CAMEL-GENERAL");
		names.put(1033088, "WHITE CHESS ELEPHANT-KNIGHT");
		names.put(1033089, "BLACK CHESS ELEPHANT-KNIGHT");
		names.put(1033090, "WHITE CHESS ELEPHANT-VIZIER");
		names.put(1033091, "BLACK CHESS ELEPHANT-VIZIER");
		names.put(1033092, "WHITE CHESS ELEPHANT-WAR ENGINE");
		names.put(1033093, "BLACK CHESS ELEPHANT-WAR ENGINE");
		names.put(1033094, "WHITE CHESS WAR ENGINE-BISHOP");
		names.put(1033095, "BLACK CHESS WAR ENGINE-BISHOP");
		names.put(1033102, "WHITE CHESS CAMEL-KNIGHT");
		names.put(1033103, "BLACK CHESS CAMEL-KNIGHT");
		names.put(1033104, "WHITE CHESS COURIER");
		names.put(1033105, "BLACK CHESS COURIER");
		names.put(1033106, "WHITE CHESS JOKER");
		names.put(1033107, "BLACK CHESS JOKER");
		names.put(1033108, "WHITE CHESS ZEBRA");
		names.put(1033109, "BLACK CHESS ZEBRA");
		names.put(1033116, "WHITE CHESS FLORETTE");
		names.put(1033117, "BLACK CHESS FLORETTE");
		names.put(1033118, "NEUTRAL CHESS FLORETTE");		
	}
	
	/**
	 * Inclusive bounds per range, matched by index with FONTS and SCALES, which must have at least
	 * as many entries. The symbols range appears twice, once for each font, so it is rendered into
	 * both font folders.
	 */
	private static final int [][] RANGES = new int[][] {
		{0x2600, 0x26FF},      // Symbols
		{0xE010, 0xE04F},      // PUA
		{0xE140, 0xE1AF},      // PUA
		{0x2600, 0x26FF},      // Symbols
		{0x1FA01, 0x1FA6F},    // CHESS SYMBOLS
		{0xFC2E0, 0xFC38F},    // PUA
	};
	private static final String [] FONTS = new String[] {
		FONT_NAME_2,
		FONT_NAME_2,
		FONT_NAME_2,
		FONT_NAME_1,
		FONT_NAME_1,
		FONT_NAME_1
	};
	/**
	 * Multiplies the 200-pixel bound given to FontUtilities: 1.25 gives (int) 250, and 1.0 gives
	 * 200.
	 */
	private static final double [] SCALES = new double[] {
		1.25,
		1.25,
		1.25,
		1.0,
		1.0,
		1.0
	};
	private static final void renderAll() throws IOException {
		// The outer index picks the font and scale; the inner loop includes both bounds, so
		// {0xE010, 0xE04F} yields 64 code points.
		for (int ridx = 0; ridx < RANGES.length; ridx++) {
			for (int unicode = RANGES[ridx][0]; unicode <= RANGES[ridx][1]; unicode++) {
				// A fresh TYPE_INT_ARGB image starts fully transparent, so only what render paints
				// appears in the saved file.
				BufferedImage composite = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = composite.createGraphics();
				boolean success = render(g2d, unicode, FONTS[ridx], SCALES[ridx]);
				// Disposed before saving on both paths; the image keeps its pixels once its
				// graphics context is released.
				g2d.dispose();
				// Code points the font cannot display produce no file and no message.
				if (success) {
					save(composite, FONTS[ridx], unicode);
				}
			}				
		}
	}

	/**
	 * Names the file after the glyph and filters out non-game symbols. For example, 0xE150 gets a
	 * generic private-use name containing PRIVATE, has no entry in names, becomes "ue150" and is
	 * rejected.
	 */
	private static void save(BufferedImage composite, String font, int unicode) throws IOException {
		String name = Character.getName(unicode);
		// Generic private-use names say nothing about the glyph, so the names table takes
		// precedence for them.
		if (name == null || name.contains("PRIVATE")) {
			name = names.get(unicode);
		}
		// The fallback name is lower-case hex without padding, such as "u2600".
		if (name == null) {
			name = "u" + Integer.toHexString(unicode);
		}
		// The match is case-insensitive because hex fallback names are lower case; a name without
		// any of the four words is only logged.
		if (!((name.toUpperCase().contains("CHESS") 
			|| name.toUpperCase().contains("SHOGI")
			|| name.toUpperCase().contains("XIANGQI")
			|| name.toUpperCase().contains("DRAUGHTS")))) {
			System.out.println("REJECTED " + font + "/" + name);
			return;
		}
		File folder = new File(FOLDER, font);
		// Creates the font subfolder and any missing parents on first use; later calls find it
		// already there.
		folder.mkdirs();
		// A name repeated within the same font folder overwrites the earlier PNG, so the last code
		// point in iteration order wins.
		ImageIO.write(composite, "png", new File(folder, name + ".png"));
	}

	/**
	 * Returns false without touching g2d when the chosen font cannot display the character;
	 * otherwise it draws the trimmed glyph centred on g2d and returns true.
	 */
	private static boolean render(Graphics2D g2d, int unicode, String fontName, double scale) {
		// Scratch canvas much larger than the output so a glyph drawn at baseline (100, 500) with
		// a font sized up to 250 pixels fits before trimming.
		BufferedImage img = new BufferedImage(600, 600, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gfx = (Graphics2D) img.getGraphics();
		// Anti-aliasing is off so glyph edges are not blended with the background and stay in the
		// single drawing colour passed to avoidFill below.
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		// Character.toChars yields a surrogate pair for code points above 0xFFFF, such as 0x1FA01
		// or the 0xFC2E0 range, so display may hold two chars for one glyph.
		String display = String.valueOf(Character.toChars(unicode));
		// Font size is chosen through FontUtilities from the font name, style and a bound of 200
		// times the scale, with the single-character string as the label.
		Font best = FontUtilities.findBestFontForLabelList(gfx, fontName,
				FONT_STYLE, (int) (200 * scale), (int) (200 * scale), display);
		gfx.setFont(best);
		// canDisplayUpTo returns -1 only when every char in display can be shown; any index at or
		// above 0 means the glyph is missing from this font.
		if (best.canDisplayUpTo(display) >= 0) {
			return false;
		}
		int x = 100;
		int y = 500;
		// The whole canvas is painted opaque white before the glyph is drawn, so the corner pixel
		// (0, 0) passed to avoidFill is background.
		gfx.setPaint(Color.WHITE);
		gfx.fillRect(0, 0, img.getWidth(), img.getHeight());
		Color colour = Color.BLACK;
		String name = Character.getName(unicode);
		// Characters whose Unicode name contains " RED " are drawn in red; every other glyph,
		// including unnamed private-use ones, is drawn in black.
		if (name != null && name.toUpperCase().contains(" RED ")) {
			colour = Color.RED;
		}
		gfx.setColor(colour);
		gfx.drawString(display, 100, 500);
		gfx.dispose();
		// Receives the same colour used by drawString together with fully transparent black,
		// starting from corner (0, 0).
		ImageProcessing.avoidFill(img, 0, 0, colour, new Color(0, 0, 0, 0));
		BufferedImage centred = ImageProcessing.centre(img, WIDTH, HEIGHT);
		centred = ImageProcessing.trim(img);
		// Centres the trimmed image in the 200 by 200 output; for example, a 150 by 180 glyph is
		// drawn at (25, 10), and anything larger than the box gets a negative offset and is
		// clipped.
		g2d.drawImage(centred, (WIDTH - centred.getWidth()) / 2, (HEIGHT - centred.getHeight()) / 2, null);
		return true;
	}

	/**
	 * The first IOException from any write stops the whole run after printing its trace; PNGs
	 * already written stay on disk.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Generate all
		try {
			renderAll();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

}
