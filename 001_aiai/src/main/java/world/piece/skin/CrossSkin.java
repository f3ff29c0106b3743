/*
 * Draws an X for each agent from 1 up, shading each stroke from a dark edge colour to a light
 * centre colour, blue for most agents and brown for agent 2. Each cross is stored opaque under
 * SimpleName#agent, and a shrimpified copy goes under the same key plus "x".
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class CrossSkin extends BasePieceSkin
{

  @Override
  public int createGraphics(
        Topology topology,
        int width, int height,
        Map<String,ImageSet> imageSets,
        int numPlayers,
        EnumSet<DisplayFlag> flags
		)
  {
      AgentColour[] agents = AgentColour.values();
      // numPlayers of 0 or less covers every colour after index 0; the AgentColour array only sets
      // this count, not the colours drawn.
      int maxAgents = numPlayers>0 ? numPlayers : agents.length-1;
      
      for ( int who=1; who<=maxAgents; who++ )
      {
        // Create master image
        BufferedImage imgA = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) imgA.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                             RenderingHints.VALUE_RENDER_QUALITY);
                             
        // Colours are fixed here: agent 2 uses brown shades, every other agent blue.
        Color colorLo = (who==2) ? new Color(40,20,0) : new Color(0,0,255);
        Color colorHi = (who==2) ? new Color(140,100,30) : new Color(100,200,255);
          
        int r0 = colorLo.getRed();
        int g0 = colorLo.getGreen();
        int b0 = colorLo.getBlue();
        
        int r1 = colorHi.getRed();
        int g1 = colorHi.getGreen();
        int b1 = colorHi.getBlue();
        
        int dr = r1 - r0;
        int dg = g1 - g0;
        int db = b1 - b0;
        
        // The arms reach a third of the width either side of the centre; for a 40 by 40 cell rd is
        // 13, so the lines run between (7, 7) and (33, 33).
        int rd = (int)(0.33*width);
        int x0 = width/2 - rd;
        int y0 = height/2 - rd;
        int x1 = width/2 + rd;
        int y1 = height/2 + rd;
        
        int maxStrokeWidth = width/4;
        // Strokes are drawn widest first, each narrower one on top, so the line shades from
        // colorLo at its outer edge towards colorHi in the middle.
        for ( int w=maxStrokeWidth; w>0; w-- )
        {
            // For maxStrokeWidth 10, w = 10 gives t = 1 - 10/11, about 0.09, and w = 1 gives about
            // 0.91; the square root lifts these to about 0.30 and 0.95. Since t stays below 1,
            // each channel stays between the lo and hi values.
            double t = 1.0 - (double)w/(double)(maxStrokeWidth+1);
            
            //square root
            t = Math.pow(t,0.5);
            
            int r = r0 + (int)(t*dr);
            int g = g0 + (int)(t*dg);
            int b = b0 + (int)(t*db);
            
            Color clr = new Color(r,g,b);
            
            g2d.setPaint( clr );
            Stroke stroke = new BasicStroke(
                w,                // w = line width
                BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);
            g2d.setStroke(stroke);
    
            // Both diagonals of the square use the same stroke, forming the X.
            g2d.drawLine( x0,y0,x1,y1 );
            g2d.drawLine( x0,y1,x1,y0 );
        }
         
        ImageSet imgSetA = new ImageSet(-width/2, -height/2, 16, imgA);
        // This is the same string as key(who).
        imageSets.put(getClass().getSimpleName() + "#" + who, imgSetA);

        // For translucent imagesets
        ImageSet imgSetB = new ImageSet(-width / 2, -height / 2, 16, ImageProcessing.shrimpify(imgA, 50));
        imageSets.put(getClass().getSimpleName() + "#" + who + "x", imgSetB);
      }

      return width;
  }




  public static String key( int who )
  {
    return CrossSkin.class.getSimpleName() + "#" + who;
  }
  
}
