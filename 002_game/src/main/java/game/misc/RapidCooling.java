/*
 * Plays a two-player stacking game that starts with single stones in a checkerboard pattern. A
 * stack of height h moves exactly h cells in a straight line onto an enemy stack and captures it.
 * The mover then adds pieces one at a time to its own lowest stacks, as many as the captured
 * height. generateActions picks the move or add phase from piecesToAdd. applyAction keeps the XOR
 * hash in step with the board and hands the turn over only when no adds are owed. A player left
 * with nothing to do gets a ForcedPass, which decides the game.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import world.piece.skin.MonoStackSkin;

/**
 * board holds 0 for an empty cell, or a signed stack height 1..winningHeight;
 *   the sign tells the owner (positive for player 1, negative for player 2)
 */
public class RapidCooling extends BaseGame {
	private static final String IS_SUICIDE = "isSuicide";
	static final String WINNING_HEIGHT = "winningHeight";
	protected int[] board;
	/**
	 * Adds still owed after a capture; while above zero the same player keeps the turn and may
	 * only add.
	 */
	int piecesToAdd = 0;
	int winningHeight = 5;
	/**
	 * When true, the player who cannot act wins on the forced pass, and reaching winningHeight
	 * wins nothing.
	 */
	boolean isSuicide = false;
	BoardSkin boardImage;

	public RapidCooling() {
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		
		int numCells = topology.cellCount();
		board = new int[numCells];
		for (int i=0; i < numCells; i++) {
			if (topology.getCell(i).isDead) continue;
			int[] coords = topology.getCell(i).gridPos;
			// With an odd cell count the middle index stays empty and the colouring flips past it;
			// e.g. 25 cells leave cell 12 at 0, cells 0..11 get -1 on an even coordinate sum and
			// cells 13..24 get 1. The count includes dead cells.
			if ((board.length & 1) == 1) {
				if (i != board.length >> 1) {
					if (i < board.length >> 1) {
						board[i] = ((coords[0] + coords[1])&1) == 0 ? -1:1;
					} else {
						board[i] = ((coords[0] + coords[1])&1) == 0 ? 1:-1;
					}
				}
			} else {
				board[i] = ((coords[0] + coords[1])&1) == 0 ? -1:1;
			}
		}
		Map<String, Object> defaults = this.mglDefaults();
		winningHeight = JSONUtilities.findInt(json, WINNING_HEIGHT, defaults);
		isSuicide = JSONUtilities.findBoolean(json, IS_SUICIDE, defaults);
	}

	public RapidCooling(RapidCooling target) {
		super(target);
		board = Arrays.copyOf(target.board, target.board.length);
		piecesToAdd = target.piecesToAdd;
		winningHeight = target.winningHeight;
		isSuicide = target.isSuicide;
		boardImage = target.boardImage;
	}

	@Override
	public Map<String, Object> mglDefaults() {
		Map<String, Object> defaults = super.mglDefaults();
		defaults.put("size", 6);
		defaults.put(WINNING_HEIGHT, 5);
		defaults.put(IS_SUICIDE, false);
		return defaults;
	}

	@Override
	public String stateDescription() {
		if (this.isTerminal()) return super.stateDescription();
		StringBuilder sb = new StringBuilder();
		sb.append(mover == 1 ? "White to " : "Black to ");
		sb.append(piecesToAdd > 0 ? "add " + piecesToAdd + " pieces" : "move");
		return sb.toString();
	}

	/**
	 * Player 1 uses rows 2h-1 and player 2 rows 2h, so heights 1..winningHeight fill rows
	 * 1..2*winningHeight; every caller here passes a height of at least 1.
	 */
	private static int hindex(int mover, int height) {
		return height*2 + mover - 2;
	}

