/*
 * Plays a capture game on a packed int board: each player gets spiders of strength 1 to 8 on
 * seeded random cells, and every other cell holds a fly or a rock. The first numPlayers turns each
 * swap any two pieces. After that, a spider moves along a ray, over empty and own cells, up to its
 * strength, and captures the first fly or equal-or-weaker enemy it meets. When passes run to
 * numPlayers in a row, calcWinner ranks the players by their spider counts, strongest first, while
 * applyAction keeps the XOR hash in step and playerPieces feeds the heuristic.
 */
package game.st.wof;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Exchange;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.List;
import java.util.Random;

/**
 * Implementation of "Web of Flies"
 */
public final class WebOfFlies extends BaseGame implements MinimaxGame {

  /**
   * Player values are 8 or more, so owner() reads 0 for both neutral values.
   */
  private static final int ROCK = 2;
  private static final int FLY = 1;

  /**
   * Indexed by cell: 0 for empty, FLY or ROCK, or the packed spider value built in setCell.
   */
  private int[] board;

  // number of pieces of each level for each player
  private int[][] playerPieces;

  /**
   * Read from JSON in init, defaulting to true.
   */
  private boolean useFlies;

  @SuppressWarnings("javadoc")
  public WebOfFlies() {}

  @Override
  public final WebOfFlies deepCopy() {
    return new WebOfFlies(this);
  }

  public WebOfFlies(final WebOfFlies that) {
    super(that);
    this.board = that.board.clone();
    this.useFlies = that.useFlies;

    // Rows are cloned because captures decrement them; row 0 is the neutral row.
    this.playerPieces = new int[this.numPlayers + 1][];
    for (int who = 0; who <= this.numPlayers; ++who) {
      this.playerPieces[who] = that.playerPieces[who].clone();
    }
  }

  @Override
  public final void init(final Object resolver, final Object json) throws FactoryException {
    super.init(resolver, json);
    this.board = new int[this.topology.cellCount()];

    final int[] liveCells = this.topology.liveCells();

    // The seed fixes the layout, so the same seed gives the same starting board.
    final int[] scramble =
        FastMaths.randomPermutation(new Random(this.seed), liveCells.length);

    // Nine columns let strengths 1 to 8 index directly, leaving column 0 unused.
    this.playerPieces = new int[this.numPlayers + 1][9];

    int idx = 0;
    for (int who = 1; who <= this.numPlayers; ++who) {
      // place each player's pieces on random cells
      final int size = 8;
      // Two players get two spiders of each strength, and more players get one each, so two
      // players need 16 live cells and four players need 32.
      final int count = this.numPlayers == 2 ? 2 : 1;
      for (int quantity = 0; quantity < count; ++quantity) {
        for (int strength = 0; strength < 8; ++strength) {
          final int liveCellIdx = scramble[idx++];
          final int cell = liveCells[liveCellIdx];

          this.setCell(cell, who, strength + 1);
          ++this.playerPieces[who][strength + 1];
        }
      }
    }

    this.useFlies = JSONUtilities.findBoolean(json, "useFlies", true);
    // fill the remaining cells
    for (; idx < scramble.length; ++idx) {
      // Every remaining live cell gets a neutral piece, so no cell starts empty.
      final int cell = liveCells[scramble[idx]];
      this.setCell(cell, 0, this.useFlies ? FLY : ROCK);
    }
  }

  @Override
  public String name() {
    // For example, three players with rocks gives Web of Flies (3p, rocks).
    if (this.numPlayers == 2 && this.useFlies) {
      return "Web of Flies";
    }

    return "Web of Flies (" + this.numPlayers + "p" + (this.useFlies ? "" : ", rocks") + ")";
  }

  private void setCell(final int cell, final int who, final int what) {
    // Player pieces pack as owner << 3 | (strength - 1): owner 2, strength 5 gives 20. Neutral
    // cells store FLY (1) or ROCK (2), whose owner bits are 0. The hash row uses this packed
    // value.
    final int cellVal = who == 0 ? what : (who << 3) | (what - 1);
    this.hash ^= this.hashes[cellVal][cell];
    this.board[cell] = cellVal;
  }

  private int owner(final int cell) {
    // Flies, rocks and empty cells all give owner 0.
    return this.board[cell] >> 3;
  }

  private int strength(final int cell) {
    // Only meaningful for spiders; a fly reads as 2 and a rock as 3.
    return 1 + (this.board[cell] & 7);
  }

