package aiai.analysis.arena;

import aiai.analysis.Play;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;

import java.util.HashMap;
import java.util.Map;

/**
 * Tallies the outcome of every game in an arena by team and by seat. The update methods are
 * synchronized because arena games run on several worker threads at once.
 */
public class ArenaResults {
    // number of snapshots recorded for each team.
    final int pcounts[];
    // total score for each team (2 points for win, 1 for draw, 0
    // for defeat).
    final int ptotals[];

    // cumulative statistics by team.
    final int cumDepths[];
    /**
     * Indexed by team like the other cumulative arrays; sized to the team count in the
     * constructor.
     */
    final int cumIts[];
    final double cumTimes[];
    final int cumCount[];

    // cumulative statistics by game result, for game length.
    final int[] cumGameLengths;

    // most recent snapshot for each team.
    final Snapshot snapshots[];

    // wins, draws and losses by team, then by position (0 = 1st, 1 = 2nd player).
    private int[][] winsByTeamAndPos;
    private int[][] drawsByTeamAndPos;
    private int[][] lossesByTeamAndPos;

    // the number of games won by the first player.
    int fpb;
    // the number of games recorded.
    int fpbCount;

    // the number of drawn games
    int draws;

    // the number of errors that happened
    int errors;

    // the total lengths of all games completed.
    int cumLength;

    private Map<String, DrawDetails> drawDetails;

    // allocate a matrix of results,
    public ArenaResults(int numTeams, int numTrials) {
        // One row per team with room for numTrials snapshots. A team plays in more than one game
        // per trial when there are three or more teams, so a row can fill before play ends, and
        // further snapshots for that team are dropped.
        results = new Snapshot[numTeams][numTrials];
        snapshots = new Snapshot[numTeams];
        pcounts = new int[numTeams];
        ptotals = new int[numTeams];
        cumDepths = new int[numTeams];
        cumIts = new int[numTeams];
        cumTimes = new double[numTeams];
        cumCount = new int[numTeams];
        // The second dimension is the seat (0 or 1). It is sized by team count, which only works
        // while there are at least two teams.
        winsByTeamAndPos = new int[numTeams][numTeams];
        drawsByTeamAndPos = new int[numTeams][numTeams];
        lossesByTeamAndPos = new int[numTeams][numTeams];
        // Indexed by LOSS_IDX, DRAW_IDX and WIN_IDX, so game length is kept per outcome from the
        // first player's view.
        cumGameLengths = new int[3];
        drawDetails = new HashMap<>();
    }

    private static final int WIN_IDX = 2, DRAW_IDX = 1, LOSS_IDX = 0;

    // the array of scores recorded for different players.
    final Snapshot[][] results;

