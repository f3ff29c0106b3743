/*
 * Builds one disc image per player number for drawing pieces, keyed by "PieceSkin#" plus that
 * number.
 */
package game.walton.dale.pods;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * A disc in each player's colour: player 1 the Orcas, player 2 the Humpbacks.
 */
public class PieceSkin extends BasePieceSkin {

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        // With no player count, the count is one less than the number of agent colours. The loop
        // runs up to maxAgents inclusive, so 2 players give keys 0, 1 and 2.
        int maxAgents = numPlayers > 0 ? numPlayers : AgentColour.values().length - 1;
        // The disc is four fifths of the width and is offset by half its diameter on both axes: a
        // width of 50 gives a 40-pixel disc offset by -20.
        int d = width * 4 / 5;
        for (int who = 0; who <= maxAgents; ++who)
            imageSets.put(key(who), new ImageSet(-d / 2, -d / 2, ImageSet.PIECE_LAYER, new DiscImage(d, who)));
        return width;
    }

    public static String key(int who) {
        return PieceSkin.class.getSimpleName() + "#" + who;
    }
}
