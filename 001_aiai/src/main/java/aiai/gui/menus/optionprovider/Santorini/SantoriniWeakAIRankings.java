/*
 * Ranks fixed sets of Santorini heuristic weights against each other in a round-robin tournament.
 * Clicking the option opens an editor on the alpha-beta search settings, and the tournament only
 * starts once the user accepts it. A background worker then plays each unordered pair of weight
 * sets NUM_MATCHES rounds, with both seat orders in each round and randomly drawn powers. It
 * scores each pair as a percentage and reports the results as an HTML table in a scrolling dialog.
 * The same HTML is also returned from the worker.
 */
package aiai.gui.menus.optionprovider.Santorini;

import aiai.analysis.Play;
import aiai.analysis.game.santorini.SantoriniHelper;
import aiai.core.domain.Domain;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JDialog;

import search.AlphaBeta;
import search.Search;

public class SantoriniWeakAIRankings extends CommonOptionProvider {
    private static final long serialVersionUID = 548204957429989654L;

    /**
     * Heuristic names, in the order that DataSets.values is read, so the position of each weight
     * in a DataSets constructor call decides which key it sets.
     */
    static final String[] KEYS = {
            "positionWt", "coverageWt", "partitionWt", "heightWt", "unreachableByOpponentWt", "pieceWt"
    };

    /**
     * A named weight vector that becomes one contestant in the tournament.
     */
    class DataSets {
        final String name;
        final int[] values;

        public DataSets(String name, int ...values) {
            this.name = name;
            this.values = values;
        }

        /**
         * Builds a new map on each call, shaped as {"heuristics": {key: weight}}, so games never
         * share a map. The values array needs at least KEYS.length entries. A shorter one throws
         * ArrayIndexOutOfBoundsException, and extra entries are ignored.
         */
        public Map<String, Object> getMap() {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> heuristics = new HashMap<>();
            map.put("heuristics", heuristics);
            for (int k=0; k<KEYS.length; k++) {
                heuristics.put(KEYS[k], values[k]);
            }
            return map;
        }
    }

    /**
     * The contestants. Each is also a row and column of the table. With these 13 entries there are
     * 13*12/2 = 78 pairs.
     */
    final DataSets[] datasets = {
            new DataSets("Base", 30, 27, 230, 209, 14, 93),
            new DataSets("#2", 86, 182, 154, 232, 254, 41),

            new DataSets("Ev#0", 6, 237, 15, 153, 223, 177),
            new DataSets("Ev#1", 46, 28, 63, 217, 95, 57),
            new DataSets("Ev#2", 4, 78, 155, 212, 79, 120),
            new DataSets("Ev#3", 39, 168, 131, 175, 195, 1),
            new DataSets("Ev#4", 46, 55, 35, 223, 94, 30),
            new DataSets("Ev#5", 59, 191, 181, 220, 222, 65),
            new DataSets("Ev#6", 70, 17, 117, 208, 95, 242),
            new DataSets("Ev#7",  76, 30, 241, 230, 78, 254),
            new DataSets("Ev#8", 71, 154, 167, 238, 211, 193),
            new DataSets("Ev#9", 69, 158, 161, 221, 218, 7),
            new DataSets("Ev#10", 110, 158, 191, 230, 218, 209)

    };

    /**
     * Rounds per pair. Each round is two games, so each pair plays 1000 games.
     */
    private static final int NUM_MATCHES = 500;

