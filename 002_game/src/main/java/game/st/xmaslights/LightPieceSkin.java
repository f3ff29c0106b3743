/*
 * Builds ball images for eight light colours, indexes 0 to 7, into the shared image-set map under
 * key(index), plus a copy passed through shrimpify at 50 under the same key with "x" appended.
 * Keys already in the map are left alone, so repeated calls only fill gaps.
 */
package game.st.xmaslights;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.StoneImage;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class LightPieceSkin extends BasePieceSkin {

	public LightPieceSkin()
	{
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public int createGraphics(Topology t,int width,int height,Map<String,ImageSet> imageSets,int numPlayers, EnumSet<DisplayFlag> flags)
	{
		// Cells of one pixel or less get no images, and the method reports a size of 1.
		if ((width <= 1) || (height <= 1)) return 1;

		Color[] colours = new Color[]
				{	Colours.BLACK.getColour(),
					Colours.RED.getColour(),
					Colours.BLUE.getColour(),
					Colours.GREEN.getColour(),
					Colours.CYAN.getColour(),
					Colours.MAGENTA.getColour(),
					Colours.YELLOW.getColour(),
					Colours.PURPLE.getColour()
				};
		for (int who=0;who<colours.length;++who)
		{
			String key = key(who);
			if (!imageSets.containsKey(key))
			{
				// The ball is half the cell width and is offset by minus a quarter of the width
				// and height, so a 40 by 40 cell gets a 20-pixel ball drawn from -10,-10.
				BufferedImage imgBall = new StoneImage(width/2,colours[who]);
				imageSets.put(key,new ImageSet(-width/4,-height/4,16,imgBall));


				BufferedImage newImg = ImageProcessing.shrimpify(imgBall,50);
				imageSets.put(key + "x",new ImageSet(-width/4,-height/4,16,newImg));
			}
		}

		return width;
	}

	//////////////////////////////////////////////////////////////////
	public static String key(int who)
	{
		// Keys look like "LightPieceSkin#3", the form the game builds for colour 3.
		return LightPieceSkin.class.getSimpleName() + "#" + who;
	}

}