    /**
     * Add a result to the list of results achieved, which will maintain the
     * number of wins/losses and positional advantage.
     *
     * @param game              the finished game; its final state is recorded for draws.
     * @param score             the score from the first player's view: 0 is a draw,
     *                          1 a win, anything else a loss.
     * @param teamPlayingFirst  the team that made the first move.
     * @param teamPlayingSecond the team that moved second.
     * @param moveCount         the length of the game.
     */
    synchronized void addResult(Domain game, int score, int teamPlayingFirst, int teamPlayingSecond, int moveCount) {
        // The default branch sits between the cases, but only 0 and 1 are matched explicitly.
        // Every other score, including negative ones, is counted as a first-player loss.
        switch (score) {
            case 0:
                ptotals[teamPlayingFirst]++;
                ptotals[teamPlayingSecond]++;
                drawsByTeamAndPos[teamPlayingFirst][0]++;
                drawsByTeamAndPos[teamPlayingSecond][1]++;
                cumGameLengths[DRAW_IDX] += moveCount;
                // Draws are grouped by the human-readable description of their final position, so
                // identical drawn endings share one DrawDetails entry.
                String finalState = game.stateDescription(ViewerType.HUMAN, 1);
                DrawDetails details = drawDetails.get(finalState);
                if (details == null) {
                    details = new DrawDetails();
                }
                details.count++;
                details.totalLength += moveCount;
                // The put is needed only for a new entry; putting back an existing one is
                // harmless.
                drawDetails.put(finalState, details);
                draws++;
                break;
            default:
                ptotals[teamPlayingSecond] += 2;
                lossesByTeamAndPos[teamPlayingFirst][0]++;
                winsByTeamAndPos[teamPlayingSecond][1]++;
                cumGameLengths[LOSS_IDX] += moveCount;
                break;
            case 1:
                ptotals[teamPlayingFirst] += 2;
                winsByTeamAndPos[teamPlayingFirst][0]++;
                lossesByTeamAndPos[teamPlayingSecond][1]++;
                cumGameLengths[WIN_IDX] += moveCount;
                fpb++;
        }
        // Counts every game whatever its score, so fpbCount minus draws minus fpb gives the
        // first-player losses.
        fpbCount++;

        // Record the snapshot if there is some space for it.
        if (pcounts[teamPlayingFirst] < results[teamPlayingFirst].length) {
            // The snapshot holds the game count so far (1-based) and the running points total. For
            // example, a team's third game with 5 points gives Snapshot(3, 5).
            Snapshot s = new Snapshot(pcounts[teamPlayingFirst] + 1, ptotals[teamPlayingFirst]);
            results[teamPlayingFirst][pcounts[teamPlayingFirst]] = s;
            snapshots[teamPlayingFirst] = s;
            pcounts[teamPlayingFirst]++;
        }
        if (pcounts[teamPlayingSecond] < results[teamPlayingSecond].length) {
            Snapshot s = new Snapshot(pcounts[teamPlayingSecond] + 1, ptotals[teamPlayingSecond]);
            results[teamPlayingSecond][pcounts[teamPlayingSecond]] = s;
            snapshots[teamPlayingSecond] = s;
            pcounts[teamPlayingSecond]++;
        }
    }

    /**
     * Adds per-move search statistics for both seats of one game. Index 0 in stats is the first
     * player and index 1 the second.
     */
    public synchronized void logStats(Play.PlayStats stats, int teamPlayingFirst, int teamPlayingSecond) {
        // given the stats from the moves made, update statistics for teams in the arena
        cumDepths[teamPlayingFirst] += stats.getMedianDepth(0);
        cumIts[teamPlayingFirst] += stats.sumIts[0];
        cumTimes[teamPlayingFirst] += stats.sumSecs[0];

        cumDepths[teamPlayingSecond] += stats.getMedianDepth(1);
        cumIts[teamPlayingSecond] += stats.sumIts[1];
        cumTimes[teamPlayingSecond] += stats.sumSecs[1];

        // game length takes a bit of working out - we don't know directly
        // how many moves team 2 made, but as it would have gone second
        // then we assume floor if there were an odd number
        int gamesForSecond = stats.gameLength >> 1;
        // The second player gets the floor of half the plies and the first player the rest. For
        // example, a game of 7 plies gives 3 to the second player and 4 to the first.
        cumCount[teamPlayingSecond] += Math.max(0, gamesForSecond);

        // First team always gets the ceiling count
        cumCount[teamPlayingFirst] += Math.max(0, stats.gameLength - gamesForSecond);

        cumLength += stats.gameLength;
    }

    /**
     * Points rate of the first player on a 0 to 1 scale, with a win worth 1 and a draw worth 0.5.
     * For example, 6 wins and 2 draws in 10 games gives (12+2)/20 = 0.7. Gives NaN while no games
     * are recorded.
     */
    public double mean() {
        return (2 * fpb + draws) / (2.0 * (fpbCount));
    }

