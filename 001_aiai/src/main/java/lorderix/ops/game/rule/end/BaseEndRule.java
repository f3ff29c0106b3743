package lorderix.ops.game.rule.end;

import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

import lorderix.agent.Agent;
import lorderix.agent.AgentStates;
import lorderix.game.MglGame;
import lorderix.ops.game.rule.BaseRule;

/**
 * abstract class permitting some utility functions to be defined for endings.
 */
public abstract class BaseEndRule extends BaseRule {
/**
 * what the default outcome is from the game when the outcome is not specified.
 */
protected AgentStates outcome = AgentStates.INACTIVE_TIED;

/**
 * Unlike BaseRule.init, the definition is not stored here, so data() stays null for end rules.
 */
@Override public void init(Object resolver, Object defn) {
    this.outcome = getOutcome(defn);
}


/**
 * default end check: the game is over once no agents remain active.
 * @param args set of arguments, first being an instance of MglGame representing the game itself.
 * @return GAME_OVER when no active agents remain, NOT_OVER otherwise.
 */
@Override public Object act(Object... args) {
    MglGame game = (MglGame) args[0];

    // End rules end a game by setting the active agent count to 0 and then calling this method.
    return game.numActiveAgents() == 0 ? GAME_OVER : NOT_OVER;

}//act

/**
 * Maps "win" or "loss" to its state, ignoring case; anything else, the "draw" default included,
 * becomes a tie.
 */
protected AgentStates getOutcome(Object defn) {
    final String outDesc = JSONUtilities.findString(defn, "outcome", mglDefaults());
    if (outDesc == null) {
        return AgentStates.INACTIVE_TIED;
    } else {
        if (outDesc.equalsIgnoreCase("win")) {
            return AgentStates.INACTIVE_WIN;
        } else if (outDesc.equalsIgnoreCase("loss")) {
            return AgentStates.INACTIVE_LOSS;
        } else {
            return AgentStates.INACTIVE_TIED;
        }
    }
}//getOutcome

@Override public Map<String, Object> mglDefaults() {
    Map<String, Object> defaults = super.mglDefaults();
    defaults.put("outcome","draw");
    return defaults;

}

/**
 * Assumes the agent list is indexed from 1 to size and prints to standard out.
 */
protected static void debug(MglGame game) {
    System.out.print("Active=" + game.numActiveAgents() + ": {");

    for (int i = 1; i <= game.agents().size(); i++) {

        System.out.print(i + "=" + ((Agent) game.agents().get(i)).colour.displayName + "=" + ((Agent) game.agents().get(i)).state.name() + ",");
    }
    System.out.println('}');
}

@Override public String describeMe() {
    return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "end rule"),
                          JSONUtilities.stringKV("name", getClass().getCanonicalName()),
                          JSONUtilities.stringKV("return", "Boolean"),
                          JSONUtilities.stringKV("initParams", JSONUtilities.objectDetail(mglDefaults())),
                          JSONUtilities.stringKV("params", JSONUtilities.stringObject(JSONUtilities.stringKV("game", "Game"))));

}//describeMe

}
