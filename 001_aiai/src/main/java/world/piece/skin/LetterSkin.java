/*
 * Renders, for each player index and each configured letter, a square tile in the player's piece
 * colour with the letter centred on it in the player's foreground colour. Each tile goes into the
 * caller's image map, together with a shrimpified copy stored under the same key plus "x".
 * createGraphics drives the loops, squareImage supplies the background, and key builds the map
 * keys that callers use to look tiles up.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class LetterSkin extends BasePieceSkin {
    /**
     * Letters to render; each one gives its own tile per player, so the number of tiles grows with
     * both this array and the number of players.
     */
    private final char[] letters;

    public LetterSkin(char... letters) {
        this.letters = letters;
    }

    @Override
    public int createGraphics(Topology t,
            int width,
            int height,
            Map<String, ImageSet> imageSets,
            int numPlayers,
            EnumSet<DisplayFlag> flags) {
        final AgentColour[] agents = AgentColour.values();
        // The bound is inclusive: numPlayers 2 renders indices 0, 1 and 2, and with no player
        // count every AgentColour index from 0 to the last is rendered.
        final int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;

        for (int who = 0; who <= maxAgents; who++) {
            for (char letter : letters) {
                // The tile is always width by width; the height argument is not used for its size.
                final BufferedImage imgA = squareImage(width, agents[who].pieceColour);
                Graphics2D g2d = imgA.createGraphics();

                final BufferedImage imgB = FontUtilities.
                        createPieceImage(letter, letter, 0.70, new Color(0, 0, 0, 0),
                        agents[who].fgColour(), imgA.getWidth(), imgA.getHeight());
                // The letter image is offset by half the size difference, so when it matches the
                // tile size it is drawn at (0, 0).
                g2d.drawImage(imgB,
                        (imgA.getWidth() - imgB.getWidth()) / 2,
                        (imgA.getHeight() - imgB.getHeight()) / 2,
                        null);

                g2d.dispose();
                imageSets.put(key(who, letter), new ImageSet(-imgA.getWidth() / 2, -imgA.getHeight() / 2, 16, imgA));
                imageSets.put(key(who, letter) + "x", new ImageSet(-imgA.getWidth() / 2, -imgA.getHeight() / 2, 16,
                                ImageProcessing.shrimpify(imgA, 100)));
            }
        }
        return width;
    }

    private static BufferedImage squareImage(int width, Color baseColour) {
        final int size = width;
        final BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();
        g2d.setPaint(baseColour);

        // Leaves a one-pixel transparent border: width 40 fills a 38 by 38 square starting at (1,
        // 1).
        g2d.fillRect(1, 1, width - 2, width - 2);
        return img;
    }

    public static String key(int who, char letter) {
        // For example key(1, 'K') gives "LetterSkin#1/K"; the shrimpified tile is stored under
        // that string with "x" appended.
        return LetterSkin.class.getSimpleName() + "#" + who + "/" + Character.toString(letter);
    }
}
