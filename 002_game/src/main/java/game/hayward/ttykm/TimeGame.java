/*
 * Runs a two-player game on three stacked 4×4 boards, one per era, where each turn passes through
 * four phases: choose one of your agents on the era you are focused on, take two actions with it,
 * then shift your focus to another era. generateActions builds the moves for the current phase and
 * trims the agent choice and the first action by playing them out on copies, keeping only those
 * that lead to the most follow-up actions. The chapter object supplies the rules for pushing,
 * placement and any extra actions. Every state change goes through a helper that XORs the old and
 * new keys into the hash, so fields must not be assigned directly. applyNthAction applies a move,
 * records it and clears the cached action list.
 */
package game.hayward.ttykm;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;
import game.hayward.ttykm.actions.Backward;
import game.hayward.ttykm.actions.ForcedPass;
import game.hayward.ttykm.actions.Forward;
import game.hayward.ttykm.actions.MoveAgent;
import game.hayward.ttykm.actions.SelectCandidate;
import game.hayward.ttykm.actions.ShiftFocus;
import game.hayward.ttykm.actions.TimeAction;
import game.hayward.ttykm.img.TimeSkins;
import game.hayward.ttykm.pieces.Agent;
import game.hayward.ttykm.pieces.TimePiece;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import world.piece.skin.DiscSkin;

public final class TimeGame extends BaseGame
{
    public static final String ERA_MARKER_W = "arrow_up.png";
    public static final String ERA_MARKER_B = "arrow_down.png";

    /**
     * Era boards are laid out one after another, so moving one era forward or back adds or
     * subtracts this offset: cell 5 in era 0 is cell 21 in era 1.
     */
    public static final int BOARD_SIZE = 16;
    public static final int ERA_BOARD_OFFSET = BOARD_SIZE;

    //  States for turnType
    private static final int      TT_SELECT_AGENT  = 0;
    /**
     * applyAction advances turnType by one after each action until TT_SELECT_ERA, then ends the
     * turn and returns to 0; these values also index tthashes.
     */
    private static final int      TT_ACTION_1 = 1;
    private static final int      TT_ACTION_2 = 2;
    private static final int      TT_SELECT_ERA = 3;

    //  Components of the offhash vector
    public static final int       IDX_AGENT  = 0;
    /**
     * Indices into each player's row of off and into offhashes; drawables shows only the IDX_AGENT
     * count.
     */
    public static final int       IDX_SEED   = 1;
    public static final int       IDX_BUSH   = 2;
    public static final int       IDX_TREE   = 3;
    public static final int       IDX_STATUE = 4;
    
    /**
     * offhashes has this many count slots per type, so an off-board count must stay between 0 and
     * 5.
     */
    public static final int       MAX_OFFCOUNT = 6;
    public static final int       MAX_PIECE_TYPES = 5;

    /**
     * Maps an off-board index to the slot offset passed to offCell; drawables reads only entry 0,
     * the agent.
     */
    public static final int[]     OFFIDX_TO_OFFSET = new int[]{0, 9, 10, 11, 1};

    /**
     * Indexed by cell; each piece's where() must equal its cell, which drawables reports when it
     * does not.
     */
    TimePiece[]     board;
    /**
     * off[who][type] is how many pieces of that type the player holds off the board; init stocks
     * players 1 and 2 with four agents each.
     */
    public int[][]  off;
    /**
     * Indexed by player; slot 0 starts at -1.
     */
    public int[]    activeEra;

    private int     turnType;
    /**
     * Cell of the agent chosen this turn, or -1 when none has been chosen.
     */
    private int     activeCell;
    public Chapter  chapter;

    /**
     * Best look-ahead score seen so far in the current generation pass; proposeAction keeps only
     * actions that reach it.
     */
    private int     maxCount;
    /**
     * Set on look-ahead copies: they add actions without scoring them and never add ForcedPass, so
     * an empty action list there means a dead end.
     */
    private boolean isProvingRun;