  private boolean isEmpty(final int cell) {
    return this.board[cell] == 0;
  }

  private boolean isFly(final int cell) {
    return this.board[cell] == FLY;
  }

  private boolean isRock(final int cell) {
    return this.board[cell] == ROCK;
  }

  @Override
  public final List<ActionInstance> generateActions() {
    if (!this.actions.isEmpty()) {
      // During the swap turns, each unordered pair of live cells appears once, whoever owns the
      // pieces.
      return this.actions;
    } else if (this.histCount < this.numPlayers) {
      // starting.. pick any two pieces to swap.
      for (final int from : this.topology.liveCells()) {
        for (final int to : this.topology.liveCells()) {
          if (from < to) {
            this.actions.add(new Exchange(from, to));
          }
        }
      }
    } else {
      for (final int from : this.topology.liveCells()) {
        if (this.owner(from) == this.mover) {
          final int strength = this.strength(from);
          for (final int[] ray : this.topology.radials()[from]) {
            // A strength 3 spider looks at most three cells out along the ray.
            for (int dist = 0; dist < this.strength(from) && dist < ray.length; ++dist) {
              final int to = ray[dist];
              // Empty and own cells do not block, so a spider slides past its own pieces.
              if (this.isEmpty(to) || this.owner(to) == this.mover) {
                continue; // keep looking along the ray
              }

              // The first other piece ends the ray: a fly or an enemy of equal or lower strength
              // can be captured, while a rock or a stronger enemy only blocks.
              if (!this.isRock(to) && (this.owner(to) == 0 || this.strength(to) <= strength)) {
                this.actions.add(new Translate(from, to));
              }

              break;
            }
          }
        }
      }

      // With no capture available, the mover must pass, which feeds the pass count.
      if (this.actions.isEmpty()) {
        this.actions.add(new ForcedPass());
      }
    }

    return this.actions;
  }

  @Override
  public final void applyAction(final ActionInstance ai) {

    // The old pass-count term is removed here and the new one added at the end, keeping one
    // chashes term in step with consecutivePasses.
    this.hash ^= this.chashes[this.consecutivePasses];

    if (ai.isPass()) {
      // The game ends after numPlayers passes in a row.
      if (++this.consecutivePasses >= this.numPlayers) {
        this.calcWinner();
      }

    } else if (ai.idx() == 1) {

      final int from = ai.fromCell(this);
      final int to = ai.toCell(this);

      // Empty cells carry no hash term, so removing both old terms is all that clearing from
      // needs. A captured fly has owner 0 and strength 2, so it debits playerPieces[0][2], a row
      // calcHeuristics never reads.
      this.hash ^= this.hashes[this.board[to]][to];
      this.hash ^= this.hashes[this.board[from]][from];

      // piece being captured decrements player pieces.
      --this.playerPieces[this.owner(to)][this.strength(to)];

      // setCell hashes by the packed value, matching the rows removed above.
      this.setCell(to, this.owner(from), this.strength(from));
      this.board[from] = 0;

      // A move resets the pass run.
      this.consecutivePasses = 0;

    } else if (ai.idx() == 9) {
      final int from = ai.fromCell(this);
      final int to = ai.toCell(this);

      final int fromVal = this.board[from];
      final int toVal = this.board[to];

      this.hash ^= this.hashes[toVal][to];
      this.hash ^= this.hashes[fromVal][from];

      this.board[from] = toVal;
      this.board[to] = fromVal;

      this.hash ^= this.hashes[fromVal][to];
      this.hash ^= this.hashes[toVal][from];
    }

    this.hash ^= this.phashes[this.mover];
    this.advancePlayer();
    this.hash ^= this.phashes[this.mover];

    this.hash ^= this.chashes[this.consecutivePasses];
  }

