package lorderix.ops.game.rule.generate;

import aiai.core.domain.game.Game;
import aiai.core.graphics.AgentColour;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.MglBoard;

/**
 * Generates an action removing each piece on the board which
 * is owned by one of the given agents.
 * <p>
 * The method takes one parameter - an agent, or a list of agents,
 * whose pieces may be removed.
 * <p>
 * <code>"rule": {
 * <br>&nbsp;&nbsp;"name": "Remove",
 * <br>&nbsp;&nbsp;"reference": "BaseGenerateRule"
 *                   "params": {
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;"who": "red"
 *                     },
 * <br>&nbsp;&nbsp;"children": [ ]
 * <br> }
 * </code>
 * <br>Here, <i>who</i> can be any agent colour.
 *
 *
 */
public class Remove extends BaseGenerateRule {

    protected boolean[] owners;

    /**
     * Initialise
     * @param resolver The topology information.
     * @param defn "who": [red | blue | green | orange | yellow | white | black | grey | brown | 2 | 6]
     */
    @Override
    public void init(final Object resolver, final Object defn) {
        super.init(resolver, defn);
        final Game game = (Game)resolver;
        // Sized numAgents+1 so board indices up to numAgents can be flagged.
        owners = new boolean[game.numAgents()+1];

        // "who" may be one agent or a list; each entry is a colour name or a numeric index.
        final Object o = JSONUtilities.objectFromPath(defn, "who", mglDefaults());
        if (o instanceof List) {
            final List<Object> os = (List<Object>)o;
            for (int i = 0; i < os.size(); i++) {
                setOwner(game, os.get(i));
            }
        }
        else {
            setOwner(game, o);
        }
    }

    private void setOwner(final Game game, final Object o) {
        int index = -1;
        if (o instanceof Number) {
            index = ((Number)o).intValue();
        }
        else if (o instanceof String) {
            index = AgentColour.forName((String)o).boardIndex;
        }
        // ids outside the board's agents (such as the -1 default) select no owner
        if (index >= 0 && index < owners.length) {
            owners[index] = true;
        }
    }

    @Override
    public Map<String,Object> mglDefaults()	{
        final Map<String, Object> defaults = super.mglDefaults();
        // The default of -1 selects no owner, so with no "who" given, act produces nothing.
        defaults.put("who", -1);

        return defaults;
    }

    /** {@inheritDoc}
     */
    @Override
    public Object act(final Object... args) {
        final MglGame game = (MglGame)args[0];
        final MglBoard board = game.board();
        final List<ActionInstanceImpl> acts = new ArrayList<>(100);

        final int numCells = board.topology().cellCount();
        if (numCells <= 0) { return acts; }

        for (int i = 0; i < numCells; i++) {
            // cellOwner is used as an array index; cells with a negative owner are skipped.
            if (board.cellOwner(i) >= 0 && owners[board.cellOwner(i)]) acts.add(BoardActions.remove(board, addNextActorAction, i));
        }
        return acts;
    }
}