    public String summary(ConfidenceIntervals confidence) {
        BayesianStats bs = new BayesianStats(mean(), fpbCount);
        // Derived rather than counted, so it includes every score that addResult treated as a
        // loss.
        int fpLosses = fpbCount - draws - fpb;
        String fpWinLen = fpb <= 0 ? "--": Definitions.twodp.format((double)cumGameLengths[WIN_IDX] / (double)fpb);
        String fpDrawLen = draws <= 0 ? "--": Definitions.twodp.format((double)cumGameLengths[DRAW_IDX] / (double)draws);
        String fpLossLen = fpLosses <= 0 ? "--": Definitions.twodp.format((double)cumGameLengths[LOSS_IDX] / (double)fpLosses);
        String text = "1st player w=" + fpb + ", d=" + draws + ", l=" + fpLosses + " win%: " +
                Definitions.twodp.format(100 * bs.w1) +
                "+/-" + Definitions.twodp.format(100 * bs.range(confidence)) + ", game length " +
                fpWinLen + "/" + fpDrawLen + "/" + fpLossLen + (errors > 0 ? ", errors " +
                Definitions.twodp.format(errors * 100.0 / (fpbCount + errors)) + "%" : "") + " after " + fpbCount + " games";
        return text;
    }


    /**
     * Prints one line per distinct drawn final position. count is never zero for a stored entry,
     * so the integer division cannot divide by zero.
     */
    public void drawSummary() {
        for (Map.Entry<String, DrawDetails> entry : drawDetails.entrySet()) {
            System.out.println(entry.getKey() + ": count=" + entry.getValue().count + ", mean game length=" +
                    (entry.getValue().totalLength / entry.getValue().count));
        }
    }

    /**
     * Summarises one team's latest snapshot. dummy is added to both the game count and the points
     * total before the estimate, which adds dummy pretend games scored half each and pulls a small
     * sample towards 0.5. For example, 4 points from 3 games with dummy 20 gives (4+20)/(2*23),
     * about 0.52.
     */
    public String teamSummary(ConfidenceIntervals confidence, int teamIdx, int dummy) {
        Snapshot last = snapshots[teamIdx];
        if (last == null) {
            return "";
        }
        // A dummy of 0 with no snapshot cannot occur here, because a null snapshot already
        // returned early.
        int ct = last.count + dummy;
        double mean = (last.total + dummy) / (2.0 * (ct));
        BayesianStats bs = new BayesianStats(mean, ct);
        if (cumCount[teamIdx] > 0) {
            // simple score counts for first and second player.
            String summ12 = "1st(" + winsByTeamAndPos[teamIdx][0] + "/"
                    + drawsByTeamAndPos[teamIdx][0] + "/" + lossesByTeamAndPos[teamIdx][0]
                    + ") 2nd(" + winsByTeamAndPos[teamIdx][1] + "/"
                    + drawsByTeamAndPos[teamIdx][1] + "/" + lossesByTeamAndPos[teamIdx][1] + ")";
            // A recorded depth selects the depth and seconds-per-move form; otherwise iteration
            // counts are shown. Depth is averaged over all recorded games, while time is
            // averaged over moves.
            if (cumDepths[teamIdx] > 0) {
                return " = " + Definitions.twodp.format(bs.w1) +
                        "+/-" + Definitions.twodp.format(bs.range(confidence))
                        + " (" + Definitions.twodp.format(cumDepths[teamIdx] / (double) (
                                winsByTeamAndPos[teamIdx][0] + winsByTeamAndPos[teamIdx][1]
                                + drawsByTeamAndPos[teamIdx][0] + drawsByTeamAndPos[teamIdx][1]
                                + lossesByTeamAndPos[teamIdx][0] + lossesByTeamAndPos[teamIdx][1]))
                        + "d " + Definitions.twodp.format(cumTimes[teamIdx] / cumCount[teamIdx])
                        + "s) " + summ12;
            } else {
                return " = " + Definitions.twodp.format(bs.w1) +
                        "+/-" + Definitions.twodp.format(bs.range(confidence))
                        + " (" + (cumIts[teamIdx] / cumCount[teamIdx]) + "i "
                        + (int) (cumIts[teamIdx] / cumTimes[teamIdx]) + "i/s) " + summ12;
            }
        } else {
            return " = " + Definitions.twodp.format(bs.w1) +
                    "+/-" + Definitions.twodp.format(bs.range(confidence));
        }
    }

    /**
     * The running count and total length of draws that ended in the same final position.
     */
    class DrawDetails {
        int count;
        int totalLength;
    }
}
