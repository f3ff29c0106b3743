/*
 * Builds and caches sprite images of stacked two-coloured discs, one image per pair of stack bits
 * and height. Each image is drawn layer by layer from the bottom up.
 */
package game.kane_kr.evl;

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

public class Stack implements PieceSkin {

    /**
     * Colour tables are indexed by player, 1 or 2, and slot 0 is left unset.
     */
    private static final Color[] PIECE_COLS = new Color[3];
    private static final Color[] EDGE_COLS = new Color[3];
    private static final Color[] TOP_COLS = new Color[3];

    static {
        PIECE_COLS[1] = Colours.BLACK.getColour();
        PIECE_COLS[2] = Colours.WHITE.getColour();
        EDGE_COLS[1] = Colours.SILVER.getColour();
        EDGE_COLS[2] = Colours.SILVER.getColour();
        TOP_COLS[1] = Colours.GRAPHITE.getColour();
        TOP_COLS[2] = Colours.SILVER.getColour();
    }

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> displayFlags) {
        return width;
    }

    public static void render(final Drawer drawer, final int stack, final int stackHeight) {
        final String key = key(stack, stackHeight);
        // An image already built for this key is kept, so each combination is drawn only once per
        // drawer.
        if (drawer.containsKey(key)) {
            return;
        }
        final int w = drawer.cellSize() * 4 / 5;
        final int h = w / 5;
        // The canvas is five disc bands tall. With cellSize 50, w = 40 and h = 8 give a 40x40
        // image, and a stack of height four puts its cap at dh = 0.
        final BufferedImage piece = new BufferedImage(w, h * 5, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d = piece.createGraphics();
        int dh = piece.getHeight() - h;
        int colour = 0;
        for (int p = 0; p < stackHeight; ++p) {
            // Bit p of stack picks the colour of layer p from the bottom: 0 gives colour 1 and 1
            // gives colour 2. So stack 0b10 of height 2 is black under white.
            colour = 1 + ((stack >> p) & 1);

            g2d.setColor(PIECE_COLS[colour]);
            g2d.fillOval(0, dh, w, h);
            g2d.setColor(EDGE_COLS[colour]);
            g2d.drawOval(0, dh, w, h);
            g2d.setColor(PIECE_COLS[colour]);
            // The rectangle spans from this oval's centre line up to the next layer's centre line,
            // forming the side wall between layers.
            g2d.fillRect(0, dh - (h / 2), w, h);
            dh -= h;
        }
        // The cap uses the top-face colour of whichever player owns the last layer drawn.
        g2d.setColor(TOP_COLS[colour]);
        g2d.fillOval(0, dh, w, h);
        g2d.setColor(EDGE_COLS[colour]);
        g2d.drawOval(0, dh, w, h);

        // The negative half-size offsets centre the image on the cell position.
        final ImageSet imageSet = new ImageSet(-piece.getWidth() / 2, -piece.getHeight() / 2, 16, piece);
        drawer.add(key, imageSet);
    }

    public static final String key(final int stack, final int stackHeight) {
        return Stack.class.getCanonicalName() + "#" + stackHeight + "/" + stack;
    }

    @Override
    public String[] displayKeys(Object state) {
        return null;
    }


}
