/*
 * Builds each player's plane sprites: the player's picture is loaded, scaled to a square cell,
 * turned to six directions and stamped with a digit for each height from 0 to MAX_HEIGHT.
 * createGraphics works in stages over local arrays it shares between the stages: rotated planes,
 * their shrimpify variants and rotated digits. It then joins a copy of each plane with the
 * matching digit and puts two ImageSets per player, height and direction into the caller's map.
 * The action classes find these images through key, so stored keys and looked-up keys come from
 * the same method.
 */
package game.st.crosshairs;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public final class PlaneSkin extends BasePieceSkin {

    /**
     * Index 0 holds an empty entry so that player numbers, which start at 1, index the array
     * directly; each player from 1 to numPlayers needs an entry here.
     */
    static final String[] IMAGES = { //
            "", //
            "graphics/sopwith.png", //
            "graphics/fokker.png", //
            "graphics/ansaldo.png", //
            "graphics/spad.png", //
            "graphics/nieuport.png", //
            "graphics/gotha.png" //
    };

    /**
     * Heights 0 through MAX_HEIGHT inclusive each get a digit overlay, seven in all.
     */
    static final int MAX_HEIGHT = 6;

    /**
     * The smaller of width and height becomes the side of every square image and is also the
     * return value; everything else produced goes into imageSets.
     */
    @Override
    public int createGraphics(final Topology t, final int width, final int height,
            final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags) {
        final int spacing = Math.min(width, height);

        // One transform per direction, each turning the picture about the centre of the square.
        final AffineTransform[] ats = new AffineTransform[6];
        for (int i = 0; i < ats.length; i++) {
            // Steps of 60 degrees starting at -30: i=0 gives -π/6, i=1 gives π/6, i=2 gives π/2,
            // and so on up to 3π/2 at i=5.
            final double radians = -Math.PI / 6 + i * Math.PI / 3;
            ats[i] = new AffineTransform();
            // Moving the centre to the origin, rotating and moving it back makes the turn pivot on
            // (spacing/2, spacing/2); this is integer division, so for spacing 41 the pivot is
            // (20, 20).
            ats[i].translate(spacing / 2, spacing / 2);
            ats[i].rotate(radians);
            ats[i].translate(-spacing / 2, -spacing / 2);
        }

        // Get the images, rotate them six ways...
        final BufferedImage[][] planes = new BufferedImage[IMAGES.length][ats.length];
        for (int who = 1; who <= numPlayers; who++) {
            try {
                // loadImage scales the picture to a spacing by spacing square before it is
                // rotated.
                final BufferedImage planeImg = loadImage(IMAGES[who].toString(), spacing, spacing);
                for (int d = 0; d < 6; d++) {
                    // A fresh ARGB canvas keeps the corners left bare by the rotation transparent.
                    planes[who][d] = new BufferedImage(spacing, spacing, BufferedImage.TYPE_INT_ARGB);
                    final Graphics2D g2d = (Graphics2D) planes[who][d].createGraphics();
                    g2d.drawImage(planeImg, ats[d], null);
                }
            } catch (final IOException e) {
                // An error is only printed, and the loop goes on to the next player.
                e.printStackTrace();
            }
        }

        // > Now make faint plane variants as per the needs of Shrimp
        final BufferedImage[][] shrimps = new BufferedImage[IMAGES.length][ats.length];
        for (int who = 1; who <= numPlayers; who++) {
            for (int d = 0; d < 6; d++) {
                // Each rotated plane goes through shrimpify with 50; these results are the images
                // stored under the keys that end in "x".
                shrimps[who][d] = ImageProcessing.shrimpify(planes[who][d], 50);
            }
        }

        // Get the heights as numeric overlays, and rotate them six ways...
        final Color dodgyColour = new Color(0x1f, 0x29, 0x3b, 0x1a);
        final BufferedImage[][] numbers = new BufferedImage[MAX_HEIGHT + 1][ats.length];
        for (int h = 0; h <= MAX_HEIGHT; h++) {
            // 0x30 + h is the character code of digit h, so h=3 draws '3'; the first colour has
            // alpha 0x1a out of 255, so it is mostly transparent.
            final BufferedImage himg = FontUtilities.createPieceImage(0x30 + h, (char) (0x30 + h), 0.7, dodgyColour,
                    Color.BLACK, spacing, spacing);

            for (int d = 0; d < 6; d++) {
                numbers[h][d] = new BufferedImage(spacing, spacing, BufferedImage.TYPE_INT_ARGB);
                final Graphics2D g2d = (Graphics2D) numbers[h][d].createGraphics();
                // The same transforms as the planes, so each digit turns with the plane it is
                // drawn on.
                g2d.drawImage(himg, ats[d], null);
            }
        }

        // Then do the overlays for the actual planes...
        for (int who = 1; who <= numPlayers; who++) {
            for (int h = 0; h <= MAX_HEIGHT; h++) {
                for (int d = 0; d < 6; d++) {
                    final String key = key(who, h, d);

                    // The copy is needed because planes[who][d] is reused for all seven heights;
                    // drawing on it directly would pile every digit onto one image.
                    BufferedImage img = ImageProcessing.deepCopy(planes[who][d]);
                    Graphics2D g2d = (Graphics2D) img.createGraphics();
                    g2d.drawImage(numbers[h][d], 0, 0, null);
                    // Both offsets are minus half the spacing; with spacing 40 the image is placed
                    // at (-20, -20) relative to its anchor.
                    final ImageSet imgSetA = new ImageSet(-spacing / 2, -spacing / 2, 16, img);
                    imageSets.put(key, imgSetA);

                    img = ImageProcessing.deepCopy(shrimps[who][d]);
                    g2d = (Graphics2D) img.createGraphics();
                    g2d.drawImage(numbers[h][d], 0, 0, null);
                    final ImageSet imgSetC = new ImageSet(-spacing / 2, -spacing / 2, 16, img);
                    // The faint variant uses the same key with "x" added, for example
                    // "PlaneSkin#2/3@5x".
                    imageSets.put(key + "x", imgSetC);
                }
            }
        }

        return spacing;
    }

    /**
     * Finds the resource relative to this class, reads it with ImageIO, applies makeTransparent,
     * then scales it with transparent padding to width by height; read failures reach the caller
     * as IOException.
     */
    private final BufferedImage loadImage(final String path, final int width, final int height) throws IOException {
        final URL url = ResourceUtilities.locateResource(this.getClass(), path);
        final BufferedImage imgBitmap = ImageIO.read(url);
        ImageProcessing.makeTransparent(imgBitmap);
        return ImageProcessing.scaledImage(imgBitmap, width, height, ImageProcessing.Fit.TRANSPARENT_PAD);
    }

    /**
     * Builds the lookup key from player, height and direction; key(2, 3, 5) gives
     * "PlaneSkin#2/3@5".
     */
    public static String key(final int who, final int h, final int dirn) {
        return PlaneSkin.class.getSimpleName() + "#" + who + "/" + h + "@" + dirn;
    }
}