	@Override
	public List<ActionInstance> generateActions() {
		if (actions.size() > 0) return actions;

		if (piecesToAdd <= 0) {
			for (int cell=0; cell < board.length; cell++) {
				int value = board[cell];
				if (value == 0) continue;
				int owner = value > 0 ? 1:2;
				if (owner != mover) continue;
				int height = Math.abs(value);
				for (int d=0; d<topology.numDirections(); d++) {
					int pos = cell;
					int i;
					// Steps h cells along direction d, stopping at the first negative id, which
					// means off the board; cells passed over may hold anything, e.g. a height-2
					// stack lands two cells away.
					for (i=0; i<height && pos >= 0; i++) {
						pos = topology.adjacencies()[pos][d];
					}
					if (pos < 0) continue;
					// A negative product means an enemy stack; empty and own cells are not
					// destinations.
					if (board[pos] * value < 0) {
						actions.add(new Translate(cell, pos));
					}
				}
			}
		} else {
			// Tries the mover's stacks of height 1, then 2 and so on, keeping the first height
			// that has any; heights of winningHeight and above are never offered. E.g. player 2
			// with stacks -1 and -3 may add only to the -1 stacks.
			int search = mover == 1 ? 1:-1;
			while (actions.size() == 0 && Math.abs(search) < winningHeight) {
				// generate add actions
				for (int cell=0; cell < board.length; cell++) {
					if (board[cell] == search) actions.add(new Add(cell));
				}
				if (mover == 1) search+=1;
				else search-=1;
			}
		}
		if (actions.size() == 0) actions.add(new ForcedPass());
		return actions;
	}

	@Override
	public void applyAction(ActionInstance ai) {
		if (ai.isPass()) {
			// peekNextPlayer is the opponent, so under normal rules being unable to act loses.
			winner = isSuicide ? mover : this.peekNextPlayer();
			hash ^= chashes[winner];
		} else if (ai instanceof Add) {
			int cell = ((Add)ai).cell();
			if (mover == 1) {
				// Hash the stack out at its old height and in at the new one; player 2's negative
				// values are negated so hindex sees a positive height.
				hash ^= hashes[hindex(mover,board[cell])][cell];
				board[cell] += 1;
				hash ^= hashes[hindex(mover,board[cell])][cell];
			} else {
				hash ^= hashes[hindex(mover,-board[cell])][cell];
				board[cell] -= 1;
				hash ^= hashes[hindex(mover,-board[cell])][cell];
			}
			piecesToAdd -= 1;
			if (!isSuicide && (Math.abs(board[cell]) >= winningHeight)) {
				winner = mover;
				hash ^= chashes[winner];
			}
		} else {
			Translate tr = (Translate)ai;
			int from = tr.getFrom();
			int to = tr.getTo();
			// The target is always an enemy stack, so this is at least 1 and the mover keeps the
			// turn to add.
			piecesToAdd = Math.abs(board[to]);
			// mover^3 is the opponent. All three keys are XORed before the board changes, while
			// both heights are still readable.
			hash ^= hashes[hindex(mover^3,piecesToAdd)][to];
			hash ^= hashes[hindex(mover,Math.abs(board[from]))][from];
			hash ^= hashes[hindex(mover,Math.abs(board[from]))][to];
			board[to] = board[from];
			board[from] = 0;
		}
		// Reached with zero only after the last owed add or a plain move with nothing owed.
		if (piecesToAdd == 0) {
			hash ^= phashes[mover];
			advancePlayer();
			hash ^= phashes[mover];
		}
	}

	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new MonoStackSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		for (int cell : topology.liveCells()) {
			int value = board[cell];
			if (value==0) continue;
			int owner = value > 0 ? 1:2;
			int height = Math.abs(value);
			results.add(new DrawableItem(cell, MonoStackSkin.key(owner, height)));
		}
		return results;
	}

	@Override public int[] getOwnedPieceCounts() {
		int[] count = new int[numPlayers+1];
		for (int cell : topology.liveCells()) {
			int value = board[cell];
			if (value == 0) continue;
			int owner = value > 0 ? 1:2;
			count[owner]++;
		}
		return count;
	}

	@Override public RapidCooling deepCopy() { return new RapidCooling(this); }
	
	@Override public void initHashes() {
		// hindex reaches row 2*winningHeight, so one more row than that is allocated.
		initHashes(winningHeight*2+1, topology.cellCount(), numPlayers+1);
	}

	@Override
	public void nullMove() {
		// Spends one owed add and, like applyAction, hands over the turn only when none remain.
		if (piecesToAdd > 0) piecesToAdd--;
		if (piecesToAdd == 0) {
			hash ^= phashes[mover];
			advancePlayer();
			hash ^= phashes[mover];
		}
		histCount++;
		actions.clear();
		actionHashes = null;
	}

}
