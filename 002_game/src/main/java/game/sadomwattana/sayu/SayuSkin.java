/*
 * Builds the octagonal piece images for two players. Each image is a wood octagon clipped from a
 * texture, with a smaller red or black octagon inside it, one small arrow for each set bit of the
 * piece value, and a pale centre arrow showing the facing direction. createGraphics pre-renders
 * direction 0 for each player, for every value from 0 to 255 that SayuGame.worthy accepts and for
 * the empty value 0. Images for other directions are built on demand through createPiece and key,
 * as Translate does.
 */
package game.sadomwattana.sayu;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.WoodTexture;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class SayuSkin extends BasePieceSkin {

    private static final Color DO_NOT_DISPLAY = new Color(31, 41, 59, 26);

    @Override
    public int createGraphics(Topology t, final int width, final int height, final Map<String, ImageSet> imageSets,
                              final int numPlayers, final EnumSet<DisplayFlag> flags)
    {
        // Degenerate cell sizes produce no images and report a spacing of 1.
        if (width <= 1 || height <= 1) { return 1; }

        for (int who = 1; who <= 2; ++who) {
            for (int piece = 0; piece < 256; ++piece) {
                if (SayuGame.worthy(piece)) {
                    int dirn = 0;
                    String key = key(who, dirn, piece);
                    // The image is two pixels narrower than the cell width.
                    imageSets.put(key, createPiece(who, dirn, piece, width-2));
                }
            }
            // Value 0 is stored separately in case worthy rejects it; if worthy accepts it, this
            // put simply replaces the same key.
            String key = key(who, 0, 0);
            imageSets.put(key, createPiece(who, 0, 0, width-2));
        }

        return width;
    }

    static ImageSet createPiece(int who, int dirn, int piece, int size) {
        // Wood background.
        BufferedImage imgWood = new WoodTexture(size, size, Colours.BURLY_WOOD.getColour(),
                Colours.BURLY_WOOD.getColour().brighter());

        // Octagonal outline used to clip the wood.
        double side = (sqrt(2) - 1) * size;
        // A regular octagon of overall width size has side (√2−1)·size, and d is the length cut
        // off each corner. For size 100, side ≈ 41.4 and d ≈ 29.3.
        double d = (size - side) / 2;
        GeneralPath path = new GeneralPath();
        // The outline is inset one pixel from every image edge.
        path.moveTo(d, 1);
        path.lineTo(size - d, 1);
        path.lineTo(size - 1, d);
        path.lineTo(size - 1, size - d);
        path.lineTo(size - d, size - 1);
        path.lineTo(d, size - 1);
        path.lineTo(1, size - d);
        path.lineTo(1, d);
        path.closePath();

        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();
        g2d.setClip(path);
        g2d.drawImage(imgWood, 0, 0, size, size, null);

        // Inner octagon in the player's colour:

        double r = 0.5; // Scale factor for inner octagon.
        // The inner octagon is the outer shape scaled by r and shifted by size·r/2, which centres
        // it. With size 100 it spans 25 to 75.
        double dx = size * r / 2;
        double dy = size * r / 2;

        GeneralPath path2 = new GeneralPath();
        path2.moveTo(dx + d * r, dy);
        path2.lineTo(dx + (size - d) * r, dy);
        path2.lineTo(dx + size * r, dy + d * r);
        path2.lineTo(dx + size * r, dy + (size - d) * r);
        path2.lineTo(dx + (size - d) * r, dy + size * r);
        path2.lineTo(dx + d * r, dy + size * r);
        path2.lineTo(dx + 0, dy + (size - d) * r);
        path2.lineTo(dx + 0, dy + d * r);
        path2.closePath();

        Color playerColour = (who == 1) ? Color.RED : Color.BLACK;
        g2d.setColor(playerColour);
        g2d.fill(path2);

        // Draw an arrow for each set bit, rotated to its direction.

        for (int p = 0; p < 8; ++p) {
            // Bit p of the piece value marks a direction the piece has.
            if ((piece & (1 << p)) == 0) { continue; }

            // The bit's direction is rotated by the facing and wrapped modulo 8. For example, p=7
            // with dirn=2 gives 1.
            int bitDirn = ((p + dirn) & 7);

            // Direction 1 gives zero rotation, so the arrow stays upright, and each further step
            // turns it 45°.
            double bitAngle = (bitDirn - 1) * PI / 4;
            BufferedImage bitArrow = FontUtilities.createPieceImage(8593, '^', 0.7, DO_NOT_DISPLAY, playerColour, size*9/10, size*9/10);
            BufferedImage bitArrowRot = ImageProcessing.rotate(bitArrow, bitAngle);
            // The arrow is pushed size/5 from the centre along its own direction. Subtracting π/2
            // makes angle 0 point up: with bitAngle 0, ax=0 and ay=−size/5.
            double ax = cos(bitAngle - PI/2) * size / 5;
            double ay = sin(bitAngle - PI/2) * size / 5;
            g2d.drawImage(bitArrowRot, (int) (size/2 + ax - bitArrowRot.getWidth()/2), (int) (size/2 + ay - bitArrowRot.getHeight()/2), null);
        }

        // The empty value 0 gets no centre arrow, only the wood and the inner octagon.
        if (piece != 0) {
            BufferedImage arrow = FontUtilities.createPieceImage(8593, '^', 0.7, DO_NOT_DISPLAY, Colours.GAINSBORO.getColour(), size*8/10, size*8/10);
            double angle = (dirn - 1) * PI / 4;
            BufferedImage rotatedArrow = ImageProcessing.rotate(arrow, angle);
            g2d.drawImage(rotatedArrow, size/2 - rotatedArrow.getWidth()/2, size/2 - rotatedArrow.getHeight()/2, null);
        }

        // The negative offsets centre the image on its cell.
        return new ImageSet(-size / 2, -size / 2, 16, img);
    }

    /**
     * For example, key(1, 0, 5) gives "SayuSkin#1/0/5". createGraphics and Translate must build
     * keys the same way to find each other's images.
     */
    public static String key(int who, int dirn, int piece) {
        return SayuSkin.class.getSimpleName() + "#" + who + "/" + dirn + "/" + piece;
    }

}
