/*
 * Fills this image with a wood-grain pattern shaded between a low and a high colour, built from
 * Perlin-style noise. The pattern is rendered at 125% of the requested size and then scaled down
 * with quality hints. The last result is kept in static fields shared by every instance. A later
 * request with equal colours and a size no larger than the cached one reuses it instead of
 * generating new noise.
 */
package aiai.core.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Objects;
import java.util.Random;

public class WoodTexture extends BufferedImage {
    protected Color loDefault = new Color(215, 140, 60);
    protected Color hiDefault = new Color(255, 200, 115);

    /**
     * Shared by all instances; each fresh render draws new offsets, so the grain differs between
     * renders.
     */
    protected static Random rng = new Random();

    /**
     * Cache shared across instances, updated together at the end of each fresh render.
     */
    private static BufferedImage lastImage = null;
    private static Color lastLo = null;
    private static Color lastHi = null;

    public WoodTexture(int width, int height, Color lo, Color hi) {
        super(width, height, TYPE_INT_ARGB);
        render(width, height, lo, hi);
    }

    void render(int width, int height, Color lo, Color hi) {
        BufferedImage imgUpsampled;

        // Objects.equals lets two null colours match, so default-colour textures are cached too.
        if (lastImage != null &&
            Objects.equals(lo, lastLo) &&
            Objects.equals(hi, lastHi) &&
            lastImage.getWidth() >= width &&
            lastImage.getHeight() >= height) {
            Graphics2D g2d = (Graphics2D)this.getGraphics();
            // A larger cached image is scaled down to fit, not cropped, so the grain looks finer.
            g2d.drawImage(lastImage, 0, 0, width, height, null);
            g2d.dispose();
            return;
        }

        // Compute a texture 25% larger than requested, then scale it down
        imgUpsampled = upsampledTexture(width * 5/4, height * 5/4, lo, hi);

        Graphics2D g2d = (Graphics2D)this.getGraphics();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2d.drawImage(imgUpsampled, 0, 0, width, height, null);
        g2d.dispose();
        lastImage = ImageProcessing.deepCopy(this);
        lastLo = lo;
        lastHi = hi;
    }

    BufferedImage upsampledTexture(int widthPlus, int heightPlus, Color lo, Color hi) {
        // A null colour falls back to this instance's default for that end of the ramp.
        final int	r0 = lo==null ? loDefault.getRed()   : lo.getRed(),
                    g0 = lo==null ? loDefault.getGreen() : lo.getGreen(),
                    b0 = lo==null ? loDefault.getBlue()  : lo.getBlue(),
                    r1 = hi==null ? hiDefault.getRed()   : hi.getRed(),
                    g1 = hi==null ? hiDefault.getGreen() : hi.getGreen(),
                    b1 = hi==null ? hiDefault.getBlue()  : hi.getBlue();
        final int	dr = r1-r0,
                    dg = g1-g0,
                    db = b1-b0;

        BufferedImage imgTexture = new BufferedImage(widthPlus, heightPlus, BufferedImage.TYPE_INT_ARGB);
        WritableRaster raster = imgTexture.getRaster();

        // Alpha stays 255, so every texture pixel is opaque.
        int[] rgb = new int[] {255, 255, 255, 255};
        // Random offsets choose a different region and slice of the noise field for each texture.
        int rX = rng.nextInt(widthPlus*2);
        int rY = rng.nextInt(heightPlus*2);
        int rZ = rng.nextInt(100);
        // Noise scale is half the width plus a random part; widthPlus below 8 makes nextInt throw,
        // because its bound would be 0.
        double smooth = widthPlus/2 + (rng.nextInt(widthPlus/8));
        // Dividing y by a further 100 makes the noise change far more slowly down the image, which
        // stretches the grain vertically.
        double stretch = 100;
        for (int x = 0; x < widthPlus; x++) {
            for (int y = 0; y < heightPlus; y++) {

                int xx = x + rX;
                int yy = y + rY;
                double	nz = ImprovedNoise.noise(xx/smooth, yy/smooth/stretch, rZ/smooth);
                nz += 1d;
                // The ramp rises by 1 every 2 pixels in x, and the noise bends the bands; with
                // nz=1 the ramp is x/2+100.
                double ramp = x*.5 + nz*100;

                // The fractional part makes the repeating bands; x=1 gives 0.5, and the square
                // root then lifts it to about 0.71.
                double fraction = ramp - (int)ramp;
                double shade = fraction;
                {
                    shade = Math.pow(shade, 0.5);
                }

                // Shade 0 gives the low colour and values near 1 give almost the high colour; the
                // cast truncates.
                rgb[0] = r0 + (int)(shade*dr);
                rgb[1] = g0 + (int)(shade*dg);
                rgb[2] = b0 + (int)(shade*db);
                raster.setPixel(x, y, rgb);
            }
        }

        return imgTexture;
    }

}