    /**
     * Zobrist key tables: turn phase, era focus per player, on-board pieces by type, owner and
     * cell, and off-board counts by owner, type and count.
     */
    private long[]          tthashes;
    private long[][]        erahashes;
    long[][][]           bhashes;
    private long[][][]           offhashes;
    
    /**
     * Index of each move chosen in applyNthAction; it is printed when a move fails.
     */
    private int[] history = new int[1000];

    private static final boolean BLOCKED = true;
    private static final boolean UNBLOCKED = false;

    public TimeGame() {
    }

    @Override
    public final TimeGame deepCopy()
    {
        return new TimeGame(this);
    }

    /**
     * Copies the mutable state so that look-ahead copies can be played out without touching this
     * game. Cloning the board array still shares its piece objects. The key tables are shared
     * because only initHashes assigns them.
     */
    public TimeGame(final TimeGame that)
    {
        super(that);
        this.board = that.board.clone();
        off = new int[numPlayers + 1][];
        for (int who = 0; who < 3; who++)
         off[who] = that.off[who].clone();
        turnType = that.turnType;
        activeCell = that.activeCell;
        maxCount = that.maxCount;
        activeEra = that.activeEra.clone();

        isProvingRun = that.isProvingRun;

        chapter = that.chapter.clone();

        this.bhashes = that.bhashes;
        this.tthashes = that.tthashes;
        this.erahashes = that.erahashes;
        this.offhashes = that.offhashes;

        if (that.history != null)
            this.history = that.history.clone();
    }

    /**
     * Sets up the opening position: two agents per era, four more in reserve per player, the
     * chapter chosen by JSON flags, no agent chosen and the agent-selection phase.
     */
    @Override
    @SuppressWarnings("PMD.CyclomaticComplexity")
    public final void init(final Object resolver, final Object json)
            throws FactoryException
    {
        super.init(resolver, json);
        // Player 1 starts focused on era 0 and player 2 on era 2.
        activeEra = new int[]
                {
                    -1, 0, 2
                };
        board = new TimePiece[topology.cellCount()];

        off = new int[numPlayers + 1][MAX_PIECE_TYPES];

        //  Agent 1 starts in the first square of each of the three boards.
        //  Agent 2 starts in the last square of each of the three boards.
        for (int era = 0; era < 3; era++)
        {
            addPiece(new Agent(1, (era * ERA_BOARD_OFFSET)));
            addPiece(new Agent(2, (era * ERA_BOARD_OFFSET) + BOARD_SIZE - 1));
        }

        //  Start with four agents off the board.
        setOff(1, IDX_AGENT, 4);
        setOff(2, IDX_AGENT, 4);

        // When several flags are true, the later check wins, so Memory overrides Influence and
        // Influence overrides Growth.
        if (JSONUtilities.findBoolean(json, "isGrowth", false))
            chapter = new Growth(this);

        if (JSONUtilities.findBoolean(json, "isInfluence", false))
            chapter = new Influence(this);

        if (JSONUtilities.findBoolean(json, "isMemory", false))
            chapter = new Memory(this);

        setActiveAgent(-1);
        setTurnType(TT_SELECT_AGENT);
    }

    @Override
    public String getInitialStateDescription() {
        // Names the chosen chapter, for example Growth.
        return chapter.getClass().getSimpleName();
    }

    @Override
    @SuppressWarnings("PMD.CyclomaticComplexity")
    public final List<ActionInstance> generateActions()
    {
        // A cached list is returned unchanged; applyNthAction calls resetActions after each move,
        // so the next call rebuilds the list.
        if (!actions.isEmpty())
            return actions;

        // Reset before any proposal so that the first proposal in this pass always sets the score
        // to beat.
        maxCount = 0;
        TimePiece agent;
        switch (turnType)
        {
            case TT_SELECT_AGENT: genSelectAgentActions(); break;
            case TT_ACTION_2:
            case TT_ACTION_1:
                // With no agent chosen no actions are made here, so outside look-ahead the list
                // ends up holding only ForcedPass.
                if (activeCell < 0)
                    break;

                agent = board[activeCell];

                //  Move actions may be blocked by pieces that can't be pushed.
                genMoveActions(agent);

                //  Travel forwards or backwards in time.
                genForwardActions(agent);
                genBackwardActions(agent);

                chapter.generate(this, agent);

                break;

            case TT_SELECT_ERA:
                //  We can move to the other two eras.
                for (int era = 0; era < 3; era++)
                {
                    // With focus on era 0, this offers shifts to eras 1 and 2.
                    if (era != activeEra[mover])
                        actions.add(new ShiftFocus(era));
                }
                break;
        }

        // ForcedPass keeps the turn sequence moving in real play; look-ahead copies leave the list
        // empty so that the scoring code can detect a dead end.
        if (actions.isEmpty() && !isProvingRun)
            actions.add(new ForcedPass());

        return actions;
    }

