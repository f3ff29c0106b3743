/*
 * Builds disc images for the iceberg and both players in createGraphics, storing each under its
 * key plus a shrunken copy under that key with "x" appended; the game's drawables later ask for
 * images by the same key format.
 */
package game.steere_mark.iceberg;

import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

   public class DiscSkin extends BasePieceSkin
   {
      /**
       * Index 0 is the iceberg colour and 1 and 2 are the players; the fixed loop in
       * createGraphics reads all three.
       */
      private static final Color COL[] = new Color[]{
            new Color(244, 245, 255), // iceberg
            new Color(255, 0, 0), // player1 - red
            new Color(40, 40, 40) // player2 - black
      };

      @Override
      public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
      {
         // A cell of one pixel or less gets no images, and 1 is returned instead of the width.
         if (width <= 1 || height <= 1) {
            return 1;
         }
         // The range 0 to 2 is fixed and ignores numPlayers, so COL must hold exactly these three
         // colours.
         for (int who = 0; who <= 2; who++) {
            BufferedImage imgDisc = new DiscImage(width, COL[who]);
            // Offsets of minus half the width and height centre the image on the cell point.
            ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, imgDisc);
            imageSets.put(key(who), imgSetA);
            ImageSet imgSetB = new ImageSet(-width / 2, -height / 2, 16, ImageProcessing.shrimpify(imgDisc, 50));
            imageSets.put(key(who) + "x", imgSetB);
         }
         return width;
      }

      public static String key(int who)
      {
         return DiscSkin.class.getSimpleName() + '#' + who;
      }

      /**
       * Gives the same format as key but from a string, so key(2) and extkey("2") both yield
       * "DiscSkin#2".
       */
      public static String extkey(String who)
      {
         return DiscSkin.class.getSimpleName() + '#' + who;
      }

   }
