/*
 * Draws a disc image for every pairing of owner (1 or 2) and colour index, and puts each into the
 * caller's image map under key(). A second entry, with "x" appended to the key, holds the same
 * disc after ImageProcessing.shrimpify. Each disc is three filled ovals drawn one over the other:
 * an outer ring in the owner's colour, a band in the piece colour, then a centre in the owner's
 * colour again. That way both owner and colour show on one disc. The colour array comes from the
 * constructor, and slot 0 is never read, so colour indexes start at 1.
 */
package game.miyamoto.xerz;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Creates disc images for each owner and colour, plus a shrunken variant of each.
 */
public class ColumnSkin extends BasePieceSkin
{
    @Override
    public int createGraphics(final Topology topology,
                              final int width,
                              final int height,
                              final Map<String, ImageSet> imageSets,
                              final int numPlayers,
                              final EnumSet<DisplayFlag> flags)
    {
        // A size of 1 or less draws nothing and returns 1 instead of the width.
        if ((width <= 1) || (height <= 1))
            return 1;

        // Insets from each edge; each later, smaller oval is painted over the earlier one. For
        // width 90 the insets are 10, 12 and 22, giving oval widths 70, 66 and 46.
        final int MARGIN = width / 9;
        final int INNER = width / 7;
        final int INNERMOST = width / 4;
        
        try
        {
            // Owner 1 gets an ivory ring and centre, owner 2 a black-brown one.
            for (int who = 1; who <= 2; ++who)
            {
                for (int col = 1; col < colours.length; ++col)
                {
                    final Color pieceColour = (who == 1) ? colours[col] : colours[col];                        
                    
                    final BufferedImage discImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    
                    final Graphics2D g2d = discImg.createGraphics();
                    final Color ownerColour = ((who == 1) ? Colours.IVORY.getColour() : Colours.BLACK_BROWN.getColour());
                    g2d.setColor(ownerColour);
                    g2d.fillOval(MARGIN,
                                 MARGIN,
                                 width-2*MARGIN,
                                 height-2*MARGIN);                       
                    g2d.setColor(pieceColour);
                    g2d.fillOval(INNER,
                                 INNER,
                                 width-2*INNER,
                                 height-2*INNER);
                    g2d.setColor(ownerColour);
                    g2d.fillOval(INNERMOST,
                                 INNERMOST,
                                 width-2*INNERMOST,
                                 height-2*INNERMOST);
                    g2d.dispose();
                    
                    // The offsets centre the image on its anchor, rounding up: width 90 gives -45
                    // and width 91 gives -46.
                    imageSets.put(key(who, col), new ImageSet(-(discImg.getWidth() + 1) / 2,                            
                                                              -(discImg.getHeight() + 1) / 2,
                                                              16,
                                                              discImg));
                    
                    imageSets.put(key(who,col) + "x", new ImageSet(-(discImg.getWidth() + 1) / 2,                            
                                                                   -(discImg.getHeight() + 1) / 2,
                                                                   16,
                                                                   ImageProcessing.shrimpify(discImg,100)));                                         
                }
            }                                                       
        }
        catch (Exception e)
        {
            // A failure is only printed; images already added stay in the map and the method still
            // returns the width.
            e.printStackTrace();
        }

        return width;
    }

    public ColumnSkin()
    {
        this(COLOURS);  
    }
    
    public ColumnSkin(Color [] colours)
    {
        this.colours = colours;
    }
    
    /**
     * For owner 2 and colour 3 this gives "ColumnSkin@2/3"; the shrunken variant uses the same
     * string with "x" added.
     */
    public static final String key(final int who, final int colour)
    {
        return ColumnSkin.class.getSimpleName() + "@" + who + "/" + colour;
    }
    
    //  1: blue, 2: purple, 3: red, 4: green
    private static final Color[] COLOURS = new Color[]{null,
                                                       new Color(132, 158, 205),  //blue    
                                                       new Color(190, 150, 183),  //purple
                                                       new Color(216, 137, 133),  //red   
                                                       new Color(119, 187, 109)}; //green
    /**
     * Indexed by colour number 1 to 4; createGraphics draws one disc per entry after slot 0.
     */
    private final Color [] colours;    
}
