/*
 * Renders disc counters, each a coloured disc with a glyph centred on it. createGraphics stores
 * one image for each index from 0 to 2 under key(index), pairing penColor and discColor by
 * position. WizardsGarden draws its flowers with indexes 1 and 2.
 */
package game.schutz;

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
 * Skin
 */
public class FlowerCounter extends BasePieceSkin {
    
    /**
     * penColor and discColor are parallel arrays, so an index picks a glyph colour and a disc
     * colour together.
     */
    private static final Color[] penColor = { Color.BLACK, Color.BLACK, Color.WHITE };
    private static final Color[] discColor = { Colours.GHASTLY_PINK.getColour(), Colours.IVORY.getColour(), Colours.GRAPHITE.getColour() };
    
    @Override
    public int createGraphics(Topology t, final int width, final int height, final Map<String, ImageSet> imageSets, 
            final int numPlayers, final EnumSet<DisplayFlag> flags) 
    {
        // The images are square and sized to the smaller cell dimension so they fit either way.
        int spacing = Math.min(width, height);

        for (int colour = 0; colour < discColor.length; ++colour) {
            final BufferedImage imgPiece = createPieceImage(colour, spacing, spacing);
            // The negative offsets centre each disc on its cell.
            final ImageSet imgSet = new ImageSet(-spacing / 2, -spacing / 2, 16, imgPiece);
            imageSets.put(key(colour), imgSet);
        }
        
        return spacing;
    }
    
    static public String key(int colour)
    {
        return FlowerCounter.class.getSimpleName() + "#" + colour;
    }

    /**
     * who indexes both colour arrays, so it must be 0, 1 or 2.
     */
    static public BufferedImage createPieceImage(int who, final int width, final int height)
    {
        BufferedImage imgPiece = new DiscImage(width, discColor[who]);
        BufferedImage number = FontUtilities.glyphToImage(penColor[who], 10048, width);
        // Trimming removes the empty margins so the centring below uses the glyph's visible
        // bounds.
        number = ImageProcessing.trim(number);
        Graphics2D gfx = (Graphics2D) imgPiece.getGraphics();
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        gfx.drawImage(number, (imgPiece.getWidth() - number.getWidth()) / 2, (imgPiece.getHeight() - number.getHeight()) / 2, null);
        return imgPiece;
    }
}
