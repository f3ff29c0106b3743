/*
 * Maps each toolbar or status glyph to its image files and turns them on demand into Swing icons.
 * toIcon loads every file through the drawable resource lookup, repairs transparency, optionally
 * highlights or lowlights, and wraps the results as one multi-resolution image. The icon built for
 * each decoration is cached per constant, so the files are read only on the first request for that
 * decoration.
 */
package aiai.core.icons.main;

import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ImageProcessing;
import aiai.core.utility.ResourceUtilities;

import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;

public enum GlyphImages
{
    TO_START("toStart32.png", "toStart64.png", "toStart200.png"),
    TO_END("toEnd32.png", "toEnd64.png", "toEnd200.png"),
    SAVE_PICTURE("picture.png", "picture64.png", "picture200.png"),
    NUMBERING("number.png", "number64.png", "number200.png"),
    ANNOTATE("hand.png", "hand64.png", "hand200.png"),
    SAVE_MOVIE("animation.png", "animation64.png", "animation200.png"),
    EXAMINE_AI_CHOICES("magnify.png", "magnify64.png", "magnify200.png"),
    INTERNET("internet.png", "internet64.png", "internet200.png"),
    RESIGN("resign32.png", "resign64.png", "resign200.png"),
    RULES("book.png", "book64.png", "book200.png"),
    CLOSE("close.png", "close64.png", "close200.png"),
    ENVELOPE("envelope.png", "envelope64.png", "envelope200.png"),
    CLAIM("claim.png", "claim64.png", "claim200.png"),
    UPLOAD_CLOSE("move-close32.png", "move-close64.png", "move-close200.png"),
    MOVE_SELECT("move32.png", "move64.png", "move200.png"),
    RECALC("calc.png", "calc64.png", "calc200.png"),
    FAVOURITE("favourite.png", "favourite64.png", "favourite200.png"),
    NOT_FAVOURITE("unfavourite.png", "unfavourite64.png", "unfavourite200.png"),
    HINT("hint32.png", "hint64.png", "hint200.png"),
    THINK("think.png", "think64.png", "think200.png"),
    RESTART("restart.png", "restart64.png", "restart200.png"),
    RESEED("reseed.png", "reseed64.png", "reseed200.png"),
    UNDO("undo.png", "undo64.png", "undo200.png"),
    REDO("redo.png", "redo64.png", "redo200.png"),
    PASS("pass.png", "pass64.png", "pass200.png"),
    SWAP("swap.png", "swap64.png", "swap200.png"),
    FORCED("forced.png", "forced64.png", "forced200.png"),
    STOP("stop.png", "stop64.png", "stop200.png"),
    UP("up.png", "up64.png", "up200.png"),
    DOWN("down.png", "down64.png", "down200.png"),
    LEFT("left.png", "left64.png", "left200.png"),
    RIGHT("right.png", "right64.png", "right200.png"),
    DELETE("dustbin.png", "dustbin64.png", "dustbin200.png"),
    WON("win.png", "win64.png", "win200.png"),
    V_HAPPY("winning.png", "winning64.png", "winning200.png"),
    HAPPY("happy.png", "happy64.png", "happy200.png"),
    NEUTRAL("even.png", "even64.png", "even200.png"),
    SAD("sad.png", "sad64.png", "sad200.png"),
    V_SAD("losing.png", "losing64.png", "losing200.png"),
    LOST("lost.png", "lost64.png", "lost200.png"),
    DRAWN("confused.png", "confused64.png", "confused200.png"),
    UNKNOWN_OR_ILLEGAL("astonished.png", "astonished64.png", "astonished200.png"),
    SAVE_AS("save.png", "save64.png", "save200.png"),
    OPEN("open.png", "open64.png", "open200.png"),
    FOLDER_CLOSED("closed.png", "closed64.png", "closed200.png"),
    /**
     * Shares its files with OPEN but caches its icons separately, so the images are loaded twice
     * if both are used.
     */
    FOLDER_OPEN("open.png", "open64.png", "open200.png"),
    GAME_FILE("mgl_file.png", "mgl_file_64.png", "mgl_file_200.png"),
    RANDOM("random.png", "random64.png", "random200.png"),
    PLAY_FIRST("play_first.png", "play_first64.png", "play_first200.png"),
    PLAY_SECOND("play_second.png", "play_second64.png", "play_second200.png"),
    ALL_HUMAN("no_ai.png", "no_ai64.png", "no_ai200.png"),
    ALL_AI("ai_only.png", "ai_only64.png", "ai_only200.png"),
    /**
     * Has only one file, so its multi-resolution image has a single variant and that variant is
     * the base.
     */
    APP_ICON("icon128.png");

    /**
     * Per-constant cache holding one built icon per decoration, indexed by the decoration's
     * ordinal; a null slot means it has not been built yet.
     */
    private final GlyphIcon2 [] myIcons = new GlyphIcon2[3];
    /**
     * File names in the order given to the constructor; the last entry becomes the base image in
     * toIcon.
     */
    private final String [] resources;
    
    private GlyphImages(final String... files)
    {
        this.resources = files;
    }

    public Icon toIcon(final IconDecorations decoration)
    {
        // The ordinal picks the cache slot, so HIGHLIGHT, LOWLIGHT and NONE each get their own
        // icon.
        int iconIndex = decoration.ordinal();
        if (myIcons[iconIndex] != null)
        {
            return myIcons[iconIndex];
        }

        // The array length follows this constant's file count, so APP_ICON yields one image and
        // the other constants three.
        final BufferedImage [] images = new BufferedImage[resources.length];

        for (int i = 0; i < resources.length; i++)
        {
            try
            {
                URL url = 
                        ResourceUtilities.locateResource(
                        "/res/drawable/", resources[i]);
                
                images[i] =     
                    ImageIO.read(url);
                
                // Transparency is fixed on the raw image before any decoration, so highlight and
                // lowlight work on the repaired pixels.
                ImageProcessing.fixTransparency(images[i]);
                
                switch (decoration)
                {
                case HIGHLIGHT:
                {
                    images[i] = ImageProcessing.highlight(images[i]);
                    break;
                }
                case LOWLIGHT:
                {
                    images[i] = ImageProcessing.lowlight(images[i]);
                    break;
                }
                case NONE:
                {
                    break;
                }
                }
            }
            catch (Exception e)
            {
                // A failing file is reported and skipped, leaving its slot as it stood when the
                // exception was thrown, while the remaining files still load.
                e.printStackTrace();
            }
        }

        // The base image index is the last one: with three files it is index 2, the final listed
        // file, and with APP_ICON's single file it is index 0.
        myIcons[iconIndex] = new GlyphIcon2(new BaseMultiResolutionImage(images.length-1, images));
        return myIcons[iconIndex];
    }

}
