/*
 * Extends UCT with a last-good-reply playout policy: in each playout a player replays the reply
 * that last followed the previous move in a playout that player won, and otherwise picks a uniform
 * random action. Replies are kept per player, keyed and valued by relative action hashes, and are
 * rewritten after every playout from the final scores. applyAction records the last tree move so
 * the playout can start from it, and continueSearch clears the reply tables at the start of each
 * search.
 */
package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.book.Book;
import search.node.Node;
import search.util.Feedback;

@ClassDescription(desc="Last Good Move UCT. Winning responses are stored during " +
		"playouts, and selected preferentially during the next random playout.")
public class LGM extends UCT {
    
    /**
     * Maps player number (1..numAgents) to a map from previous move hash to that player's stored
     * reply hash; evaluate expects an entry for every player who moves.
     */
    protected final Map<Long, Map<Long, Long>> goodMoves = new HashMap<>();
    /**
     * Hash and mover of the last action applied through applyAction, which is the move leading
     * into the node being simulated.
     */
    protected Long lastDelta = -1L;
    protected int lastToMove;
    
    protected static final int MAX_MOVES = 200;
    /**
     * Hashes and movers of one playout; index 0 holds the tree move, so at most 199 playout moves
     * fit.
     */
    protected final Long[] moves = new Long[MAX_MOVES];
    protected int[] toMove = new int[MAX_MOVES];
    /**
     * Root owner, passed to recommendedMoveOrder during playouts.
     */
    private int activePlayer = -1;
    
    @Override
    void resetSearch(Domain domain) {
    	int n = domain.numActions();
    	rootNode = newNode(domain.getOwner(), null, 0, n, domain);
    	isSearchValid = false;
      // reset the active player.
      activePlayer = domain.getOwner();
    	domain.prepareForSearch();
    }
    
    @Override
    protected String continueSearch(WorkerListener searchListener, Domain newDomain, Book endings) throws Exception {
    	final Domain domain = newDomain.deepCopy();
    	listener = searchListener;
    	isSearchValid = true;
    	int n = domain.numActions();
    	feedback = new Feedback(searchListener, domain, rootNode, searchMaxIterations, searchMaxSeconds, getClass().getSimpleName());

    // Replies from earlier searches are dropped; one empty table per player keeps
    // goodMoves.get(mover) non-null in evaluate.
    goodMoves.clear();
   	for (int i = 1; i <= domain.numAgents(); ++i) 
   		goodMoves.put((long)i, new HashMap<>());

    	// With shortcuts on and exactly one legal move, no tree is built.
    	if (n==1 && allowShortcuts) return singleActionChoice(domain);

    	Node bestMove = buildTree(domain);

    	int bestMoveIndex = bestMove.n();
    	return domain.actionDescription(bestMoveIndex);
    }
    
    @Override
    protected void runSimulation(Domain domState, Node node) {
    	evaluate(domState, node);
    }
    
    // playout preferring stored good replies, otherwise choosing uniformly at random
    protected float evaluate(final Domain domState, Node node) {
      Long moveDelta = lastDelta;
      int mover = lastToMove;
      int moveNo = 0;
      moves[moveNo] = moveDelta;
      toMove[moveNo++] = mover;

      while (!domState.isTerminal() && moveNo < MAX_MOVES) {
        boolean canApply = false;
        mover = domState.getOwner();
    		
        // Looks up this player's stored reply to the move just played.
        Long nextDelta = goodMoves.get((long)mover).get(moveDelta);	

        if (nextDelta != null) {
          final long test = nextDelta;
    		 // A stored reply is used only if some current legal move has that relative hash;
    		 // otherwise the random branch below runs.
    		 for (final int mv : domState.recommendedMoveOrder(activePlayer, -1, -1, -1)) {
           if (domState.relativeActionHash(mv) == test) {
              canApply = true;
              domState.applyNthAction(mv);
           break;
          }
        }
        }
        if (!canApply) {
          final int numActions = domState.numActions();
          final int moveIndex = (numActions == 0) ? -1 
                      : ThreadLocalRandom.current().nextInt(numActions);
          nextDelta = domState.relativeActionHash(moveIndex);

          domState.applyNthAction(moveIndex);
        }
        // The applied move becomes the key for the next mover's reply lookup.
        moveDelta = nextDelta;
    		moves[moveNo] = moveDelta;
    		toMove[moveNo++] = mover;
      }
      
      
      // Playouts cut off by MAX_MOVES are scored by the domain's evaluation rather than a terminal
      // result.
      if (!domState.isTerminal()) domState.evaluate();
    	
      final float[] results = new float[domState.numAgents() + 1];
        
      for (int i = 1; i <= domState.numAgents(); ++i) {
        results[i] = domState.mcScore(i);
      }
        
      // Entry i is credited to its mover as the reply to entry i-1. E.g. if player 2 answered hash
      // A with hash B and scores 1, goodMoves[2][A] becomes B; a score of -1 removes player 2's
      // reply to A.
      for (int i = 1; i < moveNo; ++i) {
        final float playerScore = results[toMove[i]];
        if (playerScore > 0) 
          goodMoves.get((long)toMove[i]).put(moves[i - 1], moves[i]);
        else if (playerScore < 0)
          goodMoves.get((long)toMove[i]).remove(moves[i - 1]);
      // if the score returned was exactly 0, then keep whatever we've got
      }
      
      // returns the score for the node's score owner
      return domState.mcScore(node.scoreOwner());
    }

    // overridden to record the last move and its mover
    @Override
    protected void applyAction(Domain domState, int moveIndex) {
    	lastDelta = domState.relativeActionHash(moveIndex);
    	lastToMove = domState.getOwner();
	   	domState.applyNthAction(moveIndex);
    }
    
    @Override
    public EnumSet<SearchTypes> searchTypes() {
    	return EnumSet.of(SearchTypes.MONTE_CARLO,SearchTypes.LEARNING,SearchTypes.TREE,SearchTypes.EXPERIMENTAL);
    }

}
