/*
 * Stores plain player discs at 70 and 100 percent of the cell width for player indices 1 up to
 * numPlayers, or the last AgentColour index when none is given. Each disc is keyed by scale index
 * and player, with no shrimpified copies.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class ScaledDiscsSkin extends BasePieceSkin {

    @Override
    public int createGraphics(Topology t, int w, int h, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        final AgentColour[] agents = AgentColour.values();

        final int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;

        double[] scales = {0.70, 1.00};
        for (int i = 0; i < scales.length; i++) {
            // A 40-pixel cell gives discs 28 and 40 pixels wide.
            int width = (int) (w * scales[i]);
            int height = (int) (h * scales[i]);
            for (int who = 1; who <= maxAgents; ++who) {
                BufferedImage img = new DiscImage(width, who);
                ImageSet man = new ImageSet(-width / 2, -height / 2, 16, img);
                imageSets.put(key(i, who), man);
            }
        }

        return w;
    }

    public static String key(int scale, int who) {
        // The scale index follows the slash: key(0, 3) gives "ScaledDiscsSkin#3/0" for the 70
        // percent disc.
        return ScaledDiscsSkin.class.getSimpleName() + "#" + who + "/" + scale;
    }
}
