/*
 * Loads one image per player from resource paths given at construction and scales each to the
 * requested cell size. Each image goes into the caller's image map, plus a copy shrimpified at 50
 * under the same key with "x" appended. createGraphics walks the paths by player index and calls
 * loadImage for each entry the map lacks. key ties each entry to the runtime class's simple name,
 * so a subclass gets its own keys.
 */
package world.piece.skin;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

public class LocalFilePieceSkin extends BasePieceSkin {

    /**
     * Indexed by player number; a null entry means no image is loaded for that player.
     */
    private final String[] relativePaths;

    public LocalFilePieceSkin(String[] relatives) {
        this.relativePaths = relatives;
    }

    @Override
    public int createGraphics(Topology t,
            int width,
            int height,
            Map<String, ImageSet> imageSets,
            int numPlayers,
            EnumSet<DisplayFlag> flags) {

        // Cells of one pixel or less get no images and report a size of 1.
        if (width <= 1 || height <= 1) {
            return 1;
        }

        // Load from file the explicitly defined player images:
        for (int who = 0; who < relativePaths.length; ++who) {
            final String key = key(getClass().getSimpleName(), who);
            // Entries already in the map are kept, so a second call with the same map does not
            // reload files.
            if (!imageSets.containsKey(key)) {
                String filename = relativePaths[who];
                if (filename != null) {
                    final BufferedImage img = loadImage(filename, width, height);
                    imageSets.put(key, new ImageSet(-width / 2, -height / 2, 16, img));
                    imageSets.put(key + "x", new ImageSet(-width / 2, -height / 2, 16,
                            ImageProcessing.shrimpify(img, 50)));
                    System.out.println(key);
                }
            }
        }
        return width;
    }

    /**
     * Finds the resource relative to this object's class, reads it with ImageIO and scales it to
     * width by height with transparent padding; any exception is printed and null is returned in
     * place of an image.
     */
    protected final BufferedImage loadImage(String path, int width, int height) {
        BufferedImage ret = null;
        try {
            final URL url = ResourceUtilities.locateResource(getClass(), path);
            System.out.println("class " + getClass().getCanonicalName() + " is loading " + path);
            final BufferedImage imgBitmap = ImageIO.read(url);

            ret = ImageProcessing.scaledImage(imgBitmap, width, height, ImageProcessing.Fit.TRANSPARENT_PAD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String key(String simpleClassName, int who) {
        // For example key("LocalFilePieceSkin", 2) gives "LocalFilePieceSkin#2".
        return simpleClassName + "#" + who;
    }
}
