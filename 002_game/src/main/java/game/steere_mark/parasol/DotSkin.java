package game.steere_mark.parasol;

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
    * Simple white dot skin for pieces
    */
   public class DotSkin extends BasePieceSkin
   {
      /**
       * Each image is a white ring of radius cellWidth/8 with a coloured dot of radius
       * cellWidth/10; at width 80 that is 10 and 8 pixels.
       */
      @Override
      public int createGraphics(Topology t, int cellWidth, int cellHeight, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
      {
         // Index 0 covers the unowned case; numPlayers above 2 would overrun this array.
         Colours[] fills = new Colours[]{ Colours.GRAPHITE, Colours.RED, Colours.BLUE };
         // note: this skin also handles None
         for (int who = 0; who <= numPlayers; who++) {
            int r1 = cellWidth / 8;
            int r = cellWidth / 10;
            BufferedImage imgMaster = new BufferedImage(cellWidth, cellHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = imgMaster.createGraphics();
            g2d.setColor(Color.WHITE);
            // note: shouldn't matter whether origins here are drawn centered or not
            // because both are being drawn in same image
            g2d.fillOval(cellWidth / 2 - r1, cellHeight / 2 - r1, 2 * r1, 2 * r1);
            g2d.setColor(fills[who].getColour());
            g2d.fillOval(cellWidth / 2 - r, cellHeight / 2 - r, 2 * r, 2 * r);
            // Offsets of minus half the cell place the image centred on the cell position.
            ImageSet imgSet = new ImageSet(-cellWidth / 2, -cellHeight / 2, 16, imgMaster); // from center of cell
            imageSets.put(key(who), imgSet);
         }
         // Returns -1, unlike the disc skins, which return their width.
         return -1;
      }

      public static String key(int who)
      {
         return DotSkin.class.getSimpleName() + '#' + who;
      }

   }
