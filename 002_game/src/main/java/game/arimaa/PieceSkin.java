/*
 * Loads one image per player and animal strength from IMAGES, scales it to the cell spacing, and
 * registers it in the image sets under key(who,power), along with a shrimpified copy under the
 * same key plus "x". Arimaa.drawables builds the same keys when it draws pieces. If an image fails
 * to load, its stack trace is printed and that piece gets no images.
 */
package game.arimaa;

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

public class PieceSkin extends BasePieceSkin
{
	static final String[][] IMAGES = new String[3][];
	static
	{
		IMAGES[1] = new String[] { null , "w_rabbit200.png" , "w_cat200.png" , "w_dog200.png" ,"w_horse200.png", "w_camel200.png" , "w_elephant200.png"};
		IMAGES[2] = new String[] { null , "b_rabbit200.png" , "b_cat200.png" , "b_dog200.png" ,"b_horse200.png", "b_camel200.png" , "b_elephant200.png"};
	}

	@Override
	public int createGraphics(Topology t,int width,int height,Map<String,ImageSet> imageSets,int numPlayers,EnumSet<DisplayFlag> flags)
	{

		// The square spacing is the smaller side, and it is returned as the size the images were
		// made for.
		final int spacing = Math.min(width,height);
		for(int who=1;who<=2;who++)
		{
			for(int power=1;power<IMAGES[who].length;power++)
			{
				renderForHex(imageSets,spacing,who,power);
			}
		}
		// NB second key is the shrimpy version
		return spacing;
	}

	private void renderForHex(Map<String,ImageSet> imageSets,int spacing,int who,int power)
	{
		final double cX=spacing/2;
		final double cY=spacing/Math.sqrt(3.0);

		URL url;
		try
		{
			url = ResourceUtilities.locateResource(getClass(),IMAGES[who][power]);
			BufferedImage imgBitmap = ImageIO.read(url);
			// For spacing 100, cX is 50.0 and cY is about 57.7, so the target is 100 wide and
			// (int)cY*3/2 = 57*3/2 = 85 tall, with the image padded transparently to fit.
			BufferedImage img = ImageProcessing.scaledImage(imgBitmap,(int)cX*2,(int)cY*3/2,ImageProcessing.Fit.TRANSPARENT_PAD); // centre the image within

			// Negative half-size offsets centre each image on its drawing point.
			imageSets.put(key(who,power),new ImageSet(-img.getWidth()/2,-img.getHeight()/2,16,img));
			imageSets.put(key(who,power)+"x",new ImageSet(-img.getWidth()/2,-img.getHeight()/2,16,ImageProcessing.shrimpify(img,100)));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public static String key(int who,int power)
	{
		// For example, key(2,6) is "PieceSkin#2/6".
		return PieceSkin.class.getSimpleName() + "#"+who+"/"+power;
	}
}