    public SantoriniWeakAIRankings() {
        super("Santorini Weak Heuristics...", null, "Santorini Weak Heuristics...", -1, null, OptionAccessType.GAME_DEV);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A single search instance, configured once in doAction, drives every game in the
        // tournament.
        Search s = new AlphaBeta();
        Map<String, Object> defaults = s.defaults();
        defaults.put("exitEarlyOnTime", Boolean.TRUE);
        defaults.put("exitEarlyOnScore", Boolean.TRUE);
        defaults.put("failFast", Boolean.TRUE);
        defaults.put("shortcutMode", Boolean.TRUE);
        defaults.put("maxSearchSecs", -1.0);
        defaults.put("quietMode", Boolean.TRUE);
        defaults.put("searchDepth", 4);

        // An empty filter is passed to SantoriniHelper.powerList as the text the user typed in the
        // dialog.
        defaults.put("powerFilter", "");

        GenericMglEditorDialog settings = new GenericMglEditorDialog("Santorini Power Parameters", defaults);
        settings.setVisible(true);
        // On cancel nothing runs, and no worker is created.
        if (settings.isCancelled) {
            return;
        }

        Workers.BackgroundWorker worker = Workers.getWorker("Santorini power rankings");
        worker.setBackgroundAction(new Workers.BackgroundAction() {

            @Override
            public String doAction(PropertyChangeListener listener) {
                // Settings are applied inside the worker, so they include any edits the user made
                // in the dialog.
                s.init(defaults);

                StringBuilder sb = new StringBuilder();
                String[] powers = SantoriniHelper.powerList(2, false, defaults.get("powerFilter").toString());
                sb.append("<H2>Available powers: ").append(powers.length).append("</H2>");
                sb.append("<p>").append(Arrays.toString(powers)).append("</p>");
                sb.append("<table><tr><th>NAME</th>");
                for (int i = 0; i < datasets.length; i++) {
                    sb.append("<th>").append(datasets[i].name).append("</th>");
                }
                sb.append("</tr>");
                try {
                    SwingWorkerListener swl = new SwingWorkerListener(worker);
                    int count = 0;
                    // Total work equals the number of games: 1000 per pair times n(n-1)/2 pairs.
                    // For 13 sets that is 78,000, which matches the count reported after each
                    // game.
                    swl.startWork(1000 * datasets.length * (datasets.length - 1) / 2);
                    for (int i = 0; i < datasets.length; i++) {
                        sb.append("<tr><th>").append(datasets[i].name).append("</th>");
                        for (int j = 0; j < datasets.length; j++) {
                            // Only the upper triangle is played. Cells on and below the diagonal
                            // show "-", so each pair is listed once, under row i.
                            if (j > i) {
                                int score = 0;
                                for (int pass = 0; pass < NUM_MATCHES; pass++) {
                                    // Both games of a round use the same pair of powers. Only the
                                    // seats are swapped, so neither side gains from a power draw.
                                    String p1 = powers[ThreadLocalRandom.current().nextInt(powers.length)];
                                    String p2 = powers[ThreadLocalRandom.current().nextInt(powers.length)];
                                    Domain dom1 = SantoriniHelper.powerGame(datasets[i].getMap(), p1, p2);
                                    // Each side gets its own domain, built from its own weights,
                                    // for the same power pair.
                                    Domain dom2 = SantoriniHelper.powerGame(datasets[j].getMap(), p1, p2);

                                    // Play: i vs j
                                    Play.play(s, 0, dom1, dom2);
                                    // dom1 was passed first. An mcScore(1) result of 1 earns row i
                                    // two points and 0 earns one point; any other value earns
                                    // none.
                                    switch (dom1.mcScore(1)) {
                                        case 0:
                                            score++;
                                            break;
                                        case 1:
                                            score += 2;
                                            break;
                                    }
                                    count++;
                                    swl.reportProgress(count);

                                    // Play: j vs i
                                    Domain dom11 = SantoriniHelper.powerGame(datasets[i].getMap(), p1, p2);
                                    Domain dom21 = SantoriniHelper.powerGame(datasets[j].getMap(), p1, p2);
                                    // Seats are swapped: set j's domain is passed first, and set i
                                    // is scored through dom11 from index 2.
                                    Play.play(s, 0, dom21, dom11);
                                    switch (dom11.mcScore(2)) {
                                        case 0:
                                            score++;
                                            break;
                                        case 1:
                                            score += 2;
                                            break;
                                    }
                                    count++;
                                    swl.reportProgress(count);
                                }
                                // A pair can score at most 2 points per game over 2*NUM_MATCHES
                                // games, which is 4*NUM_MATCHES points in all. So the cell is row
                                // i's share in percent, for example 1000 of 2000 points gives 50%.
                                // The raw score goes into the color attribute.
                                sb.append("<td").append(" color=").append(score).append(">").append((score * 100) / (4 * NUM_MATCHES)).append("%</td>");
                            } else {
                                sb.append("<td>-</td>");
                            }

                        }
                        sb.append("</tr>");
                    }
                    sb.append("</table>");
                    swl.endWork("");
                    JDialog d = new ScrollingTextDialogue("Comparison results", sb.toString());
                    d.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return sb.toString();
            }
        });
        worker.execute();
    }
}
