/*
 * Board skin whose background is one fixed image instead of drawn geometry. init requires a
 * boardImage entry and loads it first as a resource through ImageIO, and otherwise from the raw
 * location through FileImage. drawBoard runs prepare to work out the scale factors, then draws the
 * image scaled into the client area.
 */
package world.board.skin;

import aiai.core.graphics.FileImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.utility.ResourceUtilities;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 *  An image board skin uses a static background image
 */
public abstract class ImageBackgroundSkin extends BaseBoardSkin {
  

    //******************************************************************************************************
    //
    //   Data Members
    //

    protected BufferedImage imgBitmap = null;
    protected double scaleFactor;
    protected double scaleX;
    protected double scaleY;


    //******************************************************************************************************
    //
    //   Overrides
    //

    @Override
    public void init(Object resolver, Object json) {
        super.init(resolver,json);

        // Required board image file
        String boardLocation;
        // An empty default means a missing key and an empty value are rejected alike by the check
        // below.
        boardLocation = JSONUtilities.findString(json,"boardImage", "");

        if (boardLocation.isEmpty())
            throw new IllegalArgumentException("Expected board file boardImage to be defined in the mgl file");
        // Skips loading if an image is already set. A failed resource lookup or read only prints
        // the stack trace and leaves imgBitmap null, so the file fallback below is tried.
        if (imgBitmap == null) {
            try {
                URL url = ResourceUtilities.locateResource(getClass(), boardLocation);
                if (null!= url)
                    imgBitmap = ImageProcessing.awaitLoad(ImageIO.read(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (imgBitmap == null) {
             imgBitmap = FileImage.loadRawImage(boardLocation);
        }
    }


    protected void prepare(int width, int height) {


        // Needs imgBitmap to be loaded. Using the smaller of the two ratios keeps the aspect
        // ratio: for an 800x600 area and a 400x400 image, scaleX is 2.0, scaleY is 1.5 and
        // scaleFactor is 1.5.
        scaleX = ((double) width / imgBitmap.getWidth(null));
        scaleY = ((double) height / imgBitmap.getHeight(null));
        scaleFactor = Math.min(scaleX, scaleY);
    }


    //******************************************************************************************************
    //
    //   Interfaces
    //

    @Override
    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
        prepare(width,height);
        ImageProcessing.scaledImage(g2dBoard, imgBitmap, width, height, ImageProcessing.Fit.PAD);
    }

    @Override
    public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
        // No grid
    }
}
