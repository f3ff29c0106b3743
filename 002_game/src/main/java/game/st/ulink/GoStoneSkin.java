/*
 * Builds stone images for colour indices 0 to 2 into the shared imageSets map, keyed by class name
 * and index, and stores a processed copy of each under that key plus "x".
 */
package game.st.ulink;

import aiai.core.graphics.Colours;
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

public class GoStoneSkin extends BasePieceSkin
{

    /**
     * Index 0 is the neutral colour, drawn at three quarters of the width; 1 and 2 are the two
     * stone colours.
     */
    private static final Color[] COLOURS = new Color[]{Colours.GRAPHITE.getColour(), new Color(255, 250, 220), new Color(80, 40, 0)};

 

    @Override
    public int createGraphics(Topology topology, int width, int height, Map<String, ImageSet> imageSets, int numPlayers,
                              EnumSet<DisplayFlag> flags)
    {
        // Degenerate sizes build nothing and return 1.
        if (width <= 1 || height <= 1)
        {
            return 1;
        }
        for (int who = 0; who < COLOURS.length; who++)
        {
            String key = key(who);
            // Keys already in the map are reused, so each image is built once per map.
            if (!imageSets.containsKey(key))
            {
                BufferedImage imgBall = new StoneImage(who == 0 ? width * 3 / 4 : width, COLOURS[who]);
                // Offsets of minus half the size centre the image on the cell point; the processed
                // copy keeps the same offsets.
                imageSets.put(key, new ImageSet(-imgBall.getWidth() / 2, -imgBall.getHeight() / 2, 16, imgBall));
                BufferedImage newImg = ImageProcessing.shrimpify(imgBall, 50);
                imageSets.put(key + "x", new ImageSet(-imgBall.getWidth() / 2, -imgBall.getHeight() / 2, 16, newImg));
            }
        }
        return width;
    }

    public static String key(int who)
    {
        // Example: key(2) gives "GoStoneSkin#2".
        return GoStoneSkin.class.getSimpleName() + "#" + who;
    }

}
