/*
 * Builds star and ship images from PNG resources and stores them in imageSets under keys made by
 * key. Stars are drawn in boxes half the board size and ships in boxes a quarter of it, each with
 * a second copy made by shrimpify under the same key plus "x". Ship images are loaded once for
 * player 1 and turned 180 degrees for player 2. Keys follow Utils.pieceName, so drawables must
 * build keys the same way to find an image.
 */
package game.cooperj.homeworlds;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public final class PieceSkin extends BasePieceSkin {
    private static final String[] COLOURNAMES = new String[] { "red", "yellow", "green", "blue"};
    private static final String[] TYPE = new String[] { "star_2", "ship" };
    /**
     * Indexed by player; only index 1 names files, because player 2 images are made by rotation.
     */
    private static final String[] WHO = new String[] { null, "p1", "p2" };

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets,
            int numPlayers, EnumSet<DisplayFlag> flags)
    {
        // Too small an area builds no images and reports 1.
        if( width <= 1 || height <= 1 ) {
            return 1;
        }
        // E.g. a 400 by 400 area gives 100-pixel ship boxes and 200-pixel star boxes before size
        // scaling.
        createShips(width / 4, height / 4, imageSets);
        createStars(width / 2, height / 2, imageSets);
        return width;
    }


    private void createStars(int width, int height, Map<String, ImageSet> imageSets) {
        for( int size = 1; size <= 3; size++ ) {
            for( int colour = 0; colour <= 3; colour++ ) {
                String key = key(0, colour, size, 0);
                // Larger sizes are drawn larger: with a 200-pixel box, sizes 1, 2 and 3 become
                // 160, 180 and 200 pixels.
                double scale = size == 1 ? 0.8 : size == 2 ? 0.9 : 1.0;
                try {
                    // Every size of a colour loads the same star picture; the size shows only
                    // through the scale and the digit drawn on it.
                    String filename = COLOURNAMES[colour] + "_" + TYPE[0] + ".png";
                    URL url = ResourceUtilities.locateResource(getClass(), filename);
                    BufferedImage imgBitmap = ImageIO.read(url);
                    ImageProcessing.awaitLoad(imgBitmap);
                    imgBitmap = ImageProcessing.copyWithAlpha(imgBitmap);
                    ImageProcessing.makeTransparent(imgBitmap);
                    BufferedImage img = ImageProcessing.scaledImage(imgBitmap, (int)(scale*width),(int)(scale*height),ImageProcessing.Fit.TRANSPARENT_PAD);
                    // The size digit is drawn in black over the star image.
                    BufferedImage txt = FontUtilities.createTextImage(Integer.toString(size), 0.5, Color.BLACK, (int)(scale * width), (int)(scale * height));
                    Graphics2D g2d = img.createGraphics();
                    g2d.drawImage(txt,0,0,null);
                    // The negative offsets put the image's centre on the drawing point.
                    imageSets.put(key, new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16, img));
                    imageSets.put(key+"x", new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16, ImageProcessing.shrimpify(img, 100)));
                }
                catch ( IOException exc ) {
                    // A read error skips just this colour and size; the loops go on to make the
                    // other images.
                    exc.printStackTrace();
                }
            }
        }
    }

    private void createShips(int width, int height, Map<String, ImageSet> imageSets) {
        for( int size = 1; size <= 3; size++ ) {
            for( int colour = 0; colour <= 3; colour++ ) {
                String key = key(1, colour, size, 1);
                double scale = size == 1 ? 0.8 : size == 2 ? 0.9 : 1.0;
                try {
                    // E.g. colour 0, size 2 loads red_ship_p1_2.png.
                    String filename = COLOURNAMES[colour] + "_" + TYPE[1] + "_" + WHO[1] + "_" + size + ".png";
                    URL url = ResourceUtilities.locateResource(getClass(), filename);
                    BufferedImage imgBitmap = ImageIO.read(url);
                    ImageProcessing.awaitLoad(imgBitmap);
                    imgBitmap = ImageProcessing.copyWithAlpha(imgBitmap);
                    ImageProcessing.makeTransparent(imgBitmap);
                    BufferedImage img = ImageProcessing.scaledImage(imgBitmap, (int)(scale*width),(int)(scale*height), ImageProcessing.Fit.TRANSPARENT_PAD);
                    imageSets.put(key, new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16, img));
                    imageSets.put(key+"x", new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16, ImageProcessing.shrimpify(img, 100)));
                    String key2 = key(1, colour, size, 2);
                    // Player 2's key gets the same picture turned 180 degrees, so the two players'
                    // ships face opposite ways.
                    imageSets.put(key2, new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16, ImageProcessing.rotate180(img)));
                    imageSets.put(key2+"x", new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16, ImageProcessing.shrimpify(ImageProcessing.rotate180(img), 100)));
                }
                catch ( IOException exc ) {
                    exc.printStackTrace();
                }
            }
        }
    }
    /**
     * Ships (type 1) are named as if on cell 0, so the type name is included, and keep their
     * player. Any other type is named as off the board, colour and size only, with player 0.
     */
    public static final String key(int type, int colour, int size,int who) {
        return Utils.pieceName(type == 1 ? 0 : -1, type, colour, size) + "/" + (type == 1 ? who : 0);
    }
}
