package aiai.analysis.statistics.report;

import aiai.analysis.Play;
import aiai.analysis.utility.Formatting;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.logging.GameLogger;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.WorkerListener;

/*
 * Creates a full report from all stats from a game
 */
public class GameReport{

    /**
     * These keys are shared by params(), paramsSingle() and setParams(), so renaming one changes
     * what saved settings are read back.
     */
    private static final String NUM_THREADS = "numThreads";
    private static final String RANDOM_START = "randomMovesAtStart";
    private static final String MIN_SEARCH_TIME = "minSearchTime";
    private static final String MAX_SEARCH_TIME = "maxSearchTime";
    private static final String MIN_ACCEPTABLE_GAMES = "minAcceptableGames";
    private static final String IMAGE_WIDTH = "imageWidth";
    private static final String IMAGE_HEIGHT = "imageHeight";
    private static final String HIST_WIDTH = "histogramWidth";
    private static final String HIST_HEIGHT = "histogramHeight";
    /**
     * The order of orderedStats fixes the order of the table of contents, the report sections,
     * table columns and CSV columns. singlesOnly is used only by the single-stat methods and
     * setParams().
     */
    private final GameStat[] orderedStats, singlesOnly;

    /**
     * Loads the log once and caches it; later calls return the same list instance. If reading or
     * validating fails, the result is an empty list rather than null, so callers can always call
     * size().
     */
    public synchronized List<Map<Fields, Object>> getLoglines(){
        if(loglines == null){
            try{
                loglines = GameLogger.readDefaultLog(dw);
                validate(loglines);
            } catch(Exception e){
                e.printStackTrace();
                loglines = new ArrayList<>();
            }
        }
        return loglines;
    }

    /*
     * Removes any games that are not entirely valid, i.e. whose move sequences are missing or corrupt.
     */
    private void validate(List<Map<Fields, Object>> allLines){
        int sumMoves = 0;
        for(int idx = allLines.size() - 1; idx >= 0; idx--){
            Map<Fields, Object> gameInfo = allLines.get(idx);
            int[] history = (int[])gameInfo.get(Fields.Moves);
            if(history == null || history.length == 0){
                allLines.remove(idx);
                continue;
            }
            // A game is kept only if every stored move can be replayed from its seed. Any
            // exception during replay drops the game, including a missing or non-Long seed, which
            // fails on the cast.
            try{
                long seed = (long)gameInfo.get(Fields.Seed);
                Domain dom = dw.newInstance(seed);
                for(int action : history)
                    dom.applyNthAction(action);
            } catch(Exception e){
                allLines.remove(idx);
                continue;
            }
            sumMoves += history.length;
        }
        // With no valid games left, representativeGame keeps its previous value, which may be
        // null.
        if(allLines.size() == 0){
            return;
        }
        // Picks the game whose length is nearest the mean. For lengths 10, 20 and 30, the mean is
        // 20 and the game of length 20 is chosen. rLength starts at 0, so the first game checked
        // wins unless the mean is below half its length. Because the comparison is strict, on a
        // tie the game seen first (the higher index) is kept.
        double meanLength = sumMoves / (double)allLines.size();
        int rLength = 0;
        for(int idx = allLines.size() - 1; idx >= 0; idx--){
            Map<Fields, Object> gameInfo = allLines.get(idx);
            int[] history = (int[])gameInfo.get(Fields.Moves);
            if(Math.abs(meanLength - history.length) < Math.abs(meanLength - rLength)){
                representativeGame = gameInfo;
                rLength = history.length;
            }
        }
    }

    /**
     * A representative game, chosen closest in length to the average game
     */
    private Map<Fields, Object> representativeGame;

    private List<Map<Fields, Object>> loglines = null;

    private int minAcceptableGames = 1000;

    /**
     * The domain for which this report was prepared.
     */
    final DomainWrapper dw;

    /**
     * The location on disk where we create our HTML
     */
    final File reportFile;

    /**
     * Number of threads available for multithreaded statistics
     */
    int numThreads;

    /*
     * Number of random moves at the start of a game
     */
    int randomMovesAtStart;

    /**
     * width of board / UI images
     */
    int imageWidth;

    /**
     * Height of Board / UI images
     */
    int imageHeight;

    /**
     * Width of histogram images
     */
    int histogramWidth;

    /**
     * Height of histograms.
     */
    int histogramHeight;