    @Override
    public String stateDebug() {
        // Lists the available moves, the move count and the hash; the move history itself goes to
        // standard output, not into the returned text.
        StringBuilder sb = new StringBuilder();
        sb.append("\nAvailable Moves {");
        try
        {
            int n = numActions();
            for (int i = 0; i < n; i++)
                sb.append(actionDescription(i)).append(",");
        } catch (Throwable t)
        {
            sb.append("error - not available");
        }

        sb.append("}");
        sb.append("\nHistory: " + histCount + " moves");

        if (history != null)
            System.out.println(Arrays.toString(Arrays.copyOf(history, histCount)));

        sb.append("\nHash: " + hash);

        return sb.toString();
    }

    private void genMoveActions(TimePiece agent)
    {
        // Tries each of the four directions and offers a step wherever the topology has a
        // neighbour and isBlocked allows the push chain.
        for (int d = 0; d < 4; d++)
        {
            int to = topology.adjacencies()[agent.where()][d];
            if (to >= 0
                    && !isBlocked(agent, agent.where(), d))
            {
                proposeAction(agent, new MoveAgent(agent, to, d));
            }
        }
    }

    public static int era(int cell)
    {
        // An unsigned shift by 4 divides by BOARD_SIZE: cell 37 gives era 2.
        return cell >>> 4;
    }

    private void genBackwardActions(TimePiece agent)
    {
        // Going back one era needs an empty cell at the same spot in the earlier era and at least
        // one agent in reserve; era 0 agents fail the bounds test, since cell 5 gives -11.
        int from = agent.where();
        int to = from - ERA_BOARD_OFFSET;
        if (to >= 0
                && board[to] == null
                && off[agent.who()][IDX_AGENT] > 0)
        {
            proposeAction(agent, new Backward(agent, to));
        }
    }

    private void genForwardActions(TimePiece agent)
    {
        // Going forward one era needs only an empty target on the board; agents in era 2 fail,
        // since 32 plus 16 already reaches board.length 48.
        int from = agent.where();
        int to = from + ERA_BOARD_OFFSET;
        if (to < board.length
                && board[to] == null)
        {
            proposeAction(agent, new Forward(agent, to));
        }
    }

    private void genSelectAgentActions()
    {
        // Collects the mover's agents on the focused era as a bitmask, which fits in a long
        // because cells run from 0 to 47, and visits them in ascending cell order.
        long candidates = 0;
        //  Try each location on the active board.
        TimePiece tp;
        for (int idx = 0; idx < BOARD_SIZE; idx++)
        {
            int cell = idx + activeEra[mover] * BOARD_SIZE;
            tp = board[cell];
            if (isType(cell, TimePiece.PieceType.TYPE_AGENT)
                    && tp.who() == mover)
            {
                candidates |= (1L << cell);
            }
        }

        //  No point choosing if there is only one.
        if (Long.bitCount(candidates) > 1)
        {
            long temp = candidates;
            while (temp != 0)
            {
                int cell = Long.numberOfTrailingZeros(temp);
                temp &= ~(1L << cell);
                final TimePiece agent = board[cell];
                proposeAction(agent,
                        new SelectCandidate(cell, agent.where()));
            }
        }

        // proposeAction always keeps its first proposal, so this fallback runs only when there are
        // zero or one candidates.
        if (!actions.isEmpty())
            return;
        //  No candidate was preferred, so offer them all.
        long temp = candidates;
        while (temp != 0)
        {
            int cell = Long.numberOfTrailingZeros(temp);
            temp &= ~(1L << cell);
            final TimePiece agent = board[cell];
            actions.add(new SelectCandidate(cell, agent.where()));
        }
    }

