package aiai.core.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Provides a number of utility functions designed to help create
 * graphical or 3D effects for glyphs or between words and letters
 */
public final class FontUtilities {
    /**
     * Metrics-cache image that is used only to obtain Fonts and create
     * graphic contexts
     */
    private static final BufferedImage METRICS_IMG = new BufferedImage(1, 1,
            BufferedImage.TYPE_INT_ARGB);
    /**
     * Metrics-cache for the utility-classes
     */
    private static final Graphics2D METRICS_GFX = METRICS_IMG.createGraphics();

    private FontUtilities() {
    }

    /**
     * Finds a font for the character by enumerating all the
     * available fonts. The first font that can display the
     * character is selected
     *
     * @param glyph Code point/glyph we're looking for
     * @param fontSize    Font-size to check for glyph
     * @return Best available font; null if no font could be found
     */
    public static Font findFontForGlyph(String glyph, int fontSize) {
        GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();

        String envfonts[] = gEnv.getAvailableFontFamilyNames();
        for (String fontName : envfonts) {
            Font font = new Font(fontName, Font.BOLD, fontSize);
            if (font.canDisplayUpTo(glyph) == -1) {
                // Logs the first code point of the string only, even when glyph holds several
                // characters.
                System.out.println("Selected font " + fontName + " for character " + Character.codePointAt(glyph, 0));
                return font;
            }
        }
        System.out.println("No installed fonts available  with this character " + Character.codePointAt(glyph, 0));
        return null;
    }

    /**
     * Finds the list of all fonts available that can display this text
     *
     * @param glyph Glyph to search for
     * @param fontSize    Font-size to search for
     * @return List of fonts available for this character and font-size
     */
    @SuppressWarnings("unchecked")
    public static List<Font> allFontsForGlyph(String glyph, int fontSize) {
        GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String envfonts[] = gEnv.getAvailableFontFamilyNames();
        List results = new ArrayList();
        for (String fontName : envfonts) {
            Font font = new Font(fontName, Font.BOLD, fontSize);
            if (font.canDisplayUpTo(glyph) == -1) {
                results.add(font);
            }
        }
        return results;
    }


    /**
     * Iterates through all the fonts available to the system
     * and searches for a single font that can render the
     * specified glyph (character)
     *
     * @param glyph Glyph or couple of characters (such as "AB") to search for
     * @param fontSize    Font-size of the glyph to search
     * @return First font it was able to find for this character; otherwise null
     */
    public static Font anyFontForGlyph(String glyph, int fontSize) {
        GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String envfonts[] = gEnv.getAvailableFontFamilyNames();
        for (String fontName : envfonts) {
            Font font = new Font(fontName, Font.BOLD, fontSize);
            if (font.canDisplayUpTo(glyph) == -1) {
                return font;
            }
        }
        return null;
    }



    /**
     * Determines the "best" font size to fit a string into a specified width
     * and height area
     *
     * @param g2d    Graphics context
     * @param flags  Font flags (style + bold + italic)
     * @param width  Area width in pixels
     * @param height Area height in pixels
     * @param text   Text to render
     * @return The font size that will produce the largest text within the space provided
     */
    public static int findBestFontSize(Graphics2D g2d, String fontName, int flags, String text, int  width, int height) {
        // This is a binary search over sizes 1..144, starting at 72. A size is kept only if the
        // text bounds are strictly smaller than the area.
        int min = 1;
        int max = 144;
        int test = 72;
        while (min < max) {
            Font font = new Font(fontName, Font.PLAIN, test);
            g2d.setFont(font);
            FontMetrics fm = g2d.getFontMetrics();
            Rectangle2D rect = fm.getStringBounds(text, g2d);
            if (rect.getWidth() < width && rect.getHeight() < height)
                min = test;
            else
                max = test - 1;
            // Rounding the midpoint up is needed because min moves to test. With min = 72 and max
            // = 73 the next test is 73; rounding down would retest 72 forever.
            test = (min + max + 1) / 2;
        }
        // Size 1 is never measured, so 1 is returned even when nothing fits.
        return min;
    }

