/*
 * Plays a game wholly described by a JSON definition, handing each step to rule objects built by
 * GenericFactory. init reads the definition once and creates the agents, board, stone skin and
 * rules, then builds the start rule last. After that, generateActions, applyNthAction and checkWin
 * drive play: the apply rule changes the board and the turn, and the end rules decide when the
 * game stops. Each applied move records the position hash, the XOR delta and the mover's last
 * hash, and appends to a hash history. deepCopy copies the board, agents and counters but shares
 * the rule objects, the skin and the definition.
 */
package lorderix.game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.GenericFactory;
import aiai.core.domain.TurnType;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.MglConstants;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.utility.random.FastRandom;
import aiai.core.world.piece.PieceSkin;
import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import lorderix.action.ActionGenerator;
import lorderix.action.ActionInstanceImpl;
import lorderix.agent.Agent;
import lorderix.agent.AgentStates;
import lorderix.domain.GenericTask;
import lorderix.world.board.MglBoard;

/**
 * A game built wholly from its definition: agents, a board (section "world.board") and one rule
 * per kind under the root keys named after the rule packages ("start", "prepare", "generate",
 * "apply", "nextAgent", "end", "evaluate", "enumerate", "describe"). Kinds left out use their
 * package's Default (nextAgent: NextActive); "end" holds one rule or a list, tried in order after
 * every move. Agents are numbered from 1; index 0 of agents() is empty.
 */
public class MglGameImplementation implements MglGame
{
    public static final String AGENTS = "agents";
    public static final String START = MglConstants.START;
    public static final String PREPARE = "prepare";
    public static final String GENERATE = "generate";
    public static final String APPLY = "apply";
    public static final String NEXT_AGENT = "nextAgent";
    public static final String END = "end";
    public static final String EVALUATE = "evaluate";
    public static final String ENUMERATE = "enumerate";
    public static final String DESCRIBE = "describe";

    /**
     * The definition as passed to init; name() and config() read it later.
     */
    private Object config;
    /**
     * Seed from the definition, replaced by a fresh one in init when it is 0 or -1.
     */
    private long seed;
    private int numPlayers;
    private List<Agent> agents;
    /**
     * Number of the agent to move; nextAgent(true) moves the old value into lastAgent.
     */
    private int currentAgent;
    private int lastAgent;
    /**
     * Zero means the game is over; isTerminal tests only this, and checkWin tests it before any
     * end rule.
     */
    private int numActiveAgents;
    private int consecutivePasses;
    /**
     * Moves counted by incActions, which both applyNthAction and nullMove call.
     */
    private int histCount;
    /**
     * Playout move limit; a value of 0 or less makes maxMoves() derive a limit from the cell
     * count.
     */
    private int maxMoves;
    /**
     * Game length limit, checked only when it is positive.
     */
    private int gameMoveLimit;
    private MglBoard board;
    private PieceSkin stoneSkin;
    private GenericTask prepare, generate, apply, nextAgentRule, evaluate, enumerate, describe;
    private List<GenericTask> endRules;
    private final List<ActionInstance> actions = new ArrayList<>();
    /**
     * Cleared by every move and null move, so the next generateActions call rebuilds the list.
     */
    private boolean actionsValid;
    /**
     * Begins with the hash after init and grows by one entry per applyNthAction; each append makes
     * a new array, so the array is never changed in place.
     */
    private long[] hashHistory;
    /**
     * XOR of the hashes before and after the last applied move.
     */
    private long lastHashDelta;
    /**
     * Free key/value store for the rules; the copy constructor copies the entries but shares the
     * values.
     */
    private final Map<String, Object> properties = new HashMap<>();

    public MglGameImplementation()
    {
    }