    /**
     * Keeps only the actions whose look-ahead score equals the best seen in this pass, and a
     * higher score clears the list. For example, scores A=0, B=1 and C=1 in that order give: A
     * added, B replaces it, C joins, result [B, C]. Look-ahead copies and the second action skip
     * scoring. Any failure prints the action and move history and ends the process.
     */
    void proposeAction(TimePiece agent, TimeAction action)
    {
        try
        {
            //  If we're proving we won't get a follow-up, so add the action.
            //  If we're already in an action process we don't care.
            if (isProvingRun || turnType == TT_ACTION_2)
            {
                actions.add(action);
                return;
            }

            int count = countActions(agent, action);

            if (count > maxCount)
            {
                actions.clear();
                actions.add(action);
                maxCount = count;
                return;
            }

            if (count == maxCount)
                actions.add(action);

        } catch (Throwable t)
        {
            t.printStackTrace();
            System.out.println("Bad action: " + action.notation(this));
            if (history != null)
                System.out.println(Arrays.toString(Arrays.copyOf(history, histCount)));
            System.exit(1);
        }
    }

    /**
     * Scores an action by how many further actions it allows, capped at 2 for agent selection and
     * at 1 for the first action. An empty neighbour counts as 2 without simulation. At the first
     * action a move scores 1 outright, while other actions are simulated.
     */
    private int countActions(TimePiece agent, TimeAction action)
    {
        switch (turnType)
        {
            case TT_SELECT_AGENT:
                if (hasEmptyNeighbour(agent.where()))
                    return 2;
                return applyAndCountTo2(action);

            case TT_ACTION_1:
                if (action instanceof MoveAgent)
                    return 1;
                return applyAndCountTo1(action);

            default:
                throw new UnsupportedOperationException("Can't get here!");
        }
    }

    private int applyAndCountTo1(TimeAction action)
    {
        // Plays the action on a look-ahead copy and scores 1 if any action follows, otherwise 0.
        TimeGame copy = deepCopy();
        copy.isProvingRun = true;
        copy.applyAction(action);

        return copy.numActions() == 0 ? 0 : 1;
    }

    private int applyAndCountTo2(TimeAction action)
    {
        // Plays the action, then each follow-up, on look-ahead copies: 0 if nothing follows, 2 as
        // soon as some follow-up leaves another action, otherwise 1.
        TimeGame copy = deepCopy();
        copy.isProvingRun = true;
        copy.applyAction(action);

        if (copy.numActions() == 0)
            return 0;

        // Look-ahead does not recurse here, because proposeAction on a copy with isProvingRun set
        // adds actions directly without scoring them.
        for (ActionInstance ai : copy.actions)
        {
            TimeGame copy2 = copy.deepCopy();
            copy2.isProvingRun = true;
            copy2.applyAction(ai);
            if (copy2.numActions() > 0)
                return 2;
        }
        return 1;
    }

    boolean isType(int cell, TimePiece.PieceType type)
    {
        // An empty cell gives false, so any cell can be tested without a null check.
        if (board[cell] == null
                || board[cell].what() != type)
            return false;

        return true;
    }

    private boolean hasEmptyNeighbour(int cell)
    {
        // True if any topology neighbour of the cell is empty.
        int[] neighbours = topology.neighbours()[cell];
        for (int ncell : neighbours)
        {
            if (board[ncell] == null)
                return true;
        }
        return false;
    }

    public void setActiveEra(int era)
    {
        // Swaps the mover's era key: XOR out the old era's key, store the new era, XOR in its key.
        hash ^= erahashes[mover][activeEra[mover]];
        activeEra[mover] = era;
        hash ^= erahashes[mover][activeEra[mover]];
    }

