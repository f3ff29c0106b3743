/*
 * Builds the frogball piece images for entries 1 onward of IMAGES and stores each in the shared
 * map under key(who). The topology decides the shape: six directions gives hexagon-clipped images,
 * any other count gives square padded images plus a second entry whose key ends in "x". Each image
 * gets negative half-size offsets so its centre sits on the cell.
 */
package game.st.frogball;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class PieceSkin extends BasePieceSkin {
    /**
     * Indexed by the piece number used in key(who); slot 0 is null and is never loaded because
     * createGraphics starts at 1.
     */
    final static String[] IMAGES = new String[] {
        null,
        "cyanWizard200.png",
        "redWizard200.png",
        "football200.png",
        "goalRed200.png",
        "goalGreen200.png"
    };

    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        int spacing = Math.min(width, height);

        for(int who = 1; who < IMAGES.length; who++) {
            if(t.numDirections() == 6)  renderForHex(imageSets, spacing, who);
            else                        renderForSquare(imageSets, spacing, who);
        }

        return spacing;
    }

    private void renderForSquare(Map<String, ImageSet> imageSets, int spacing, int who) {
        try {
            URL          url       = ResourceUtilities.locateResource(getClass(), IMAGES[who]);
            BufferedImage imgBitmap = ImageIO.read(url);
            BufferedImage img       = ImageProcessing.scaledImage(imgBitmap, spacing, spacing, ImageProcessing.Fit.TRANSPARENT_PAD);
            // If the resource is missing or unreadable, control goes to the catch, so neither this
            // key nor the "x" key is stored for that piece.
            imageSets.put(key(who),  new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16, img));
            imageSets.put(key(who)+"x",  new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16,
                ImageProcessing.shrimpify(img, 100)));
        } catch(IOException e) {
            e.printStackTrace();
        }        
    }

    private void renderForHex(Map<String, ImageSet> imageSets, int spacing, int who) {
        // spacing/2 is integer division before widening, so spacing 61 gives cX = 30.0; cY =
        // spacing/√3 is the corner radius of a pointy-topped hexagon whose width across the flat
        // sides is spacing.
        double cX = spacing/2, cY = spacing/Math.sqrt(3);
        Point2D  vN   = new Point2D.Double(0, -cY), vNE = new Point2D.Double(cX, -cY/2), vSE = new Point2D.Double(cX, cY/2),
                 vS   = new Point2D.Double(0, cY),  vSW = new Point2D.Double(-cX, cY/2), vNW = new Point2D.Double(-cX, -cY/2);
        GeneralPath p = new GeneralPath();
        p.moveTo(cX+vNW.getX(), cY+vNW.getY());
        p.lineTo(cX+vN.getX(), cY+vN.getY());
        p.lineTo(cX+vNE.getX(), cY+vNE.getY());
        p.lineTo(cX+vSE.getX(), cY+vSE.getY());
        p.lineTo(cX+vS.getX(), cY+vS.getY());
        p.lineTo(cX+vSW.getX(), cY+vSW.getY());
        p.closePath();

        try {
            URL          url       = ResourceUtilities.locateResource(getClass(), IMAGES[who]);
            BufferedImage imgBitmap = ImageIO.read(url);
            // Each cast applies before the doubling, so spacing 60 gives a 60 by 68 image (34*2),
            // not 60 by 69.
            BufferedImage scaled    = ImageProcessing.scaledImage(imgBitmap, (int)cX*2, (int)cY*2, ImageProcessing.Fit.TRUNCATE);
            BufferedImage img       = new BufferedImage((int)cX*2, (int)cY*2, BufferedImage.TYPE_INT_ARGB);
            Graphics2D    g2d       = (Graphics2D)img.createGraphics();
            // Drawing through the hexagon clip leaves the pixels outside it transparent in the
            // ARGB image.
            g2d.setClip(p);
            g2d.drawImage(scaled, 0, 0, null);

            ImageSet imgSetC = new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16, img);
            imageSets.put(key(who), imgSetC);
            // No crossed-out ("x") variant is added for hex pieces
        } catch(IOException e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Builds keys such as "PieceSkin#3" from the class simple name and piece number.
     */
    public static String key(int who) { return PieceSkin.class.getSimpleName() + "#" + who; }
}
