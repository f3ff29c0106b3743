/*
 * Draws the players' stones as raised, filled squares the size of a cell, one image per player.
 * SiemenetGame looks these images up through the key built by key(who).
 */
package game.barter_paco.siemenet;

import aiai.core.graphics.Colours;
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
 * Graphics for square counters
 */
public class SquareCounterSkin extends BasePieceSkin
{

        /**
         * Index 0 is null; only players 1 and 2 are drawn.
         */
        private static final Color[] COLOURS = new Color[]{null, Colours.IVORY.getColour(), Colours.OUTER_SPACE.getColour()};

        /**
         * Registers one centred square per player in imageSets and returns the cell size
         * unchanged.
         */
        @Override
        public int createGraphics(final Topology topology, final int cellSize, final int n_unused, final Map<String, ImageSet> imageSets, final int players, final EnumSet<DisplayFlag> flags)
        {
            for (int who = 1; who <= 2; who++)
            {
                final BufferedImage square = squareImage(cellSize, COLOURS[who]);
                // Negative half-size offsets centre the image on the cell.
                final ImageSet squareSet = new ImageSet(-square.getWidth() / 2, -square.getHeight() / 2, 16, square);
                imageSets.put(key(who), squareSet);
            }

            return cellSize;
        }

        /**
         * Same format used when SiemenetGame adds drawables, for example SquareCounterSkin#1 for
         * player 1.
         */
        public static String key(final int who)
        {
            return SquareCounterSkin.class.getSimpleName() + "#" + who;
        }

        private static BufferedImage squareImage(final int cellSize, final Color baseColour)
        {
            final int size = cellSize;
            final BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = img.createGraphics();
            g2d.setPaint(baseColour);
            // Fills the whole image with a raised 3D border in the player's colour.
            g2d.fill3DRect(0, 0, cellSize, cellSize, true);
            return img;
        }

}
