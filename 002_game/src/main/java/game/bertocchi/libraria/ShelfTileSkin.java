/*
 * Draws one rounded shelf tile image for each value from -1 to 3 at the current cell size and
 * stores each in the image map under key(value), so drawers can look a tile up by its value. Each
 * tile is labelled with its number, dark red for -1 and black otherwise, and its image is anchored
 * so that it rises one cell above its point.
 */
package game.bertocchi.libraria;

import aiai.core.graphics.FontUtilities;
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
 * Shelf tiles of values -1 to 3. A tile lies between the four points of the grid around it, so its
 * image spans one cell to the upper right of its corner point, labelled with its value.
 */
public class ShelfTileSkin extends BasePieceSkin {
    private static final Color SHELF = new Color(181, 137, 90);
    private static final Color EDGE = new Color(110, 75, 40);

    @Override
    public int createGraphics(final Topology t, final int width, final int height, final Map<String, ImageSet> images,
                              final int numPlayers, final EnumSet<DisplayFlag> flags) {
        final int cellSize = width;
        // A width or height of 1 or less means there is no usable cell size yet, so nothing is
        // drawn and 1 is returned.
        if (cellSize <= 1 || height <= 1) {
            return 1;
        }
        // The margin is a tenth of the cell, at least one pixel; a 45-pixel cell gives a 4-pixel
        // margin and a 37-pixel rounded square.
        final int margin = Math.max(1, cellSize / 10);
        for (int value = -1; value <= 3; ++value) {
            final BufferedImage bi = new BufferedImage(cellSize, cellSize, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g = bi.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(SHELF);
            g.fillRoundRect(margin, margin, cellSize - 2 * margin, cellSize - 2 * margin, margin * 2, margin * 2);
            g.setColor(EDGE);
            g.drawRoundRect(margin, margin, cellSize - 2 * margin, cellSize - 2 * margin, margin * 2, margin * 2);
            // The label is fitted into a third of the cell and then centred on the tile.
            final BufferedImage text = FontUtilities.createTextImage(Integer.toString(value), 1.0,
                    value < 0 ? Color.RED.darker() : Color.BLACK, cellSize / 3, cellSize / 3);
            g.drawImage(text, (cellSize - text.getWidth()) / 2, (cellSize - text.getHeight()) / 2, null);
            g.dispose();
            // The offset (0, -cellSize) puts the image's lower-left corner on the anchor point, so
            // the image covers the cell up and to the right of it.
            images.put(key(value), new ImageSet(0, -cellSize, 8, bi));
        }
        return cellSize;
    }

    /**
     * Keys are the class name, "#" and the value, for example "ShelfTileSkin#-1"; images are
     * stored and looked up under this same string.
     */
    public static String key(final int tileValue) {
        return ShelfTileSkin.class.getSimpleName() + "#" + tileValue;
    }
}
