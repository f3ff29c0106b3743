/*
 * Loads images, either by name from the /res/drawable/ resources or from a URL, through ImageIO,
 * and hands them to ImageProcessing to be trimmed, scaled or made transparent. loadRawImage is the
 * first step for every name-based loader, and loadTrimmedScaledImage chains trimming then scaling.
 * The loaders call awaitLoad before passing the bitmap on. Where a read fails inside a try block,
 * a message and stack trace are printed and null is returned instead of throwing.
 */
package aiai.core.graphics;

import aiai.core.utility.ResourceUtilities;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

public final class FileImage {
  private FileImage() {}

  public static final BufferedImage loadRawImage(String iName) {
    URL url = ResourceUtilities.locateResource("/res/drawable/", iName);

    // An exception from ImageIO.read is caught, reported with the resource name, and turned into a
    // null result.
    try {
      return ImageIO.read(url);
    } catch (Exception e) {
      System.out.println("Can't load " + iName);
      e.printStackTrace();
       return null;
    }
  }

  /**
   * Load an image from local file formats and yeild a  trimmed version
   */
  public static final BufferedImage loadTrimmedImage(String iName) {
    BufferedImage imgBitmap = loadRawImage(iName);
    // make sure the image is completely loaded.
    ImageProcessing.awaitLoad(imgBitmap);
    return ImageProcessing.trim(imgBitmap);
  }

  public static final BufferedImage loadScaledImage(int width, int height, String iName) {
	  BufferedImage imgBitmap = loadRawImage(iName);
    if (imgBitmap == null) {
      System.out.println("Can't find " + iName);
    }
    // make sure the image is completely loaded.
    ImageProcessing.awaitLoad(imgBitmap);
    BufferedImage scaled = ImageProcessing.scaledImage(imgBitmap, width, height,
        ImageProcessing.Fit.TRANSPARENT_PAD);
    return scaled;
  }

  public static final BufferedImage loadLocalImage(int width, int height, URL url, boolean makeTransparent) {
	try {
		BufferedImage imgBitmap = ImageIO.read(url);
		// make sure the image is completely loaded.
	    ImageProcessing.awaitLoad(imgBitmap);
		// With makeTransparent the image is padded with Fit.PAD and then made transparent; without
		// it Fit.TRANSPARENT_PAD is used directly.
		BufferedImage scaled = ImageProcessing.scaledImage(imgBitmap, width, height,
				makeTransparent? ImageProcessing.Fit.PAD : ImageProcessing.Fit.TRANSPARENT_PAD);
		if (makeTransparent) {
			ImageProcessing.makeTransparent(scaled);
		}
		return scaled;
	  } catch (Exception e) {
	    System.out.println("Can't load " + url);
	    e.printStackTrace();
	    return null;
	  }
	}
    
  public static final BufferedImage loadTrimmedScaledImage(int width, int height, String iName) {
    // Trimming happens before scaling, so the requested width and height are fitted to the trimmed
    // image.
    BufferedImage imgBitmap = loadTrimmedImage(iName);
    return ImageProcessing.scaledImage(imgBitmap, width, height, ImageProcessing.Fit.TRANSPARENT_PAD);
  }
}