    /**
     * Determines the "best" font size to fit a list of strings into a specified width and height. For example,
     * this allows you to fit "IN CHECK" into the correct font size on a chess-piece without having to resort
     * to abbreviations.
     *
     * @param g2d    Graphics 2D context
     * @param flags  Font flags
     * @param width  Area width
     * @param height Area height
     * @param text   An array of strings all of which have to fit into the space widthxheight
     * @return The equivalent font that maximises the effect of the drawn text within the space provided
     */
    public static Font findBestFontForLabelList(Graphics2D g2d, String fontName, int flags, int width, int height, String... text) {
        // Same search as above but up to 512. The widest and tallest of all non-empty strings must
        // both fit, so one size suits every label.
        int min = 1;
        int max = 512;
        int test = 72;
        while (min < max) {
            Font font = new Font(fontName, flags, test);
            g2d.setFont(font);
            FontMetrics fm = g2d.getFontMetrics();
            // This starts below any real size, so null or empty entries are ignored. If every
            // entry is empty the first test fits and the search climbs to 512.
            int w = Integer.MIN_VALUE;
            int h = Integer.MIN_VALUE;
            for (String s : text) {
                if (s != null && s.isEmpty() == false) {
                    Rectangle2D rect = fm.getStringBounds(s, g2d);
                    w = Math.max(w, (int) rect.getWidth());
                    h = Math.max(h, (int) rect.getHeight());
                }
            }
            if (w < width && h < height)
                min = test;
            else
                max = test - 1;
            test = (min + max + 1) / 2;
        }
        // The returned size is the largest tested size that fits, with a minimum of 1.
        return new Font(fontName, flags, min);
    }


    /**
     * Creates a monochrome piece-image of the glyph using the optionally specified font and size and the
     * specified foreground/background colours to create a square image with the specified dimensions.
     *
     * @param glyph         Unicode character of the glyph later on rendered onto the chess-board
     * @param scaleFactor   What percentage of each board-cell does the glyph span vs. the cell length/width
     * @param bgColour      Background colour of the glyph
     * @param fgColour      Foreground colour of the glyph to contrast with the background
     * @param width         Width of the final image in pixels
     * @param height        Height of the final image in pixels
     * @return Returns a generated w*h image with the format of the glyph slapped onto it
     */
    public static BufferedImage createPieceImage(int glyph, char fallBack, double scaleFactor, Color bgColour, Color fgColour, int width, int height) {
        // The canvas is twice the target size so glyphs that overhang their advance box are not
        // clipped before centring. With width = height = 64 it is 128x128, and the text starts at
        // x = 16 on baseline y = 112.
        BufferedImage imgPiece = new BufferedImage(2 * width, 2 * height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D) imgPiece.getGraphics();
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        String display = String.valueOf(Character.toChars(glyph));
        // The font size is a fraction of the cell width, e.g. scaleFactor 0.9 with width 64 gives
        // size 57.
        int fontSize = ((int) (scaleFactor * width));
        Font font = null;
        // Arial is tried first. A full search of installed families runs only when Arial cannot
        // display the code point.
        Font preferredFont = new Font("Arial", Font.BOLD, fontSize);
        if (preferredFont.canDisplayUpTo(display) != -1) {
            font = findFontForGlyph(display, fontSize);
        }
        else font = preferredFont;
        // Can't find it - just use single character
        if (font == null) {
            font = preferredFont;
            display = String.valueOf(fallBack);
        }
        gfx.setFont(font);
        int x = width / 4;
        int y = 2 * height - height / 4;
        gfx.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        gfx.setColor(fgColour);
        gfx.drawString(display, x, y);
        // The centring step crops the oversized canvas back to width x height around the drawn
        // pixels.
        return ImageProcessing.centre(imgPiece, width, height);
    }

    /**
     * Determines the best font automatically and creates an image that canvas-like within the specified
     * area, trimmed to the glyph and aligned to the upper-left-corner (0, 0, trimmed.width, trimmed.height
     *
     * @param glyph Glyph to use
     * @param d     Size
     * @return The resultant image, using black for mid-tone image
     */
    public static BufferedImage glyphToImage(int glyph, int d) {
        return FontUtilities.glyphToImage(Color.BLACK, glyph, d);
    }

