/*
 * Supplies one block image, loaded from the w10.bmp resource located beside this class and scaled
 * to the requested cell size, under a key that does not depend on the player.
 */
package game.LBM.pilo;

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

public class PiloBlock extends BasePieceSkin
{
    @Override
    public int createGraphics(Topology t,int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
    {
        // key() is the same for every player, so each pass replaces the same map entry and the map
        // ends up with one image.
        for(int who=1;who<=numPlayers;who++)
        {
            final BufferedImage img = getImage("w10.bmp",width,height);
            // The negative half-size offsets centre the image on its cell.
            final ImageSet man = new ImageSet(-img.getWidth()/2,-img.getHeight()/2,16,img);
            imageSets.put(key(), man);
        }
        return width;
    }

    private BufferedImage getImage(String filename,int w,int h)
    {
        // If the resource cannot be read, the stack trace is printed and null is returned, so no
        // exception reaches the caller.
        try
        {
            final URL url = ResourceUtilities.locateResource(getClass(), filename);
            final BufferedImage imgBitmap = ImageIO.read(url);
            ImageProcessing.awaitLoad(imgBitmap);
            return ImageProcessing.scaledImage(imgBitmap, w, h, ImageProcessing.Fit.TRANSPARENT_PAD);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }


    public static String key()
    {
        return PiloBlock.class.getSimpleName();
    }

}
