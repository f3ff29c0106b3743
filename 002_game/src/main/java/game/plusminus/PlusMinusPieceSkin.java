/*
 * Builds the piece images for a game of plus and minus discs: for each player colour index it
 * draws one disc marked '+' and one marked '-'. Each image is stored in the shared map, together
 * with a shrimpify variant. Entries are looked up again through key(), with "x" appended for the
 * variant, and all are anchored at their centre.
 */
package game.plusminus;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class PlusMinusPieceSkin extends BasePieceSkin
{
    /**
     * Indexed by player number in pieceImage, so every who passed there must be below its length.
     */
    private static AgentColour[] agents = AgentColour.values();
    
    @Override
    public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
    {        
        // The loop bound is inclusive: with 2 players, indices 0, 1 and 2 are drawn; with no
        // player count, every AgentColour index is covered.
        int maxAgents = numPlayers>0 ? numPlayers : agents.length-1;
        
        for (int who=0; who<=maxAgents; who++) 
        {
            // MAKE AN IMAGE
            BufferedImage imgPlus = pieceImage(width,height,who,'+');            
            // Offsets of minus half the size put the image's centre on the drawing position.
            imageSets.put(key(who,true),  new ImageSet(-width/2,-height/2,16,imgPlus));
            imageSets.put(key(who,true)+"x",  new ImageSet(-width/2,-height/2,16,ImageProcessing.shrimpify(imgPlus,70)));
            BufferedImage imgMinus = pieceImage(width,height,who,'-');
            imageSets.put(key(who,false),  new ImageSet(-width/2,-height/2,16,imgMinus));
            imageSets.put(key(who,false)+"x",  new ImageSet(-width/2,-height/2,16,ImageProcessing.shrimpify(imgMinus,70)));
        }
        return width;
    }
    
    /**
     * Helper function to create the image of a piece: a disc in the player's colour
     * with the given symbol drawn on it.
     */
    private static BufferedImage pieceImage(int width,int height, int who, char symbol)
    {
        // Make a disc at the right colour and border.
        BufferedImage img = new DiscImage(width,who);
        // The rendering hints are set before drawing so that the symbol is antialiased onto the
        // disc.
        Graphics2D g2d = (Graphics2D) img.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Decorate the disc with the symbol.
        BufferedImage decoration = FontUtilities.createPieceImage(symbol,symbol,0.7,agents[who].pieceColour,agents[who].fgColour(),width,height);
        g2d.drawImage(decoration, 0, 0, null);   
        
        return img;
    }
    
    /**
     * For example, key(1, true) gives "PlusMinusPieceSkin#1/+", and the matching variant is stored
     * under "PlusMinusPieceSkin#1/+x".
     */
    public static String key(int who, boolean isPlus) { return PlusMinusPieceSkin.class.getSimpleName() + "#" + who + (isPlus?"/+":"/-"); }
}
