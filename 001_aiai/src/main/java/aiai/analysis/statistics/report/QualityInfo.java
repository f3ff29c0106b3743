/*
 * Plays a configured number of games in which every turn is scored three ways: a null move, a long
 * search and a short search of each legal action, with the long search's pick being the move
 * played. Counts and sums from all turns of all games build up in local variables inside
 * doCalculations. At the end they are written into config as two-decimal strings under the
 * attribute keys below. paragraph, results and the HTML contents read those keys back, so
 * doCalculations must run before them. params supplies default settings, and setParams merges them
 * into config before a run.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.utility.json.JSONParserException;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.WorkerListener;
import search.node.Node;
import search.node.SolvingNode;

public final class QualityInfo extends BaseGameStat
{

	// ------------- attribute keys -----------------
	
	/** Time allocated per move */
	private static final String T_SEARCH_TIME				= "qualitySearchTime";
	
	/**
	 * Key for the percentage of turns where the long-search score beats the null-move score; it is
	 * the single value returned by results.
	 */
	private static final String HOTNESS						= "hotness";
	
	/** A move is effective if its score is within this much of the best score */
	private static final String T_COUNT_MOVES_WITHIN		= "effectiveComplexityMovesWithin";
	

	// game space metrics
	private static final String	EFFECTIVE_MOVE_PCT			= "effectiveMovePct";
	/**
	 * Percentage keys hold per-turn ratios averaged over turns, mean keys hold per-turn counts
	 * averaged over turns, and game-space keys hold a sum of log10 counts shown as a power of ten.
	 * Each key also gets a per-player variant with "/" and the player number appended.
	 */
	private static final String	EFFECTIVE_MOVE_MEAN			= "effectiveMoveMean";
	private static final String	EFFECTIVE_MOVE_GAME_SPACE	= "effectiveMoveGS";
	private static final String	GOOD_MOVE_PCT				= "goodMovePct";
	private static final String	GOOD_MOVE_MEAN				= "goodMoveMean";
	private static final String	GOOD_MOVE_GAME_SPACE		= "goodeMoveGS";
	
	// -------------
	
	private static final int NULL_SEARCH = -1;

	/**
	 * Both sentinels are negative, so searchVal can never mistake them for an action index in the
	 * range 0 to numActions-1.
	 */
	private static final int TOP_SEARCH = -2;

	private static final String MOMENTUM = "momentum";

	private static final String CORRECTION = "correction";

	private static final String DEPTH = "depth";

	private static final String DRAMA = "drama";

	private static final String BURIED_MOVES = "buriedMoved";

	private static final String SURPRISING_MOVES = "surprisingMoves";

	private static final String LAST_LEAD_CHANGE = "lastLeadChange";

	private static final String DECISIVENESS = "decisiveness";

	private static final String NUM_GAMES = "qualityGameCount";
	
	/**
	 * Outcome of one searchVal call. value is always from the point of view of the player to move
	 * in the position passed to searchVal. depth is non-zero only for a solved node, and
	 * recommended is the chosen child index, or NULL_SEARCH when the searched position was already
	 * terminal.
	 */
	class SearchResults
	{
		final double	value;
		final boolean	isSolved;
		final int		depth;
		final int		recommended;
		
		public SearchResults(double value, boolean isSolved, int depth, int recommended) 
		{
			this.value = value;
			this.isSolved = isSolved;
			this.depth = depth;
			this.recommended = recommended;
		}
	}

	public QualityInfo(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
	{
		super(dw,parent);
	}


	@Override
	protected void doCalculations(final WorkerListener listener)
	{
		// The per-turn arrays are sized to this cap and the game loop stops at it, so hCount
		// always indexes inside them; the arrays are overwritten turn by turn in each new game.
		final int MAX_GAME_LEN =  DomainUtils.maxGameLength(dw.domain(), 1000);
		final int numAgents = dw.initialState().numAgents();
		final Color [] playerColours = new Color[numAgents+1];
		playerColours[0] = Colours.TURDLY.getColour();
		for(int who = 1; who <= numAgents; ++who)
			playerColours[who]=Colours.inferPlayerColour(who,dw.domain().getPlayerName(who)).getColour();
		
		//-------------------------
		// quality metrics
		
		final double[]						nullScores	= new double[MAX_GAME_LEN];					// null move evaluation
		// Scores range from -1 (loss) to 1 (win), as the report footnote states. That is why best
		// starts at -2 and worst at 2, outside the possible range.
		final double[]						bestScores	= new double[MAX_GAME_LEN];					// long search evaluation
		final double[]						worstScores	= new double[MAX_GAME_LEN];					// evaluation for bad short search move
		final double[]						p1Scores	= new double[MAX_GAME_LEN];					// top score for move, from Player 1 POV
		final double[][]					allScores	= new double[MAX_GAME_LEN][];				// short search scores for each move
		final int[]							owner		= new int[MAX_GAME_LEN];
		final double[]						turnMean    = new double[MAX_GAME_LEN];
		final double[]						turnSD      = new double[MAX_GAME_LEN];
		
		// ------------
		// short and long searches
		final Search shortSearch = dw.initialState().isHeuristic() ? new AlphaBeta() : new GUCT();
		// The short search is AlphaBeta when the initial state is heuristic and GUCT otherwise,
		// and it runs for the configured time per move.
		final Map<String,Object> shortParams = shortSearch.defaults();
		shortParams.put("maxSearchSecs",config.get(T_SEARCH_TIME));
		shortParams.put("quietMode",Boolean.TRUE);
		shortParams.put("shortcutMode",Boolean.FALSE);	// no using game knowledge algorithmic shortcuts
		shortSearch.init(shortParams);
		
		final Search longSearch = dw.initialState().isHeuristic() ? new AlphaBeta() : new GUCT();
		final Map<String,Object> longMgl = shortSearch.defaults();
		// The long search gets ten times the short search's time. With the default of 0.1 s, that
		// is 1.0 s per call.
		longMgl.put("maxSearchSecs",10.0 * ((Number)config.get(T_SEARCH_TIME)).doubleValue());
		longMgl.put("quietMode",Boolean.TRUE);
		longMgl.put("shortcutMode",Boolean.FALSE);	// no using game knowledge algorithmic shortcuts
		longSearch.init(longMgl);
		
		final double movesWithin = ((Number)config.get(T_COUNT_MOVES_WITHIN)).doubleValue();
		final int numGames = ((Number)config.get(NUM_GAMES)).intValue();
		
		int hotness = 0;
		int coldness = 0;
		boolean allPositive = true, allNegative=true, increasing=true, decreasing=true;
		int leadChanges = 0;
		int criticalMoves = 0;
		
		// game space metrics
		final double[] effectiveMovePct = new double[numAgents + 1];
		final double[] effectiveMoveMean = new double[numAgents + 1];
		final double[] effectiveGameSpace = new double[numAgents + 1];
		final int[] playerMoveCount = new int[numAgents + 1];
		final double[] goodMovePct = new double[numAgents + 1];
		final double[] goodMoveMean = new double[numAgents + 1];
		final double[] goodMoveGameSpace = new double[numAgents + 1];
		
		
		// Unlike the per-game drama sums, the values from here down accumulate across every game.
		// solvedDepth is set only once, at the first solved position of any game.
		int lastLeadChange = -1;
		Game lastLeadGame = null;
		final double [] lastPlayerScore = new double[numAgents+1];
		int solvedDepth = -1;
		Game solvedGame = null;
		int buriedMoves = 0;
		int surprisingMoves = 0;		
		final int [] trailingCount = new int[numAgents+1];
		final double[] trailingSum = new double[numAgents+1];
		double depth = 0.0;
		int momentum = 0;
		int correction = 0 ;
		int moveCount = 0;
		double cumDrama = 0.0;
		int dramaEntries = 0;
		
		// Progress is reported once per turn with the turn index, after this start call.
		listener.startWork(200);
		listener.reportProgress(getClass().getSimpleName());

		for(int iteration = 0; iteration < numGames; ++iteration)
		{
			try
			{
				final Game dom = (Game)dw.newInstance();
				Arrays.fill(trailingSum, 0.0);
				// Each turn makes one null-move search, one long and one short top search, and one
				// short search per legal action, so the cost per turn grows with the branching
				// factor.
				while(!dom.isTerminal() && dom.historyCount() < MAX_GAME_LEN)
				{
					final int hCount = dom.historyCount();
					final int numActions = dom.numActions();
					final int who = dom.getOwner();
					owner[hCount] = who;
					playerMoveCount[who]++;				
					
					// The null-move score is the value of passing; hotness later compares it with
					// the long-search score.
					final SearchResults nullRes = searchVal(shortSearch,dom,NULL_SEARCH);		
					nullScores[hCount] = nullRes.value;
					
					bestScores[hCount] = -2.0;
					worstScores[hCount] = 2.0;
					allScores[hCount] = new double[numActions];
					double turnSum = 0.0, turnSumSq = 0.0;
					int goodMoves = 0;
					final SearchResults topResL = searchVal(longSearch,dom,TOP_SEARCH);
					bestScores[hCount] = topResL.value;
					final SearchResults topResS = searchVal(shortSearch,dom,TOP_SEARCH);

					// solvedGame holds the same game object that keeps being played. By the time
					// decisiveness is computed, its historyCount is the final length of that game.
					if (topResL.isSolved && solvedDepth == -1)
					{
						solvedDepth = hCount;
						solvedGame = dom;
					}
					// A negative long-search value means the mover is behind; trailingSum feeds
					// the drama figure for this game only.
					if (topResL.value < 0.0)
					{
						trailingCount[who]++;
						trailingSum[who] += topResL.value;
					}
					// The lead counts as changed when the mover's score has the opposite sign from
					// their score on their previous turn. For example, 0.3 on the last turn and
					// -0.1 now gives a negative product.
					if (topResL.value * lastPlayerScore[who] < 0.0)
					{
						lastLeadChange = hCount;
						lastLeadGame = dom;
					}
					
					if(topResS.value < 0.0 && topResL.value > 0.0)
						surprisingMoves++;

					// Accumulates the absolute gap between long and short evaluations. The gap is
					// at most 2, which is why DEPTH is later scaled by 50 into a percentage.
					depth += Math.abs(topResL.value - topResS.value);
					
					int decoys = 0;
					for(int n = 0;n < numActions;++n)
					{	
						// Each action is applied to a copy and searched briefly. The returned
						// value is negated to the current mover's view if the child's score owner
						// differs.
						final SearchResults res = searchVal(shortSearch, dom, n);
						double score = res.value;

						if (score < worstScores[hCount])
							worstScores[hCount] = score;
						allScores[hCount][n] = score;
						turnSum += score;  turnSumSq += score * score;
						if (score > 0.0)
							goodMoves++;
						// A decoy is an action that scored higher in its short search than the
						// long search's best value; a turn with any decoy counts as a buried move.
						if (score > topResL.value)
							decoys++;
					}
					if (decoys > 0)
						buriedMoves++;
					
					// -------------------
					// game space and related
					int ecount = 0;
					for(final double val: allScores[hCount])
						if(bestScores[hCount]-val <= movesWithin)
							++ecount;
					
					effectiveMoveMean[0]+=ecount;
					effectiveMovePct[0]+=(double)ecount/numActions;
					if(ecount > 0)
						effectiveGameSpace[0]+=Math.log10(ecount);
					effectiveMoveMean[who]+=ecount;
					effectiveMovePct[who]+=(double)ecount/numActions;
					if(ecount > 0)
						effectiveGameSpace[who]+=Math.log10(ecount);
				
					// ------------------
					
					goodMoveMean[0]+=goodMoves;
					goodMovePct[0]+=(double)goodMoves/numActions;
					if(goodMoves > 0)
						goodMoveGameSpace[0]+=Math.log10(goodMoves);
					goodMoveMean[who]+=goodMoves;
					goodMovePct[who]+=(double)goodMoves/numActions;
					if(goodMoves > 0)
						goodMoveGameSpace[who]+=Math.log10(goodMoves);
					
					turnMean[hCount] = turnSum / (double)numActions;
					// Population standard deviation from E[x²]-mean². Example: scores {1, -1} give
					// mean 0 and E[x²] 1, so SD is 1.
					turnSD[hCount] = Math.sqrt(turnSumSq / (double)numActions - turnMean[hCount] * turnMean[hCount]);
					// A critical turn has exactly one action scoring above zero while more than
					// one action is legal.
					if (goodMoves == 1 && numActions > 1)
						criticalMoves++;
					
					// Converts the mover's score to player 1's view by negating it for every other
					// player.
					p1Scores[hCount] = who == 1 ? bestScores[hCount] : -bestScores[hCount];

					allPositive &= p1Scores[hCount] > 0.0;
					allNegative &= p1Scores[hCount] < 0.0;
					
					if (hCount > 0)
					{
						increasing &= p1Scores[hCount] >= p1Scores[hCount-1];
						decreasing &= p1Scores[hCount] <= p1Scores[hCount-1];
						if (p1Scores[hCount] * p1Scores[hCount-1] < 0.0)
							leadChanges++;
					}
					
					// A delta of exactly zero counts as cold, so hotness+coldness always equals
					// the number of turns played.
					double delta = bestScores[hCount] - nullScores[hCount];
					if (delta > 0.0)
						hotness++;
					else
						coldness++;
					// Momentum requires the mover to have been ahead on their previous turn and to
					// be further ahead now.
					if (lastPlayerScore[who] > 0.0 && bestScores[hCount] > lastPlayerScore[who])
						momentum++;
					// Correction counts turns where the mover's score magnitude shrank since their
					// last turn, meaning it moved toward zero.
					if (Math.abs(lastPlayerScore[who]) > Math.abs(topResL.value))
						correction++;
					
					lastPlayerScore[who] = bestScores[hCount];
					// The long search's recommended index is a real action here, because the loop
					// only runs on non-terminal positions, so searchVal never returns NULL_SEARCH
					// for TOP_SEARCH.
					dom.applyNthAction(topResL.recommended);
					moveCount++;
					listener.reportProgress(hCount);
				}				
				
				for (int who = 1;who <= numAgents;++who)
					if (dom.mcScore(who) == 1)		// someone won
					{
						// trailingSum is negative, so its negation is positive. Example: a winner
						// trailing at -0.2 and -0.4 in a 30-turn game adds 0.6/30 = 0.02, which is
						// later reported as 2.00 after the ×100 average over winners.
						cumDrama += -trailingSum[who] / (double)dom.historyCount();
						dramaEntries++;
					}
			}
			catch (final Exception e)
			{
				// Any exception only abandons the current game. The loop moves on to the next one,
				// and everything already accumulated still goes into the final figures.
				listener.endWork("QualityInfo failed.");
				e.printStackTrace();
			}
			
		}
		
		// Each turn-based figure is divided by moveCount, the total number of turns over all
		// games.
		config.put(MOMENTUM, Definitions.twodp.format(100.0*(double)momentum/(double)moveCount));
		config.put(CORRECTION, Definitions.twodp.format(100.0*(double)correction/(double)moveCount));
		config.put(DEPTH, Definitions.twodp.format(50.0*depth/(double)moveCount));
		config.put(DRAMA, Definitions.twodp.format(100.0*cumDrama/(double)Math.max(1, dramaEntries)));
		config.put(BURIED_MOVES, Definitions.twodp.format(100.0*(double)buriedMoves/moveCount));
		config.put(SURPRISING_MOVES, Definitions.twodp.format(100.0*(double)surprisingMoves/(double)moveCount));
		// Reports the last lead change as a percentage of that game's final length. Example: the
		// last change at turn 30 of a 40-turn game gives 75.00. With no change it becomes 0.
		config.put(LAST_LEAD_CHANGE, Definitions.twodp.format(100.0*(double)Math.max(0, lastLeadChange)/(double)(lastLeadGame == null ? moveCount : lastLeadGame.historyCount())));
		// Reports the share of the game left after its result became known. Example: solved at
		// turn 30 of 40 gives 25.00, and it is 0 when no position was ever solved.
		config.put(DECISIVENESS, Definitions.twodp.format(solvedGame == null ? 0.0 : 100*((double)solvedGame.historyCount() - (double)solvedDepth)/(double)solvedGame.historyCount()));
		
		// -------------
		// Effective moves(averaging over all games)
		
		config.put(EFFECTIVE_MOVE_PCT,Definitions.twodp.format(100.0*effectiveMovePct[0]/moveCount));
		config.put(EFFECTIVE_MOVE_MEAN, Definitions.twodp.format(effectiveMoveMean[0]/moveCount));
		config.put(EFFECTIVE_MOVE_GAME_SPACE,"10^"+Definitions.twodp.format(effectiveGameSpace[0]));
		
		config.put(GOOD_MOVE_PCT,Definitions.twodp.format(100.0*goodMovePct[0]/moveCount));
		config.put(GOOD_MOVE_MEAN, Definitions.twodp.format(goodMoveMean[0]/moveCount));
		config.put(GOOD_MOVE_GAME_SPACE,"10^"+Definitions.twodp.format(goodMoveGameSpace[0]));
		
		for(int who=1;who<=numAgents;++who)
		{
			// A player who never moved would otherwise cause a division by zero. Game space is a
			// sum, not an average, so it is not divided.
			final int hCount = Math.max(1,playerMoveCount[who]);
			config.put(EFFECTIVE_MOVE_PCT + "/" + who, Definitions.twodp.format(100.0*effectiveMovePct[who]/hCount));
			config.put(EFFECTIVE_MOVE_MEAN + "/" + who, Definitions.twodp.format(effectiveMoveMean[who]/hCount));
			config.put(EFFECTIVE_MOVE_GAME_SPACE + "/" + who,"10^"+Definitions.twodp.format(effectiveGameSpace[who]));
	
			config.put(GOOD_MOVE_PCT + "/" + who,Definitions.twodp.format(100.0*goodMovePct[who]/hCount));
			config.put(GOOD_MOVE_MEAN + "/" + who, Definitions.twodp.format(goodMoveMean[who]/hCount));
			config.put(GOOD_MOVE_GAME_SPACE + "/" + who,"10^"+Definitions.twodp.format(goodMoveGameSpace[who]));			
		}
		
		//--------------------
	
		StringBuilder sb = new StringBuilder();
		if (allPositive)
			sb.append("The first player held the advantage throughout the game. ");
		if (allNegative)
			sb.append("The first player never had the advantage. ");
		if (increasing)
			sb.append("First player's position continued to improve throughout the game. ");
		if (decreasing)
			sb.append("First player's position continued to deteriorate throughout the game. ");
		// Integer arithmetic truncates here; for example, 7 lead changes over 40 turns reads 17%.
		sb.append("The lead changed on ").append(100*leadChanges/Math.max(1, moveCount)).append("% of the game turns. ");
		sb.append("Ai Ai found ").append(criticalMoves).append(" critical turn").append(criticalMoves == 1 ? "" : "s").append(" (turns with only one good option).");
		config.put(HOTNESS, Definitions.twodp.format(100.0 * hotness / (hotness+coldness)));
		
		listener.endWork("QualityInfo completed successfully.");
	}
	
	/**
	 * Searches a deep copy, so dom is never changed. TOP_SEARCH searches the position as it is,
	 * NULL_SEARCH passes first, and any other value applies that action index first.
	 */
	private final SearchResults searchVal(final Search search, final Game dom, final int move) throws Exception
	{
		Game copy = dom.deepCopy();
		
		if(move!=TOP_SEARCH)
		{
			if(move==NULL_SEARCH)
				copy.nullMove();
			else
				copy.applyNthAction(move);
		}

		// A terminal copy is not searched. Its result score for dom's mover is returned as solved
		// at depth 0.
		if(copy.isTerminal())
			return new SearchResults(copy.mcScore(dom.getOwner()),true,0,NULL_SEARCH);

		// The search returns its chosen move as a string, which is mapped back to a child index of
		// the root node.
		final String best = search.search(null, copy, null);
		final int action = DomainUtils.actionIndex(copy, best);
		final Node bestNode = search.rootNode().nthChild(action);
		
		double value = 0.0;
		// A solved node gives an exact score for dom's mover. Otherwise the child's mean value is
		// used, negated when the child scores for a different player than dom's mover.
		if (bestNode instanceof SolvingNode && ((SolvingNode)bestNode).isKnown())
			return new SearchResults(((SolvingNode)bestNode).knownScore(dom.getOwner()),true,((SolvingNode)bestNode).depth(),action);
		else
			value = (bestNode.scoreOwner() == dom.getOwner() ? bestNode.meanValue() : -bestNode.meanValue());
		return new SearchResults(value,false,0,action);
	}

	@Override
	public Map<String, Object> params()
	{
		final HashMap<String,Object> params = new HashMap<String,Object>();
		
		// Default settings: 0.1 s short search per call, effective-move margin 0.1 and 10 games;
		// doCalculations reads these keys from config.
		params.put(T_SEARCH_TIME, 0.1);
		params.put(T_COUNT_MOVES_WITHIN, 0.1);		// include move if is within this much of the best score
		params.put(NUM_GAMES, 10L);
		
		return params;
	}

	@Override
	public void setParams(Map<String, Object> params)
	{
		// Entries are merged, not replaced, so keys not present in params keep their current
		// config values.
		config.putAll(params);
	}	
	
    @Override
	public void htmlTableOfContents(final StringBuilder sb)
    {
    	// The anchor targets must match the h2 ids written in paragraph: the simple class name
    	// plus "_effective" or "_quality".
    	sb.append("<li><a href=\"#"+getClass().getSimpleName()+"_effective\">Good/Effective moves</a></li>\n" );
    	sb.append("<li><a href=\"#"+getClass().getSimpleName()+"_quality\">Quality Measures</a></li>\n" );
    }
    
    @Override
    public void paragraph(final StringBuilder report)
    {
    	report.append("<div class=\"section\">\n");
    	
    	report.append("<h2 id=\"" + getClass().getSimpleName()+"_effective\">Good/Effective moves</h2>\n" );
    	report.append("<table class=\"compact_report\">\n");
    	
    	// The table has one column for all players plus one per player, matching the "/"+who keys
    	// written by doCalculations.
    	final int numPlayers = dw.domain().numAgents();
    	
    	// player headers
    	report.append("<tr><th>Measure</th><th>All players</th>");
    	
    	for(int who=1;who<=numPlayers;++who)
    		report.append("<th>Player ").append(who).append("</th>");

    	report.append("</tr>\n");
    	
    	// effective moves
    	
    	report.append("<tr><td>Mean % of effective moves</td><td>").append(config.get(EFFECTIVE_MOVE_PCT)).append("</td>");
    	
    	for(int who=1;who<=numPlayers;++who)
    		report.append("<td>").append(config.get(EFFECTIVE_MOVE_PCT + "/" + who)).append("</td>");

    	report.append("</tr>\n");
    	
       	report.append("<tr><td>Mean no. of effective moves</td><td>").append(config.get(EFFECTIVE_MOVE_MEAN)).append("</td>");
    	
    	for(int who=1;who<=numPlayers;++who)
    		report.append("<td>").append(config.get(EFFECTIVE_MOVE_MEAN + "/" + who)).append("</td>");

    	report.append("</tr>\n");
    	
       	report.append("<tr><td>Effective game space</th><td>").append(config.get(EFFECTIVE_MOVE_GAME_SPACE)).append("</td>");
    	
    	for(int who=1;who<=numPlayers;++who)
    		report.append("<td>").append(config.get(EFFECTIVE_MOVE_GAME_SPACE + "/" + who)).append("</td>");

    	report.append("</tr>\n");
    	
       	// good moves
    	
       	report.append("<tr><td>Mean % of good moves</th><td>").append(config.get(GOOD_MOVE_PCT)).append("</td>");
    	
    	for(int who=1;who<=numPlayers;++who)
    		report.append("<td>").append(config.get(GOOD_MOVE_PCT + "/" + who)).append("</td>");

    	report.append("</tr>\n");
    	
       	report.append("<tr><td>Mean no. of good moves</td><td>").append(config.get(GOOD_MOVE_MEAN)).append("</td>");
    	
    	for(int who=1;who<=numPlayers;++who)
    		report.append("<td>").append(config.get(GOOD_MOVE_MEAN + "/" + who)).append("</td>");

    	report.append("</tr>\n");
    	
       	report.append("<tr><td>Good move game space</td><td>").append(config.get(GOOD_MOVE_GAME_SPACE)).append("</td>");
    	
    	for(int who=1;who<=numPlayers;++who)
    		report.append("<td>").append(config.get(GOOD_MOVE_GAME_SPACE + "/" + who)).append("</td>");
    	
    	report.append("</tr>\n");
    	
    	//-----
    	
    	report.append("</table>\n");
    	
    	// This is read back as a Number, so it relies on the setting still being stored in config
    	// as the raw parameter and not as a formatted string.
    	final double movesWithin = ((Number)config.get(T_COUNT_MOVES_WITHIN)).doubleValue();
    	
    	// footnotes
    	
        report.append("<p class=\"footnote\">These figures were calculated over a single game.</p>\n");    	
    	report.append("<p class=\"footnote\">An <em>effective move</em> is one with score ").append(movesWithin).append(" of the best move (including the best move). -1 (loss) <= score <= 1 (win)</p>\n");    	
    	report.append("<p class=\"footnote\">A <em>good move</em> has a score > 0. Note that when there are no good moves, an multiplier of 1 is used for the game space calculation.</p>\n");    	
    	
    	report.append("</div>\n");
    	report.append("<div class=\"section\">\n");
    	
    	report.append("<h2 id=\"" + getClass().getSimpleName()+"_quality\">Quality Measures</h2>\n" );
    	report.append("<table class=\"compact_report\">\n");
    	report.append("<tr><th>Measure</th><th>Value</th><th>Description</th></tr>");
    	report.append("<tr><td>Hot turns</td><td>").append(config.get(HOTNESS)).append("%</td>")
    	 .append("<td>A hot turn is one where making a move is better than doing nothing.</td></tr>");
    	report.append("<tr><td>Momentum</td><td>").append(config.get(MOMENTUM)).append("%</td>")
    		.append("<td>% of turns where a player improved their score.</td></tr>");
    	report.append("<tr><td>Correction</td><td>").append(config.get(CORRECTION)).append("%</td>")
    	 .append("<td>% of turns where the score headed back towards equality.</td></tr>");
    	report.append("<tr><td>Depth</td><td>").append(config.get(DEPTH)).append("%</td>")
    	 .append("<td>Difference in evaluation between a short and long search.</td></tr>");
    	report.append("<tr><td>Drama</td><td>").append(config.get(DRAMA)).append("%</td>")
    	 .append("<td>How much the winner was behind before their final victory.</td></tr>");
    	report.append("<tr><td>Foulup Factor</td><td>").append(config.get(BURIED_MOVES)).append("%</td>")
    	 .append("<td>Moves that looked better than the best move after a short search.</td></tr>");
    	report.append("<tr><td>Surprising turns</td><td>").append(config.get(SURPRISING_MOVES)).append("%</td>")
    	 .append("<td>Turns that looked bad after a short search, but good after a long one.</td></tr>");
    	report.append("<tr><td>Last lead change</td><td>").append(config.get(LAST_LEAD_CHANGE)).append("%</td>")
    	 .append("<td>Distance through game when the lead changed for the last time.</td></tr>");
    	report.append("<tr><td>Decisiveness</td><td>").append(config.get(DECISIVENESS)).append("%</td>")
    	 .append("<td>Distance from the result being known to the end of the game.</td></tr>");
    	report.append("</table>\n");
        report.append("<p class=\"footnote\">These figures were calculated over a single representative* game, and based on the measures of quality described in \"Automatic Generation and Evaluation of Recombination Games\" (Cameron Browne, 2007). (* Representative, in the sense that it is close to the mean game length.)</p>\n");
        
        report.append("</div>\n");
    }

	@Override
	protected boolean updateRequired() 
	{
		// Returning true means the statistic is recalculated every time.
		return true;
	}

	@Override
	protected List<String> results() 
	{
		// Must stay in the same order as headers(); the hotness value goes with "Hot position %".
		List<String> results = new ArrayList<String>();
		results.add(config.get(HOTNESS).toString());
		return results;
	}

	@Override
	protected List<String> headers() 
	{
		List<String> headers = new ArrayList<String>();
		headers.add("Hot position %");
		return headers;
	}

	@Override
	public boolean isGameConsumer() 
	{
		return false;
	}
}
