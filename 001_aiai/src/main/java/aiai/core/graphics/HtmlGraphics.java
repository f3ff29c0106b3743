/*
 * Renders an HTML string to an image: a JEditorPane sized to w×h lays out the HTML and prints
 * itself into a BufferedImage compatible with the default screen. Getting the screen device needs
 * a non-headless graphics environment.
 */
package aiai.core.graphics;

import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;

public class HtmlGraphics {
  private HtmlGraphics() {
  }

  public static BufferedImage htmlToImage(String html, int w, int h) {
    BufferedImage image = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
        .getDefaultConfiguration().createCompatibleImage(w, h);
    Graphics graphics = image.createGraphics();
    JEditorPane jep = new JEditorPane("text/html", html);
    jep.setSize(w, h);
    jep.print(graphics);
    return image;
  }
}
