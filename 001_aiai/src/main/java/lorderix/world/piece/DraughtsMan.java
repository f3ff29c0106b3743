/*
 * DraughtsMan is a draughts piece that generates, applies and hashes its own moves. init builds
 * the man, king and must-jump keys shared by all instances. setBoardProperties then picks the
 * allowed directions and the promotion zone from the owner, and it must run before moves are
 * generated. applyAction steps or captures; after a capture that can continue, it sets mustJump
 * and keeps the turn, so the next generation offers only jumps and a pass. hash(Domain,
 * ActionInstance) replays applyAction's choices to predict the resulting hash without changing the
 * board.
 */
package lorderix.world.piece;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.utility.FactoryException;
import aiai.core.world.topology.Topology;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lorderix.Stateful;
import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.action.DefaultActions;
import lorderix.agent.Agent;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

import world.piece.skin.DraughtsManSkin;

public class DraughtsMan extends ActingPiece {

    /**
     * These tables hold keys by owner and cell for an unpromoted piece and a promoted piece.
     * mustJumpHash is a single key that is XORed in while a capture chain is open.
     */
    static long[][] manHashes;
    static long[][] kingHashes;
    static long mustJumpHash;

    int[] _directions; // current allowed direction indexes.
    int[] _promotionZone;

    public boolean isPromoted = false;

    public boolean mustJump = false;
    private final int NO_MOVE = 0;
    private final int STEP_MOVE = 1;
    private final int JUMP_MOVE = 2;

    /**
     * A pass built once per piece with direction -1, which applyAction and the predictive hash
     * both treat as closing the chain.
     */
    private final ActionInstanceImpl PASS_CONTINUATION_MOVE = new ActionInstanceImpl(
            1, this, DefaultActions.VOLUNTARY_PASS, -1, -1, null);

    public DraughtsMan() {
        super("piece.DraughtsMan");
    }

    @Override
    public void setBoardProperties(Game mover) {
        Topology topology = mover.topology();
        // Owner 1 moves towards the top and promotes there, and owner 2 the reverse. Any other
        // owner throws, so this piece supports two players only.
        switch (owner) {
        case 1:
            _directions = topology.findDirections("top-wards").directions;
            _promotionZone = topology.findRegion("top").cellIds;
            break;

        case 2:
            _directions = topology.findDirections("bottom-wards").directions;
            _promotionZone = topology.findRegion("bottom").cellIds;
            break;
        default:
            throw new UnsupportedOperationException("Unknown owner" + owner);
        }
    }

    public DraughtsMan(DraughtsMan target) {
        super(target);
        // The direction and zone arrays are shared, not copied. Promotion assigns a new array
        // rather than editing this one, so the source piece is unaffected.
        this._directions = target._directions;
        this._promotionZone = target._promotionZone;
        this.isPromoted = target.isPromoted;
        this.mustJump = target.mustJump;
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        if (renderer == null) {
            renderer = new DraughtsManSkin();
        }
        int maxPlayerId = ((Game) resolver).numAgents() + 1;
        int numCells = ((Game) resolver).topology().cellCount();
        if (manHashes == null || manHashes.length < maxPlayerId || manHashes[0].length < numCells) {
            // mustJumpHash is drawn only when the tables are first built, so it keeps its value as
            // they grow.
            if (manHashes == null)
                mustJumpHash = ThreadLocalRandom.current().nextLong();
            manHashes = grownOwnerCellHash(manHashes, maxPlayerId, numCells);
            kingHashes = grownOwnerCellHash(kingHashes, maxPlayerId, numCells);
        }
    }

    @Override
    public void addActions(List<ActionInstance> actions, Domain resolver) {
        if (cell < 0) {
            return;
        }
        for (int dirn : _directions) {
            int moveType = canMove((MglGame) resolver, dirn);
            // The condition reads as (step and not mustJump) or jump. Mid-chain only jumps are
            // offered; otherwise steps and jumps are both offered, so capture is not forced. The
            // first argument is 1 mid-chain, 5 for a jump and 10 for a step.
            if (moveType == STEP_MOVE && !mustJump || moveType == JUMP_MOVE) {
                actions.add(new ActionInstanceImpl(mustJump ? 1 : (moveType == JUMP_MOVE) ? 5 : 10, this,
                        BoardActionType.TRANSLATE, dirn, -1, null));
            }
        }
        if (mustJump) {
            // The pass is always offered mid-chain, which is why hasActions returns true for
            // mustJump without checking any direction.
            actions.add(PASS_CONTINUATION_MOVE);
        }
    }

    @Override
    public boolean hasActions(Domain resolver) {
        if (cell < 0) {
            return false;
        }
        if (mustJump) {
            return true;
        }
        for (int dirn : _directions) {
            if (canMove((MglGame) resolver, dirn) != NO_MOVE) {
                return true;
            }
        }
        return false;
    }

