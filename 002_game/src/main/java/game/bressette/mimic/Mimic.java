/*
 * Runs a two-player race on stacks of pieces. A move steps a top piece to an empty neighbouring
 * cell. The nearest enemy seen from the start cell along an odd-numbered direction then mirrors
 * the move: it is restacked or leaves the board. Reaching the far rank wins, and having no move
 * loses. Each cell keeps a height and an owner bitmask, with an occupied bitboard listing
 * non-empty cells. moveTo and removeFrom update the hash incrementally through stackhash, so
 * stackhashes must be filled before init places the starting pieces.
 */
package game.bressette.mimic;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public class Mimic extends BaseGame implements MinimaxGame {
	/**
	 * Per cell, bit i is set when the piece at level i (0 = bottom) belongs to player 2; bits at
	 * or above the height stay clear, so who() can read the owner of the top piece with one shift.
	 */
	private int stacks[];
	/**
	 * Pieces stacked on each cell; zero means empty.
	 */
	private int heights[];
	/**
	 * Hash keys indexed by owner bit, cell and level; copies share this table rather than cloning
	 * it.
	 */
	private long stackhashes[][][];
	/**
	 * Holds {from, to, mimic source, mimic target} of the last move, or null before any move; the
	 * mimic entries are -1 when no enemy mirrored the move.
	 */
	private int last[];
	private Context2D context;
	/**
	 * One bit per cell whose height is above zero; every board loop walks only these bits.
	 */
	private IBitBoard2D occupied;

	public Mimic() {
	}

	@Override
	public Mimic deepCopy() {
		return new Mimic(this);
	}

	/**
	 * Clones the per-cell arrays and the bitboard so moves on the copy leave this game unchanged;
	 * context and key tables are shared.
	 */
	public Mimic(Mimic that) {
		super(that);
		stacks = that.stacks.clone();
		heights = that.heights.clone();
		last = (that.last == null ? null : that.last.clone());
		context = that.context;
		occupied = that.occupied.deepCopy();
		stackhashes = that.stackhashes;
	}

	// -------------------------------------------------------------------

	@Override
	public void init(final Object resolver, final Object json) throws FactoryException {
		super.init(resolver, json);
		context = new Context2D(topology.dimensions());
		occupied = context.createBitBoard2D();
		stacks = new int[topology.cellCount()];
		heights = new int[topology.cellCount()];

		// Skips the first and last columns; each player-1 piece at dims[1]+col gets a player-2
		// piece at the cell mirrored through the cell order, e.g. with 64 cells cell 9 pairs with
		// 54.
		for (int col = 1; col < topology.dimensions()[0] - 1; ++col) {
			int cell = topology.dimensions()[1] + col;
			moveTo(1, cell);
			moveTo(2, stacks.length - 1 - cell);
		}
		maxMovesInPlayout = 1000;
		maxMoves = 1000;
	}

	/**
	 * XORs one key per level, choosing the table by the low bit of the shifted mask; height 0
	 * yields 0, so empty cells add nothing to the hash.
	 */
	private final long stackhash(final int cell, final int ht, long stack) {
		long h = 0L;
		for (int i = 0; i < ht; ++i) {
			h ^= stackhashes[(int) (stack & (long) 1)][cell][i];
			stack >>>= 1;
		}
		return h;
	}

	private void moveTo(int who, final int cell) {
		// Removing the old stack key and adding the new one keeps hash equal to the XOR over all
		// current stacks.
		hash ^= stackhash(cell, heights[cell], stacks[cell]);
		if (who == 2) {
			// Player 2 sets the bit at the new top level; player 1 leaves it zero.
			stacks[cell] |= 1 << heights[cell];
		}
		++heights[cell];
		hash ^= stackhash(cell, heights[cell], stacks[cell]);
		this.occupied.set(cell);
	}

	private void removeFrom(final int cell) {
		hash ^= stackhash(cell, heights[cell], stacks[cell]);
		--heights[cell];
		// Clears the removed level's bit so who() and bitCount see only live pieces, e.g. height 3
		// mask 0b101 becomes height 2 mask 0b01.
		stacks[cell] &= (1 << heights[cell]) - 1;
		hash ^= stackhash(cell, heights[cell], stacks[cell]);
		if (heights[cell] == 0) {
			this.occupied.clear(cell);
		}
	}

	// -------------------------------------------------------------------

	/**
	 * Check if game is over.
	 */
	@Override
	public boolean isTerminal() {
		if (winner != 0) {
			return true;
		}
		return false;
	}

	@Override
	public List<ActionInstance> generateActions() {
		// Never re generate moves
		if (actions.size() > 0) {
			return actions;
		}

		for (int from = this.occupied.nextSetBit(0); from >= 0; from = this.occupied.nextSetBit(from + 1)) {
			if (who(from) == mover) {
				int enemyCount = countEnemiesFrom(from);
				// A piece that sees enemies on two or more odd-direction lines is frozen and
				// yields no moves.
				if (enemyCount < 2) {
					for (int dirn = 0; dirn < this.topology.numDirections(); ++dirn) {
						int to = topology.adjacencies()[from][dirn];
						// Only empty neighbours are targets, so a step never lands on a stack; the
						// move from last[3] to last[2] is barred, so the piece mirrored last turn
						// cannot step straight back.
						if (to >= 0 && heights[to] == 0 && (last == null || from != last[3] || to != last[2])) {
							actions.add(new Translate(from, to, dirn));
						}
					}
				}
			}
		}

		// With no legal step the side passes, and applyAction scores a pass as a loss.
		if (actions.isEmpty()) {
			actions.add(new ForcedPass());
		}

		return actions;
	}

	private int countEnemiesFrom(int cell) {
		int who = who(cell);
		int count = 0;
		// Walks each odd-numbered direction's radial to its first occupied cell, counting it when
		// the top is the other player (who ^ 3 swaps 1 and 2); the player's own pieces block a
		// line.
		for (int d = 1; d < this.topology.numDirections(); d += 2) {
			for (int rcell : topology.radials()[cell][d]) {
				if (heights[rcell] == 0) {
					continue;
				}

				if (who(rcell) == (who ^ 3)) {
					++count;
				}
				break;
			}
		}
		return count;
	}

	private int who(int cell) {
		if (heights[cell] == 0) {
			return 0;
		}
		// Shifts the top bit down: height 2 with mask 0b10 gives (2 >>> 1) + 1 = 2.
		return (stacks[cell] >>> (heights[cell] - 1)) + 1;
	}

	/**
	 * Apply the specified move and check gameEnded.
	 */
	@Override
	public void applyAction(final ActionInstance ai) {
		if (ai.isPass()) {
			// The opponent wins, and toggling chashes[0] marks the ended state in the hash.
			winner = mover ^ 3;
			hash ^= chashes[0];
			return;
		}

		final int from = ai.fromCell(this);
		final int to = ai.toCell(this);
		int mfrom = -1;
		int mto = -1;
		// Repeats the countEnemiesFrom scan but records the enemy cell; generated moves come only
		// from pieces with at most one such enemy.
		for (int d = 1; d < this.topology.numDirections(); d += 2) {
			for (int rcell : topology.radials()[from][d]) {
				if (heights[rcell] == 0) {
					continue;
				}

				if (who(rcell) == (mover ^ 3)) {
					mfrom = rcell;
				}
				break;
			}
		}
		this.removeFrom(from);
		this.moveTo(mover, to);
		// isLastRank reads mover, so this check has to run before advancePlayer.
		if (isLastRank(to)) {
			winner = mover;
			hash ^= chashes[0];
		}
		if (mfrom >= 0) {
			this.removeFrom(mfrom);
			// The enemy steps in the direction topology.opp gives for the move's direction; when
			// that leaves the board (mto < 0) the piece is removed, otherwise it stacks on
			// whatever is at mto.
			mto = topology.adjacencies()[mfrom][topology.opp(((Translate) ai).dirn)];
			if (mto >= 0) {
				this.moveTo(mover ^ 3, mto);
			}
		}

		// Kept so the next generateActions can forbid undoing the mirror step.
		last = new int[] { from, to, mfrom, mto };
		// XORing the mover key out and back in swaps the side-to-move part of the hash.
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
		// Check for game too long
		if (histCount >= 499 && winner == 0) {
			// A non-zero winner of -1 ends the game through isTerminal when histCount reaches 499
			// without a result.
			winner = -1;
		}
	}

	private boolean isLastRank(int to) {
		// Player 1 wins on the highest rank index, player 2 on rank 0.
		int rank = topology.getCell(to).gridPos[1];
		if ((mover == 1 && rank == topology.dimensions()[1] - 1)
				|| (mover == 2 && rank == 0)) {
			return true;
		}
		return false;
	}

	@Override
	public String getPlayerName(int who) {
		return who == 1 ? "Blue" : "Red";
	}

	// -------------------------------------------------------------------

	@Override
	public List<DrawableItem> drawables(final Object resolver) {
		List<DrawableItem> drawables = super.drawables(resolver);
		Drawer drawer = (Drawer) resolver;

		for (int cell = this.occupied.nextSetBit(0); cell >= 0; cell = this.occupied.nextSetBit(cell + 1)) {
			int ht = heights[cell];
			if (ht != 0) {
				// Builds and caches the image for this exact stack; the shrunk "x" variant marks
				// pieces frozen by two or more enemies.
				PieceStack.render(drawer, ht, stacks[cell]);
				if (countEnemiesFrom(cell) < 2) {
					drawables.add(new DrawableItem(cell, PieceStack.key(ht, stacks[cell])));
				} else {
					drawables.add(new DrawableItem(cell, PieceStack.key(ht, stacks[cell]) + "x"));
				}
			}
		}
		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		int[] counts = new int[numPlayers + 1];
		for (int cell = this.occupied.nextSetBit(0); cell >= 0; cell = this.occupied.nextSetBit(cell + 1)) {
			// Set bits count player 2's pieces and the remaining levels player 1's, buried pieces
			// included.
			int totalPieceCt2 = Integer.bitCount(stacks[cell]);
			int totalPieceCt1 = heights[cell] - totalPieceCt2;
			counts[1] += totalPieceCt1;
			counts[2] += totalPieceCt2;
		}
		return counts;
	}

	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new PieceStack());
		return skins;
	}

	// -------------------------------------------------------------------

	@Override
	public void nullMove() {
		defaultNullMove();
	}

	@Override
	public void initHashes(int pieceDim, final int boardDim, final int playerDim) {
		final Random r = HashGenerator.classRng(getClass());
		this.hashes = HashGenerator.hashArray2D(r, 131072, boardDim);
		this.phashes = HashGenerator.hashArray1D(r, playerDim);
		this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
		// Each cell has keys for levels 0 to 15, one table per owner bit.
		this.stackhashes = HashGenerator.hashArray3D(r, 2, boardDim + 1, 16);
	}

	@Override
	public int[] calcHeuristics() {
		final int activePieceWt = 15;
		final int passivePieceWt = 12;
		final int moveWt = 3;
		final int edgePen = 7;
		final int distanceWt = 1;
		final int bestPieceDistanceWt = 1;

		final int[] scores = new int[numPlayers + 1];
		final int[] bestPiece = new int[numPlayers + 1];

		// Material counts every piece in a stack for its owner; the activity, advance, edge and
		// mobility terms credit only the owner of the top piece.
		for (int cell = this.occupied.nextSetBit(0); cell >= 0; cell = this.occupied.nextSetBit(cell + 1)) {
			int who = who(cell);
			int enemyCount = countEnemiesFrom(cell);

			// Material
			int totalPieceCt2 = Integer.bitCount(stacks[cell]);
			int totalPieceCt1 = heights[cell] - totalPieceCt2;
			scores[1] += passivePieceWt * totalPieceCt1;
			scores[2] += passivePieceWt * totalPieceCt2;
			final boolean isActive = enemyCount < 2;
			if (isActive) {
				scores[who] += activePieceWt;
			}

			int rank = topology.getCell(cell).gridPos[1];
			// normalised counts rows from the player's own edge; the next line adds n(n+1)/2, e.g.
			// 3 rows add 6.
			int normalised = (who == 1) ? rank : (topology.dimensions()[1] - 1 - rank);

			// Distance achieved towards promotion (Triangle numbers per piece)
			scores[who] += distanceWt * normalised * (normalised + 1) >> 1;

			// Distance to promotion of active piece (Triangle numbers from piece)
			if (isActive) {
				bestPiece[who] = Math.max(bestPiece[who], normalised);
			}

			// Edge penalty
			int col = topology.getCell(cell).gridPos[0];
			// Any border column or rank costs the top owner 7.
			if (col == 0 || col == topology.dimensions()[0] - 1 || rank == 0
					|| rank == topology.dimensions()[1] - 1) {
				scores[who] -= edgePen;
			}

			// Mobility
			for (int dirn = 0; dirn < this.topology.numDirections(); ++dirn) {
				int to = topology.adjacencies()[cell][dirn];
				if (to >= 0 && heights[to] == 0) {
					// Each empty neighbour adds 3, the same single steps generateActions offers.
					scores[who] += moveWt;
				}
			}
		}

		// Triangle numbers from closest active piece
		for (int who = 1; who <= numPlayers; ++who) {
			// Adds the triangle of the furthest active piece's advance, e.g. 5 rows add 15; a
			// player with no active piece gets 0.
			scores[who] += bestPieceDistanceWt * (bestPiece[who] * (bestPiece[who] + 1)) >> 1;
		}

		return scores;
	}

	@Override
	public boolean isStable() {
		return true;
	}

	@Override
	public boolean isHeuristic() {
		return true;
	}
}