    public void setActiveAgent(int cell)
    {
        // The chosen cell is keyed by mover, and -1 has no key, so it must be cleared before
        // advancePlayer changes mover, as applyAction does.
        if (activeCell >= 0)
            hash ^= hashes[mover][activeCell];
        activeCell = cell;
        if (activeCell >= 0)
            hash ^= hashes[mover][activeCell];
    }

    //  No real error checking is done here!
    @Override
    public final void applyAction(ActionInstance ai)
    {
        ((TimeAction) ai).apply(this);

        // Phases 0 to 2 just step on. After the era shift the turn ends: the chosen agent is
        // cleared, the winner is checked for the player who just moved, the player key is swapped
        // out and in around advancePlayer, and the phase returns to agent selection.
        if (turnType < TT_SELECT_ERA)
        {
            setTurnType(turnType + 1);
        } else
        {
            setActiveAgent(-1);
            hash ^= phashes[mover];
            checkWinner();
            advancePlayer();
            hash ^= phashes[mover];
            setTurnType(TT_SELECT_AGENT);
        }
    }

    @Override
    public void applyNthAction(int n) {
        try
        {
            // Uses the current action list and applies entry n. lastHashDelta is the XOR of the
            // hash before and after the move, and resetActions makes the next generateActions
            // rebuild the list.
            long oldHash = hash;
            generateActions();
            ActionInstance ai = actions.get(n);
            applyAction(ai);
            if (history != null)
                history[histCount] = n;
            histCount++;
            lastHashDelta = oldHash ^ hash;
            resetActions();
        } catch (Throwable e)
        {
            e.printStackTrace();
            if (history != null)
                System.out.println(Arrays.toString(Arrays.copyOf(history, histCount)));
            System.exit(1);
        }
    }

    @Override
    public void applyActionOrIndex(int n, ActionInstance action) {
        // The passed action is ignored, and the move is always taken by index n.
        applyNthAction(n);
    }

    private int eraPresence(int who)
    {
        // Counts eras that hold at least one of the player's agents, stopping each era's scan at
        // the first hit; the result is 0 to 3.
        int count = 0;
        for (int era = 0; era < 3; era++)
        {
            for (int pos = 0; pos < BOARD_SIZE; pos++)
            {
                int cell = era * BOARD_SIZE + pos;
                if (board[cell] != null && board[cell].what() == TimePiece.PieceType.TYPE_AGENT
                        && board[cell].who() == who)
                {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private void checkWinner()
    {
        // Runs before advancePlayer, so mover is the player who just finished. mover ^ 3 swaps 1
        // and 2. The mover's own confinement to fewer than two eras is tested first, so if both
        // players are confined the opponent wins. Past 800 moves winner becomes -1.
        int presence = 0;
        for (int era = 0; era < 3; era++)
        {
            for (int pos = 0; pos < BOARD_SIZE; pos++)
            {
                int cell = era * BOARD_SIZE + pos;
                if (board[cell] != null && board[cell].what() == TimePiece.PieceType.TYPE_AGENT
                        && board[cell].who() == mover)
                {
                    presence++;
                    break;
                }
            }
        }

        if (presence < 2)
        //  Only one board occupied
        {
            winner = mover ^ 3;
        } else if (eraPresence(mover ^ 3) < 2)
        {
            //  Opponent left on only one board
            winner = mover;
        } //  Round limit
        else if (histCount > 800)
        {
            winner = -1;
        }
    }

    @Override
    public final List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new TimeSkins());
        skins.add(new DiscSkin());
        return skins;
    }

    @Override
    public String stateDescription(final ViewerType viewerType, final int viewer) {
        // Names the mover and the current phase, and falls back to the base description once the
        // game is over.
        if (isTerminal())
            return super.stateDescription();

        switch (turnType)
        {
            case TT_SELECT_AGENT: return getOwnerName() + " to choose a copy";
            case TT_SELECT_ERA: return getOwnerName() + " to shift focus";
            case TT_ACTION_1:
            case TT_ACTION_2: return getOwnerName() + " to take an action";
        }

        return super.stateDescription();
    }

    @Override
    public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags) {
        return new TimeDrawer(this, width, height, flags);
    }

    @Override
    public Controller getController(int width, int height) {
        return new TimeController(this, width, height);
    }

    @Override
    public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver) {
        // Adds the chapter's items, then each piece at its cell, then for each player the era
        // focus marker and, when agents are in reserve, an agent icon with the reserve count.
        System.out.println("------ " + histCount + " ------");

        List<DrawableItem> drawables = super.drawables(resolver);

        chapter.drawables(this, drawables, viewerType, viewer, resolver);

        final int[] liveCells = topology.liveCells();
        for (int cell : liveCells)
        {
            if (board[cell] != null)
            {
                drawables.add(new DrawableItem(cell, board[cell].imageKey()));
                if (board[cell].where() != cell)
                    System.out.println("Error! " + cell + "("
                            + topology.cellToDescription(cell)
                            + "): " + board[cell].imageKey());
            }
        }

        // who starts at 0, so a reserve in row 0 would also be drawn, in player 1's area.
        for (int who = 0; who <= numPlayers; who++)
        {
            if (who == 1)
                drawables.add(new DrawableItem(eraCell(who, activeEra[who]), ERA_MARKER_W));
            if (who == 2)
                drawables.add(new DrawableItem(eraCell(who, activeEra[who]), ERA_MARKER_B));

            if (off[who][0] > 0)
            {
                int offCell = offCell(who, OFFIDX_TO_OFFSET[0]);
                drawables.add(new DrawableItem(offCell, Agent.imageKey(who)));
                drawText(drawables, (Drawer) resolver, Integer.toString(off[who][0]),
                        offCell, Colours.GOLD.getColour());
            }
        }

        return drawables;
    }