    protected int canMove(MglGame mover, int dirn) {
        Board board = mover.board();
        int next = board.nextCell(cell, dirn);
        if (next < 0) {
            return NO_MOVE;
        }
        // Any nonzero owner other than this one counts as an opponent that can be jumped. The
        // landing cell beyond it must exist and be empty.
        int nowner = board.cellOwner(next);
        if (nowner == 0) {
            return STEP_MOVE;
        } else if (nowner == owner) {
            return NO_MOVE;
        }
        // Jump over
        int landing = board.nextCell(next, dirn);
        if (landing < 0) {
            return NO_MOVE;
        }
        if (board.cellOwner(landing) == 0) {
            return JUMP_MOVE;
        }
        return NO_MOVE;
    }

    @Override
    public void applyAction(Domain resolver, ActionInstance ai) {
        MglGame mover = (MglGame) resolver;
        int dirn = ((ActionInstanceImpl) ai).p1;
        // mustJump is cleared first, so any action, a pass included, closes the previous chain
        // unless the code below reopens it.
        mustJump = false;
        if (dirn < 0) {
            mover.nextAgent(true);
            return;
        }
        // Not voluntary pass, so try apply move/take
        Board board = mover.board();
        int next = board.nextCell(cell, dirn);

        if (board.cellOwner(next) == 0) {
            board.translate(cell, next, true);
            cell = next;
            checkPromote(mover);
            mover.nextAgent(true);
            return;
        }
        int landing = board.nextCell(next, dirn);
        board.translate(cell, landing, true);
        board.remove(next, true);
        cell = landing;
        // Reaching the promotion zone after a capture ends the turn, even if more jumps exist.
        if (checkPromote(mover)) {
            mover.nextAgent(true);
            return;
        }
        for (int newDirn : this._directions) {
            // Example: after a jump in direction d, the piece does not look back along opp(d), the
            // way it came.
            if (newDirn == board.topology().opp(dirn)) {
                // Don't consider jumping backwards through same piece
                continue;
            }
            if (canMove(mover, newDirn) == JUMP_MOVE) {
                // Returning without calling nextAgent keeps the same agent on move for the
                // continuation.
                mustJump = true;
                return;
            }
        }
        mover.nextAgent(true);
    }

    private boolean inZone(int nextCell) {
        for (int i = 0; i < _promotionZone.length; i++) {
            if (_promotionZone[i] == nextCell) {
                return true;
            }
        }
        return false;
    }

    private boolean checkPromote(Game mover) {
        if (inZone(cell)) {
            isPromoted = true;
            // Every call made while inside the zone returns true, so a king landing there also
            // ends its chain.
            _directions = mover.topology().findDirections("diagonal").directions;
            // Promotion now take all diagonals
            return true;
        }
        return false;
    }

    @Override
    public Stateful deepCopy() {
        return new DraughtsMan(this);
    }

    @Override
    public long hash() {
        long result = isPromoted ? kingHashes[owner][cell] : manHashes[owner][cell];
        if (mustJump) {
            result ^= mustJumpHash;
        }
        return result;
    }

    private static final long hash(int cell, boolean isPromoted, boolean mustJump, int owner, int toMove) {
        long result = isPromoted ? kingHashes[owner][cell] : manHashes[owner][cell];
        if (mustJump) {
            result ^= mustJumpHash;
        }
        result ^= Agent.getHash(toMove);
        return result;
    }

    @Override
    public final long hash(Domain resolver, ActionInstance ai) {
        int dirn = ((ActionInstanceImpl) ai).p1;
        MglGame mover = (MglGame) resolver;
        long endHash = 0;

        // A pass leaves the piece where it is, clears mustJump and hands the move to the agent
        // given by nextAgent(false).
        if (dirn < 0) {
            endHash = hash(cell, isPromoted, false, owner, mover.nextAgent(false));
            return endHash;
        }
        // Not voluntary pass, so work out the move/take
        Board board = mover.board();
        int next = board.nextCell(cell, dirn);

        if (board.cellOwner(next) == 0) {
            // A step ends on next, and the piece counts as promoted if it already was or if next
            // is in the zone.
            endHash = hash(next, isPromoted | inZone(next), false, owner, mover.nextAgent(false));
            return endHash;
        }
        // For a capture the result starts from the board's hash of the jumped cell. Because XOR
        // undoes itself, combining the result with a board hash that includes that piece cancels
        // the piece out.
        endHash = board.hash(next);
        int landing = board.nextCell(next, dirn);
        // A man that lands in the zone is promoted and does not continue, so only other landings
        // are tested for further jumps.
        if (isPromoted || !inZone(landing)) {
            boolean contJump = false;
            int fromCell = cell;
            // cell is moved to landing only so that canMove tests from there, and it is restored
            // afterwards; the board itself is untouched.
            cell = landing;
            for (int newDirn : this._directions) {
                if (newDirn == board.topology().opp(dirn)) {
                    // Don't consider jumping backwards through same piece
                    continue;
                }
                if (canMove(mover, newDirn) == JUMP_MOVE) {
                    contJump = true;
                }
            }
            cell = fromCell;
            if (contJump) {
                // landing hash, must_jump, activePlayer
                endHash ^= hash(landing, isPromoted, true, owner, mover.currentAgent());
                return endHash;
            }
        }
        // Main state hash, self not mustJump, next player
        endHash ^= hash(landing, isPromoted | inZone(landing), false, owner, mover.nextAgent(false));
        return endHash;
    }
}
