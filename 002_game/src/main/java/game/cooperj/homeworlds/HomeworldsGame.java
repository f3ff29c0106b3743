/*
 * Runs two-player Homeworlds on a grid of 3x3 systems plus bank columns, keeping every pyramid as
 * a Piece whose cell, type and owner change as actions apply. generateActions builds and caches
 * the mover's legal list from the piece array: setup placements first, otherwise catastrophes,
 * then builds, trades, travels, discoveries, captures and sacrifices per ship, and a pass.
 * applyAction resolves each action's piece by id, updates the array, counts down any pending
 * sacrifice, and only when a turn ends checks losses and passes the move. rehash recomputes the
 * whole hash from the pieces after every change.
 */
package game.cooperj.homeworlds;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import static game.cooperj.homeworlds.Constants.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Homeworlds for two: systems of one or two stars with ships around them, all made of the 36
 * pyramids of a shared bank (four colours, three sizes, three of each). Each player first sets up
 * a homeworld of two stars and a ship. A turn is one action with a colour available in a system
 * (a star there, or an own ship there): green builds a ship, blue trades a ship's colour, yellow
 * travels to a system whose stars are all of other sizes (or discovers a new one), red captures a
 * ship no larger than one of yours. Sacrificing a ship gives as many actions of its colour as its
 * size, anywhere. Four pieces of a colour in a system may be wiped out by a catastrophe. A player
 * with no ship or no star at home loses.
 * <p>
 * Systems are 3x3 blocks of cells (stars in the middle row, each player's ships on their side), the
 * bank is a column per colour to their right.
 */
public class HomeworldsGame extends BaseGame {
    /**
     * Systems form a BLOCKS x BLOCKS grid of 3x3 cells, so grid columns 0 to 11 hold systems and
     * the bank columns start at 12.
     */
    static final int BLOCKS = 4;
    /**
     * Pieces each player places at home before play: the first two become stars and the third a
     * ship, after which AddPiece ends the turn.
     */
    static final int SETUP_STEPS = 3;

    /**
     * All 36 pyramids indexed by id, where id = (colour*3 + size-1)*3 + copy; the red size 1
     * copies are ids 0 to 2 and the last blue size 3 copy is id 35.
     */
    Piece[] pieces;
    /**
     * Home system centre per player, index 0 unused; it is assigned only in init, which is why
     * copies can share the array.
     */
    int[] home;
    /** Actions left from a sacrifice, and their colour */
    int sacrificeActions;
    /**
     * Only read while sacrificeActions is positive.
     */
    int sacrificeColour;

    public HomeworldsGame() {
    }

    public HomeworldsGame(HomeworldsGame that) {
        super(that);
        // Pieces are copied one by one because applyAction changes them in place, and a shared
        // Piece would change in both games.
        pieces = new Piece[that.pieces.length];
        for (int i = 0; i < pieces.length; ++i)
            pieces[i] = new Piece(that.pieces[i]);
        home = that.home;
        sacrificeActions = that.sacrificeActions;
        sacrificeColour = that.sacrificeColour;
    }

    @Override
    public HomeworldsGame deepCopy() {
        return new HomeworldsGame(this);
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        pieces = new Piece[4 * 3 * COPIES];
        int id = 0;
        for (int colour = 0; colour < 4; ++colour)
            for (int size = 1; size <= 3; ++size)
                for (int c = 0; c < COPIES; ++c, ++id)
                    pieces[id] = new Piece(id, colour, size);
        // home[1] is block (0,0) with centre cell (1,1); home[2] is block (3,3) with centre cell
        // (10,10).
        home = new int[] { -1, systemCentre(0, 0), systemCentre(BLOCKS - 1, BLOCKS - 1) };
        rehash();
    }

    @Override
    protected void initHashes() {
        // 72 keys cover rehash's index ((colour*3 + size-1)*3 + owner)*2 + type, whose largest
        // value, a blue size 3 ship of player 2, is ((9+2)*3+2)*2+1 = 71.
        initHashes(4 * 3 * 3 * 2, topology.cellCount(), numPlayers + 1);
    }

    // ---------------------------------------------------------------- geometry

    private int systemCentre(int bx, int by) {
        // Block (bx, by) spans columns 3bx to 3bx+2 and the same rows; its centre is the middle
        // cell, so block (2,1) gives (7,4).
        return topology.calcCellId(bx * 3 + 1, by * 3 + 1);
    }

    /** The centre of the system containing the cell */
    public int centreCell(int cell) {
        int[] xy = topology.getCell(cell).gridPos;
        // Coordinates are divided by 3 and clamped to the last block, so (7,5) maps to centre
        // (7,4) and bank columns map to the rightmost block column.
        return systemCentre(Math.min(xy[0] / 3, BLOCKS - 1), Math.min(xy[1] / 3, BLOCKS - 1));
    }

    /** The bank slot of a colour and size */
    public int offCell(int type, int colour, int size) {
        // Colour picks column 12 + colour and size picks row 2*size - 1, giving rows 1, 3 and 5;
        // the type argument is not used.
        return topology.calcCellId(BLOCKS * 3 + colour, 2 * size - 1);
    }

    /** Where a piece is drawn: stars in the middle row, ships in their owner's row */
    public int targetCell(Piece p) {
        if (p.cell < 0)
            return offCell(p.type, p.colour, p.size);
        int[] xy = topology.getCell(p.cell).gridPos;
        // rank counts pieces with a smaller id of the same type and owner in the same system, so
        // pieces sharing a slot fan out in a fixed order.
        int rank = 0;
        for (Piece q : pieces)
            if (q.id < p.id && q.cell == p.cell && q.type == p.type && q.owner == p.owner)
                ++rank;
        // Stars go left from the centre: the first on it, the second one cell left.
        if (p.isStar())
            return topology.calcCellId(xy[0] - rank, xy[1]);
        // Ships use three cells of their owner's row, y-1 for player 1 and y+1 otherwise; rank % 3
        // wraps, so a fourth ship of one owner shares the first one's cell.
        return topology.calcCellId(xy[0] - 1 + rank % 3, xy[1] + (p.owner == 1 ? -1 : 1));
    }

    public Piece[] piecesForCell(int cell) {
        // Any cell of a system can be passed in, since pieces are matched against its centre.
        int centre = centreCell(cell);
        List<Piece> result = new ArrayList<>();
        for (Piece p : pieces)
            if (p.cell == centre)
                result.add(p);
        return result.toArray(new Piece[0]);
    }

    // ---------------------------------------------------------------- rules

    private boolean hasColour(int system, int who, int colour) {
        // A colour is available from any star of it in the system, but from ships only if the
        // player owns them.
        for (Piece p : pieces)
            if (p.cell == system && p.colour == colour && (p.isStar() || p.owner == who))
                return true;
        return false;
    }

    private boolean canUse(int system, int who, int colour) {
        // While sacrifice actions remain, only the sacrificed colour may be used, in any system,
        // since the system is then not consulted.
        return sacrificeActions > 0 ? sacrificeColour == colour : hasColour(system, who, colour);
    }

    private Piece smallestInBank(int colour) {
        Piece best = null;
        // Strict < keeps the lowest id among equal sizes; null when that colour's bank is empty.
        for (Piece p : pieces)
            if (p.cell < 0 && p.colour == colour && (best == null || p.size < best.size))
                best = p;
        return best;
    }

    private Piece inBank(int colour, int size) {
        for (Piece p : pieces)
            if (p.cell < 0 && p.colour == colour && p.size == size)
                return p;
        return null;
    }

    private int starSizes(int system) {
        int mask = 0;
        // Bit n marks a star of size n, so stars of sizes 1 and 3 give 0b1010; travel needs two
        // masks with no common bit.
        for (Piece p : pieces)
            if (p.cell == system && p.isStar())
                mask |= 1 << p.size;
        return mask;
    }

    private int setupStep() {
        int n = 0;
        // During setup only the mover's own placements are at home, so this gives setup step 0, 1
        // or 2.
        for (Piece p : pieces)
            if (p.cell == home[mover])
                ++n;
        return n;
    }

    private boolean inSetup() {
        // Setup lasts while histCount is below six, three placements per player.
        return histCount < 2 * SETUP_STEPS;
    }

    @Override
    public List<ActionInstance> generateActions() {
        // The list is cached and returned as is while non-empty; a decided game gets no new
        // actions.
        if (!actions.isEmpty() || winner != 0)
            return actions;
        if (inSetup()) {
            // Steps 0 and 1 place stars (type 0), step 2 the ship (type 1).
            int type = setupStep() < 2 ? 0 : 1;
            for (int colour = 0; colour < 4; ++colour)
                for (int size = 1; size <= 3; ++size) {
                    // inBank yields one piece per colour and size, so identical copies give a
                    // single action.
                    Piece p = inBank(colour, size);
                    if (p != null)
                        actions.add(new AddPiece(p, type, mover, home[mover]));
                }
            return actions;
        }
        // Catastrophes are offered only when no sacrifice is pending.
        if (sacrificeActions == 0)
            catastrophes();
        // Occupied system centres without duplicates, used as travel destinations.
        List<Integer> systems = new ArrayList<>();
        for (Piece p : pieces)
            if (p.cell >= 0 && !systems.contains(p.cell))
                systems.add(p.cell);
        for (Piece ship : pieces) {
            if (ship.isStar() || ship.owner != mover || ship.cell < 0)
                continue;
            int sys = ship.cell;
            // Green builds the smallest bank piece of the ship's colour; builtHere keeps one build
            // per system and colour even when several such ships are there.
            if (canUse(sys, mover, GREEN) && !builtHere(sys, ship.colour)) {
                Piece b = smallestInBank(ship.colour);
                if (b != null)
                    actions.add(new Build(b, 1, mover, sys));
            }
            if (canUse(sys, mover, BLUE))
                for (int colour = 0; colour < 4; ++colour) {
                    // Blue swaps the ship for a bank piece of the same size and a different
                    // colour.
                    Piece t = colour == ship.colour ? null : inBank(colour, ship.size);
                    if (t != null)
                        actions.add(new Trade(ship, t));
                }
            if (canUse(sys, mover, YELLOW)) {
                int here = starSizes(sys);
                for (int to : systems)
                    if (to != sys && (starSizes(to) & here) == 0)
                        actions.add(new Travel(ship, to));
                // Discovery uses the first empty non-home block with any bank star whose size
                // differs from every star at the origin.
                int empty = emptySystem();
                if (empty >= 0)
                    for (int colour = 0; colour < 4; ++colour)
                        for (int size = 1; size <= 3; ++size) {
                            Piece star = (here & (1 << size)) == 0 ? inBank(colour, size) : null;
                            if (star != null)
                                actions.add(new Discovery(ship, empty, star));
                        }
            }
            // Only ships of the player's largest size there offer red, and capturesListed stops a
            // second such ship repeating the captures; any enemy ship up to that size may be
            // taken.
            if (canUse(sys, mover, RED) && ship.size == largestShip(sys, mover) && !capturesListed(sys))
                for (Piece enemy : pieces)
                    if (enemy.cell == sys && !enemy.isStar() && enemy.owner != mover && enemy.size <= largestShip(sys, mover))
                        actions.add(new Capture(enemy));
            // A second sacrifice cannot start while the first one's actions remain.
            if (sacrificeActions == 0)
                actions.add(new Sacrifice(ship));
        }
        // Pass is always offered; applyAction's final branch clears pending sacrifice actions, so
        // passing ends the turn.
        actions.add(new VoluntaryPass());
        return actions;
    }

    /** One build per colour and system in the list */
    private boolean builtHere(int sys, int colour) {
        // Scans only the actions already generated for this state.
        for (ActionInstance ai : actions)
            if (ai instanceof Build b && b.cell() == sys && b.piece.colour == colour)
                return true;
        return false;
    }

    private boolean capturesListed(int sys) {
        for (ActionInstance ai : actions)
            if (ai instanceof Capture c && c.cell() == sys)
                return true;
        return false;
    }

    private int largestShip(int sys, int who) {
        // 0 when the player has no ship there.
        int best = 0;
        for (Piece p : pieces)
            if (p.cell == sys && !p.isStar() && p.owner == who)
                best = Math.max(best, p.size);
        return best;
    }

    private int emptySystem() {
        // Row-major scan; -1 when every non-home block holds pieces.
        for (int by = 0; by < BLOCKS; ++by)
            for (int bx = 0; bx < BLOCKS; ++bx) {
                int c = systemCentre(bx, by);
                if (c != home[1] && c != home[2] && piecesForCell(c).length == 0)
                    return c;
            }
        return -1;
    }

    private void catastrophes() {
        for (int by = 0; by < BLOCKS; ++by)
            for (int bx = 0; bx < BLOCKS; ++bx) {
                int c = systemCentre(bx, by);
                int[] counts = new int[4];
                // Four or more pieces of a colour, stars and ships of either owner together, allow
                // a catastrophe of that colour there.
                for (Piece p : piecesForCell(c))
                    counts[p.colour]++;
                for (int colour = 0; colour < 4; ++colour)
                    if (counts[colour] >= 4)
                        actions.add(new Catastrophe(c, colour));
            }
    }

    @Override
    protected void applyAction(ActionInstance ai) {
        // The turn ends unless a branch below says otherwise or sacrifice actions remain.
        boolean endsTurn = true;
        if (ai instanceof AddPiece a) {
            place(a.piece, a.type, a.who, a.cell());
            // The turn passes only once the third home piece is down.
            endsTurn = setupStep() == SETUP_STEPS;
        } else if (ai instanceof Build b) {
            place(b.piece, 1, mover, b.cell());
        } else if (ai instanceof Trade t) {
            // The new piece is placed in the old ship's system before toBank sets old.cell to -1.
            Piece old = pieces[t.oldPiece.id];
            place(t.newPiece, 1, mover, old.cell);
            toBank(old);
        } else if (ai instanceof Discovery d) {
            // The new star enters as type 0 with owner 0; move then returns the origin's stars to
            // the bank if no ships are left there.
            place(d.newStar, 0, 0, d.getTo());
            move(d.piece, d.getTo());
        } else if (ai instanceof Travel t) {
            move(t.piece, t.getTo());
        } else if (ai instanceof Capture c) {
            pieces[c.piece.id].owner = mover;
        } else if (ai instanceof Sacrifice s) {
            Piece p = pieces[s.piece.id];
            // sacrificeActions gets size + 1 because the countdown below also counts the sacrifice
            // itself: size 2 sets 3, it drops to 2 at once, and the turn ends when two more
            // actions bring it to 0.
            sacrificeColour = p.colour;
            sacrificeActions = p.size + 1;
            // The system is read before toBank sets the cell to -1.
            int sys = p.cell;
            toBank(p);
            abandonIfEmpty(sys);
        } else if (ai instanceof Catastrophe c) {
            catastrophe(c.cell(), c.colour);
            // A catastrophe is free: the mover keeps the turn and the sacrifice count is
            // untouched.
            endsTurn = false;
        } else {
            // Pass, or any other action, forfeits remaining sacrifice actions and ends the turn.
            sacrificeActions = 0;
        }
        // Each non-pass action during a sacrifice uses one of its actions.
        if (sacrificeActions > 0 && endsTurn && !ai.isPass())
            endsTurn = --sacrificeActions == 0;
        // Losses are judged only when a turn ends, so a home may be incomplete in the middle of
        // one.
        if (endsTurn)
            checkLosses();
        if (endsTurn && winner == 0)
            advancePlayer();
        rehash();
    }

    private void place(Piece bankPiece, int type, int owner, int system) {
        // The action's piece is resolved by id, so only this game's own Piece objects change.
        Piece p = pieces[bankPiece.id];
        p.cell = system;
        p.type = type;
        p.owner = owner;
    }

    private void toBank(Piece p) {
        // Cell -1 marks the bank; type and owner return to 0, as in a freshly built piece.
        p.cell = -1;
        p.type = 0;
        p.owner = 0;
    }

    private void move(Piece ship, int to) {
        Piece p = pieces[ship.id];
        // The origin is read first, since abandonIfEmpty needs it after the ship has left.
        int from = p.cell;
        p.cell = to;
        abandonIfEmpty(from);
    }

    /** A system other than a homeworld without ships is gone: its stars go back to the bank */
    private void abandonIfEmpty(int sys) {
        // Home systems keep their stars even without ships; checkLosses judges those instead.
        if (sys == home[1] || sys == home[2])
            return;
        // Ships of either owner keep a system.
        for (Piece p : pieces)
            if (p.cell == sys && !p.isStar())
                return;
        for (Piece p : pieces)
            if (p.cell == sys)
                toBank(p);
    }

    private void catastrophe(int sys, int colour) {
        // Pieces of the colour go to the bank; if no star of another colour survives, everything
        // left there goes too.
        boolean starLeft = false;
        for (Piece p : pieces) {
            if (p.cell != sys)
                continue;
            if (p.colour == colour)
                toBank(p);
            else if (p.isStar())
                starLeft = true;
        }
        if (!starLeft)
            for (Piece p : pieces)
                if (p.cell == sys)
                    toBank(p);
        // A system left with stars but no ships is then returned to the bank as well, unless it is
        // a home.
        abandonIfEmpty(sys);
    }

    private void checkLosses() {
        // No loss during setup, while homes are still being filled.
        if (inSetup())
            return;
        boolean[] lost = new boolean[3];
        for (int who = 1; who <= 2; ++who) {
            boolean star = false, ship = false;
            for (Piece p : pieces)
                if (p.cell == home[who]) {
                    star |= p.isStar();
                    // Only the player's own ships count, so an enemy ship at home does not save
                    // it.
                    ship |= !p.isStar() && p.owner == who;
                }
            lost[who] = !star || !ship;
        }
        // Both losing at once is a draw.
        if (lost[1] && lost[2])
            winner = ALL_DRAW;
        else if (lost[1])
            winner = 2;
        else if (lost[2])
            winner = 1;
    }

    @Override
    protected void advancePlayer() {
        // Every new turn, from applyAction or nullMove, starts with no sacrifice pending.
        sacrificeActions = 0;
        super.advancePlayer();
    }

    private void rehash() {
        // Built from scratch: the mover's key, then one key per on-board piece by colour, size,
        // owner, type and cell; bank pieces add nothing.
        long h = phashes[mover];
        for (Piece p : pieces)
            if (p.cell >= 0)
                h ^= hashes[((p.colour * 3 + p.size - 1) * 3 + p.owner) * 2 + p.type][p.cell];
        // A pending sacrifice folds in its count times one key plus a colour key; with none
        // pending this adds 0.
        hash = h ^ (sacrificeActions > 0 ? chashes[0] * sacrificeActions ^ chashes[1 + sacrificeColour % 2] : 0L);
    }

    @Override
    public void nullMove() {
        // Skips the mover's turn; rehash runs after advancePlayer so the new mover's key is used.
        advancePlayer();
        rehash();
        histCount++;
        resetActions();
    }

    // ---------------------------------------------------------------- display

    @Override
    public aiai.core.graphics.drawable.Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags) {
        return new HomeworldsGameDrawer(this, width, height, flags);
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new PieceSkin());
        return skins;
    }

    @Override
    protected List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> results = super.drawables(resolver);
        Drawer drawer = (Drawer) resolver;
        // Indexed [colour][size] with sizes 1 to 3, so index 0 stays unused.
        int[][] bank = new int[4][4];
        for (Piece p : pieces) {
            if (p.cell < 0)
                bank[p.colour][p.size]++;
            else
                results.add(new DrawableItem(targetCell(p), PieceSkin.key(p.type, p.colour, p.size, p.owner)));
        }
        for (int colour = 0; colour < 4; ++colour)
            for (int size = 1; size <= 3; ++size)
                if (bank[colour][size] > 0) {
                    // Each non-empty bank slot shows one pyramid with its remaining count written
                    // on it.
                    results.add(new DrawableItem(offCell(0, colour, size), PieceSkin.key(0, colour, size, 0)));
                    drawText(results, drawer, "" + bank[colour][size], offCell(0, colour, size), Color.WHITE);
                }
        return results;
    }

    @Override
    protected String stateDescription() {
        if (isTerminal())
            return super.stateDescription();
        // Adds pending sacrifice actions and their colour.
        return getOwnerName() + " to move" + (sacrificeActions > 0 ? " (" + sacrificeActions + " " + COLOURNAMES[sacrificeColour] + " actions)" : "");
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Stars have owner 0, so they are counted at index 0; bank pieces are not counted.
        int[] counts = new int[numPlayers + 1];
        for (Piece p : pieces)
            if (p.cell >= 0)
                counts[p.owner]++;
        return counts;
    }
}
