package game.trad.mutorere;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

/**
 * Mu torere on a ring of eight outer cells (0..7) around a centre cell 8, with each player holding
 * a 9-bit bitboard. Exactly one cell is empty at any time, and a player with no legal move loses.
 */
public final class MuTorere extends BaseGame {

  private static final int MIN_HASH_MAX = 1024;

  /**
   * Cell index of the centre. The 8 outer cells are 0..7, so every board fits in the low 9 bits.
   */
  private static final int CENTRE = 8;

  // board[who] is that player's bitboard, board[0] unused
  private int[] board;
  /**
   * The single empty cell. A move always slides a piece into it, and the vacated cell becomes the
   * new empty cell.
   */
  private int empty;

  private boolean[][] isAdjacent;
  private int stateHash;
  private int[] toMinHash;
  /**
   * Occurrence count per compressed position. It is indexed by stateHash, which stays below
   * MIN_HASH_MAX, so 1009 slots are enough.
   */
  private int[] reps;
  /**
   * rephashes[state][count] is XORed into hash so that the same position with a different
   * repetition count hashes differently. Counts reach 3 at most before a draw ends the game, so 5
   * columns suffice.
   */
  private long[][] rephashes;
  /**
   * One value per ply, indexed by histCount, so the hash also depends on move number. There are
   * only 110 entries.
   */
  private long[] hhashes;

  /*
   * Hash of minimum values of held pieces and empty cell, needed for repetition
   * detection as it occurs.
   */
  private static final int[] WHO_BIT = new int[] {0, 0, 512};
  /**
   * Set in the compressed hash when the empty cell is the centre, keeping those positions apart
   * from outer-empty ones whose board bits might coincide.
   */
  private static final int EMPTY_BIT = 0x100;

  public MuTorere() {
    super();
  }

  @Override
  public final MuTorere deepCopy() {
    return new MuTorere(this);
  }

  /**
   * Shares toMinHash, isAdjacent, hhashes and rephashes because they are only written during init
   * and initHashes. board and reps are cloned because moves mutate them.
   */
  public MuTorere(final MuTorere that) {
    super(that);
    this.board = that.board.clone();
    this.empty = that.empty;
    this.reps = that.reps.clone();
    this.stateHash = that.stateHash;
    this.toMinHash = that.toMinHash; // Don't need a copy as it doesn't change
    this.isAdjacent = that.isAdjacent; // Don't need a copy as it doesn't change
    this.hhashes = that.hhashes;
    this.rephashes = that.rephashes;
  }

  @Override
  public final void init(Object resolver, Object json) throws FactoryException {
    super.init(resolver, json);
    board = new int[numPlayers + 1]; // board[0] not used

    // Player 1 starts on 0, 1, 2, 3
    // Player 2 starts on 4, 5, 6, 7
    for (int i = 0; i < 4; ++i) {
      set(1, i);
      set(2, i + 4);
    }

    isAdjacent = new boolean[topology.cellCount()][topology.cellCount()];
    // The 9 cells are fixed, so this assumes the topology has exactly 9 cells.
    for (int cell = 0; cell < 9; ++cell) {
      for (int ncell : topology.neighbours()[cell]) {
        isAdjacent[cell][ncell] = true;
      }
    }

    // reps must exist before the starting position is counted below.
    reps = new int[1009];

    // Initialise empty and toMinHash to track unique positions
    empty = CENTRE;

    // Find a mapping from positions to unique ones
    // These have black and white bits correspond to swapping colours as well
    // as white/black being the mover
    BitSet counted = new BitSet(MIN_HASH_MAX);

    // Maps fastHash(who, empty, player 1 bitboard) to the compressed hash
    toMinHash = new int[16384];
    // 15 (0b000001111) and 480 (0b111100000) are the smallest and largest 9-bit values with four
    // bits in cells 0..8. This enumerates every 4-piece layout for player 1.
    for (int wbb = 15; wbb <= 480; ++wbb) { // 111100000
      if (Integer.bitCount(wbb) != 4) {
        continue;
      }
      for (int bbb = 15; bbb <= 480; ++bbb) {
        // Only 4-bit boards that don't overlap the other player's board
        if (Integer.bitCount(bbb) != 4 || (wbb & bbb) != 0) {
          continue;
        }

        // Now we know it's sane, check both players
        int e = 511;
        e &= ~wbb;
        e &= ~bbb;
        int ecell = Integer.numberOfTrailingZeros(e);
        for (int who = 1; who <= 2; ++who) {
          int ch = compressedHash(who, ecell, wbb);
          counted.set(ch);
          // fastHash is at most 1<<13 | 8<<9 | 511, which is below 16384, so the table covers
          // every key.
          toMinHash[fastHash(who, ecell, wbb)] = ch;
        }
      }
    }

    if (debug) {
      System.out.println("Unique positions: " + counted.cardinality());
    }

    // The starting position counts as its first occurrence.
    stateHash = toMinHash[fastHash(mover, empty, board[1])];
    reps[stateHash]++;
  }

