/*
 * Draws a stack of pieces as a column of coloured discs and caches each picture in a Drawer.
 * createGraphics builds nothing ahead of time. render makes an image the first time a given height
 * and packed stack are seen, and key names it, so a stack already in the Drawer is not redrawn.
 */
package game.kato.stairs;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.piece.PieceSkin;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class StackSkin implements PieceSkin
{
    
    private	static final Color[] PIECE_COLS = { Colours.RED.getColour(), Colours.IVORY.getColour(), Colours.DARK_BROWN.getColour() };
    private	static final Color[] EDGE_COLS = { Colours.BLACK.getColour(), Colours.BLACK.getColour(), Colours.WHITE.getColour() };
    private	static final Color[] TOP_COLS = { Colours.RED.getColour().brighter(), Colours.IVORY.getColour().brighter(), Colours.DARK_BROWN.getColour().brighter() };
    
    @Override
    public int createGraphics(Topology top, int pieceScale,
                              int tilesize, Map<String, ImageSet> drawSet,
                              int pdim, EnumSet<DisplayFlag> displayFlags)
    {
        return pieceScale;
    }
    
    static void render(Drawer drawer, int height, int stack)
    {
        String k = key(height, stack);
        if(drawer.containsKey(k))
        {
            return;
        }
        int w = 9*drawer.cellSize() / 10;
        // Disc thickness is w divided by height+1, but never divided by less than 5. With a cell
        // size of 100 (w = 90), a height-3 stack uses 18-pixel discs and a height-9 stack uses
        // 9-pixel discs, so every layer plus the cap fits within w.
        int h = w / Math.max(height+1,5);
        // drawOval spans h+1 rows, so the lowest outline reaches row w; the two extra rows keep it
        // inside the image.
        BufferedImage img = new BufferedImage(w, w+2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gr = img.createGraphics();
        int dh = w-h;
        int col = 0;
        // Pieces are read from the lowest two bits upward, bottom piece first. Each layer's
        // rectangle covers the top half of its oval and is itself overlapped by the next layer,
        // drawn h higher.
        for(int i=0;i<height;i++,stack>>=2)
        {
            col = stack & 3;
            gr.setColor(PIECE_COLS[col]);
            gr.fillOval(0,dh,w,h);
            gr.setColor(EDGE_COLS[col]);
            gr.drawOval(0,dh,w,h);
            gr.setColor(PIECE_COLS[col]);
            gr.fillRect(0,dh - h/2,w,h);
            dh-=h;
        }
        // col still holds the top piece, so the cap uses that piece's brighter colour.
        gr.setColor(TOP_COLS[col]);
        gr.fillOval(0,dh,w,h);
        gr.setColor(EDGE_COLS[col]);
        gr.drawOval(0,dh,w,h);
        ImageSet ps = new ImageSet(-img.getWidth()/2, -img.getHeight()/2,16,img);
        drawer.add(k,ps);
    }

    public static final String key(int height, int stack)
    {
        return StackSkin.class.getCanonicalName() + "#" + format(height,stack);
    }

    private static String format(int height, int stack)
    {
        // Padding with 32 zeros lets the last 2*height digits be taken for any height up to 16.
        // For example, height 2 with stack 9 gives "1001".
        String stackf = "00000000000000000000000000000000" + Integer.toBinaryString(stack);
        return stackf.substring(stackf.length() - 2*height);
    }

    @Override
    public String[] displayKeys(Object gameState)
    {
        return null;
    }

}
