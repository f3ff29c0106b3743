/*
 * Builds the player-bias section of a game report from logged game results. doCalculations walks
 * the parent report's log lines once, sums each player's per-game result and sorts every game into
 * tie, draw, fail, decisive or unclassifiable. It then stores those counts and the per-player sums
 * in the shared config map. paragraph, results and headers read only from config, so the
 * calculations must have run before any of them. updateRequired asks for a rerun when nothing is
 * stored yet or the log has grown. Each player's figure is a win percentage, with draws counted as
 * half a win, followed by a confidence range.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.WorkerListener;

public class BiasInfo extends BaseGameStat
{

    /**
     * Config keys for the game-level counts. Per-player score sums sit in the same map under the
     * key that playerKey returns.
     */
    private static final String RECORD_COUNT = "recordCount";
    private static final String TIE_COUNT = "tieCount";
    private static final String DRAW_COUNT = "drawCount";
    private static final String FAIL_COUNT = "failCount";
    private static final String UNCLASSIFIABLE_COUNT = "unclassifiableCount";
    private static final String DECISIVE_COUNT = "decisiveCount";
    
    
    public BiasInfo(DomainWrapper dw, GameReport parent) throws Exception
    {
        super(dw, parent);
    }

    /**
     * There are no tunable parameters: params returns an empty map and setParams below ignores its
     * input.
     */
    @Override
    public Map<String, Object> params()
    {
        return new HashMap<String, Object>();
    }

    @Override
    public void setParams(Map<String, Object> params)
    {
        return;
    }

    @Override
    public void htmlTableOfContents(StringBuilder sb)
    {
        // The anchor matches the h2 id written in paragraph, because both use the simple class
        // name.
        sb.append("<li><a href=\"#" + getClass().getSimpleName() + "\">Win % By Player (Bias)</a></li>\n");
    }
    
    @Override
    public void paragraph(StringBuilder report)
    {
        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\"" + getClass().getSimpleName() + "\">Win % By Player (Bias)</h2>\n");
        
        // These counts exist only after doCalculations has stored them. A missing key makes the
        // intValue call fail with a NullPointerException.
        int count = ((Number)config.get(RECORD_COUNT)).intValue();
        int ties =  ((Number)config.get(TIE_COUNT)).intValue();
        int draws =  ((Number)config.get(DRAW_COUNT)).intValue();
        int fails =  ((Number)config.get(FAIL_COUNT)).intValue();
        int unclassifiable =  ((Number)config.get(UNCLASSIFIABLE_COUNT)).intValue();
        int decisive =  ((Number)config.get(DECISIVE_COUNT)).intValue();

        report.append("<table class = \"compact_report\">\n");
         
        //
        // Win rate strings
        //
        for (int who=1; who <= dw.domain().numAgents(); who++)
        {
            String key = playerKey(who);
            // One row per player, numbered from 1 to numAgents, in the same order that results and
            // headers use.
            String winPctWithRange = winPctWithRange(count, who);
            report.append("<tr>");
            report.append("<th>").append(key + " win %").append("</th>");
            report.append("<td>").append(winPctWithRange).append("</td>");
            report.append("<td class=\"footnote\">").append("Includes draws = 50%").append("</td>");
            report.append("</tr>\n");
        }
        
        //
        // Other statistics
        //
        if (ties > 0)
        {
            // Tie, fail and unclassifiable rows appear only when non-zero, while the draw and
            // decisive rows always appear. Each value is a share of all logged games; for example,
            // 3 draws in 40 games gives 100.0*3/40 = 7.5 before formatting.
            addRow(report, 100.0*ties/count, "Tie %", "Percentage of games where all players win.");
        }
        addRow(report, 100.0*draws/count, "Draw %", "Percentage of games where all players draw.");
        if (fails > 0)
        {
            addRow(report, 100.0*fails/count, "Fail %", "Percentage of games where all players lose.");
        }
        if (unclassifiable > 0)
        {
            addRow(report, 100.0*unclassifiable/count, "Unclassifiable %", "Percentage of games without a clear result.");
        }
        addRow(report, 100.0*decisive/count, "Decisive %", "Percentage of games with a single winner.");
        report.append("<tr><th>Samples</th><td>"+count+"</td><td class=\"footnote\">Quantity of logged games played</td></tr>\n");

        report.append("</table>\n");

        report.append("<p class=\"footnote\">Note: that win/loss statistics may vary depending on thinking time (horizon effect, etc.), bad heuristics, bugs, and other factors, so should be taken with a pinch of salt. (Given perfect play, any game of pure skill will always end in the same result.)</p>\n");
        report.append("<p class=\"footnote\">Note: Ai Ai differentiates between states where all players draw or win or lose; this is mostly to support cooperative games.</p>\n");
        report.append("</div>\n\n");
    }

    /**
     * Writes one three-cell row: the title, the value formatted with Definitions.twodp, and the
     * footnote.
     */
    private static void addRow(StringBuilder report, double val, String title, String footnote)
    {
        report.append("<tr>");
        report.append("<th>").append(title).append("</th>");
        report.append("<td>").append(Definitions.twodp.format(val)).append("</td>");
        report.append("<td class=\"footnote\">").append(footnote).append("</td>");
        report.append("</tr>");
    }

    @Override
    protected List<String> results()
    {
        // One entry per player, in player order, lined up with the labels from headers.
        int count = ((Number)config.get(RECORD_COUNT)).intValue();

        //
        // Win rate strings
        //
        List<String> results = new ArrayList<String>();
        for (int who=1; who <= dw.domain().numAgents(); who++)
        {
            String winPctWithRange = winPctWithRange(count, who);
            results.add(winPctWithRange);
        }
        return results;
    }

    /**
     * Turns a player's summed result into a win percentage in which draws count as half a win. It
     * then appends the ± sign and the range from BayesianStats at the Z95 level.
     */
    private String winPctWithRange(int count, int who)
    {
        String key = playerKey(who);
        int val = ((Number)config.get(key)).intValue();
        // For results of -1, 0 or 1, val lies between -count (all losses) and count (all wins), so
        // adding count and halving maps it onto 0..1. For example, 6 wins, 2 draws and 2 losses
        // give val = 4 and count = 10, so (4 + 10) * 0.5 / 10 = 0.7, which equals (6 + 2 * 0.5) /
        // 10.
        double normalised = (val + count) * 0.5 / count;
        BayesianStats stats = new BayesianStats(normalised, count);
        double pct = 100.0*normalised;
        // The range is computed from the normalised rate and the sample count, then scaled to
        // percentage points like pct.
        double range = 100.0*stats.range(ConfidenceIntervals.Z95);
        String winPctWithRange = Definitions.twodp.format(pct) + "\u00B1" + Definitions.twodp.format(range);
        return winPctWithRange;
    }

    private String playerKey(int who)
    {
        // Serves as both the displayed player label and the config key for that player's score
        // sum, so the writer and the readers must build it the same way.
        return who + ": " + dw.domain().getPlayerName(who);
    }

    @Override
    protected List<String> headers()
    {
        List<String> headers = new ArrayList<String>();
        for (int who=1; who <= dw.domain().numAgents(); who++)
        {
            String key = playerKey(who);
            headers.add(key + " win %");
        }
        return headers;
    }

    @Override
    protected void doCalculations(WorkerListener listener)
    {
        // Sized numPlayers + 1 so that a player number indexes its own slot directly. Slot 0 stays
        // unused, because result arrays are read from index 1.
        int numPlayers = dw.domain().numAgents();
        int [] scores = new int[numPlayers+1];
        int ties = 0;
        int draws = 0;
        int fails = 0;
        int unclassifiable = 0;
        int decisive = 0;
        
        // Progress is measured in games, with one report per log line.
        listener.startWork(parent.getLoglines().size());
        int count = 0;
        
        for (Map<Fields, Object> gameInfo : parent.getLoglines())
        {
            // Per-player result: -1 loss, 0 draw, 1 win
            int [] result = (int[])gameInfo.get(Fields.Result);
            int winners = 0;
            int drawers = 0;
            int losers = 0;
            
            // Stopping at the shorter of the two arrays means a result array with fewer or more
            // entries than there are players neither throws nor writes past the end of scores.
            for (int who=1; who < result.length && who < scores.length; who++)
            {
                scores[who] += result[who];
                // Any value other than -1, 0 or 1 still adds to the score sum but counts as
                // neither loser, drawer nor winner. That pushes the game into unclassifiable
                // unless it has exactly one winner.
                switch (result[who])
                {
                case -1:
                    losers += 1;
                    break;
                case 0:
                    drawers += 1;
                    break;
                case 1:
                    winners += 1;
                    break;
                }
            }
            
            // The checks run in this order, so a one-player win counts as a tie rather than as
            // decisive. With three players, results 1,-1,-1 are decisive, while 1,1,-1 and 0,0,-1
            // are unclassifiable.
            if (winners == numPlayers)
            {
                ties += 1;
            }
            else if (drawers == numPlayers)
            {
                draws += 1;
            }
            else if (losers == numPlayers)
            {
                fails += 1;
            }
            else if (winners == 1)
            {
                decisive += 1;
            }
            else
            {
                unclassifiable += 1;
            }
            
            count += 1;
            listener.reportProgress(count);
        }

        // Stored as the log size, which equals count here. updateRequired compares it against the
        // log size on later calls.
        config.put(RECORD_COUNT, parent.getLoglines().size());
        config.put(TIE_COUNT, ties);
        config.put(DRAW_COUNT, draws);
        config.put(FAIL_COUNT, fails);
        config.put(UNCLASSIFIABLE_COUNT, unclassifiable);
        config.put(DECISIVE_COUNT, decisive);
        
        for (int who=1; who <= numPlayers; who++)
        {
            String key = playerKey(who);
            config.put(key, scores[who]);
        }

        listener.endWork("Bias analysis complete.");
    }

    @Override
    protected boolean updateRequired()
    {
        // A rerun is needed only when nothing is stored or more log lines exist than were counted.
        // An unchanged or shorter log keeps the stored figures.
        if (!config.containsKey(RECORD_COUNT)) return true;
        
        int oldCount = ((Number)config.get(RECORD_COUNT)).intValue();
        if (oldCount < parent.getLoglines().size()) return true;
        
        return false;
    }

    @Override
    public boolean isGameConsumer()
    {
        return true;
    }
}
