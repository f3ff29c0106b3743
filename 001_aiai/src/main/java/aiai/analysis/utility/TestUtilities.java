package aiai.analysis.utility;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

/**
 * A few functions for testing.
 */
public class TestUtilities
{
    /**
     * private constructor, this is a Helper class.
     */
    private TestUtilities()
    {
    }

    /**
     * The list of 'invalid' tags. If any domain is considered to have any of these tags, it will be excluded from various tests.
     */
    private final static String[] INVALID_TAGS = {"variant", "experimental", "bugged", "abstract", "slowPerformance", "placeholder"};

    /**
     * Do two strings describe the same path on disk
     * @param filename1 first filename
     * @param filename2 second filename
     * @return true if the two refer to the same filename though different absolute and relative paths
     */
    public static boolean isProbablySameFile(String filename1, String filename2)
    {
        // Case and both slash styles are normalised so the paths compare as suffixes, e.g.
        // "C:\\X\\a.json" and "x/a.json" match.
        String fixed1 = filename1.toLowerCase().replace('\\', '*').replace('/', '*');
        String fixed2 = filename2.toLowerCase().replace('\\', '*').replace('/', '*');
        // Match only when one path ends with the other; any suffix counts, so "ba.json" also
        // matches "a.json".
        if (!fixed1.endsWith(fixed2) && !fixed2.endsWith(fixed1))
        {
            return false;
        }
        return true;
    }

    /**
     * @param filename the filename for a domain
     * @return true if there is no reason to exclude it from any category of test
     */
    public static boolean isValid(final String filename)
    {
        try
        {
            // The cheap filename checks run first so rejected files never need a domain built.
            if (filename.contains("Bugged"))
            {
                System.out.println("Rejected " + filename + ": bugged");
                return false;
            }
            if (filename.contains("Experimental"))
            {
                System.out.println("Rejected " + filename + ": experimental");
                return false;
            }
            if (filename.contains("Embargoed"))
            {
                System.out.println("Rejected " + filename + ": embargoed");
                return false;
            }

            final Map<String, Object> json;
            try
            {
                json = DomainWrapper.defaultForTesting(filename).domConfig();
            }
            catch (FactoryException | IOException e)
            {
                System.out.println("Rejected " + filename + ": Can't instantiate");
                return false;
            }

            for (final String badKey : INVALID_TAGS)
            {
                // A tag that is missing counts as false.
                if (JSONUtilities.findBoolean(json, badKey, false))
                {
                    System.out.println("Rejected " + filename + ": " + badKey);
                    return false;
                }
            }
            // Looper files are rejected without any log line.
            if (filename.contains("Looper"))
            {
                return false;
            }
            System.out.println("Accepted " + filename);

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public static BufferedImage domainStateImage(DomainWrapper dw, int w, int h)
    {
        final Domain dom = dw.domain();
        Drawer drawer = dom.getDrawer(w, h, DisplayFlag.uncluttered());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Drawn from player 0's point of view as a human viewer.
        drawer.render(ViewerType.HUMAN, 0, image.createGraphics(), dom, DisplayFlag.uncluttered(), false, true);
        return image;
    }
}
