/*
 * Loads one picture for each player and colour, named from a colour prefix, the player's animal
 * and a 200 suffix, and scales it to 80% of the cell. Each picture goes into the image-set map
 * twice: once centred on the drawing point, and once shifted to that player's point on a circle
 * whose radius is half the cell width. Players run from 1 to numPlayers, matching the unused index
 * 0 in ANIMALS.
 */
package game.suchanek.jan.pentagame;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public final class AnimalSkins extends BasePieceSkin {

    private static final String COLOURS[] =
            {"white_", "cyan_", "red_", "yellow_", "green_"};
    // Indexed by player; index 0 is unused
    private static final String ANIMALS[] =
            {null, "rabbit", "hedgehog", "cat", "swan"};

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        // When either size is 1 or less, nothing is drawn and 1 is returned; otherwise images are
        // built and the width is returned.
        if( width > 1 && height > 1 ) {
            for( int who = 1; who <= numPlayers; who++ ) {
                for( int colour = 0; colour < COLOURS.length; colour++ ) {
                    try {
                        URL url = ResourceUtilities.locateResource(this.getClass(), COLOURS[colour] + ANIMALS[who] + "200.png");
                        BufferedImage imgBitmap = ImageIO.read(url);
                        ImageProcessing.awaitLoad(imgBitmap);
                        BufferedImage img = ImageProcessing.scaledImage(imgBitmap, width *8/10, height*8/10, ImageProcessing.Fit.TRANSPARENT_PAD);

                        // Negative half sizes put the centre of the image on the drawing point.
                        double cx = -img.getWidth()/2.0;
                        double cy = -img.getHeight()/2.0;

                        // width/2 is integer division before widening to double, so a width of 61
                        // gives a radius of 30.
                        double r = width/2;

                        String key = key(who, colour);
                        imageSets.put(key, new ImageSet((int) cx, (int) cy, 16, img));

                        // Offset each player's image around a circle, starting at the top
                        double start = Math.PI/2 + (who - 1) * 2 * Math.PI / numPlayers;
                        // With 4 players the angles are pi/2, pi, 3pi/2 and 0, giving top, left,
                        // bottom and right. The sine is subtracted because screen y grows
                        // downward.
                        double x = cx + r * Math.cos(start);
                        double y = cy - r * Math.sin(start);
                        String key2 = keyWithOffset(who, colour);
                        imageSets.put(key2, new ImageSet((int) x, (int) y, 16, img));
                    } catch (IOException ioe) {
                        // An unreadable image is reported and skipped, so both of its keys stay
                        // absent while the loop goes on to the next colour.
                        ioe.printStackTrace();
                    }
                }
            }
        } else return 1;
        return width;
    }

    /**
     * Both keys are built from the same two tables, so createGraphics and callers agree. The
     * offset copy adds the suffix /offset.
     */
    public static final String key(int who, int colour) {
        return COLOURS[colour]+ANIMALS[who];
    }

    public static final String keyWithOffset(int who, int colour) { return COLOURS[colour]+ANIMALS[who]+"/offset"; }

}
