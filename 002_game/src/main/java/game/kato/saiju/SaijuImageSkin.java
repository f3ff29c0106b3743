/*
 * Cuts a grid of 250×250 symbol images out of one sprite sheet and adds each to the shared draw
 * set. Each image's background is made transparent, then it is trimmed and scaled to the piece
 * size. It is stored under key(row, column), with a shrimpify variant stored under the same key
 * plus "x". All of this happens in one pass of createGraphics, and only when both the scale and
 * the tile size are above 1.
 */
package game.kato.saiju;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class SaijuImageSkin extends BasePieceSkin
{

    // Skin file sub-image details
    private static final  int IMG_W=250, IMG_H=250;   // Original size of images
    /**
     * Four row indices 0–3 and three column indices 0–2. These are the same ranges the loops in
     * createGraphics pass to key, and they match the lengths of Y_OFFSETS and X_OFFSETS.
     */
    static final int WHITE = 0, YELLOW = 1, PINK = 2, SHADOW = 3;
    static final int SNOW = 0, FLOWER = 1, MOON = 2;

    // Location in skin PNG file
    private static final int[] Y_OFFSETS = { 0, 1 * IMG_H + 80, 671, 1035 };
    /**
     * The offsets work out to rows 0, 330, 671 and 1035 and columns 0, 385 and 758. With 250-pixel
     * cells the sheet must be at least 1008×1285, or getSubimage throws and the catch below ends
     * the loading.
     */
    private static final int[] X_OFFSETS = { 0, 1 * IMG_W + 135, 758 };

    @Override
    public int createGraphics(Topology top, int pieceScale,
                              int tilesize, Map<String, ImageSet> drawSet,
                              int pdim, EnumSet<DisplayFlag> displayFlags)
    {
        // With either size at 1 or less, no image is made and 1 is returned.
        if(pieceScale > 1 && tilesize > 1)
        {
            try
            {
                URL u = ResourceUtilities.locateResource(SaijuImageSkin.class, "saiju_symbols.png");
                BufferedImage skin = ImageIO.read(u);
                ImageProcessing.awaitLoad(skin);
                for(int j=0;j<4;j++)
                {
                    for(int k=0;k<3;k++)
                    {
                        String ck = SaijuImageSkin.key(j, k);
                        // Copy the required subimage into an ARGB buffer,
                        // then scale it to the required size.
                        BufferedImage img = skin.getSubimage(X_OFFSETS[k], Y_OFFSETS[j], IMG_W, IMG_H);
                        // getSubimage shares pixels with the sheet. Drawing into a fresh ARGB
                        // buffer gives a separate copy with an alpha channel that can be edited
                        // without changing the sheet.
                        BufferedImage tmp = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
                        Graphics gr = tmp.createGraphics();
                        gr.drawImage(img, 0, 0, null);

                        // The image has an opaque background.
                        // Change it to be transparent by targeting the top-left pixel.
                        // Use a BLACK charge because that's what our image contains.
                        ImageProcessing.avoidFill(tmp, 0, 0, Color.BLACK, new Color(0, 0, 0,0));

                        img = ImageProcessing.trim(tmp);
                        img = ImageProcessing.scaledImage(img, pieceScale, tilesize,
                                ImageProcessing.Fit.TRANSPARENT_PAD);

                        drawSet.put(ck, new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16, img));
                        drawSet.put(ck+"x", new ImageSet(-img.getWidth()/2, -img.getHeight()/2,
                                16, ImageProcessing.shrimpify(img, 50)));
                    }
                }
            }
            catch(Exception e)
            {
                // Any failure, including a missing resource, is only printed. pieceScale is still
                // returned, and images stored before the failure stay in drawSet.
                e.printStackTrace();
            }

            return pieceScale;            
        }
        return 1;
    }

    static public String key(int player, int piece)
    {
        return SaijuImageSkin.class.getSimpleName() + "#" + player + "/" + piece;
    }
    
}
