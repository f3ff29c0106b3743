/*
 * Builds the application icon as a multi-resolution image from two PNG files, each found by
 * searching several resource locations in turn; image() returns null instead of throwing when
 * reading fails.
 */
package aiai.core.icons.main;

import aiai.core.utility.ResourceUtilities;

import java.awt.Image;
import java.awt.image.BaseMultiResolutionImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Multi-resolution application icon.
 */
public class AiAiImage extends BaseMultiResolutionImage
{
    public AiAiImage() throws IOException
    {
        // icon.png comes first, so it is the base variant and icon128.png is the alternative.
        super(new Image[] {
                ImageIO.read(findResource("icon.png")),
                ImageIO.read(findResource("icon128.png"))});
    }

    /**
     * Returns the first non-null URL from the class-relative, drawable directory, root and two
     * source-tree paths, and throws when all five miss.
     */
    private static URL findResource(final String resource)
    {
        URL test = AiAiImage.class.getResource(resource);
        if (test != null) return test;

        test = ResourceUtilities.locateResource("/res/drawable/", resource);
        if (test != null) return test;
        
        test = AiAiImage.class.getResource("/" + resource);
        if (test != null) return test;
        
        test = AiAiImage.class.getResource("/main/resource/" + resource);
        if (test != null) return test;
        
        test = AiAiImage.class.getResource("/src/main/resource/" + resource);
        if (test != null) return test;
        
        throw new IllegalArgumentException("Can't find resource! "+resource);
    }

    public static AiAiImage image()
    {
        try
        {
            return new AiAiImage();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

}