    /**
     * Bounds for the random per-game search time in seconds. calcSearchTime() needs minSearchTime
     * to be strictly less than maxSearchTime.
     */
    private double minSearchTime, maxSearchTime;

    /*
     * Takes all appropriate model stats to be used to create a complete report
     * or table page
     *
     * @param dw The domain for which the report is to be generated
     */
    public GameReport(DomainWrapper dw) throws Exception{
        this.dw = dw;
        String domName = FileUtils.sanitiseFileName(dw.domain().name());
        String baseFolder = FileUtils.getAppLocation();
        File base = new File(baseFolder);
        // The same folder layout is rebuilt in reportSingle(), so both must change together.
        File folder = new File(base, "analysis/reports/" + domName + "/");
        if(!folder.exists()){
            folder.mkdirs();
        }
        reportFile = new File(folder, domName + ".html");
        // Every stat gets this report as a back-reference. That lets a stat reach shared settings
        // and the game log after setParams() has run.
        this.orderedStats = new GameStat[]{
                new InferredInfo(dw, this),
                new GeekInfo(dw, this),
                new KolmogorovComplexityInfo(dw, this),
                new PlayoutComplexityInfo(dw, this),
                new SSCAnalysis(dw, this),
                new Performance(dw, this),
                new MirrorInfo(dw, this),
                new HeuristicsInfo(dw, this),
                new BiasInfo(dw, this),
                new UCTSkillChains(dw, this),
                new UCTOutcomeChains(dw, this, true),
                new HistoricGamesAnalysis(dw, this),
                new OwnerCountInfo(dw, this),
                new ActionsPerTurnInfo(dw, this),
                new ActionInstanceAnalysis(dw, this),
                new TemperatureInfo(dw, this),
                new SwapMap(dw, this),
                new OpeningsInfo(dw, this),
                new ShortestGameInfo(dw, this),
                new PuzzleInfo(dw, this),
        };
        this.singlesOnly = new GameStat[]{
                new UCTOutcomeChainsSingle(dw, this),
                new QualityInfo(dw, this),
                new ChessLineSolver(dw, this),
                new UCTStrategyChains(dw, this),
                new DoublingUCTStrength(dw, this),
                new DoublingUCTStrength2(dw, this),
        };
    }


    /**
     * Writes the html file to disk
     *
     * @return The created file
     */
    public File report() throws IOException{
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd, HH:mm");
        StringBuilder sb = new StringBuilder(16000);
        sb.append("<!DOCTYPE html lang=\"en\">\n");
        sb.append("<html>\n");
        sb.append("<header>\n");
        sb.append("<meta charset=\"UTF-8\">\n");
        // author() and description() fall back to an empty string when the domain config lacks
        // those keys.
        sb.append("<title>").append("Full Report for ").append(dw.domain().name()).append(" by ").append(author()).append("</title>\n");
        sb.append(Formatting.styleSheet());
        sb.append("</header>\n");
        sb.append("<body>\n");
        sb.append("<h1>").append("Full Report for ").append(dw.domain().name()).append(" by ").append(author()).append("</h1>\n");
        sb.append("<p class=\"description\">").append(description()).append("</p>\n");
        // This reads the loglines field directly, so getLoglines() or calculate() must have run
        // first or this line throws NullPointerException.
        sb.append("<p class=\"description\">\n").append("Generated at ").append(sdf.format(new Date())).append(" from ").append(loglines.size()).append(" logged games.").append("</p>\n");
        toc(sb);
        body(sb);
        sb.append("\n</body>\n");
        sb.append("</html>");
        String result = sb.toString();
        List<String> list = new ArrayList<>();
        list.add(result);
        // Files.write with a list writes the single string as one line in UTF-8, followed by a
        // line separator, and replaces any existing file.
        Files.write(reportFile.toPath(), list);
        return reportFile;
    }

