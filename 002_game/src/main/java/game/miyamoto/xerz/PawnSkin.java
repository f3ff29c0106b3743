/*
 * Loads one pawn picture from this class's resources, scales it to the cell size, and makes one
 * tinted copy per colour index. Each copy is stored under key(colour), and again under key(colour)
 * plus "x" after ImageProcessing.shrimpify. Xerz picks the plain key for the pawn whose colour is
 * to move and the "x" key for the other three. Colour slot 0 is skipped, so keys start at
 * "PawnSkin@1".
 */
package game.miyamoto.xerz;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

/**
 * Creates a pawn image tinted in each colour, plus a shrunken variant of each.
 */
public class PawnSkin extends BasePieceSkin
{
    @Override
    public int createGraphics(final Topology topology,
                              final int width,
                              final int height,
                              final Map<String, ImageSet> imageSets,
                              final int numPlayers,
                              final EnumSet<DisplayFlag> flags)
    {
        // A size of 1 or less draws nothing and returns 1 rather than the width.
        if ((width <= 1) || (height <= 1))
            return 1;

        try
        {
            final URL url = ResourceUtilities.locateResource(this.getClass(),PIECE_IMAGE);
            final BufferedImage fileImg = ImageIO.read(url);
            ImageProcessing.awaitLoad(fileImg);
            
            // The picture is fitted into width by height with transparent padding, so every tinted
            // copy matches the cell size.
            BufferedImage img = ImageProcessing.scaledImage(fileImg, width, height, ImageProcessing.Fit.TRANSPARENT_PAD);
            
            ImageProcessing.makeTransparent(img);
            
            // This loop runs over colour indexes, not players; one image is made per pawn colour.
            for (int who = 1; who < colours.length; ++who)
            {
                                
                // Each colour starts from its own copy, because tinting img in place would carry
                // one colour into the next.
                BufferedImage pieceImg = ImageProcessing.deepCopy(img);
                
                // The light pixels take the colour's red, green, blue and alpha values.
                ImageProcessing.changeLightPixels(pieceImg, 
                        width, height, new int[]{colours[who].getRed(), colours[who].getGreen(), colours[who].getBlue(), colours[who].getAlpha()});
                              
                // Offsets of half the size centre the image on its cell; a 60 by 60 cell gives
                // -30, -30.
                imageSets.put(key(who), new ImageSet(-width / 2,                            
                        -height / 2,
                        16,
                        pieceImg));
                
                imageSets.put(key(who) + "x", new ImageSet(-width / 2,                            
                        -height / 2,
                        16,
                        ImageProcessing.shrimpify(pieceImg,100)));                                        
                
            }                    
                                                             
        }
        catch (final IOException e)
        {
            // An unreadable image is printed instead of thrown; the method still returns width,
            // whatever images were stored before the failure.
            e.printStackTrace();
        }

        return width;
    }

    public PawnSkin()
    {
        this(COLOURS);  
    }
    
    public PawnSkin(Color [] colours)
    {
        this.colours = colours;
    }
    
    public static final String key(final int who)
    {
        return PawnSkin.class.getSimpleName() + "@" + who;
    }

    private static final Color[] COLOURS = new Color[]{null,
                                      Colours.BLUE.getColour(), 
                                      Colours.PURPLE.getColour(), 
                                      Colours.RED.getColour(), 
                                      Colours.GREEN.getColour()};
    
    private static final String PIECE_IMAGE="WHITE CHESS PAWN.png";
    
    /**
     * Indexed by colour number to match the pawn colours 1 to 4 that Xerz draws with key(col).
     */
    private final Color [] colours;    
}
