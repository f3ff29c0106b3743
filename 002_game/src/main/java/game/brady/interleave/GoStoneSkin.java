/*
 * Builds one red or black stone image per player index and stores it in the shared image map under
 * the name from key, which the game's drawables look up for each stone. Images already in the map
 * are kept, so repeated calls only fill gaps.
 */
package game.brady.interleave;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.StoneImage;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Red and black stone images, one per colour index.
 */
public class GoStoneSkin extends BasePieceSkin {

	private static final Color[] COLOURS = new Color[] { null, Colours.RED.getColour(), Colours.BLACK.getColour() };

	@Override
	public int createGraphics(Topology t, int sz, int sz2, Map<String, ImageSet> images, int np, EnumSet<DisplayFlag> dt) {
		// Sizes of 1 or less produce no images and report 1; the negative offsets centre each
		// image on its cell.
		if (sz > 1 && sz2 > 1) {
			for (int p = 1; p <= np; ++p) {
				String key = key(p);
				if (!images.containsKey(key)) {
					BufferedImage imgBall = new StoneImage(sz, COLOURS[p]);
					images.put(key, new ImageSet(-sz / 2, -sz2 / 2, 16, imgBall));
				}
			}
			return sz;
		}
		return 1;
	}

	public static String key(int who) {
		return GoStoneSkin.class.getSimpleName() + "#" + who;
	}

	public static String extkey(String who) {
		return GoStoneSkin.class.getSimpleName() + "#" + who;
	}
}
