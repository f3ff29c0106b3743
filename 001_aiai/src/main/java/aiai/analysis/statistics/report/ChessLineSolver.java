/*
 * Builds a table of ChessLine outcomes for every pairing of three-piece sets, one set per side, by
 * running a search on each pairing. doCalculations takes every ascending triple of the seven piece
 * names for the first side (the rows), and again for the second side (the columns). For each
 * pairing it builds the game with those pieces, searches from the start for a fixed time and
 * records what is known about the chosen move. The finished rows are kept as HTML in config under
 * "ROWS". paragraph wraps them with a header row built by the same triple loops, so the columns
 * line up. No logged games are read, and updateRequired always reports that a rerun is needed.
 */
package aiai.analysis.statistics.report;

import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONResolver;
import aiai.core.utility.json.JSONUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.GUCT;
import search.Search;
import search.WorkerListener;
import search.node.SolvingNode;

public class ChessLineSolver extends BaseGameStat
{
    /**
     * Seconds of search per pairing, passed as maxSearchSecs. With 35 row sets and 35 column sets,
     * that makes 1225 searches of 10 seconds each.
     */
    private static final int DURATION = 10;

    public ChessLineSolver(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
    {
        super(dw, parent);
    }

    /**
     * Parallel arrays: the full piece name goes into the game parameters, and the abbreviation at
     * the same index goes into the table labels.
     */
    private static final String [] PCS= {"King", "Queen", "Rook", "Bishop", "Knight", "Pawn", "Experimental"};
    private static final String [] ABB= {"K", "Q", "R", "B", "N", "P", "X"};

    @Override
    protected void doCalculations(WorkerListener listener)
    {
        int count = 0;
        StringBuilder sb = new StringBuilder();
        
        listener.startWork(400);
        
        // The loop bounds keep a1 < a2 < a3, so each set of three distinct pieces appears once, in
        // ascending index order. For example, KQR appears, but QKR and KKQ never do.
        for (int a1=0; a1 < PCS.length-2; a1++)
        {
            for (int a2=a1+1; a2 < PCS.length-1; a2++)
            {
                for (int a3=a2+1; a3 < PCS.length; a3++)
                {
                    sb.append("<tr>");
                    sb.append("<th>");
                    sb.append(ABB[a1]).append(ABB[a2]).append(ABB[a3]);
                    sb.append("</th>");
                    
                    for (int b1=0; b1 < PCS.length-2; b1++)
                    {
                        for (int b2=b1+1; b2 < PCS.length-1; b2++)
                        {
                            for (int b3=b2+1; b3 < PCS.length; b3++)
                            {                        
                                // Build the Solver with the ChessLine game
                                try
                                {
                                    // The definition is read and parsed afresh for each pairing,
                                    // so every cell starts from a newly built map before its piece
                                    // parameters are set.
                                    String mglDefinitionString = FileUtils.loadResFile("mgl/MakeALine/ChessLine.mgl");
                                    Map<String, Object> gameDef = JSONUtilities.stringToMap(mglDefinitionString);
                                    gameDef = JSONResolver.resolveDependencies(gameDef);
                                    
                                    // "pieces" takes the row side's set and "pieces2" takes the
                                    // column side's set, each as comma-separated full names such
                                    // as King,Queen,Rook.
                                    JSONUtilities.setParameter(gameDef, "pieces", PCS[a1] + "," + PCS[a2] + "," + PCS[a3]);
                                    JSONUtilities.setParameter(gameDef, "pieces2", PCS[b1] + "," + PCS[b2] + "," + PCS[b3]);

                                    DomainWrapper wrapper = new DomainWrapper(gameDef, false);
                                    
                                    Search s = new GUCT();
                                    Map<String, Object> params = s.defaults();
                                    // DURATION is widened to double before it is stored as
                                    // maxSearchSecs, and maxIterations is supplied as a long.
                                    params.put("maxSearchSecs", (double)DURATION);
                                    params.put("maxIterations", -1L);
                                    params.put("quietMode", Boolean.TRUE);
                                    s.init(params);
                                    
                                    // The search and the action lookup each get their own deep
                                    // copy of the initial state. The best action string is turned
                                    // into an index by DomainUtils.actionIndex, and that index
                                    // picks the matching child of the search root.
                                    String best = s.search(null, wrapper.initialState().deepCopy(), null);
                                    int idx = DomainUtils.actionIndex(wrapper.initialState().deepCopy(), best);
                                    SolvingNode node = (SolvingNode)s.rootNode().nthChild(idx);
    
                                    sb.append("<td>");
                                    // Cell codes: "===" when the child's outcome is known with a
                                    // score of 0 for player 1. When the outcome is known
                                    // otherwise, the cell shows the node's concise description for
                                    // player 1 followed by its depth. When no result is known, it
                                    // shows "???".
                                    if (node.isKnown() && node.knownScore(1)==0)
                                    {
                                        sb.append("===");
                                    }
                                    else if (node.isKnown())
                                    {
                                        sb.append(node.conciseDescription(1));
                                        sb.append(node.depth());
                                    }
                                    else
                                    {
                                        sb.append("???");
                                    }
                                    sb.append("</td>");
                                    
                                    // Progress counts finished cells, and the first report passes
                                    // 0.
                                    listener.reportProgress(count++);
                                }
                                catch (Exception e)
                                {
                                    // Any failure while building or searching is printed, and the
                                    // loops continue with the next pairing.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    sb.append("</tr>\n");
                }
            }
        }
        
        config.put("ROWS", sb.toString());
        listener.endWork("");
    }

    @Override
    public void paragraph(StringBuilder report)
    {
        report.append("<div class=\"section\">");
        report.append("<h2 id=\"" + getClass().getSimpleName() + "\">Chess Line Outcomes</h2>");
        
        report.append("\n\n<table class=\"compact_report\">");
        report.append("<tr>");
        report.append("<th>&nbsp;</th>");
        // The header cells come from the same nested loops as the column loops in doCalculations,
        // so the nth header labels the nth cell of every row.
        for (int a1=0; a1 < PCS.length-2; a1++)
        {
            for (int a2=a1+1; a2 < PCS.length-1; a2++)
            {
                for (int a3=a2+1; a3 < PCS.length; a3++)
                {
                    report.append("<th>");
                    report.append(ABB[a1]).append(ABB[a2]).append(ABB[a3]);
                    report.append("</th>");
                }
            }
        }
        report.append("</tr>\n");
        // ROWS holds the HTML rows built by doCalculations, so that method must have run first.
        report.append(config.get("ROWS"));
            
        report.append("</table>\n\n");
        report.append("</div>\n");
    }

    @Override
    public Map<String, Object> params()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        return params;
    }

    @Override
    public void htmlTableOfContents(StringBuilder sb)
    {
    }

    @Override
    protected List<String> results()
    {
        List<String> results = new ArrayList<String>();
        return results;
    }

    @Override
    protected List<String> headers()
    {
        List<String> headers = new ArrayList<String>();
        return headers;
    }

    @Override
    public void setParams(Map<String, Object> params)
    {
        // Any parameters given are copied straight into config, alongside ROWS.
        config.putAll(params);
    }

    @Override
    protected boolean updateRequired()
    {
        // Always reports that an update is required, whatever is already stored under ROWS.
        return true;
    }

    @Override
    public boolean isGameConsumer()
    {
        return false;
    }
}
