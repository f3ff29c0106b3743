package aiai.analysis.utility;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Helper methods for working with domains.
 */
public final class DomainUtils
{
    /**
     * Report true if the two domains have the same owner and the same number of moves, and every move of {@code dom2} is also a move of {@code dom1}.
     * @param dom1 a domain to compare
     * @param dom2 another domain to compare
     * @return true if the two domains have the same moves.
     */
    public static boolean domainsHaveEqualMoveLists(final Domain dom1, final Domain dom2)
    {
        // Owner is compared with !=, so it is equal only when it is the same value or reference.
        if (dom1.getOwner() != dom2.getOwner())
        {
            return false;
        }
        if (dom1.numActions() != dom2.numActions())
        {
            return false;
        }
        // Moves are matched by notation text, so duplicates within dom1 collapse and the check is
        // only that every dom2 move is present.
        final Set<String> moves = new HashSet<>();
        for (final ActionInstance ai : dom1.generateActions())
        {
            moves.add(ai.notation(dom1));
        }
        for (final ActionInstance ai : dom2.generateActions())
        {
            if (!moves.contains(ai.notation(dom2)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports whether two domains have the same moves recommended. Only checks which moves are recommended, not their order.
     * @param dom1 a domain to compare
     * @param dom2 another domain to compare
     * @return whether the two domains recommend the same moves.
     */
    public static boolean domainsHaveEqualRecommendationLists(final Domain dom1, final Domain dom2)
    {
        // The -1 arguments are passed the same way in every call in this class.
        final int[] r1 = dom1.recommendedMoveOrder(dom1.getOwner(), -1, -1, -1);
        final int[] r2 = dom2.recommendedMoveOrder(dom2.getOwner(), -1, -1, -1);
        if (r1.length != r2.length)
        {
            return false;
        }

        // Sized to the larger action count; a recommended index at or beyond that would throw.
        final boolean[] recommendations = new boolean[Math.max(dom1.numActions(), dom2.numActions())];

        for (final int mv : r1)
        {
            recommendations[mv] = true;
        }

        // With equal lengths and no duplicates, every r2 move found in r1 means the two sets are
        // the same; repeats in r1 could hide a missing move.
        for (final int mv : r2)
        {
            if (!recommendations[mv])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @param dom the domain to fetch a formatted report on
     * @return a location on disk, under the application folder, where a formatted report can go
     */
    private static File getLogFile(final Domain dom)
    {
        final String baseFolder = FileUtils.getAppLocation();
        final File base = new File(baseFolder);
        // A new folder named by the current millisecond is used for each report, so the fixed
        // image names dom1.png and dom2.png don't overwrite earlier reports.
        final File folder = new File(base, "analysis/diff/" + System.currentTimeMillis());
        if (!folder.exists())
        {
            folder.mkdirs();
        }

        final StringBuilder name = new StringBuilder();
        // The name may hold characters that aren't allowed in file names, so it is sanitised
        // before use.
        name.append(dom.getClass().getSimpleName()).append("_").append(dom.getInitialStateDescription()).append(".html");

        return new File(folder, FileUtils.sanitiseFileName(name.toString()));
    }

    /**
     * Generate an HTML report comparing these two domains and write it to disk.
     * @param initialState the domain that was initialised
     * @param dom1 a post-state domain
     * @param dom2 another post-state domain to compare to dom1
     * @return the path of the written report
     * @throws Exception by all manner of things
     */
    public static String reportDifferences(final Domain initialState, final Domain dom1, final Domain dom2) throws Exception
    {
        // The images are written into the same folder as the report so the relative img links
        // resolve.
        final File f = getLogFile(dom1);
        final File folder = f.getParentFile();

        final List<String> lines = new ArrayList<>();

        lines.add("<html>");
        lines.add("<head></head>");
        lines.add("<body>");
        lines.add("<h1>" + dom1.getClass().getSimpleName() + " " + dom1.getInitialStateDescription() + " difference report</h1>");
        lines.add("<p>");
        lines.add("<table rules=\"all\">");
        lines.add("<tr><th/><th>Domain 1</th><th>Domain 2</th></tr>");

        final BufferedImage img1 = new BufferedImage(640, 400, BufferedImage.TYPE_INT_ARGB);
        dom1.getDrawer(640, 400, DisplayFlag.uncluttered()).render(ViewerType.OMNISCIENT, dom1.getOwner(), img1.createGraphics(), dom1, DisplayFlag.uncluttered(), false, true);
        final File dom1imgFile = new File(folder, "dom1.png");
        ImageIO.write(img1, "png", dom1imgFile);

        final BufferedImage img2 = new BufferedImage(640, 400, BufferedImage.TYPE_INT_ARGB);
        dom2.getDrawer(640, 400, DisplayFlag.uncluttered()).render(ViewerType.OMNISCIENT, dom2.getOwner(), img2.createGraphics(), dom2, DisplayFlag.uncluttered(), false, true);
        final File dom2imgFile = new File(folder, "dom2.png");
        ImageIO.write(img2, "png", dom2imgFile);

        lines.add("<tr><th>Position</th><td><img src=\"dom1.png\"></td><td><img src=\"dom2.png\"></td></tr>\n");

        final StringBuilder moves = new StringBuilder();
        moves.append("<tr><th>Moves</th>");
        moves.append("<td>");
        //
        // listed moves against the other domain: black = same place, olive = elsewhere in the other list, red = missing from it
        //
        appendMoves(moves, dom1, dom2);
        moves.append("</td><td>");
        appendMoves(moves, dom2, dom1);
        moves.append("</td></tr>\n");

        lines.add(moves.toString());
        final StringBuilder rec = new StringBuilder();
        rec.append("<tr><th>Recommended</th>");
        rec.append("<td>");
        appendRec(rec, dom1, dom2);
        rec.append("</td><td>");
        appendRec(rec, dom2, dom1);
        rec.append("</td></tr>\n");

        lines.add(rec.toString());

        lines.add("</table>\n");
        lines.add("</p>\n");
        lines.add("</body>\n");
        lines.add("</html>\n");
        Files.write(f.toPath(), lines);

        return f.toString();
    }

    private static void appendRec(final StringBuilder rec, final Domain dom, final Domain ref)
    {
        // Reference moves are matched by description text, while the black case compares indices
        // at the same position.
        final int[] refRecs = ref.recommendedMoveOrder(ref.getOwner(), -1, -1, -1);
        final Set<String> refMoves = new HashSet<>();
        for (final int m : refRecs)
        {
            refMoves.add(ref.actionDescription(m));
        }
        final int[] domRecs = dom.recommendedMoveOrder(dom.getOwner(), -1, -1, -1);
        for (int midx = 0; midx < domRecs.length; midx++)
        {
            if (midx > 0)
            {
                rec.append("<br/>\n");
            }

            final int m = domRecs[midx];
            final String label = dom.actionDescription(m);

            // Black means the same move index at the same rank; olive means the same description
            // at another rank; red means it isn't in the reference list.
            if (midx < refRecs.length && m == refRecs[midx])
            {
                // Numbers shown are the move index plus one, not the rank in the recommended list.
                rec.append("<span style=\"color:black\">").append(m + 1).append(". ").append(label).append(", hash:").append(Long.toHexString(dom.relativeActionHash(m))).append("</span>");
            }
            else if (refMoves.contains(label))
            {
                rec.append("<span style=\"color:olive\">").append(m + 1).append(". ").append(label).append(", hash:").append(Long.toHexString(dom.relativeActionHash(m))).append("</span>");
            }
            else
            {
                rec.append("<span style=\"color:red\">").append(m + 1).append(". ").append(label).append(", hash:").append(Long.toHexString(dom.relativeActionHash(m))).append("</span>");
            }
        }
    }

    private static void appendMoves(final StringBuilder moves, final Domain dom, final Domain ref)
    {
        final Set<String> refMoves = new HashSet<>();
        // Descriptions are collected once so each dom move can be checked against the whole
        // reference list.
        for (int m = 0; m < ref.numActions(); m++)
        {
            refMoves.add(ref.actionDescription(m));
        }
        for (int m = 0; m < dom.numActions(); m++)
        {
            if (m > 0)
            {
                moves.append("<br/>\n");
            }

            final String label = dom.actionDescription(m);
            // Black means the same description at the same index; olive means present elsewhere;
            // red means absent from ref.
            if (m < ref.numActions() && label.equals(ref.actionDescription(m)))
            {
                moves.append("<span style=\"color:black\">").append(m + 1).append(". ").append(label).append(", hash:").append(Long.toHexString(dom.relativeActionHash(m))).append("</span>");
            }
            else if (refMoves.contains(label))
            {
                moves.append("<span style=\"color:olive\">").append(m + 1).append(". ").append(label).append(", hash:").append(Long.toHexString(dom.relativeActionHash(m))).append("</span>");
            }
            else
            {
                moves.append("<span style=\"color:red\">").append(m + 1).append(". ").append(label).append(", hash:").append(Long.toHexString(dom.relativeActionHash(m))).append("</span>");
            }
        }
    }
}
