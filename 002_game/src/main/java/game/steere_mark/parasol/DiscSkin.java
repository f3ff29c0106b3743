/*
 * Builds one disc image for each player, red for player 1 and blue for player 2, and stores it
 * under its key. A second variant, passed through shrimpify, goes under the same key with "x"
 * appended. Index 0 of COLOURS is null and never used, because the loop starts at player 1.
 */
package game.steere_mark.parasol;

import aiai.core.graphics.Colours;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageProcessing;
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
    * Classic Circles skin for pieces
    */
   public class DiscSkin extends BasePieceSkin
   {
      // one large disc colour per player
      private static final Color COLOURS[] = {
            null,
            Colours.RED.getColour(),
            Colours.BLUE.getColour()
      };

      @Override
      public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
      {
         // COLOURS only has entries up to index 2, so numPlayers must not exceed 2.
         for (int who = 1; who <= numPlayers; who++) {
            BufferedImage bi = new DiscImage(width, COLOURS[who]);
            // Both image sets are built from this copy of the disc.
            BufferedImage imgSquare = ImageProcessing.deepCopy(bi);
            Graphics2D g2d = (Graphics2D) imgSquare.getGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            // Offsets of minus half the width and height centre the image on the cell point.
            ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, imgSquare);
            imageSets.put(key(who), imgSetA);
            // This variant is stored under the key with "x" appended, next to the full-size disc.
            ImageSet imgSetB = new ImageSet(-width / 2, -height / 2, 16, ImageProcessing.shrimpify(imgSquare, 100));
            imageSets.put(key(who) + "x", imgSetB);
         }
         return width; // the large discs fill their cell
      }

      /**
       * The argument is a player index, so key(1) gives "DiscSkin#1", matching the format the
       * iceberg skin uses.
       */
      public static String key(int colour)
      {
         return DiscSkin.class.getSimpleName() + '#' + colour;
      }

   }
