/*
 * Draws the Furl counters as coloured discs, one colour per owner index 0 to 2, each labelled with
 * its stack height. The discs are registered under key(who, count) for heights 0 to 12. A height-1
 * counter stays a plain disc.
 */
package game.st.furl;

import aiai.core.graphics.Colours;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class FurlCounter extends BasePieceSkin
{
    /**
     * Both arrays are indexed by owner 0 to 2, and penColor[who] draws the number on a disc of
     * discColor[who].
     */
    private static final Color[] penColor   = new Color[] { Color.BLACK,                     Color.BLACK,                   Color.WHITE };
    private static final Color[] discColor  = new Color[] { Colours.GHASTLY_PINK.getColour(), Colours.IVORY.getColour(), Colours.GRAPHITE.getColour() };


    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
    {
        int spacing = Math.min(width, height);

        for(int who = 0; who < discColor.length; who++)
        {
            for(int piece = 0; piece <= 12; piece++)
            {
                BufferedImage imgPiece = createPieceImage(piece, who, spacing, spacing);
                ImageSet imgSetA = new ImageSet(-spacing/2, -spacing/2, 16, imgPiece);
                imageSets.put(key(who, piece), imgSetA);
            }
        }
        
        return spacing;
    }
    
    public static String key(int who, int count) { return FurlCounter.class.getSimpleName() + "#" + who + "/" + count; }
    
    public static BufferedImage createPieceImage(int display, int who, int width, int height)
    {
        BufferedImage imgPiece = new DiscImage(width, discColor[who]);
        if(display != 1) {
            // Sizing the font to fit "10" gives one-digit and two-digit labels the same font size.
            Font font = FontUtilities.bestFontForLinearText("10", width, height);
            BufferedImage number = FontUtilities.createTextImage(Integer.toString(display), font, penColor[who]);
            number = ImageProcessing.trim(number);
            Graphics2D gfx = (Graphics2D)imgPiece.getGraphics();
            gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            // Integer halves of the size difference centre the number; a 40-pixel disc and a
            // 12-pixel-wide number give an x offset of 14.
            gfx.drawImage(number, (imgPiece.getWidth()-number.getWidth())/2, (imgPiece.getHeight()-number.getHeight())/2,  null);
        }
        return imgPiece;
    }
}
