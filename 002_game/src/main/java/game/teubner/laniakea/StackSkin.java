/*
 * Draws a piece stack as a column of flat discs and stores each picture in the Drawer's cache
 * under a key built from the stack value. Only the first render call for a given stack value draws
 * anything. The stack value holds two bits of colour per piece, with the bottom piece in the
 * highest bits, and LaniakeaGame.calcHeight supplies the piece count. createGraphics builds
 * nothing ahead of time.
 */
package game.teubner.laniakea;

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

public class StackSkin implements PieceSkin {

    private static final Color[] PIECE_COLS = new Color[] { Colours.SILVER.getColour(), Colours.ORANGE.getColour(), Colours.CYAN.getColour(), Colours.GREEN.getColour() };
    private static final Color[] EDGE_COLS = new Color[] { Colours.BLACK.getColour(), Colours.SILVER.getColour(), Colours.SILVER.getColour(), Colours.SILVER.getColour() };
    private static final Color[] TOP_COLS = new Color[] { Colours.GRAPHITE.getColour(), Colours.ORANGE.getColour().darker(), Colours.CYAN.getColour().darker(), Colours.GREEN.getColour().darker() };

    /**
     * Nothing is drawn here, since stack images are made on demand in render; the width is
     * returned unchanged.
     */
    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        return width;
    }

    public static void render(Drawer drawer, int stack) {
        String key = key(stack);

        if (drawer.containsKey(key)) {
            return;
        }

        int stackHeight = LaniakeaGame.calcHeight(stack);

        // Disc size comes from the cell size: a cell of 100 gives discs 78 wide and 25 high on a
        // canvas of 78 by 125. That canvas is five disc-heights tall, so after four pieces the top
        // face sits at y = 0.
        int w = drawer.cellSize() * 78 / 100;
        int h = drawer.cellSize() / 4;

        BufferedImage piece = new BufferedImage(w, h * 5, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = piece.createGraphics();

        int dh = piece.getHeight() - h;

        int colour = 0;

        for (int p = 0; p < stackHeight; ++p) {
            // The shift takes the highest two-bit group first, and drawing starts at the bottom of
            // the canvas. For a height of 2 and stack 0b0110, the bottom piece has colour 1 and
            // the piece above it has colour 2.
            colour = (stack >> (2 * (stackHeight - 1 - p)) & 0x3);

            g2d.setColor(PIECE_COLS[colour]);
            g2d.fillOval(0, dh, w, h);

            g2d.setColor(EDGE_COLS[colour]);
            g2d.drawOval(0, dh, w, h);

            g2d.setColor(PIECE_COLS[colour]);
            // The rectangle spans half a disc above and below this disc's centre line, covering
            // the top half of its oval to make the cylinder side; the next disc's face is then
            // painted over it.
            g2d.fillRect(0, dh - h / 2, w, h);

            dh -= h;
        }

        // The top face uses the darker shade of the last piece's colour. With a height of 0 the
        // loop does not run, so colour stays 0 and only a graphite face is drawn.
        g2d.setColor(TOP_COLS[colour]);
        g2d.fillOval(0, dh, w, h);

        g2d.setColor(EDGE_COLS[colour]);
        g2d.drawOval(0, dh, w, h);

        // The anchor centres the image horizontally and lifts it one disc-height above the
        // vertical centre.
        ImageSet ps = new ImageSet(-piece.getWidth() / 2, -piece.getHeight() / 2 - h, 16, piece);

        drawer.add(key, ps);
    }

    /**
     * Each distinct stack value gets its own cache entry; stack 6, for example, gets the suffix
     * "#110".
     */
    public static final String key(int stack) {
        return StackSkin.class.getCanonicalName() + "#" + Integer.toBinaryString(stack);
    }

    @Override
    public String[] displayKeys(Object state) {
        return null;
    }
}