    @Override
    protected void drawText(List<DrawableItem> result, Drawer drawer, String text,
            int cell,
            Color colour) {
        // Each text and colour pair is rendered once and cached in the drawer under a key built
        // from both; the glyphs are a third of the cell size.
        String key = "[low]" + text + "#" + colour.getRGB();
        if (!drawer.containsKey(key))
        {
            int sz = drawer.cellSize();
            BufferedImage bi = FontUtilities.createShadowedText(text, 1.0d, colour, sz / 3, sz / 3);
            drawer.add(key, new ImageSet(sz / 6, sz / 6, 16, bi));
        }
        result.add(new DrawableItem(cell, key));
    }

    public int eraCell(int who, int era)
    {
        // Era markers use cells just past the board: with 48 board cells, player 1 uses cells 48
        // to 50 and player 2 uses cells 51 to 53.
        return topology.cellCount() + (who - 1) * 3 + era;
    }

    public int offCell(int who, int offLocation)
    {
        // Reserve areas also lie past the board: with 48 board cells, players 0 and 1 start at
        // cell 54 and player 2 at cell 66, plus the slot offset.
        switch (who)
        {
            case 0:
            //  Player 0 shares player 1's area.
            case 1: return topology.cellCount() + 3 * 2 + offLocation;
            case 2: return topology.cellCount() + 3 * 6 + offLocation;
            default: throw new UnsupportedOperationException("Can't get here");
        }
    }

