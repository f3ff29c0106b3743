package game.steere_mark.br;

import aiai.core.graphics.Colours;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * A coloured disc showing a piece's height.
 * Supplied as a simple image with suitable alpha transparency.
 */
public class RoundCounterSkin extends BasePieceSkin {
 
    // counts from 1 up to MAX_COUNT - 1 get an image
    private static final int MAX_COUNT = 15;
     
    /**
     * Index 0 is unused because players are numbered from 1.
     */
    private static final Color   COLOURS[] = {null, Colours.RED.getColour(), Colours.BLUE.getColour()};
    
    public RoundCounterSkin() {
    }

    /**
     * Pre-load correct symbols for game.
     */
    @Override
    public int createGraphics(final Topology topology, final int width, final int height, final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags) {
 
        for (int who = 1; who <= numPlayers; who++) {
        
            BufferedImage bi = new DiscImage(width, COLOURS[who]);  
            
            // Heights from 1 to 14 get images; a taller piece has no image under its key.
            for (int ct = 1; ct < MAX_COUNT; ct++)
            {
                final BufferedImage imgSquare = ImageProcessing.deepCopy(bi);
                final Graphics2D g2d = (Graphics2D) imgSquare.getGraphics();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
 
 
                    // Height 1 shows a plain disc, and only heights from 2 upwards are numbered.
                    if(ct >= 2) {
                        BufferedImage number = FontUtilities.createShadowedText(ct + "", 0.9, Colours.CREAM.getColour(), width, height);
                        g2d.drawImage(number, (width - number.getWidth())/2, (height - number.getHeight())/2, null);
                    }
                final ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, imgSquare);
                 imageSets.put(key(ct, who), imgSetA);
            } // for ct
        }  // for who
        // The returned value is the width the images were made for.
        return  width;
    }

    /**
     * @param countValue height shown on the counter
     * @param co player
     * @return Key into Image for player counter
     */
    public static String key(final int countValue, final int co) {
        // The key includes both player and height, and it must match the key requested from the
        // game's drawables.
        return RoundCounterSkin.class.getSimpleName() + "#" + co + "@" + countValue;
    }
}