    /**
     * The board, agents and history are copied; rules, skins and the definition are shared.
     */
    public MglGameImplementation(MglGameImplementation other)
    {
        config = other.config;
        seed = other.seed;
        numPlayers = other.numPlayers;
        // Index 0 holds null, which is kept as null rather than copied.
        agents = new ArrayList<>(other.agents.size());
        for (Agent a : other.agents)
            agents.add(a == null ? null : (Agent) a.deepCopy());
        currentAgent = other.currentAgent;
        lastAgent = other.lastAgent;
        numActiveAgents = other.numActiveAgents;
        consecutivePasses = other.consecutivePasses;
        histCount = other.histCount;
        maxMoves = other.maxMoves;
        gameMoveLimit = other.gameMoveLimit;
        // The board is the main mutable state and is deep-copied so that moves on the copy leave
        // this game's board untouched.
        board = (MglBoard) other.board.deepCopy();
        stoneSkin = other.stoneSkin;
        prepare = other.prepare;
        generate = other.generate;
        apply = other.apply;
        nextAgentRule = other.nextAgentRule;
        evaluate = other.evaluate;
        enumerate = other.enumerate;
        describe = other.describe;
        endRules = other.endRules;
        // appending makes a new array, so the history can be shared
        hashHistory = other.hashHistory;
        lastHashDelta = other.lastHashDelta;
        // putAll copies the map entries; the values themselves are shared between the copies.
        properties.putAll(other.properties);
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException
    {
        config = json;
        Map<String, Object> defaults = mglDefaults();
        // A missing key yields -1, so an absent seed and an explicit 0 both lead to a newly drawn
        // seed.
        seed = JSONUtilities.findLong(json, MglConstants.RANDOM_SEED, -1L);
        if (seed == 0L || seed == -1L)
            seed = FastRandom.seed();

        agents = new ArrayList<>();
        // Placeholder, so agent numbers equal list indices.
        agents.add(null);
        Object agentDefs = JSONUtilities.valueForKey(json, AGENTS);
        // An explicit agents list takes priority, and numPlayers is then not read; each entry is
        // initialised from its own definition.
        if (agentDefs instanceof List)
        {
            for (Object defn : (List<?>) agentDefs)
            {
                Agent agent = new Agent();
                agent.init(this, defn);
                agents.add(agent);
            }
        }
        else
        {
            // Otherwise numPlayers bare agents (2 by default) are made and numbered from 1.
            for (int i = 1; i <= JSONUtilities.findInt(json, MglConstants.NUM_PLAYERS, defaults); i++)
            {
                Agent agent = new Agent();
                agent.setIndex(i);
                agents.add(agent);
            }
        }
        // The placeholder is not counted; for example, three entries in the agents list give 3
        // players.
        numPlayers = agents.size() - 1;
        numActiveAgents = numPlayers;
        // Defaults to agent 1 through mglDefaults.
        currentAgent = JSONUtilities.findInt(json, MglConstants.START_PLAYER, defaults);
        lastAgent = currentAgent;
        maxMoves = JSONUtilities.findInt(json, MglConstants.PLAYOUT_MOVE_LIMIT, defaults);
        gameMoveLimit = JSONUtilities.findInt(json, MglConstants.GAME_MOVE_LIMIT, defaults);

        // The board comes from the definition at world.board, with "IntArray" as the default class
        // handed to the factory.
        board = GenericFactory.instance(this, JSONUtilities.objectFromPath(json, MglConstants.WORLD + "." + MglConstants.BOARD), "IntArray");
        stoneSkin = (PieceSkin) GenericFactory.instance(this, JSONUtilities.objectFromPath(json, MglConstants.STATIC_PIECE_PATH), "piece.skin.GoStoneSkin");

        // Each rule comes from the value under its kind's key, and the kind's default class is
        // handed to GenericFactory.
        prepare = rule(json, PREPARE, "prepare.Default");
        generate = rule(json, GENERATE, "generate.Default");
        apply = rule(json, APPLY, "apply.Default");
        nextAgentRule = rule(json, NEXT_AGENT, "nextAgent.NextActive");
        evaluate = rule(json, EVALUATE, "evaluate.Default");
        enumerate = rule(json, ENUMERATE, "enumerate.Default");
        describe = rule(json, DESCRIBE, "describe.Default");
        endRules = new ArrayList<>();
        Object ends = JSONUtilities.valueForKey(json, END);
        // "end" may be a single definition, a list or absent; it is turned into a list. When it is
        // absent there are no end rules, and only numActiveAgents reaching 0 ends the game.
        for (Object defn : ends instanceof List ? (List<?>) ends : ends == null ? List.of() : List.of(ends))
            endRules.add(GenericFactory.instance(this, defn, null));

        // start rules place their pieces while they are built
        Object start = JSONUtilities.valueForKey(json, START);
        // This runs after the board, agents and rules exist, because building the start rule
        // places pieces on the board; the built object itself is discarded.
        if (start != null)
            GenericFactory.<GenericTask>instance(this, start, "start.Default");

        // After this, the history length is always one more than the number of applyNthAction
        // calls.
        hashHistory = new long[]{hash()};
    }

    private GenericTask rule(Object json, String kind, String defaultClass) throws FactoryException
    {
        return GenericFactory.instance(this, JSONUtilities.valueForKey(json, kind), defaultClass);
    }

    @Override
    public String describeMe()
    {
        return JSONUtilities.stringObject(
                JSONUtilities.stringKV("type", "game"),
                JSONUtilities.stringKV("name", getClass().getCanonicalName()));
    }

    @Override
    public Map<String, Object> mglDefaults()
    {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put(MglConstants.NUM_PLAYERS, 2);
        defaults.put(MglConstants.START_PLAYER, 1);
        // -1 means no limit has been set: maxMoves() then falls back to three moves per cell, and
        // the game limit check, which needs a positive value, is skipped.
        defaults.put(MglConstants.PLAYOUT_MOVE_LIMIT, -1);
        defaults.put(MglConstants.GAME_MOVE_LIMIT, -1);
        return defaults;
    }

    // ------------------------------------------------------------------ play

    @SuppressWarnings("unchecked")
    @Override
    public List<ActionInstance> generateActions()
    {
        // The prepare rule runs before the generate rule, so generation sees its setup. The same
        // list object is returned on every call and is cleared on rebuild, so a caller holding it
        // sees it change.
        if (!actionsValid)
        {
            actions.clear();
            prepare.act(this);
            actions.addAll((List<? extends ActionInstance>) generate.act(this));
            actionsValid = true;
        }
        return actions;
    }

    @Override
    public int numActions()
    {
        // The count comes from the enumerate rule, not from the size of the cached action list.
        return (Integer) enumerate.act(this);
    }

    @Override
    public String actionDescription(int n)
    {
        return (String) describe.act(this, n);
    }

    /**
     * The apply rule plays the move and hands on the turn; then the end rules are tried.
     */
    @Override
    public void applyNthAction(int n)
    {
        // The hash is taken before the move, and the mover is saved because the apply rule also
        // hands on the turn.
        long oldHash = hash();
        int mover = currentAgent;
        apply.act(this, n);
        actionsValid = false;
        incActions();
        long newHash = hash();
        // Because hash() includes the agent to move, the delta covers both the board change and
        // the turn change.
        lastHashDelta = oldHash ^ newHash;
        agents.get(mover).lastHash = newHash;
        // Growing a new array leaves any copy that shares the previous history unaffected.
        hashHistory = Arrays.copyOf(hashHistory, hashHistory.length + 1);
        hashHistory[hashHistory.length - 1] = newHash;
        // End rules are tried first. The move limit applies only if none of them fires and agents
        // are still active. For example, with gameMoveLimit 200 the move that brings histCount to
        // 200 marks the agents INACTIVE_TOO_LONG and sets the active count to 0, which makes
        // isTerminal true.
        if (!checkWin() && gameMoveLimit > 0 && histCount >= gameMoveLimit)
        {
            Agent.markActive(agents, AgentStates.INACTIVE_TOO_LONG);
            numActiveAgents = 0;
        }
    }

    @Override
    public void applyActionOrIndex(int whichAction, ActionInstance action)
    {
        // A negative index means the action is looked up with indexOf in the current list; if it
        // is absent, -1 is passed on to applyNthAction.
        applyNthAction(whichAction >= 0 ? whichAction : generateActions().indexOf(action));
    }

    @Override
    public boolean checkWin()
    {
        // The first end rule that returns true stops the loop, so the rules after it are not
        // tried.
        if (numActiveAgents == 0)
            return true;
        for (GenericTask end : endRules)
        {
            if ((Boolean) end.act(this))
                return true;
        }
        return false;
    }

    @Override
    public boolean isTerminal()
    {
        return numActiveAgents == 0;
    }

    @Override
    public int mcScore(int player)
    {
        // The score is read from the agent's state; players are numbered from 1.
        return agents.get(player).state.mcValue;
    }

    /**
     * With forward the turn moves on; otherwise the next agent is only reported.
     */
    @Override
    public int nextAgent(boolean forward)
    {
        // The rule receives the current agent; when forward is false, neither currentAgent nor
        // lastAgent changes.
        int next = (Integer) nextAgentRule.act(this, currentAgent);
        if (forward)
        {
            lastAgent = currentAgent;
            currentAgent = next;
        }
        return next;
    }

    @Override
    public void nullMove()
    {
        // A null move hands on the turn and counts as a move, but it appends nothing to
        // hashHistory and leaves lastHashDelta unchanged.
        nextAgent(true);
        incActions();
        actionsValid = false;
    }

    @Override
    public void evaluate()
    {
        evaluate.act(this);
    }

    /**
     * @return the winning agent of a random playout from here, or 0 if nobody won
     */
    @Override
    public int randomPlayout()
    {
        // Runs the evaluate rule on this game itself, then returns the lowest-numbered agent whose
        // state is INACTIVE_WIN.
        evaluate();
        for (int i = 1; i < agents.size(); i++)
        {
            if (agents.get(i).state == AgentStates.INACTIVE_WIN)
                return i;
        }
        return 0;
    }

    /**
     * The playout move limit, or three moves per cell when the definition sets none.
     */
    @Override
    public int maxMoves()
    {
        // For example, a board of 361 cells with no limit set gives 1083.
        return maxMoves > 0 ? maxMoves : 3 * topology().cellCount();
    }

    @Override
    public void incActions()
    {
        histCount++;
    }

    // ------------------------------------------------------------------ state

    @Override
    public List<Agent> agents()
    {
        return agents;
    }

    @Override
    public int currentAgent()
    {
        return currentAgent;
    }

    @Override
    public int getOwner()
    {
        return currentAgent;
    }

    @Override
    public int lastAgent()
    {
        return lastAgent;
    }

    @Override
    public int numAgents()
    {
        return numPlayers;
    }

    @Override
    public int numActiveAgents()
    {
        return numActiveAgents;
    }

    @Override
    public void setNumActiveAgents(int count)
    {
        numActiveAgents = count;
    }

    @Override
    public int consecutivePasses()
    {
        return consecutivePasses;
    }

    @Override
    public void setConsecutivePasses(int passes)
    {
        consecutivePasses = passes;
    }

    @Override
    public Object getProperty(String property)
    {
        return properties.get(property);
    }

    @Override
    public void setProperty(String property, Object value)
    {
        properties.put(property, value);
    }

    @Override
    public MglBoard board()
    {
        return board;
    }

    @Override
    public Topology topology()
    {
        return board.topology();
    }

    @Override
    public List<ActionGenerator> generators(int agent)
    {
        return board.generators(agent);
    }

    @Override
    public int historyCount()
    {
        return histCount;
    }

    @Override
    public MglGameImplementation deepCopy()
    {
        return new MglGameImplementation(this);
    }

    // ------------------------------------------------------------------ hashing

    /**
     * The board hash combined with the hash of the agent to move.
     */
    @Override
    public long hash()
    {
        // XOR with the hash of the agent to move makes the same board with a different player to
        // move hash differently.
        return board.hash() ^ Agent.getHash(currentAgent);
    }

    @Override
    public long[] hashHistory()
    {
        return hashHistory;
    }

    @Override
    public long relativeActionHash(int n)
    {
        // Combining the action hash with the position hash gives the same action a different key
        // in different positions. The cast requires the generated actions to be
        // ActionInstanceImpl.
        return ActionInstanceImpl.hash(this, (ActionInstanceImpl) generateActions().get(n)) ^ hash();
    }

    @Override
    public long lastHashDelta()
    {
        return lastHashDelta;
    }

    @Override
    public boolean supportsZobristHashing()
    {
        return DomainUtils.isHashSafe(this);
    }

    // ------------------------------------------------------------------ search

    @Override
    public void reify()
    {
    }

    /**
     * Positions are scored by playouts (evaluate rule), not by a heuristic.
     */
    @Override
    public boolean isHeuristic()
    {
        return false;
    }

    @Override
    public void prepareForSearch()
    {
    }

    @Override
    public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits)
    {
        // ThreadLocalRandom is used, so this order does not follow the game's seed.
        return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
    }

