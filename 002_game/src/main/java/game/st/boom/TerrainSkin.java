/*
 * Builds one solid tile image per terrain value 0 to 3, each stored under key(terrain) on the
 * layer just below pieces, so pieces drawn on a cell stay on top.
 */
package game.st.boom;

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
 * Cell tiles for the terrain: 0 is a crater, 1 to 3 land that holds ever more population, shown in
 * deepening greens.
 */
public class TerrainSkin extends BasePieceSkin {

    private static final Color[] TERRAIN = { new Color(90, 80, 70), new Color(190, 220, 150), new Color(120, 180, 90), new Color(50, 130, 50) };

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        // Adding a colour to TERRAIN adds a terrain value; key(n) then covers n from 0 to
        // TERRAIN.length - 1.
        for (int terrain = 0; terrain < TERRAIN.length; ++terrain) {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(TERRAIN[terrain]);
            // The one-pixel inset leaves the border transparent, since a new ARGB image starts
            // fully transparent, so neighbouring tiles show a thin gap.
            g.fillRect(1, 1, width - 2, height - 2);
            g.dispose();
            imageSets.put(key(terrain), new ImageSet(-width / 2, -height / 2, ImageSet.PIECE_LAYER - 1, img));
        }
        return width;
    }

    public static String key(int terrain) {
        return TerrainSkin.class.getSimpleName() + "#" + terrain;
    }
}