    @Override
    public int[] getOwnedPieceCounts() {
        return super.countPieces(new int[0]);
    }

    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim)
    {
        // Every table is drawn from one class-keyed generator in a fixed order, so reordering
        // these calls changes every key. bhashes has 7 type rows and one extra cell column so that
        // location -1 has a key. offhashes allows counts 0 to 5.
        Random r = HashGenerator.classRng(getClass());
        tthashes = HashGenerator.hashArray1D(r, MAX_PIECE_TYPES);
        erahashes = HashGenerator.hashArray2D(r, playerDim, 3);
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        bhashes = HashGenerator.hashArray3D(r, 7, pieceDim,
                boardDim + 1);  //  Offset by one so that location -1 has a hash
        //  Track quantities of pieces off-board by type.
        //  (Pieces on-board are recorded in bhashes).
        offhashes = HashGenerator.hashArray3D(r, playerDim, MAX_PIECE_TYPES,
                MAX_OFFCOUNT);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }

    public boolean isBlocked(TimePiece piece, int cell, int dirn)
    {
        // Walks the ray from cell in direction dirn. At each step the chapter decides whether the
        // moving piece fits freely there or displaces the occupant, which then becomes the moving
        // piece. A free fit ends the check as unblocked, and a null from pushOrTopple blocks.
        int[] ray = topology.radials()[cell][dirn];
        TimePiece moving = piece;
        for (int step : ray)
        {
            //  Can move unopposed into cell.
            if (chapter.canOccupyWithoutPushing(this, step, moving))
                return UNBLOCKED;

            moving = chapter.pushOrTopple(this, moving, step, dirn);

            //  Sent off the board
            if (moving == null)
                return BLOCKED;
        }

        //  Blocked unless the piece pushed off the end is an agent.
        return moving.what() != TimePiece.PieceType.TYPE_AGENT;
    }

    public boolean isBlockedImmediate(TimePiece piece, int cell, int dirn)
    {
        // Like isBlocked, but first tests the target cell itself: a negative cell blocks, a free
        // fit passes, and otherwise the ray from that cell is walked.
        if (cell < 0)
            return BLOCKED;
        if (chapter.canOccupyWithoutPushing(this, cell, piece))
            return UNBLOCKED;

        return isBlocked(piece, cell, dirn);
    }

    public void doPush(TimePiece piece, int cell, int dirn)
    {
        //  Can move unopposed into the target cell
        if (chapter.canOccupyWithoutPushing(this, cell, piece))
        {
            addPiece(piece);
            return;
        }

        TimePiece moving = chapter.pushInto(this, piece, cell, dirn);

        //  Sending the original piece off the radial
        if (moving == null)
            return;

        int[] ray = topology.radials()[cell][dirn];
        for (int step : ray)
        {
            //  Might be able to move unopposed into cell
            moving = chapter.pushInto(this, moving, step, dirn);

            //  Falling off the board
            if (moving == null)
                break;
        }
    }

    private void setTurnType(int newTurnType)
    {
        // XOR swap of the phase key; tthashes is indexed by phases 0 to 3.
        hash ^= tthashes[turnType];
        turnType = newTurnType;
        hash ^= tthashes[turnType];
    }

    public void movePiece(int from, int to)
    {
        // The piece object is replaced rather than moved: moveTo yields a piece at the new cell,
        // and removing it first takes the old cell's key out of the hash.
        TimePiece piece = removePiece(from);
        TimePiece newPiece = piece.moveTo(to);
        addPiece(newPiece);
    }

    public final TimePiece removePiece(int from)
    {
        // The piece's own where() picks the cell to clear and the key, so where() must match from;
        // an empty cell throws NullPointerException.
        TimePiece piece = board[from];
        hash ^= bhashes[piece.what().ordinal()][piece.who()][piece.where() + 1];
        board[piece.where()] = null;
        return piece;
    }

    public final void addPiece(TimePiece piece)
    {
        // Any existing occupant's key is not XORed out, so the target cell must already be empty.
        hash ^= bhashes[piece.what().ordinal()][piece.who()][piece.where() + 1];
        board[piece.where()] = piece;
    }

    public final void setOff(int who, int idx, int count)
    {
        // count must lie between 0 and MAX_OFFCOUNT - 1 to index offhashes; going from 4 to 3 XORs
        // out the key for 4 and in the key for 3.
        hash ^= offhashes[who][idx][off[who][idx]];
        off[who][idx] = count;
        hash ^= offhashes[who][idx][off[who][idx]];
    }

    public final void decOff(int who, int idx)
    {
        setOff(who, idx, off[who][idx] - 1);
    }

    public final void incOff(int who, int idx)
    {
        setOff(who, idx, off[who][idx] + 1);
    }

    public final TimePiece getPieceAt(int current)
    {
        return board[current];
    }

    public boolean tryAdd(TimePiece piece)
    {
        // The chapter applies its own placement rules and returns the result.
        return chapter.tryAdd(this, piece);
    }
}