  /**
   * set and clear both XOR the same Zobrist key, so each undoes the other on hash.
   */
  private void set(final int who, final int cell) {
    board[who] |= (1 << cell);
    hash ^= hashes[who][cell];
  }

  private void clear(final int who, final int cell) {
    board[who] &= ~(1 << cell);
    hash ^= hashes[who][cell];
  }

  @Override
  public String actionDescription(int n) {
    generateActions();
    if (n >= actions.size()) {
      System.out.println("Move list error:");
      System.out.println("histCount = " + histCount);
      System.out.println("mover = " + mover);
      System.out.println("board = " + Arrays.toString(board));
      System.out.println("empty = " + empty);
    }

    return actions.get(n).notation(this);
  }

  @Override
  public final List<ActionInstance> generateActions() {
    // Returns the cached list. It assumes the framework empties actions after each applyAction.
    if (!actions.isEmpty()) {
      return actions;
    }

    // For each piece that is adjacent to the empty square
    int temp = board[mover];
    while (temp != 0) {
      int cell = Integer.numberOfTrailingZeros(temp);
      temp &= ~(1 << cell);

      if (isAdjacent[cell][empty]) {
        // A piece may only move to the centre if it is next to an enemy piece
        if (empty != CENTRE || hasEnemyAdjacent(cell)) {
          actions.add(new Translate(cell, empty));
        }
      }
    }

    // If nothing can move, the only action is a pass, and applyAction treats that pass as a loss
    // for the mover.
    if (actions.isEmpty()) {
      actions.add(new ForcedPass());
    }

    return actions;
  }

  private boolean hasEnemyAdjacent(final int cell) {
    for (int ncell : topology.neighbours()[cell]) {
      // With players 1 and 2, mover ^ 3 gives the opponent (1 becomes 2, 2 becomes 1).
      if (occupied(mover ^ 3, ncell)) {
        return true;
      }
    }
    return false;
  }

  private boolean occupied(final int who, final int cell) {
    if ((board[who] & (1 << cell)) != 0) {
      return true;
    }
    return false;
  }

  @Override
  public final void applyAction(final ActionInstance ai) {
    if (ai.isPass()) {
      // A forced pass ends the game. mover is not advanced, and the winner's key is XORed into
      // hash.
      winner = mover ^ 3; // Mover loses
      hash ^= chashes[winner];
    } else {
      int from = ai.fromCell(this);
      int to = ai.toCell(this);
      clear(mover, from);
      set(mover, to);
      // The vacated cell becomes the new single empty cell.
      empty = from;
      // XOR out the old mover's key, then in the new one, so hash tracks whose turn it is.
      hash ^= phashes[mover];
      advancePlayer();
      hash ^= phashes[mover];
    }

    // After a move, update the hash we use to count position repetitions
    hash ^= rephashes[stateHash][reps[stateHash]];

    // Only board[1] is keyed, since with empty known board[2] is the remaining four cells.
    stateHash = toMinHash[fastHash(mover, empty, board[1])];
    reps[stateHash]++;
    hash ^= rephashes[stateHash][reps[stateHash]];

    // Third repetition of a position is a draw
    if (winner == 0 && reps[stateHash] >= 3) {
      hash ^= chashes[0];
      winner = -1;
    }

    hash ^= hhashes[histCount];
  }