    /**
     * Obtains the image to plop onto the canvas before you grab pixel data etc
     *
     * @param colour Colour to use for the mid-tone image
     * @param glyph      Glyph to use
     * @param d      Size of the glyph
     * @return Image (trimmed) with the mid-tone colour and transparent elsewhere
     */
    public static BufferedImage glyphToImage(Color colour, int glyph, int d) {
        String display = String.valueOf(Character.toChars(glyph));
        // A null result, when no installed family shows the code point, is passed to setFont as
        // is.
        Font best = FontUtilities.anyFontForGlyph(display, d);
        BufferedImage glyphImage = new BufferedImage(2 * d, 2 * d, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D) glyphImage.getGraphics();
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        gfx.setFont(best);
        int x = d / 4;
        int y = 2 * d - d / 4;
        gfx.setColor(colour);
        gfx.drawString(display, x, y);
        // The avoid-fill pass from the corner uses black and transparent, leaving the glyph colour
        // in place before trimming to the drawn pixels.
        ImageProcessing.avoidFill(glyphImage, 0, 0, Color.BLACK, new Color(0, 0, 0, 0));
        return ImageProcessing.trim(glyphImage);
    }

    /**
     * Creates a 3D effect by drawing the image with varying levels of transparency
     * and scaling. Glowing occurs outside of the natural boundary of the glyph in
     * mid-tone rather than simply trying to detect edges
     *
     * @param g2d        Graphics2D canvas to use
     * @param w          Width of the glyph
     * @param h          Height of the glyph
     * @param glowColor  Colour of the glyph
     * @param glyph          Glyph to use as a code-point
     * @param minWidth   Minimum width of the glow-spheres relative to the natural size of the thing
     * @param maxWidth   Maximum width of the glow-spheres relative to the natural size of the thing
     * @param step       Increment size for the glow-spheres (should be maxWidth / 3)
     */
    public static void glowingImage(Graphics2D g2d, int w, int h, Color glowColor, int glyph,
            int minWidth, int maxWidth, int step) {
        // This is the number of glow rings. For minWidth 0, maxWidth 30 and step 10 it is 1 +
        // floor(29 / 10.0) = 1 + 2 = 3. A step of zero makes the division infinite, so step must
        // be positive.
        int numSteps = 1 + ((int) Math.floor(((maxWidth - minWidth - 1) / (double) step)));
        double transparency[] = new double[numSteps];
        int width[] = new int[numSteps];
        int w1 = maxWidth;
        double t = 255.0;
        // Each ring's alpha is the previous one times frac, so alpha decays geometrically from 255
        // toward 10 over numSteps factors. With 4 steps frac = (10/255)^(1/4), about 0.447, giving
        // 255, 114, 51 and 23.
        double frac = Math.exp(Math.log(10.0 / 255.0) / numSteps);
        for (int i = 0; i < numSteps; i++) {
            // Filling from the end stores the faintest alpha at index 0, which is paired below
            // with the largest size (maxWidth). Outer rings are therefore the most transparent.
            transparency[numSteps - 1 - i] = t;      //Swap for inner/outer glow
            t *= frac;
            width[i] = w1;
            w1 -= step;
        }
        // Rings are drawn from largest and faintest to smallest and most opaque, so each smaller
        // ring paints over the larger one beneath it.
        for (int i = 0; i < transparency.length; i++) {
            Color c = new Color(glowColor.getRed(), glowColor.getGreen(), glowColor.getBlue(), (int) Math.round(transparency[i]));
            BufferedImage bi = FontUtilities.glyphToImage(c, glyph, maxWidth - i * step);
            // Each ring image is trimmed, so centring it with (w - size) / 2 on both axes keeps
            // all rings concentric.
            g2d.drawImage(bi, (w - bi.getWidth()) / 2, (h - bi.getHeight()) / 2, null);
        }
    }


