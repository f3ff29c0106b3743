/*
 * Draws round stones in three colours, each in a full-size and a half-size form, and caches them
 * in the shared image map under keys built by key().
 */
package game.st.stones;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.StoneImage;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class GoStoneSkin extends BasePieceSkin {
    /**
     * Indexed by colour: 1 is pale, 2 brown and 3 red; slot 0 is null and never drawn.
     */
    private Color [] COLOURS = {null, new Color(255,250,220), new Color(80,40,0), Color.RED};
    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        // Cells too small to draw on get no images, and a width of 1 is reported.
        if (width <= 1 || height <= 1)
            return 1;
        for (int who = 1; who <= 3; ++who) {   // fixed at 3 so the red stone is included
            String key = key(who);
            if (!imageSets.containsKey(key)) {
                BufferedImage imgBall = new StoneImage(width, COLOURS[who]);
                imageSets.put(key, new ImageSet(-width / 2, -height / 2, 16, imgBall));
                BufferedImage newImg = ImageProcessing.shrimpify(imgBall, 50);
                // The key plus "x" holds the same stone shrunk by shrimpify with 50.
                imageSets.put(key + "x", new ImageSet(-width / 2, -height / 2, 16, newImg));
            }
        }
        return width;
    }
    public static String key(int who) {
        return GoStoneSkin.class.getSimpleName() + "#" + who;
    }

    /**
     * Builds keys in the same format as key(), for a colour given as text.
     */
    public static String extkey(String who) {
        return GoStoneSkin.class.getSimpleName() + "#" + who;
    }
}