  /**
   * Packs the mover (1 bit), the empty cell (4 bits) and a 9-bit board into 14 bits. For example,
   * who=2, empty=8, bb=15 gives 1<<13 | 8<<9 | 15 = 12303.
   */
  private static int fastHash(int who, int empty, int bb) {
    int chash = who - 1;
    chash <<= 4; // Make room for 4 bits of empty cell
    chash |= empty;
    chash <<= 9; // Make room for the 9-bit board
    chash |= bb;
    return chash;
  }

  /**
   * Canonical key for a position. It takes the minimum over rotations and both ring directions, so
   * symmetric positions share an entry in reps.
   */
  private int compressedHash(final int who, int mt, final int bb) {
    int chash = WHO_BIT[who];

    int bdHash = Integer.MAX_VALUE;

    // Rotate each of the boards and lowest of those used
    if (mt == CENTRE) {
      chash |= EMPTY_BIT; // This is the bit that's relevant if we're at centre
      for (int radialCell = 0; radialCell < 8; ++radialCell) {
        // Clockwise direction is 8
        bdHash =
            Math.min(bdHash, hashFrom(bb, radialCell, topology.radials()[radialCell][RoundTopology.CW]));
        // WS direction is 9
        bdHash =
            Math.min(bdHash, hashFrom(bb, radialCell, topology.radials()[radialCell][RoundTopology.WS]));
      }
    } else {
      // Only need one of the radials from the central cell
      // Clockwise direction is 8
      bdHash = Math.min(bdHash, hashFrom(bb, CENTRE, topology.radials()[mt][RoundTopology.CW]));
      // WS direction is 9
      bdHash = Math.min(bdHash, hashFrom(bb, CENTRE, topology.radials()[mt][RoundTopology.WS]));
    }

    return chash | bdHash;
  }

  /**
   * Reads thisCell's bit first, then each cell in cellList in order, giving an integer whose bit
   * order follows the walk.
   */
  private static int hashFrom(final int bitBoard, final int thisCell,
      int[] cellList) {
    int chash = (bitBoard & (1 << thisCell)) == 0 ? 0 : 1;
    for (int cell : cellList) {
      chash <<= 1;
      if ((bitBoard & (1 << cell)) != 0) {
        chash |= 1;
      }
    }
    return chash;
  }

  @Override
  public final List<Skin> skins() {
    List<Skin> skins = super.skins();
    skins.add(new GoStoneSkin());
    return skins;
  }

  @Override
  public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
    List<DrawableItem> drawables = super.drawables(resolver);
    for (int who = 1; who <= numPlayers; ++who) {
      int temp = board[who];
      while (temp != 0) {
        int cell = Integer.numberOfTrailingZeros(temp);
        temp &= ~(1 << cell);
        drawables.add(new DrawableItem(cell, GoStoneSkin.key(who)));
      }
    }
    return drawables;
  }

  @Override
  public int[] getOwnedPieceCounts() {
    // Index 0 is the unused board and is always 0.
    int[] counts = new int[board.length];
    for (int who = 0; who < board.length; ++who) {
      counts[who] = Integer.bitCount(board[who]);
    }
    return counts;
  }

  @Override
  public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
    Random r = HashGenerator.classRng(getClass());

    // rephashes is for repetitions ie (hash, x)
    rephashes = HashGenerator.hashArray2D(r, MIN_HASH_MAX, 5);
    // Sized for 110 plies. histCount beyond that would index past the array.
    hhashes = HashGenerator.hashArray1D(r, 10 * 11);
    hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
    phashes = HashGenerator.hashArray1D(r, playerDim);
    chashes = HashGenerator.hashArray1D(r, playerDim + 2);
  }

  @Override
  public void nullMove() {
    defaultNullMove();
  }

}
