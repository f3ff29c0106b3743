package game.chess.end;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessUtils;

/**
 * extend me if you can; it simplifies scoring and constructor support.
 */
public abstract class BaseEndCondition implements EndCondition {
    final int outcome;
    final int who;

    protected BaseEndCondition(Object json, Topology topology) {
        // Outcome is -1, 0 or 1 and defaults to a draw when "result" is absent.
        this.outcome = ChessUtils.descriptionToMcValue(JSONUtilities.findString(json, "result", "draw"));
        // A negative value is taken to mean every player, which is the default "all".
        this.who = ChessUtils.resolvePlayer(JSONUtilities.findString(json, "who", "all"));
    }

    protected void applyOutcome(ChessEngine game) {
        // Results count from the side to move; any other outcome value sets nothing.
        switch(outcome) {
            case -1: game.setResultLoss(game.getOwner()); break;
            case  0: game.setResultDraw(); break;
            case  1: game.setResultWin(game.getOwner()); break;
        }
    }

    /**
     * @param whom a player
     * @return whether the player is within our mandate.
     */
    protected final boolean validPlayer(int whom) {
        // A negative who matches any player; otherwise only that exact player number does.
        if(who >= 0 && who != whom) return false;
        else return true;
    }

    /**
     * By default an end condition never reports check.
     */
    @Override public boolean isCheck(ChessEngine game, int whom) { return false; }

    @Override
    public final String toString() {return getClass().getName() + "(who=" + who + ", outcome=" + outcome + ")";}
}