  /**
   * Counts spiders by owner and strength from the board. From strength 8 down, any living player
   * with fewer than the best living count at that strength is eliminated, stopping when one player
   * remains. For example, two players holding two and one strength 8 spiders leave player 1, so
   * winner becomes 1 << 1 = 2. With no eliminations the result is a draw at -1; otherwise winner
   * is a bit mask of the survivors.
   */
  private void calcWinner() {
    final int[][] counts = new int[this.numPlayers + 1][9];

    for (final int cell : this.topology.liveCells()) {
      final int owner = this.owner(cell);
      if (owner > 0) {
        ++counts[owner][this.strength(cell)];
      }
    }

    final boolean[] isDead = new boolean[this.numPlayers + 1];
    int activeCount = this.numPlayers;

    for (int power = 8; activeCount > 1 && power >= 1; --power) {
      int maxCount = 0;
      for (int who = 1; who <= this.numPlayers; ++who) {
        if (!isDead[who]) {
          maxCount = Math.max(maxCount, counts[who][power]);
        }
      }

      for (int who = 1; who <= this.numPlayers; ++who) {
        if (!isDead[who] && counts[who][power] < maxCount) {
          --activeCount;
          isDead[who] = true;
        }
      }
    }

    if (activeCount == this.numPlayers) {
      this.winner = -1;
      return;
    }

    for (int who = 1; who <= this.numPlayers; ++who) {
      if (!isDead[who]) {
        this.winner |= (1 << who);
      }
    }
  }

  @Override
  public int mcScore(final int player) {
    if (this.winner == -1) {
      return 0;
    }
    // A draw scores 0; otherwise the score is 1 if the player's bit is in the winner mask and -1
    // if not.
    return (((this.winner) & (1L << player)) == 0) ? -1 : 1;
  }

  @Override
  public final List<Skin> skins() {
    final List<Skin> skins = super.skins();
    skins.add(new WOFDrawables());
    return skins;
  }

  @Override
  public String stateDescription() {
    if (this.isTerminal()) {
      // A winner of zero or less indexes the base descriptions by its negation, while a positive
      // winner is a mask, giving each winner a line.
      if (this.winner <= 0) {
        return STATE_DESCRIPTIONS[-this.winner];
      }

      final StringBuilder sb = new StringBuilder();
      for (int who = 1; who <= this.numPlayers; ++who) {
        final int flag = 1 << who;
        if ((this.winner & flag) > 0) {
          if (sb.length() > 0) {
            sb.append("\n");
          }
          sb.append(this.getPlayerName(who));
          sb.append(" won");
        }
      }

      return sb.toString();
    } else if (this.histCount < this.numPlayers) {
      return this.getOwnerName() + " to swap two pieces.";
    }
    return this.getOwnerName() + " to move";
  }

  @Override
  public final List<DrawableItem> drawables(final Object resolver) {
    final List<DrawableItem> drawables = super.drawables(resolver);
    for (final int cell : this.topology.liveCells()) {
      if (!this.isEmpty(cell)) {
        final int who = this.owner(cell);
        // Neutral pieces are drawn under key 0/1 for a fly or 0/2 for a rock, and spiders by owner
        // and strength.
        if (who == 0) {
          if (this.isFly(cell)) {
            drawables.add(new DrawableItem(cell, WOFDrawables.key(0, 1)));
          }
          if (this.isRock(cell)) {
            drawables.add(new DrawableItem(cell, WOFDrawables.key(0, 2)));
          }

        } else {
          drawables.add(new DrawableItem(cell, WOFDrawables.key(who, this.strength(cell))));
        }
      }
    }

    return drawables;
  }

  @Override
  public int[] getOwnedPieceCounts() {
    final int[] counts = new int[this.numPlayers + 1];
    for (final int cell : this.topology.liveCells()) {
      if (!this.isEmpty(cell)) {
        // Row 0 counts the flies and rocks.
        ++counts[this.owner(cell)];
      }
    }
    return counts;
  }

  @Override
  public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
    final Random r = HashGenerator.classRng(this.getClass());
    // The 40 rows cover every packed value: the largest, owner 4 with strength 8, packs to 4 << 3
    // | 7 = 39.
    this.hashes = HashGenerator.hashArray2D(r, 40, boardDim);
    this.phashes = HashGenerator.hashArray1D(r, playerDim);
    // Indexed by consecutivePasses, which reaches numPlayers when the game ends.
    this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
  }

  @Override
  public void nullMove() {
    this.defaultNullMove();
  }

  /**
   * Counts start at 2 or 1 and only fall, so each fits one base-3 digit, and comparing values
   * compares strength 8 counts first. For example, two strength 8 spiders and one strength 7
   * spider give 2 * 3^7 + 3^6 = 5103.
   */
  @Override
  public int[] calcHeuristics() {
    // number of each power for the player, as base-3 digits with
    // power 8 most significant down to power 1.
    final int[] scores = new int[this.numPlayers + 1];

    for (int who = 1; who <= this.numPlayers; ++who) {
      int val = 0;
      for (int strength = 8; strength >= 1; --strength) {
        val *= 3;
        val += this.playerPieces[who][strength];
      }
      scores[who] = val;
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
