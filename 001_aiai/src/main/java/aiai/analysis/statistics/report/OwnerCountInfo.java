/*
 * Charts how many pieces each owner holds over one game and reports the mean change in material at
 * round checkpoints. doCalculations replays either a supplied history and seed or the parent's
 * representative game. It records owned-piece counts before every move and after the last one,
 * stores the mean in config, and writes a stacked-bar PNG through saveHistogram and
 * simpleHistogram. paragraph then reads both config entries to write the HTML section.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.logging.Fields;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONParserException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import search.WorkerListener;

public final class OwnerCountInfo extends BaseGameStat
{
    /**
     * Config key for the absolute path of the saved histogram image.
     */
    private static final String histogram = "histogram";
    private static final String APR = "meanMaterialChangePerRound";

    public OwnerCountInfo(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
    {
        super(dw, parent);
    }

    @Override
    protected void doCalculations(final WorkerListener listener)
    {
        listener.startWork(3);
        // owned has one row per move plus a final row, so the replayed history must be shorter
        // than this bound.
        int maxGameLength = DomainUtils.maxGameLength(dw.initialState(), 1000);
        int[][] owned = new int[maxGameLength][];

        // Slot 0 gets a fixed colour and slots 1..numAgents get each player's inferred colour,
        // lined up with the indices of getOwnedPieceCounts.
        Color[] playerColours = new Color[dw.domain().numAgents() + 1];
        playerColours[0] = Colours.TURDLY.getColour();
        for (int who = 1; who <= dw.domain().numAgents(); who++)
            playerColours[who] = Colours.inferPlayerColour(who, dw.domain().getPlayerName(who)).getColour();

        int[] history;
        Domain dom;
        // optionalHistory and optionalSeed come from the base class; when no history is given, the
        // parent's representative game is used instead.
        if (optionalHistory == null)
        {
            Map<Fields, Object> gameInfo = parent.getRepresentativeGame();
            history = (int[]) gameInfo.get(Fields.Moves);
            dom = dw.newInstance(((Number) gameInfo.get(Fields.Seed)).longValue());
        }
        else
        {
            history = optionalHistory;
            dom = dw.newInstance(optionalSeed);
        }
        listener.reportProgress(1);

        int delta = 0;
        int deltaCount = 0;
        int lastMover = dom.getOwner();
        // Cloned so that checkpoints compare against a snapshot rather than the domain's current
        // counts.
        int[] lastCounts = dom.getOwnedPieceCounts().clone();
        int midx;
        for (midx=0; midx<history.length; midx++)
        {
            owned[midx] = dom.getOwnedPieceCounts();
            // A checkpoint falls each time the turn passes from player 1 to another player. At
            // that point each player's change since the previous checkpoint is added to delta, and
            // deltaCount grows by one per player.
            if (lastMover != dom.getOwner() && lastMover == 1)
            {
                for (int who = 1; who<=dom.numAgents(); who++)
                {
                    delta += owned[midx][who] - lastCounts[who];
                    lastCounts[who] = owned[midx][who];
                    deltaCount++;
                }
            }
            lastMover = dom.getOwner();

            dom.applyNthAction(history[midx]);
        }

        // The counts after the final move close the last partial round; lastCounts is not used
        // again, so it is not updated.
        owned[midx] = dom.getOwnedPieceCounts();
        for (int who = 1; who<=dom.numAgents(); who++)
        {
            delta += owned[midx][who] - lastCounts[who];
            deltaCount++;
        }

        // midx now equals history.length + 1, the number of filled rows, which is used to trim
        // owned.
        midx++;

        // Example: with two players, one checkpoint with changes -1 and 0, then a final one with
        // -1 and -1, gives delta -3 over deltaCount 4, a mean of -0.75.
        double mean = (double)delta / deltaCount;
        config.put(APR, mean);

        listener.reportProgress(2);
        try
        {
            File histogram = saveHistogram(playerColours, Arrays.copyOf(owned, midx));
            config.put(OwnerCountInfo.histogram, histogram.toString());
        }
        catch (IOException e)
        {
            // If writing fails, the histogram key stays unset and paragraph leaves the section
            // out, although APR is already stored.
            e.printStackTrace();
        }

        listener.endWork("Owner counts completed successfully.");
    }

    /**
     * Draws one stacked column per row of counts, with each owner's count as a band in
     * playerColours order from the bottom, scaled so the largest column sum fills the plot height.
     * The margin m is 1% of w, and the integer column width can make the image narrower than w.
     * For example, w=1000 with 13 rows gives m=10, colWidth=75 and an image 995 wide.
     */
    private static BufferedImage simpleHistogram(int w, int h, Color[] playerColours, int[][] counts)
    {
        int m = w/ 100;
        int length = counts.length;
        int colWidth = (w - m - m)/length;
        int width = colWidth * length;
        int height = h - m - m;
        BufferedImage bi = new BufferedImage(width + m + m, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();

        g2d.setColor(Colours.SILVER.getColour());
        g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        // Starting at 1 keeps the scaling divisor non-zero when every count is 0.
        int max = 1;
        for (int midx = 0; midx < counts.length; ++midx)
        {
            int sum = 0;
            for (int who = 0; who < counts[0].length; who++)
            {
                sum += counts[midx][who];
            }

            max = Math.max(max, sum);
        }

        BufferedImage zero = ImageProcessing.trim(FontUtilities.createTextImage("0", 0.7, Color.BLACK, m * 2, m * 2));
        BufferedImage top = ImageProcessing.trim(FontUtilities.createTextImage("" + Math.round(max), 0.7, Color.BLACK, m * 2, m * 2));

        // Axis labels: "0" centred on the bottom margin line and the maximum sum on the top one.
        g2d.drawImage(zero, 0, h - m - zero.getHeight()/2, null);
        g2d.drawImage(top, 0, m - top.getHeight()/2, null);
        g2d.setStroke(new BasicStroke(4));

        for (int midx = 0; midx < counts.length; ++midx)
        {
            int x1 = m + colWidth * midx;
            // x2 ends one pixel short of the next column's start, which leaves a gap between
            // columns.
            int x2 = m + colWidth * (midx + 1) - 1;
            int sum = 0;
            for (int who = 0; who < counts[0].length; who++)
            {
                // The multiplication comes before the division, so integer band edges keep their
                // precision.
                int y1 = h - m - height * sum/ max;
                sum += counts[midx][who];
                int y2 = h - m - height * sum/ max;

                g2d.setColor(playerColours[who]);
                g2d.fillRect(x1, y2, x2 - x1, y1 - y2);
            }
        }

        g2d.dispose();

        return bi;
    }

    private File saveHistogram(Color[] playerColours, int[][] counts) throws IOException
    {
        BufferedImage bi = simpleHistogram(parent.histogramWidth, parent.histogramHeight, playerColours, counts);
        File folder = reportFile.getParentFile();
        if (!folder.exists())
        {
            folder.mkdirs();
        }

        // Only the domain name is sanitised; the fixed suffix is appended afterwards.
        File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()) + "_owner_counts.png");
        ImageIO.write(bi, "png", imgFile);
        return imgFile;
    }

    @Override
    public Map<String, Object> params()
    {
        return new HashMap<>();
    }

    @Override
    public void setParams(Map<String, Object> params)
    {
    }

    @Override
    public void htmlTableOfContents(StringBuilder sb)
    {
        // This entry is always added, although paragraph writes the section only when a histogram
        // path is stored.
        sb.append("<li><a href=\"#").append(this.getClass().getSimpleName()).append("\">").append("Change in Material Per Turn").append("</a></li>\n");
    }

    @Override
    public void paragraph(StringBuilder report)
    {
        if (config.containsKey(histogram))
        {
            report.append("<div class=\"section\">\n");
            // The image path is made relative to the report's folder so the img tag works wherever
            // the report folder is moved.
            Path pathBase = Paths.get(parent.reportFile.getParent());
            Path pathAbsolute = Paths.get(config.get(histogram).toString());
            Path pathRelative = pathBase.relativize(pathAbsolute);
            report.append("<h2 id=\"").append(this.getClass().getSimpleName()).append("\">").append("Change in Material Per Turn").append("</h2>\n");
            report.append("<img src=\"" + pathRelative.toString() + "\">\n");

            Double apr = (Double) config.get(APR);
            // The summary table appears only when a mean was stored by doCalculations.
            if (apr != null)
            {
                report.append("<table class = \"compact_report\">\n");
                report.append("<tr>");
                report.append("<th>Mean change in material/round</th>");
                report.append("<td>").append(Definitions.twodp.format(apr.doubleValue())).append("</td>");
                report.append("<td class=\"footnote\">Complete round of play (all players)</td>");
                report.append("</tr>\n");
                report.append("</table>\n");
            }
            report.append("<p class=\"footnote\">This chart is based on a single representative* playout, and gives a feel for the change in material over the course of a game. (* Representative in the sense that it is close to the mean length.)</p>\n");

            report.append("</div>\n");
        }
    }

    @Override
    protected boolean updateRequired()
    {
        return true;
    }

    @Override
    protected List<String> results ()
    {
        List<String> results = new ArrayList<>();
        return results;
    }

    @Override
    protected List<String> headers()
    {
        List<String> headers = new ArrayList<>();
        return headers;
    }

    @Override
    public boolean isGameConsumer()
    {
        return true;
    }
}