    @Override
    public double[] randomActionWeights()
    {
        return FastMaths.flatDistribution(numActions());
    }

    @Override
    public boolean shouldResign(int player)
    {
        return false;
    }

    // ------------------------------------------------------------------ description

    @Override
    public String name()
    {
        // detail.name is tried first, then a root-level name, and finally the class's simple name.
        Object name = JSONUtilities.objectFromPath(config, MglConstants.DETAIL + "." + MglConstants.NAME);
        if (name == null)
            name = JSONUtilities.valueForKey(config, MglConstants.NAME);
        return name == null ? getClass().getSimpleName() : name.toString();
    }

    @Override
    public Object config()
    {
        return config;
    }

    @Override
    public long getSeed()
    {
        return seed;
    }

    @Override
    public String getInitialStateDescription()
    {
        return "";
    }

    @Override
    public String getPlayerName(int player)
    {
        return agents.get(player).colour.displayName;
    }

    @Override
    public String getOwnerName()
    {
        return getPlayerName(currentAgent);
    }

    /**
     * "White to move" while playing, else each agent's result, e.g. "White won, Black lost".
     */
    @Override
    public String stateDescription(ViewerType viewer, int player)
    {
        // The text for the finished game joins each agent's colour name with its state
        // description.
        if (!isTerminal())
            return getOwnerName() + " to move";
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < agents.size(); i++)
        {
            if (i > 1)
                sb.append(", ");
            sb.append(getPlayerName(i)).append(agents.get(i).state.description);
        }
        return sb.toString();
    }

    @Override
    public TurnType getTurnType()
    {
        return TurnType.CHOICE;
    }

    @Override
    public String getTurnTypeDescription()
    {
        return getTurnType().toString();
    }

    @Override
    public Object query(String query)
    {
        if (QUERY_OWNED_PIECE_COUNTS.equals(query))
            return getOwnedPieceCounts();
        throw new UnsupportedOperationException("Unknown query " + query);
    }

    /**
     * Cells owned per agent; slot 0 counts owners beyond the agents.
     */
    @Override
    public int[] getOwnedPieceCounts()
    {
        // Worked example: with 2 players and cells [0, 1, 2, 2, 5], the counts are [1, 1, 2].
        // Owner 5 is beyond the agents and goes to slot 0, and 0 is skipped.
        int[] counts = new int[numPlayers + 1];
        for (int owner : board.cells())
        {
            if (owner > 0)
                counts[owner <= numPlayers ? owner : 0]++;
        }
        return counts;
    }

    @Override
    public boolean isFogOfWar()
    {
        return false;
    }

    // ------------------------------------------------------------------ display

    @Override
    public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags)
    {
        return new MglGameDrawer(this, width, height, flags);
    }

    @Override
    public Controller getController(int width, int height)
    {
        return new MglGameController(this, width, height);
    }

    @Override
    public List<Skin> skins()
    {
        // A new list is built, so adding the stone skin leaves the board's own list unchanged.
        List<Skin> skins = new ArrayList<>(board.skins());
        skins.add(stoneSkin);
        return skins;
    }

    /**
     * The board and its pieces, plus a stone of the owner's colour on each owned cell that holds
     * no piece object.
     */
    @Override
    public List<DrawableItem> drawables(ViewerType viewer, int playerToMove, Object data)
    {
        List<DrawableItem> items = new ArrayList<>(board.drawables(viewer, playerToMove, data));
        int[] owners = board.cells();
        for (int cell = 0; cell < owners.length; cell++)
        {
            // The key is the stone skin's simple class name, a '#', then the owner number; for
            // example, owner 2 ends in "#2".
            if (owners[cell] > 0 && board.pieceAt(cell) == null)
                items.add(new DrawableItem(cell, stoneSkin.getClass().getSimpleName() + "#" + owners[cell]));
        }
        return items;
    }
}