    /**
     * Renders the glyph in every installed font that can display it and writes each
     * result as a PNG named after the path and the font
     */
    public static void createGlyphImages(int glyph, Color bgColour, Color fgColour, int width, int height, String path) throws IOException {
        String display = String.valueOf(Character.toChars(glyph));
        int fontSize = ((int) (0.9 * width));
        List<Font> fonts = allFontsForGlyph(display, fontSize);
        for (Font estimatedFont : fonts) {
            BufferedImage imgPiece = new BufferedImage(2 * width, 2 * height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gfx = (Graphics2D) imgPiece.getGraphics();
            gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            // Each family the glyph can use is re-fitted to the cell, so every file shows that
            // font at its own largest size.
            Font best = findBestFontForLabelList(gfx, estimatedFont.getFontName(), estimatedFont.getStyle(), width, height, display);
            gfx.setFont(best);
            int x = width / 4;
            int y = 2 * height - height / 4;
            if (bgColour != null) {
                gfx.setPaint(bgColour);
                gfx.fillRect(0, 0, 2 * width, 2 * height);
            }
            gfx.setColor(fgColour);
            gfx.drawString(display, x, y);
            ImageProcessing.avoidFill(imgPiece, 0, 0, fgColour, new Color(0, 0, 0, 0));
            BufferedImage result = ImageProcessing.centre(imgPiece, width, height);
            // File names come from the fitted font's name, so families that share a font name
            // write to the same file.
            File outputfile = new File(path + "_" + best.getFontName() + ".png");
            ImageIO.write(result, "png", outputfile);
        }
    }

    public static BufferedImage createTextImage(Font font, String text, Color fgColour, int width, int height) {
        BufferedImage imgText = new BufferedImage(2 * width, 2 * height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D) imgText.getGraphics();
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        gfx.setFont(font);
        int x = width / 4;
        int y = 2 * height - height / 4;
        gfx.setColor(fgColour);
        gfx.drawString(text, x, y);
        return ImageProcessing.centre(imgText, width, height);
    }

    /**
     * Creates an image with the specified text in the specified bold font and colour, centred
     * within the given width and height.
     */
    public static BufferedImage createTextImage(String fontName, String text, double scaleFactor, Color fgColour, int width, int height) {
        // The font size is the width share per character times scaleFactor, and text must be
        // non-empty.
        int fontSize = ((int) (scaleFactor * width / text.length()));
        Font font = new Font(fontName, Font.BOLD, fontSize);
        return createTextImage(font, text, fgColour, width, height);
    }

    /**
     * Creates a tightly-bounded image with the specified text in Arial and the specified colour.
     * Is good for quick-and-dirty rendering without needing to find a font and create a graphics context
     */
    public static BufferedImage createTextImage(String text, Color colour, int size) {
        // The width allows two em per character, and the baseline at 7/4 of the 2*size height
        // leaves size/4 below for descenders before the trim.
        BufferedImage imgText = new BufferedImage(2 * size * text.length(), 2 * size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D) imgText.getGraphics();
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        Font font = new Font("Arial", Font.PLAIN, size);
        gfx.setFont(font);
        int x = imgText.getWidth() / 4;
        int y = 7 * size / 4;
        gfx.setColor(colour);
        gfx.drawString(text, x, y);
        return ImageProcessing.trim(imgText);
    }

    public static BufferedImage createShadowedText(String text, double scaleFactor, Color fgColour, int width, int height) {
        final Color bgColour = new Color(0, 0, 0, 0);
        BufferedImage imgText = new BufferedImage(2 * width, 2 * height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D) imgText.getGraphics();
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // The size divides the width share per character. For scaleFactor 1.5, width 100 and 5
        // chars it is 30. Empty text divides by zero.
        int fontSize = ((int) (scaleFactor * width / text.length()));
        Font font = new Font("Arial", Font.BOLD, fontSize);
        gfx.setFont(font);
        int x = width / 4;
        int y = 2 * height - height / 4;
        gfx.setPaint(bgColour);
        gfx.fillRect(0, 0, width, height);
        // The bright copy is drawn up-left and the dark copy down-right, then the true colour on
        // top. That order gives the raised edge; swapping it changes which edge shows.
        gfx.setColor(fgColour.brighter());
        gfx.drawString(text, x - 1, y - 1);
        gfx.setColor(fgColour.darker());
        gfx.drawString(text, x + 1, y + 1);
        gfx.setColor(fgColour);
        gfx.drawString(text, x, y);
        return ImageProcessing.trim2(imgText);
    }

    /**
     * Draws the text in bold Arial starting at (width / 4, 2 * height - height / 4) on a
     * double-sized canvas and centres the result in the specified area
     *
     * @param text        Text to draw
     * @param scaleFactor Scale-factor applied to the width per character to obtain the font size
     * @param fgColour    Colour to draw the text
     * @param width       Width of the space
     * @param height      Height of the space
     * @return An image of the text drawn at the centre
     */
    public static BufferedImage createTextImage(String text, double scaleFactor, Color fgColour, int width, int height) {
        return createTextImage("Arial", text, scaleFactor, fgColour, width, height);
    }

    public static Rectangle2D boundingBox(Font font, String text) {
        // Measures text on the shared 1x1 context, so no image or graphics has to be created per
        // call. The font stays set on that context afterwards.
        METRICS_GFX.setFont(font);
        FontMetrics fm = METRICS_GFX.getFontMetrics();
        return fm.getStringBounds(text, METRICS_GFX);
    }

    /**
     * Uses the text and the font provided to calculate the width and height of the image
     */
    public static BufferedImage createTextImage(String text, Font font, Color fgColour) {
        Rectangle2D bounds = boundingBox(font, text);
        int width = (int) Math.ceil(bounds.getWidth());
        int height = (int) Math.ceil(bounds.getHeight());
        // The one extra pixel in each direction covers the rounding of the bounds and the
        // truncation of the draw offset.
        BufferedImage imgText = new BufferedImage(width + 1, height + 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D) imgText.getGraphics();
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // String bounds are relative to the baseline, so their y is the negative ascent. Drawing
        // at (-x, -y) puts the top-left of the text at the image origin.
        int x = -((int) bounds.getX());
        int y = -((int) bounds.getY());
        gfx.setFont(font);
        gfx.setColor(fgColour);
        gfx.drawString(text, x, y);
        return imgText;
    }


    /**
     * Uses the graphics context to break a specified line of text into lines based on the
     * number of pixels the line spans wide. The graphics context's font metrics are used
     * to measure the width of each word
     *
     * @param src Source line to split into words
     * @param g2d Graphics context (in use)
     * @param width   Width in pixels
     * @return Array of lines, each built from whole words to fit into the specified width
     */
    public static final String[] lines(String src, Graphics2D g2d, int width) {
        ArrayList<String> lines = new ArrayList<String>();
        FontMetrics fm = g2d.getFontMetrics();
        StringBuilder sb = new StringBuilder();
        // The split is on single whitespace characters, so consecutive spaces give empty tokens.
        // These join the current line as extra spaces.
        for (String t : src.split("[\\s]")) {
            // The first word of a line is appended without a width check. A single word wider than
            // the limit therefore becomes its own over-wide line, and is never broken.
            if (sb.length() != 0) {
                // A word joins the current line only if the line plus a space plus the word still
                // fits. Otherwise the line is flushed and the word starts the next one.
                if (fm.getStringBounds(sb.toString() + " " + t, g2d).getWidth() <= width)
                    sb.append(" ");
                else if (sb.length() > 0) {
                    lines.add(sb.toString());
                    sb.setLength(0);
                }
            }
            sb.append(t);
        }
        // This flushes the last line. An empty source yields one empty token, which adds nothing,
        // so the result is an empty array.
        if (sb.length() > 0)
            lines.add(sb.toString());
        return lines.toArray(new String[]{});
    }

    /**
     * Word-wraps the specified text using the specified font (as generated by one of the
     * utility functions above) and the specified text and background colours, the width
     * and height to use and a Boolean flag indicating whether it should be left-aligned
     * at the centre or centred around the centre.
     *
     * @param display   Text to display
     * @param font      Font to use to draw the text
     * @param fgColour  Colour to use for the drawn text
     * @param width     Width of the final result in pixels
     * @param height    Height of the final result in pixels
     * @param isCentred If true the text will be centred on the lines rather than left-aligned at the centre point
     * @param isNaturalSpacing If true will drawn centred vertically but do natural spacing for each line
     * @returns Returns the word-wrapped text written within the specified space
     */
    public static BufferedImage createWrappedTextImage(String display, Font font, Color fgColour,
            int width, int height, boolean isCentred,
            boolean isNaturalSpacing) {
        Color bgColour = new Color(31, 41, 59, 26);
        // The canvas is 2w x 4h and text is drawn from (width/2, height), leaving room on every
        // side before the final crop.
        BufferedImage imgText = new BufferedImage(2 * width, 4 * height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D) imgText.getGraphics();
        gfx.setFont(font);
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        if (display.length() > 0) {
            String lines[] = lines(display, gfx, width);
            // In the default mode lines are spaced evenly, height / count apart, whatever the
            // font's line height. Many lines in a short space can overlap.
            int dh = lines.length > 0 ? height / lines.length : height;
            gfx.setPaint(bgColour);
            gfx.fillRect(0, 0, width, height);
            gfx.setColor(fgColour);
            int actH = 0;
            for (int i = 0; i < lines.length; i++) {
                if (isNaturalSpacing) {
                    // Start at the height of the image
                    gfx.drawString(lines[i], width / 2, (height + actH));
                    actH += (int) gfx.getFontMetrics().getStringBounds(lines[i], gfx).getHeight();
                } else {
                    int actW = (int) gfx.getFontMetrics().getStringBounds(lines[i], gfx).getWidth();
                    // When centred, each line's midpoint sits at x = width, the horizontal centre
                    // of the double-width canvas. Otherwise the lines start at width/2.
                    gfx.drawString(lines[i], isCentred ? width - (actW / 2) : width / 2, height + dh * i);
                }
            }
        }
        // The background fill is then handled by the transparency pass, so only the text decides
        // the crop.
        ImageProcessing.makeTransparent(imgText);
        return isCentred ? ImageProcessing.centre(imgText, width, height) : ImageProcessing.trim(imgText);
    }

    /**
     * Word-wraps the specified text using the specified font (as generated by one of the
     * utility functions above) and the specified text and background colours, the width
     * and height to use and a Boolean flag indicating whether it should be left-aligned
     * at the centre or centred around the centre. This generates centred lines around
     * the centroid of the drawing space provided
     *
     * @param display   Text to display
     * @param font      Font to use to draw the text
     * @param fgColour  Colour to use for the drawn text
     * @param width     Width of the final result in pixels
     * @param height    Height of the final result in pixels
     * @param isCentred If true the text will be centred on the lines rather than left-aligned at the centre point
     * @returns Returns the word-wrapped text written within the specified space
     */
    public static BufferedImage createWrappedTextImage(String display, Font font, Color fgColour,
            int width, int height, boolean isCentred) {
        return FontUtilities.createWrappedTextImage(display, font, fgColour, width, height, isCentred, false);
    }

    /**
     * Word-wraps the specified text using the specified font (as generated by one of the
     * utility functions above) and the specified text and background colours, the width
     * and height to use. This generates centred lines around the centroid of the drawing
     * space provided
     *
     * @param display  Text to display
     * @param font     Font to use to draw the text
     * @param fgColour Colour to use for the drawn text
     * @param width    Width of the final result in pixels
     * @param height   Height of the final result in pixels
     * @returns Returns the word-wrapped text written within the specified space
     */
    public static BufferedImage createWrappedTextImage(String display, Font font, Color fgColour,
            int width, int height) {
        return FontUtilities.createWrappedTextImage(display, font, fgColour, width, height, true);
    }

    /**
     * You have single line text and all you want is the largest font that can
     * currently be rendered within the space specified by width and height.
     * The value returned is to be assumed to be Arial font/bold; null for null or empty text.
     */
    public static Font bestFontForLinearText(String display, int width, int height) {
        BufferedImage imgText = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D) imgText.getGraphics();
        // The check comes after the image is created, so width and height must still be positive
        // even for null or empty text.
        if (display == null || display.isEmpty())
            return null;
        int area = width * height;
        // The starting upper bound assumes each character gets a square of area/len pixels and
        // doubles its side. For 200x50 and 5 chars that is 2000 px, sqrt 44, so size 88.
        int apc = area / display.length();
        int fontSize = ((int) Math.sqrt(apc)) * 2;
        Font font = null;
        int lb = 1;
        int ub = fontSize;
        // The upper bound ub is treated as not fitting. The midpoint rounds down, so the search
        // ends by returning the lb font once the next midpoint equals lb. If the first estimate is
        // 1 or less the loop never runs and null is returned.
        while (lb < ub) {
            font = new Font("Arial", Font.BOLD, fontSize);
            if (fontSize == lb)
                return font;
            gfx.setFont(font);
            Rectangle2D r = gfx.getFontMetrics().getStringBounds(display, gfx);
            // Unlike findBestFontSize, equal width or height counts as fitting here.
            if (r.getWidth() <= width && r.getHeight() <= height)
                lb = fontSize;
            else
                ub = fontSize;
            fontSize = (lb + ub) / 2;
        }
        return font;
    }

