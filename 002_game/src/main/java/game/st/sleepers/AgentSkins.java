/*
 * Builds the piece images for each player and stores them in the shared imageSets map under keys
 * made by key(). For every player it makes a plain disc, then draws each agent picture from
 * FILENAMES centred on a copy of that disc. It does this twice per picture, once for the active
 * form and once for the sleeper form, which passes through shrimpify. Callers later look images up
 * with the same key(who, layer, visible) values.
 */
package game.st.sleepers;

import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public final class AgentSkins extends BasePieceSkin
{
    /**
     * Slot 0 is never given a file name, so the picture loop starts at 1 and layers run from 1 to
     * 11.
     */
    private static final String[] FILENAMES = new String[12];
    
    static
    {
    	FILENAMES[1]  = "Scientist200.png";
    	FILENAMES[2]  = "Militia200.png";
    	FILENAMES[3]  = "Saboteur200.png";
    	FILENAMES[4]  = "Police200.png";
    	FILENAMES[5]  = "Ringleader200.png";
    	FILENAMES[6]  = "Recruiter200.png";
    	FILENAMES[7]  = "Informant200.png";
    	FILENAMES[8]  = "Immigration200.png";
    	FILENAMES[9]  = "Double200.png";
    	FILENAMES[10] = "Diversion200.png";
    	FILENAMES[11] = "Master200.png";
    }
    
    @Override
    public int createGraphics(final Topology t, final int width, final int height,
            final Map<String,ImageSet> imageSets, final int numPlayers, EnumSet<DisplayFlag> displayInfo)
    {
        // Degenerate sizes return 1 and leave the map unchanged.
        if (width <= 1 || height <= 1)
            return 1;
        for(int who=1;who<=numPlayers;who++)
        {
            // The bare disc for this player is the base that every agent picture is drawn onto.
            BufferedImage master = new DiscImage(width, who);
            imageSets.put(key(who,0,true), new ImageSet(-width / 2, -height / 2, 16, master) );
            
            // Each player gets 1 + 11×2 = 23 map entries: the bare disc plus an active and a
            // sleeper image for each of the 11 pictures.
            for(int layer=1;layer<FILENAMES.length;++layer)
            {
                try {
                    URL url = ResourceUtilities.locateResource(getClass(), FILENAMES[layer]);
                    BufferedImage imgBitmap = ImageIO.read(url);
                    ImageProcessing.awaitLoad(imgBitmap);
                    
                    // Only player 2's bitmap passes through changeDarkPixels; every other player
                    // keeps the file's pixels as loaded.
                    if (who == 2)
                    {
                      ImageProcessing.changeDarkPixels(imgBitmap, imgBitmap.getWidth(), imgBitmap.getHeight(), new int[] {255, 255, 255, 255});
                    }

                    BufferedImage img = ImageProcessing.scaledImage(imgBitmap, width * 8 / 10, height * 8 / 10, ImageProcessing.Fit.TRANSPARENT_PAD);                  

                    // Each picture is drawn on a deep copy, so the shared master disc stays clean
                    // for the next layer.
                    BufferedImage disc = ImageProcessing.deepCopy(master);
                    Graphics2D g2d = disc.createGraphics();
                    g2d.drawImage(img, (disc.getWidth() - img.getWidth()) / 2, (disc.getHeight() - img.getHeight()) / 2, null);
                    String key = key(who, layer, true);
                    imageSets.put(key, new ImageSet(-width / 2, -height / 2, 16, disc));

                    BufferedImage disc1 = ImageProcessing.deepCopy(master);
                    Graphics2D g2d1 = disc1.createGraphics();
                    // The sleeper image draws a shrimpified copy of the picture, still offset by
                    // the scaled picture's size.
                    g2d1.drawImage(ImageProcessing.shrimpify(img, 50), (disc1.getWidth() - img.getWidth()) / 2, (disc1.getHeight() - img.getHeight()) / 2, null);
                    String key1 = key(who, layer, false);
                    imageSets.put(key1, new ImageSet(-width / 2, -height / 2, 16, disc1));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return width;
    }
    
    // Key format: FILENAMES[layer] + "/" + who + "/" + ("active" or "sleeper")
    public static final String key(int who, int layer, boolean visible)
    {
        // The same layer, player and visibility always produce the same string, which lets lookups
        // match what createGraphics stored.
        return FILENAMES[layer] + "/" + String.valueOf(who) + "/" + (visible ? "active" : "sleeper");
    }

}
