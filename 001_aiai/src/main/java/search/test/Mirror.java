package search.test;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.utility.ClassDescription;
import aiai.core.world.topology.Topology;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

@ClassDescription( desc="Attempts to mirror the opponent's move by rotating through 180 degrees if possible; if not, returns a random move.  Good for testing new games." )
public class Mirror
{

    protected final java.util.Random rand = new java.util.Random();
    protected final boolean quietMode = true;

    //-------------------------------------------------------------------------

    /** Return a list of indexes corresponding to the centre moves. */
    protected static int[] centreMoves(final int cellCount, final List<? extends ActionInstance> newActions, final Game game)
    {
        // Sized for the worst case where every action touches the centre; trimmed to the real
        // count on return.
        final int results[] = new int[newActions.size()];
        int count = 0;
        // An even cell count has no single centre cell, so the result is empty and choose falls
        // back to a uniformly random move.
        if ((cellCount & 1) == 1)
        {
            // Odd number of cells - return the moves for which the centre is a key cell
            final int centre = cellCount / 2;
            for (int i = 0; i < newActions.size(); i++)
            {
                final ActionInstance ai = newActions.get(i);
                if (ai.isKeyCell(game, centre))
                    results[count++] = i;
            }
        }

        return Arrays.copyOf(results, count);
    }

    /** Return one of a pre-selected list of moves */
    protected int choose(final int[] list, final int fallbackMax)
    {
        // An empty list means no preferred move, so any of fallbackMax actions is picked;
        // fallbackMax must be positive or nextInt throws.
        if (list.length > 0)
            return list[rand.nextInt(list.length)];
        else
            return rand.nextInt(fallbackMax);
    }

    //-------------------------------------------------------------------------

    /** Generate a mirrored move, falling back to a random move */
    public String search(final DomainWrapper dw)
    {
        // Works on a deep copy so generating actions never alters the caller's domain.
        final Domain domain = dw.domain().deepCopy();

        final long start_at = System.currentTimeMillis();

        final int n = domain.numActions();

        final int[] history = dw.actionHistory();

        final Game game = (Game)domain;
        final Topology topology = game.topology();

        // If we're the first mover, pick one of the centre moves...
        final List<? extends ActionInstance> newActions = domain.generateActions();

        // No history means this player moves first and there is no move to mirror.
        if (history.length == 0)
        {
            final int cellCount = topology.cellCount();
            final int choice = choose(centreMoves(cellCount, newActions, game), n);
            return selectedMove(domain, choice, start_at);
        }

        // Get the last move made by the other player from the history
        final Domain penultimate = dw.initialState().deepCopy();
        for (int i = 0; i < history.length - 1; i++)
            penultimate.applyNthAction(history[i]);

        final ActionInstance previous = penultimate.generateActions().get(history[history.length-1]);

        if (previous.isPass())
        {
            int passIdx = -1;

            for (int i = 0; i < newActions.size(); i++)
            {
                final ActionInstance ai = newActions.get(i);
                // Reference equality only matches if the domain hands out the same pass instance
                // in both states; otherwise any pass found is used.
                if (ai == previous)
                    return selectedMove(domain, i, start_at);
                
                if (ai.isPass()) passIdx = i;
            }
            
            // With no pass available the code falls through and tries to mirror the pass's cells
            // like an ordinary move.
            if (passIdx >= 0)
                return selectedMove(domain, passIdx, start_at);
        }

        // From and to are read against the state the move was made in, not the current one.
        final int from=previous.fromCell(penultimate);
        final int to=previous.toCell(penultimate);
        final String lastMoveNotation = previous.notation(penultimate);

        // Calculate the rotated from and to positions
        // Then go through to find the matching move
        final int newFrom=newCell(topology, from), newTo=newCell(topology, to);

        final int[] candidates = new int[newActions.size()];
        int counter = 0;
        
        // Collect the moves matching both the from and to positions
        for (int i = 0; i < newActions.size(); i++)
        {
            final ActionInstance ai = newActions.get(i);
            if (ai.fromCell(game) == newFrom && ai.toCell(game) == newTo)
                candidates[counter++] = i;
        }
        
        // Several actions can share the same from and to cells, such as promotions, so a tie is
        // settled by notation.
        if (counter == 1)
            return selectedMove(domain, candidates[0], start_at);
        
        else if (counter > 1)
        {
            // Go through the candidate moves to try to work out the 'best match',
            // i.e. the longest common ending of the notation
            int bestMatch = -1, bestAi = -1;
            
            for (int i = 0; i < counter; i++)
            {
                int matches = countMatches(lastMoveNotation, newActions.get(candidates[i]).notation(domain));
                if (matches > bestMatch)
                {
                    bestMatch = matches;
                    bestAi = candidates[i];
                }
                else if (matches == bestMatch && ThreadLocalRandom.current().nextInt(i) == 0)
                {
                    bestAi = candidates[i];
                }
            }
            
            if (bestAi >= 0)
                return selectedMove(domain, bestAi, start_at);
            
        }
            

        // Reached when no legal action has the mirrored cells.
        return randomMove(domain, n, start_at);
    }
    
    /**
     * Counts equal characters from the end of both strings until the first mismatch; "a1=Q" and
     * "h8=Q" give 2.
     */
    private static int countMatches(final String notation1, final String notation2)
    {
        int count = 0;
        
        for (int pos = 0; pos < notation1.length() && pos < notation2.length(); pos++)
            if (notation1.charAt(notation1.length() - 1 - pos) == notation2.charAt(notation2.length() - 1 - pos))
                count++;
            else
                return count;
        
        return count;
    }

    //-------------------------------------------------------------------------
    
    /** Generate a random move */
    private String randomMove(final Domain domain, final int n, final long start_at)
    {
        final int bestMoveIndex = rand.nextInt(n);
        return selectedMove(domain, bestMoveIndex, start_at);
    }

    //-------------------------------------------------------------------------
    
    /** Handy function to use when returning from search */
    private static String selectedMove(final Domain domain, final int bestMoveIndex, final long start_at)
    {        
        return domain.actionDescription(bestMoveIndex);
    }

    /** Compute the rotated cell  */
    protected int newCell(final Topology t, int oldCell) {
	// Negative cells pass through unchanged; with 64 cells, cell 0 maps to 63 and cell 10 to 53, a
	// half turn when cells run in row order.
	return (oldCell < 0 ? oldCell : t.cellCount() - 1 - oldCell);
    }

    protected String displayName() {
        return "Mirror player; copies with 180\ufffd rotation.";
    }

    //-------------------------------------------------------------------------


    @Override
	public String toString() {
        return "Rotation (Half turn)";
    }
}