    public static Font bestFontForPrewrappedText(String lines[], int width, int height) {
        BufferedImage imgText = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D) imgText.getGraphics();
        // The search starts at size 16 within 1..244. It returns the font once the midpoint falls
        // to the lower bound.
        int fontSize = 16;
        int lb = 1;
        int ub = 244;
        while (lb < ub) {
            Font font = new Font("Arial", Font.BOLD, fontSize);
            if (fontSize == lb)
                return font;
            gfx.setFont(font);
            double maxW = -1;
            double sumH = 0;
            int heights[] = new int[lines.length];
            int widths[] = new int[lines.length];
            int count = 0;
            for (String line : lines) {
                Rectangle2D r = gfx.getFontMetrics().getStringBounds(line, gfx);
                maxW = Math.max(maxW, r.getWidth());
                // Heights are rounded up per line and summed, matching how renderLines advances
                // the baseline, so a chosen size stacks within height.
                sumH += Math.ceil(r.getHeight());
                widths[count] = ((int) Math.ceil(r.getWidth()));
                heights[count] = ((int) Math.ceil(r.getHeight()));
                count++;
            }
            if (maxW <= width && sumH <= height)
                lb = fontSize;
            else
                ub = fontSize;
            fontSize = (lb + ub) / 2;
        }
        return null;
    }

    /**
     * This takes a wrapped-text and tries to work out the best-font to use that will
     * render the text within the space provided. The value returned is to be assumed to be Arial font/bold.
     */

    public static Font bestFontForWrappedText(String display, int width, int height) {
        BufferedImage imgText = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D) imgText.getGraphics();
        int area = width * height;
        // This uses the same area-per-character first guess as bestFontForLinearText, so display
        // must be non-empty.
        int apc = area / display.length();
        int fontSize = ((int) Math.sqrt(apc)) * 2;
        int lb = 1;
        int ub = fontSize;
        while (lb < ub) {
            Font font = new Font("Arial", Font.BOLD, fontSize);
            if (fontSize == lb)
                return font;
            gfx.setFont(font);
            double maxW = -1;
            double sumH = 0;
            // The text is rewrapped at every candidate size because smaller fonts fit more words
            // per line and change the line count.
            String lines[] = lines(display, gfx, width);
            int heights[] = new int[lines.length];
            int widths[] = new int[lines.length];
            int count = 0;
            for (String line : lines) {
                Rectangle2D r = gfx.getFontMetrics().getStringBounds(line, gfx);
                maxW = Math.max(maxW, r.getWidth());
                sumH += Math.ceil(r.getHeight());
                widths[count] = ((int) Math.ceil(r.getWidth()));
                heights[count] = ((int) Math.ceil(r.getHeight()));
                count++;
            }
            if (maxW <= width && sumH <= height)
                lb = fontSize;
            else
                ub = fontSize;
            fontSize = (lb + ub) / 2;
        }
        return null;
    }

    /**
     * Represents the direction of the vector between the space containing the text
     * and each individual glyph as it rendered on a line by line basis
     */
    public enum Justification {
        LEFT, CENTRE_X, RIGHT,
        TOP, CENTRE_Y, BOTTOM
    }

    /**
     * Centres the text within the specified font, foreground colour, width
     * and height relative to the vertical and horizontal scale
     *
     * @param gfx    In-use graphics context
     * @param lines  Lines to render text
     * @param font   Font to render the text with
     * @param fgC    Colour (foreground) to draw the text with
     * @param xoff   X-offset from which to start drawing
     * @param yoff   Y-offset from which to start drawing
     * @param width  Width of the text block
     * @param height Height of the text block
     * @param j      Justification criteria
     */
    public static void renderLines(Graphics2D gfx, String lines[], Font font, Color fgC,
            int xoff, int yoff, int width, int height, Justification j) {
        double SF = 1.0;
        gfx.setFont(font);
        double maxW = -1;
        double sumH = 0;
        for (String line : lines) {
            Rectangle2D r = gfx.getFontMetrics().getStringBounds(line, gfx);
            maxW = Math.max(maxW, r.getWidth());
            sumH += Math.ceil(SF * r.getHeight());
        }
        // The block is first centred vertically, then overridden for TOP or BOTTOM. If the text is
        // taller than height, the offset goes negative and the text starts above yoff.
        int h = (int) (height - sumH) / 2;
        switch (j) {
            case TOP:
                h = 0;
                break;
            case BOTTOM:
                h = (int) (height - sumH);
                break;
            default:
                h = (int) (height - sumH) / 2;
        }
        gfx.setColor(fgC);
        // Each line's height is added before it is drawn, so h is that line's baseline (its
        // bottom) rather than its top.
        for (int i = 0; i < lines.length; i++) {
            // For each line
            h += (int) Math.ceil(SF * gfx.getFontMetrics().getStringBounds(lines[i], gfx).getHeight());
            // All lines share x, computed from the widest line. Justification moves the block as a
            // whole; lines are never aligned one by one.
            int x = (int) (width - maxW) / 2;
            switch (j) {
                case LEFT:
                    x = 0;
                    break;
                case RIGHT:
                    x = (int) (width - maxW);
                    break;
                default:
                    x = (int) (width - maxW) / 2;
            }
            gfx.drawString(lines[i], xoff + x, yoff + h);
        }
    }

    /**
     * Renders a set of pre-wrapped lines onto a new image trimmed to the drawn text
     *
     * @param lines  Lines to render text
     * @param font   Font to render the text with
     * @param fgC    Colour (foreground) to draw the text with
     * @param width  Width of the text block
     * @param height Height of the text block
     * @param j      Justification criteria
     */
    public static BufferedImage renderLines(String lines[], Font font, Color fgC,
            int width, int height, Justification j) {
        // The image is twice the height, and layout uses 1.5x height, so the vertically centred
        // block sits in the upper part with room for descenders. The trim then removes the slack.
        BufferedImage bi = new BufferedImage(width, height * 2, BufferedImage.TYPE_INT_ARGB);
        renderLines(bi.createGraphics(), lines, font, fgC, 0, 0,
                width, height * 3 / 2, j);
        return ImageProcessing.trim(bi);
    }

    /**
     * Word-wraps the text in bold Arial of the given size and renders it with the
     * specified justification onto the space
     *
     * @param gfx     In-use graphics context
     * @param display Text to render
     * @param fSize   Font size
     * @param fgC     Colour (foreground) to draw the text with
     * @param xoff    X-offset from which to start drawing
     * @param yoff    Y-offset from which to start drawing
     * @param width   Width of the text block
     * @param height  Height of the text block
     * @param j       Justification criteria
     */
    public static void renderForSmallSpace(Graphics2D gfx, String display, int fSize, Color fgC,
            int xoff, int yoff, int width, int height, Justification j) {
        double SF = 1.0;
        // Empty text returns before the font is set, so the context is left untouched.
        if (display.length() == 0)
            return;
        gfx.setFont(new Font("Arial", Font.BOLD, fSize));
        double maxW = -1;
        double sumH = 0;
        // Wrapping uses the bold Arial just set, so line breaks match the font that draws them.
        String lines[] = lines(display, gfx, width);
        for (String line : lines) {
            Rectangle2D r = gfx.getFontMetrics().getStringBounds(line, gfx);
            maxW = Math.max(maxW, r.getWidth());
            sumH += Math.ceil(SF * r.getHeight());
        }
        int h = (int) (height - sumH) / 2;
        switch (j) {
            case TOP:
                h = 0;
                break;
            case BOTTOM:
                h = (int) (height - sumH);
                break;
            default:
                h = (int) (height - sumH) / 2;
        }
        gfx.setColor(fgC);
        for (int i = 0; i < lines.length; i++) {
            // For each line
            h += (int) Math.ceil(SF * gfx.getFontMetrics().getStringBounds(lines[i], gfx).getHeight());
            int x = (int) (width - maxW) / 2;
            switch (j) {
                case LEFT:
                    x = 0;
                    break;
                case RIGHT:
                    x = (int) (width - maxW);
                    break;
                default:
                    x = (int) (width - maxW) / 2;
            }
            gfx.drawString(lines[i], xoff + x, yoff + h);
        }
    }

}
