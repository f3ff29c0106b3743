/*
 * Swing panel that shows the latest image given to setImage, stretched to fill the panel, or a
 * plain black fill while no image has been set.
 */
package aiai.analysis.arena;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class DomainView extends JPanel
{
	private static final long serialVersionUID = -2873357978805033007L;

    private BufferedImage bi;

    public void setImage(BufferedImage newImage)
    {
        bi = newImage;
        // Schedules paintComponent, so the new image appears without waiting for some other paint
        // event.
        repaint();
    }

    @Override
    public void paintComponent(Graphics gg)
    {
        if (bi == null)
        {
            gg.setColor(Color.BLACK);
            gg.fillRect(0, 0, getWidth(), getHeight());
            return;
        }

        gg.drawImage(bi, 0, 0, getWidth(), getHeight(), null);
    }
}
