/*
 * Paints a rectangular board from three texture images: a darker backdrop is drawn first, then a
 * checkered pattern built from dark and light tiles is laid over it. drawBoard and drawGrid each
 * call prepare with the topology and size before reading inherited layout fields such as sW, sH,
 * offsetX, marginX, cols, rows and spacing.
 */
package game.LBM.pilo;

import aiai.core.graphics.ImageProcessing;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import world.board.skin.RectangleBoard;
import world.board.skin.components.Grids;

public class PiloBoard extends RectangleBoard
{
    @Override
    public void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
        prepare(t, width, height);
        // Each texture is scaled to sW by sH using the TRUNCATE fit.
        BufferedImage dark = getImage("dark.png",sW,sH,ImageProcessing.Fit.TRUNCATE);
        BufferedImage light = getImage("light.png",sW,sH,ImageProcessing.Fit.TRUNCATE);
        BufferedImage darker = getImage("darker.png",sW,sH,ImageProcessing.Fit.TRUNCATE);
        java.awt.Color colorLt = null;
        // A null light colour and a black dark colour are passed to checkeredGenerator along with
        // the tiles.
        java.awt.Color colorDk = Color.BLACK;

        BufferedImage checkered = Grids.checkeredGenerator(dark, light, colorLt, colorDk, marginX, marginY, cols, rows, spacing, spacing, false);
        // The backdrop goes first so the checkered image, drawn at the same offset, ends up on
        // top.
        g2d.drawImage(darker,offsetX,offsetY,null);
        g2d.drawImage(checkered,offsetX,offsetY,null);
    }

    private BufferedImage getImage(String filename,int w,int h,ImageProcessing.Fit padding)
    {
        // On a read failure this prints the stack trace and returns null instead of throwing.
        try
        {
            final URL url = ResourceUtilities.locateResource(getClass(), filename);
            final BufferedImage imgBitmap = ImageIO.read(url);
            ImageProcessing.awaitLoad(imgBitmap);
            return ImageProcessing.scaledImage(imgBitmap, w, h, padding);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void drawGrid(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
        prepare(t, width, height);
        // Grid lines are drawn in the lo colour, starting at the board offset plus the margin;
        // calling prepare here means the grid does not rely on drawBoard having run first.
        Grids.rectangleGrid(g2d, width, height, offsetX+marginX, offsetY+marginY, cols, rows, spacing, spacing, null,lo,null,false);
    }
}