    //<editor-fold defaultstate="collapsed" desc="private void body(StringBuilder sb)">
    private void body(StringBuilder sb){
        // A failing stat is logged and skipped so the rest of the report is still written.
        for(GameStat stat : orderedStats){
            try{
                System.out.println("Writing paragraphs for " + stat.getClass().getSimpleName());
                stat.paragraph(sb);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="private void toc(StringBuilder sb)">
    private void toc(StringBuilder sb){
        sb.append("<nav role=\"doc-toc\" id=\"toc\" class=\"section\">\n");
        sb.append("<h2>Table of Contents</h2>\n");
        sb.append("<ul>\n");
        // Errors are caught per stat, so one broken entry leaves the other entries in the list.
        for(GameStat stat : orderedStats){
            try{
                System.out.println("Writing TOC for " + stat.getClass().getSimpleName());
                stat.htmlTableOfContents(sb);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        sb.append("</ul>\n");
        sb.append("</nav>\n");
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="private String author()">

    private String author(){
        String author = JSONUtilities.findString(dw.domConfig(), "author", "");
        return author;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="private String description()">
    private String description(){
        String description = JSONUtilities.findString(dw.domConfig(), "description", "");
        return description;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="public String tableRow()">
    /**
     * Returns a row of a large table giving one domain per row. Summary columns like ownership, swapping,
     * full reports, etc, make this a handy report.
     */
    public String tableRow(){
        StringBuilder sb = new StringBuilder();
        sb.append("<tr>");
        sb.append("<th>").append(dw.domain().name()).append("</th>");
        // A stat that cannot give its results writes blank cells (BaseGameStat).
        for(GameStat stat : orderedStats){
            stat.tableCells(sb);
        }
        sb.append("</tr>\n");
        return sb.toString();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="public String tableHeaders()">
    /**
     * Creates a table header style row for use in table views
     */
    public String tableHeaders(){
        StringBuilder sb = new StringBuilder();
        sb.append("<tr>");
        sb.append("<th>").append("Game").append("</th>");
        for(GameStat stat : orderedStats){
            stat.tableHeaders(sb);
        }
        sb.append("</tr>\n");
        return sb.toString();
    }
    //</editor-fold>
    
    /**
     * The report's sections, in the order of the table and CSV columns
     */
    public GameStat[] stats(){
        return orderedStats;
    }

    //<editor-fold defaultstate="collapsed" desc="public String csvRow()">
    /**
     * Returns a comma separated value for this instance
     *
     * @return The csv values for this game
     */
    public String csvRow(){
        StringBuilder sb = new StringBuilder();
        sb.append(dw.domain().name());
        for(GameStat stat : orderedStats){
            stat.csvCells(sb);
        }
        return sb.toString();
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="public String csvHeaders()">
    public String csvHeaders(){
        StringBuilder sb = new StringBuilder();
        sb.append("Game");
        for(GameStat stat : orderedStats){
            stat.csvHeaders(sb);
        }
        return sb.toString();
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="public void calculate()">
    /**
     * Performs the calculations for this Game
     */
    public void calculate(final WorkerListener listener, boolean forceUpdate){
        // Calculate the stats that don't consume many games first.
        for(GameStat stat : orderedStats){
            // Stats that do not consume games run before any new games are played, so they are not
            // delayed by game generation.
            if(!stat.isGameConsumer()) try{
                System.out.println("Calculating " + stat.getClass().getSimpleName());
                listener.reportProgress("Calculating " + stat.getClass().getSimpleName());
                stat.calculate(listener, forceUpdate);
                listener.reportProgress("Finished " + stat.getClass().getSimpleName());
            } catch(Throwable e){
                e.printStackTrace();
            }
        }
        // play more games if too few are available
        if(this.getLoglines().size() < this.minAcceptableGames){
            createNewGames(listener);
        }
        // Then any that consume lots of games
        for(GameStat stat : orderedStats){
            if(stat.isGameConsumer()) try{
                System.out.println("Calculating " + stat.getClass().getSimpleName());
                listener.reportProgress("Calculating " + stat.getClass().getSimpleName());
                stat.calculate(listener, forceUpdate);
                listener.reportProgress("Finished " + stat.getClass().getSimpleName());
            } catch(Throwable e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Empty marker: one Job stands for one game to play.
     */
    class Job{}

    private void createNewGames(final WorkerListener listener){
        // Example: 1000 wanted and 640 valid games logged gives 360 new games.
        int quantity = minAcceptableGames - getLoglines().size();
        if(quantity <= 0) return;
        System.out.println("Playing " + quantity + " games");
        listener.startWork(quantity);
        listener.reportProgress("Playing " + quantity + " games");
        List<Job> pool = new ArrayList<>();
        for(int i = 0; i < quantity; i++){
            pool.add(new Job());
        }
        final AtomicInteger tick = new AtomicInteger();
        final Consumer<Job> action = enemy -> {
            // Heuristic domains are played with AlphaBeta, others with GUCT. Each game builds its
            // own Search, so no searcher is shared between threads.
            Search s = dw.domain().isHeuristic() ? new AlphaBeta() : new GUCT();
            Map<String, Object> params = s.defaults();
            // Randomise how long each player thinks
            double randomSearchTime = calcSearchTime();
            params.put("maxSearchSecs", randomSearchTime);
            params.put("quietMode", Boolean.TRUE);
            s.init(params);
            Play.play(s, randomMovesAtStart, dw.newInstance());
            listener.reportProgress(tick.incrementAndGet());
        };
        // Submitting the parallel stream from inside a dedicated ForkJoinPool makes it run on that
        // pool, capping it at numThreads. When numThreads is 0 or negative, the stream runs on the
        // common pool. get() blocks until every game has finished.
        if(numThreads > 0) try(ForkJoinPool myPool = new ForkJoinPool(numThreads)){
            myPool.submit(() -> pool.parallelStream().forEach(action)).get();
        } catch(InterruptedException | ExecutionException e){
            e.printStackTrace();
        }
        else pool.parallelStream().forEach(action);
        // update the loglines held
        try{
            getLoglines().clear();
            getLoglines().addAll(GameLogger.readDefaultLog(dw));
            validate(loglines);
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    double calcSearchTime(){
        // Throws IllegalArgumentException if minSearchTime is not below maxSearchTime.
        return ThreadLocalRandom.current().nextDouble(minSearchTime, maxSearchTime);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="public Map<String, Object> params()">
    public Map<String, Object> params(){
        Map<String, Object> params = new HashMap<>();
        //<editor-fold defaultstate="collapsed" desc="Add parameters">
        params.put(NUM_THREADS, Runtime.getRuntime().availableProcessors() / 2 - 1);
        params.put(MIN_ACCEPTABLE_GAMES, 1000);
        params.put(RANDOM_START, 4);
        params.put(MIN_SEARCH_TIME, 0.1);
        params.put(MAX_SEARCH_TIME, 1.0);
        params.put(IMAGE_WIDTH, 800);
        params.put(IMAGE_HEIGHT, 600);
        params.put(HIST_WIDTH, 1200);
        params.put(HIST_HEIGHT, 300);
        //</editor-fold>

        for(GameStat stat : orderedStats){
            Map<String, Object> statParams = stat.params();
            if(statParams != null && statParams.size() > 0){
                params.putAll(statParams);
            }
        }
        return params;
    }

    public void setParams(Map<String, Object> json){

        // The default of 0 threads here differs from the value suggested by params().
        numThreads = JSONUtilities.findInt(json, NUM_THREADS, 0);
        randomMovesAtStart = JSONUtilities.findInt(json, RANDOM_START, 4);
        // minAcceptableGames controls how many valid logged games calculate() and
        // calculateSingle() will top up to.
        minAcceptableGames = JSONUtilities.findInt(json, MIN_ACCEPTABLE_GAMES, 1000);
        minSearchTime = JSONUtilities.findDouble(json, MIN_SEARCH_TIME, 0.1);
        maxSearchTime = JSONUtilities.findDouble(json, MAX_SEARCH_TIME, 1.0);
        imageWidth = JSONUtilities.findInt(json, IMAGE_WIDTH, 800);
        imageHeight = JSONUtilities.findInt(json, IMAGE_HEIGHT, 600);
        histogramWidth = JSONUtilities.findInt(json, HIST_WIDTH, 1200);
        histogramHeight = JSONUtilities.findInt(json, HIST_HEIGHT, 300);

        for(GameStat stat : orderedStats){
            stat.setParams(json);
        }
        for(GameStat stat : singlesOnly){
            stat.setParams(json);
        }
    }
    //</editor-fold>

    /**
     * Refreshes a single game statistic from the full suite
     *
     * @param listener Something to send the progress bar updates to
     * @param className The simple class name of the statistic to update
     * @param useHistory If true, we update using stored historical results
     */
    public void calculateSingle(WorkerListener listener, String className, boolean useHistory) throws FileNotFoundException{
        boolean gameConsumer = false;
        // Both orderedStats and singlesOnly are checked for consuming games. If several stats
        // share the name, the last match decides.
        for(GameStat stat : orderedStats){
            String simpleName = stat.getClass().getSimpleName();
            if(simpleName.equals(className)){
                gameConsumer = stat.isGameConsumer();
            }
        }
        for(GameStat stat : singlesOnly){
            if(stat.getClass().getSimpleName().equals(className)){
                gameConsumer = stat.isGameConsumer();
            }
        }
        // If this report needs data from playouts
        if(gameConsumer){
            // Check to see we have enough games, and if not, attempt to create more
            if(getLoglines().size() < minAcceptableGames){
                createNewGames(listener);
            }
        }
        // Calculate the GameStat we request
        for(GameStat stat : orderedStats){
            String simpleName = stat.getClass().getSimpleName();
            if(simpleName.equals(className)){
                // When useHistory is set, the stat is given the domain wrapper so it can draw on
                // stored past results.
                if(useHistory) stat.setSingleHistory(dw);
                // Every stat whose simple class name matches is recalculated with a forced update.
                // No match means nothing is calculated.
                stat.calculate(listener, true);
            }
        }
        // Calculate the GameStat we request
        for(GameStat stat : singlesOnly){
            String simpleName = stat.getClass().getSimpleName();
            if(simpleName.equals(className)){
                if(useHistory) stat.setSingleHistory(dw);
                stat.calculate(listener, true);
            }
        }
    }

    /**
     * Return the parameters needed for a single game statistic.
     *
     * @param className The single game stat to update
     * @return A JSON like parameter list describing desired parameters
     */
    public Map<String, Object> paramsSingle(String className){
        Map<String, Object> params = new HashMap<>();
        // Collect the parameters of the GameStat we request
        boolean gameConsumer = false;
        for(GameStat stat : orderedStats){
            if(stat.getClass().getSimpleName().equals(className)){
                Map<String, Object> statParams = stat.params();
                if(statParams != null && statParams.size() > 0){
                    params.putAll(statParams);
                }
                gameConsumer = stat.isGameConsumer();
            }
        }
        // A match in singlesOnly overrides parameters and the consumer flag taken from
        // orderedStats.
        for(GameStat stat : singlesOnly){
            if(stat.getClass().getSimpleName().equals(className)){
                Map<String, Object> statParams = stat.params();
                if(statParams != null && statParams.size() > 0){
                    params.putAll(statParams);
                }
                gameConsumer = stat.isGameConsumer();
            }
        }
        // Game-generation settings are offered only when the chosen stat needs many logged games.
        if(gameConsumer){
            //<editor-fold defaultstate="collapsed" desc="Add parameters">
            params.put(NUM_THREADS, Runtime.getRuntime().availableProcessors() / 2 - 1);
            params.put(MIN_ACCEPTABLE_GAMES, 1000);
            params.put(RANDOM_START, 4);
            params.put(MIN_SEARCH_TIME, 0.1);
            params.put(MAX_SEARCH_TIME, 1.0);
            //</editor-fold>
        }
        return params;
    }

    public File reportSingle(String className) throws IOException{
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html lang=\"en\">");
        sb.append("<html>");
        sb.append("<header>");
        sb.append("<meta charset=\"UTF-8\">");
        sb.append("<title>").append(className).append(" Report for ").append(dw.domain().name()).append(" by ").append(author()).append("</title>");
        sb.append(Formatting.styleSheet());
        sb.append("</header>");
        sb.append("<body>");
        sb.append("<h1>").append(className).append(" Report for ").append(dw.domain().name()).append(" by ").append(author()).append("</h1>");
        sb.append("<p class=\"description\">").append(description()).append("</p>");
        for(GameStat stat : orderedStats){
            if(stat.getClass().getSimpleName().equals(className)){
                stat.paragraph(sb);
            }
        }
        for(GameStat stat : singlesOnly){
            if(stat.getClass().getSimpleName().equals(className)){
                stat.paragraph(sb);
            }
        }
        sb.append("</body>");
        sb.append("</html>");
        String result = sb.toString();
        List<String> list = new ArrayList<>();
        list.add(result);
        String domName = FileUtils.sanitiseFileName(dw.domain().name());
        String baseFolder = FileUtils.getAppLocation();
        File base = new File(baseFolder);
        File folder = new File(base, "analysis/reports/" + domName + "/");
        if(!folder.exists()){
            folder.mkdirs();
        }
        // Written beside the full report as <domain>_<stat>.html, replacing any earlier file of
        // that name.
        File singeReport = new File(folder,
                domName + "_" + FileUtils.sanitiseFileName(className) + ".html");
        Files.write(singeReport.toPath(), list);
        return singeReport;
    }

    /**
     * Return a game that is reasonably representative in game length
     */
    public Map<Fields, Object> getRepresentativeGame(){
        // Loads and validates the log if needed; returns null when no valid game exists.
        getLoglines();
        return representativeGame;
    }

}
