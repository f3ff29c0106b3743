package game.chess;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import game.chess.piece.Piece;
import game.chess.skins.SkinFileOption;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

/**
 * Piece skin that builds per-player images from image files named by a SkinFileOption, caching the
 * raw decoded files across instances.
 */
public final class ChessPieceSkin extends BasePieceSkin {
	// Raw images could be shared amongst multiple games.
	// use a WeakReference to avoid problems with this.
	private static final Map<String, WeakReference<BufferedImage>> rawImages 
		= new HashMap<String, WeakReference<BufferedImage>>();
		
			   
	private final Piece piece;
	private final SkinFileOption options;
	
	public ChessPieceSkin(Piece piece, SkinFileOption options) {
		this.piece = piece;
		this.options = options;
	}
	
	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers,EnumSet<DisplayFlag> flags) {
		if (width<=1 || height<=1) return 1;
		// images are made on demand by makeImage, nothing to prepare here.
		return width;
	}
	
	public ImageSet makeImage(int cellSize,int who,int idx) {	
		try {
			String filename=options.filename(who,idx);
			if (filename==null) {
				return null; // no image for this combination.
			}
			
			// retrieve this from the local cache.
			BufferedImage imgBitmap = getImage(filename);
			if (imgBitmap == null) {
				return null;
			}
			
			String backfile = options.backgroundImage(who, idx);
			if (backfile != null) {
				// merge background image
				BufferedImage temp = imgBitmap;
				BufferedImage back = getImage(backfile);
				if (back == null) {
					return null;
				}
				// Copy the cached background before drawing onto it, otherwise the piece would be
				// painted into the shared raw image that other callers get from getImage.
				imgBitmap = ImageProcessing.deepCopy(back);
				Graphics2D g = imgBitmap.createGraphics();
				g.drawImage(temp, 0, 0, null);
			}
			// scale from the raw cached image to the one we require.
			BufferedImage img = ImageProcessing.scaledImageWithFlip(imgBitmap, (int) (cellSize*options.scaleFactor(who, idx)), options.rotateImage(who, idx));
	
			// Now check if we need to change colours.
			if (options.changeColours(who, idx)) {
				ImageProcessing.changeLightAndDarkPixels(img,
						options.pieceColour(who, idx, piece.isRoyal()).asColourArray(),
						options.borderColour(who, idx, piece.isRoyal()).asColourArray());
			}
	
			// Negative half width and height centre the image on the cell; 16 is passed through
			// unchanged for every image this class makes.
			return new ImageSet(
					-(img.getWidth())/2, -(img.getHeight())/2, 
					16,
					img, 
					options.allowFlipping(idx));
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Retrieve the raw image from the cache, loading it if not already present.
	 * 
	 * @param filename - name of the image.
	 * @return the raw image, or null if the resource can't be found.
	 * @throws IOException
	 */
	private BufferedImage getImage(String filename) throws IOException {
		
		// A hit needs both a map entry and a live referent, since the weak reference may already
		// have been cleared.
		WeakReference<BufferedImage> cached = rawImages.get(filename);
		if (cached != null) {
			BufferedImage bi = cached.get();
			if (bi!=null) { 
				return bi;
			}
		}
		URL url = ResourceUtilities.locateResource(getClass(), filename);
		if (url==null) {
			System.out.println("Can't find resource " + filename);
			// A null return here reaches makeImage, which then returns null instead of merging
			// or scaling.
			return null;
		}
		BufferedImage imgBitmap = ImageIO.read(url);
		ImageProcessing.awaitLoad(imgBitmap);		
		rawImages.put(filename, new WeakReference<BufferedImage>(imgBitmap));
		return imgBitmap;
	}


	
	public String key(int who,int idx) {
		// key is piecename.filename/who followed by the image index (0 when the index is out of range)
		return piece.name() + "." + options.filename(who,idx) + "/" + who + (idx<options.numberOfSets() ? idx : 0) ;
	}

	/**
	 * Loads uncached, always using player 1's file for set i; returns null when i is out of range,
	 * the file is missing or unreadable.
	 */
	public final BufferedImage thumbnail(int i, int size) {
		if (i>=options.numberOfSets()) {
			return null;
		}
		try {
			String filename = options.filename(1,i);
			if (filename==null) {
				return null; // no image for this combination.
			}

			URL url = ResourceUtilities.locateResource(getClass(), filename);
			if (url==null) {
				System.out.println("Can't find resource " + filename);
				return null;
			}
			BufferedImage imgBitmap = ImageIO.read(url);
			ImageProcessing.awaitLoad(imgBitmap);
			// Scaled to nine tenths of size in both directions, so 100 gives 90, leaving a
			// transparent margin.
			BufferedImage img = ImageProcessing.scaledImage(imgBitmap,size*9/10,size*9/10,ImageProcessing.Fit.TRANSPARENT_PAD);
			return img;
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}
		return null;
	}
	


}
