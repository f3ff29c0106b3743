/*
 * Builds one disc image for each non-null colour passed to the constructor. Each disc is
 * two-thirds of the cell width across, is centred on the drawing point, and is stored under the
 * class name plus the colour's index.
 */
package game.suchanek.jan.pentagame;

import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Skin drawing pieces as plain coloured discs.
 */
public class ColouredDiscSkin extends BasePieceSkin {
    private final Color[] colours;

    public ColouredDiscSkin(Color... colours){
        this.colours = colours;
    }

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        // Returns 1 without drawing when either size is 1 or less, else the width.
        if( width > 1 && height > 1 ) {
            for( int who = 0; who < colours.length; who++ ) {
                // A null entry leaves that index with no image, so a slot can be skipped.
                if (colours[who] != null) {
                    BufferedImage imgDisc = new DiscImage(2 * width / 3, colours[who]);
                    ImageSet imgSetA = new ImageSet(- imgDisc.getWidth()/2, - imgDisc.getHeight()/2, 16, imgDisc);
                    imageSets.put(key(who), imgSetA);
                }
            }
        } else return 1;
        return width;
    }

    public static String key(int who) {
        // For example, index 2 gives the key ColouredDiscSkin#2.
        return ColouredDiscSkin.class.getSimpleName() + "#" + who;
    }

}
