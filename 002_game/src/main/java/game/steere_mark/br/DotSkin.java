/*
 * Builds one dot image for each player index from 0 to numPlayers and stores it in imageSets under
 * key(who). Each dot is a filled circle centred on an otherwise transparent cell-sized image.
 */
package game.steere_mark.br;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class DotSkin extends BasePieceSkin
{
    /**
     * Default Constructor.
     */
    public DotSkin()
    {
    }

    /**
     * Dot.
     */
    @Override
    public int createGraphics(final Topology topology, final int cellWidth, final int cellHeight, final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags)
    {        // hard coded colours
        // Index 0 is graphite and players 1 and 2 are red and blue, so who selects the colour
        // directly.
        final Colours fills[] = {Colours.GRAPHITE, Colours.RED, Colours.BLUE};

        for (int who = 0; who <= numPlayers; who++)
        {
            // The radius is a tenth of the cell width, so a 60-pixel cell gets a 6-pixel radius
            // and a 12-pixel dot.
            final int r = cellWidth / 10;

            final BufferedImage imgMaster = new BufferedImage(cellWidth, cellHeight, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = imgMaster.createGraphics();
            g2d.setColor(fills[who].getColour());
            g2d.fillOval(cellWidth / 2 - r, cellHeight / 2 - r, 2 * r, 2 * r);
            g2d.setColor(fills[who].getColour().darker());
            g2d.fillOval(cellWidth / 2 - r, cellHeight / 2 - r, 2 * r, 2 * r);

            final ImageSet imgSet = new ImageSet(-cellWidth / 2, -cellHeight / 2, 16, imgMaster);
            imageSets.put(key(who), imgSet);
        }
        return -1;
    }

    /**
     * @param who player.
     * @return Key to the dot image for this player
     */
    public static String key(final int who)
    {
        // A key is the simple class name, a hash sign and the player, for example DotSkin#1,
        // matching the entries createGraphics stores.
        return DotSkin.class.getSimpleName() + "#" + who;
    }

}
