/*
 * Builds ball images for the Shibumi colours and stores them in the shared imageSets map.
 */
package game.Shibumi;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.BallImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * createGraphics makes one ball for each colour index 1 to 3 (white, black, red), skipping neutral
 * index 0. Each ball is filed under key(who), so renderers must look it up with the same key.
 */
public class ShibumiBallSkin extends BasePieceSkin {
   @Override
   public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
      final AgentColour[] agents = new AgentColour[]{AgentColour.NEUTRAL,AgentColour.WHITE,AgentColour.BLACK,AgentColour.RED};
      final int maxAgents = agents.length;

      for (int who = 1; who<maxAgents; ++who) {
         // Only width sets the ball size; height is used only for the offset below.
         BufferedImage imgBall = new BallImage(width,agents[who].pieceColour);
         // The negative half-width and half-height offsets place the image's centre at the drawing
         // point.
         ImageSet imgSetA = new ImageSet(-width / 2,-height / 2,16,imgBall);
         imageSets.put(key(who),imgSetA);
      }
      return width;
   }

   public static String key(int who) {
      // For who 2 this returns "ShibumiBallSkin#2".
      return ShibumiBallSkin.class.getSimpleName()+"#"+who;
   }
}
