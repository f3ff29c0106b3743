/*
 * Plays a placement game on a hex grid in which stalks and each player's flowers are dropped onto
 * empty cells, with the whole state held as layered bitboards: empty cells, stalks, each player's
 * flowers, each player's islands and cells barred to stalks. Legal moves are recomputed from those
 * layers on every query and listed as flower cells, then stalk cells, each in ascending cell
 * order; a move is applied only by its index into that order. Each placement finds the connected
 * group around the new cell, credits it to the player whose flower it holds, updates the stalk bar
 * and the hash, then may pass the turn. When nothing is legal the move ends the game, and the
 * winner is the player whose islands score more, each island counting flowers times stalks.
 */
package game.zapawa.flowershop;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.SelfSortingDomain;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;

public final class FlowerShopGame extends BaseGame implements SelfSortingDomain {
  /** Empty grid */
  private static final int EMPTY_LAYER = 0;
  /** Stalks */
  private static final int STALK_LAYER = 1;
  /** Flowers; offset by mover */
  private static final int PLAYER_FLOWER_OFFSET = 1;
  /** Islands; offset by player */
  private static final int PLAYER_GESTALT_OFFSET = PLAYER_FLOWER_OFFSET + 2;
  /** Stalked flowers and their neighbours; no stalks may be placed here */
  private static final int STALKED_FLOWER_LAYER = PLAYER_GESTALT_OFFSET + 3;

  /**
   * Built from the topology's dimensions in init and shared, not copied, by the copy constructor;
   * every bitboard in this class is created through it.
   */
  private Context2D context;

  /**
   * Seven layers indexed by the constants above: 0 empty, 1 stalks, 2 and 3 the flowers of players
   * 1 and 2, 4 and 5 their islands, 6 cells barred to stalks; because stalks sit at
   * PLAYER_FLOWER_OFFSET + 0, add indexes any piece by owner 0, 1 or 2 alike.
   */
  private IBitBoard2D[] board;

  public FlowerShopGame() {
  }

  @Override
  public final FlowerShopGame deepCopy() {
    return new FlowerShopGame(this);
  }

  /**
   * Each layer is copied through deepCopy, which compare relies on when it plays trial moves on
   * copies of this game.
   */
  public FlowerShopGame(final FlowerShopGame that) {
    super(that);
    this.context = that.context;
    this.board = new IBitBoard2D[that.board.length];
    for (int who = 0; who < this.board.length; who++) {
      if (that.board[who] != null) {
        this.board[who] = that.board[who].deepCopy();
      }
    }
  }

  @Override
  public final void init(final Object resolver, final Object json) throws FactoryException {
    // Every layer starts blank except the empty layer, which holds only the topology's live cells,
    // so cells off the board are never offered as placements.
    super.init(resolver, json);
    this.context = new Context2D(this.topology.dimensions());
    this.board = new IBitBoard2D[STALKED_FLOWER_LAYER + 1];

    for (int who = 0; who < board.length; who++) {
      this.board[who] = this.context.createBitBoard2D();
    }
    for (final int cell : this.topology.liveCells()) {
      this.board[EMPTY_LAYER].set(cell);
    }
  }

  @Override
  public final List<ActionInstance> generateActions() {
    // The list stays cached until resetActions runs after a move; its order must match
    // applyNthAction's indexing, flowers first, then stalks.
    if (!actions.isEmpty()) {
      return actions;
    }
    final IBitBoard2D flowerCells = getLegalFlowerPlacements();
    final IBitBoard2D stalkCells = getLegalStalkPlacements();

    for (int cell = flowerCells.nextSetBit(0); cell >= 0; cell = flowerCells.nextSetBit(cell + 1)) {
      actions.add(new Add(cell, this.mover));
    }
    for (int cell = stalkCells.nextSetBit(0); cell >= 0; cell = stalkCells.nextSetBit(cell + 1)) {
      // Owner 0 marks a stalk, whoever is moving.
      actions.add(new Add(cell, 0));
    }
    // With no placement left a single forced pass is offered, matching the minimum of one in
    // numActions.
    if (actions.isEmpty()) {
      actions.add(new ForcedPass());
    }

    return actions;
  }

  /**
   * A stalk may go on any empty cell except one that is in or next to islands of both players at
   * once, since the group it formed would then touch both players' flowers and add throws, or one
   * that is a stalked flower or its neighbour.
   */
  private IBitBoard2D getLegalStalkPlacements() {
    final IBitBoard2D p1 = this.board[PLAYER_GESTALT_OFFSET + 1].allHexAdjacentInclusive(this.context);
    final IBitBoard2D overlap = this.board[PLAYER_GESTALT_OFFSET + 2].allHexAdjacentInclusive(this.context);
    // overlap now holds only the cells touching both players' islands.
    overlap.and(p1);

    final IBitBoard2D stalks = this.board[EMPTY_LAYER].deepCopy();
    stalks.andNot(overlap);
    stalks.andNot(this.board[STALKED_FLOWER_LAYER]);
    return stalks;
  }

  private IBitBoard2D getLegalFlowerPlacements() {
    /*
     * Cells that are neither in nor next to the opponent's islands.
     */
    final IBitBoard2D result =
        this.board[PLAYER_GESTALT_OFFSET + (this.mover ^ 3)].allHexAdjacentInclusive(this.context);
    // Flipping leaves every cell outside the neighbourhood, dead cells included, which the next
    // line removes.
    result.flip(this.context);
    result.and(this.board[EMPTY_LAYER]); // Can not drop flowers on existing pieces.

    /* Not next to the mover's own flowers, and with at most one adjacent stalk */
    result.andNot(this.board[PLAYER_FLOWER_OFFSET + this.mover].allHexAdjacentInclusive(this.context));
    // A cell with two or more adjacent stalks is dropped; clearing only the bit just visited does
    // not disturb the nextSetBit scan.
    for (int cell = result.nextSetBit(0); cell >= 0; cell = result.nextSetBit(cell + 1)) {
      if (moreThanOneStalkAdjacent(cell)) {
        result.clear(cell);
      }
    }
    return result;
  }

  /**
   * Returns as soon as a second adjacent stalk is found.
   */
  private boolean moreThanOneStalkAdjacent(int cell) {
    int count = 0;
    for (int n : this.topology.neighbours()[cell]) {
      if (this.board[STALK_LAYER].get(n))
        if (++count > 1)
          return true;
    }
    return false;
  }

  @Override
  public int numActions() {
    // Counts the same two sets as generateActions without building action objects; the floor of 1
    // accounts for the forced pass.
    final IBitBoard2D flowerCells = getLegalFlowerPlacements();
    final IBitBoard2D stalkCells = getLegalStalkPlacements();
    final int sum = flowerCells.cardinality() + stalkCells.cardinality();
    return Math.max(sum, 1);
  }

  @Override
  public void applyNthAction(final int n) {
    final long oldHash = this.hash;
    // Both sets are rebuilt so n indexes the order generateActions lists: with 3 flower cells and
    // 4 stalk cells, n = 4 places a stalk on the stalk set's second cell, since 4 - 3 = 1.
    final IBitBoard2D flowerCells = getLegalFlowerPlacements();
    final IBitBoard2D stalkCells = getLegalStalkPlacements();

    final int flowerMoveCount = flowerCells.cardinality();
    final int stalkMoveCount = stalkCells.cardinality();

    // No legal placement means this move is the pass, so the game is scored and nothing is placed.
    if (flowerMoveCount == 0 && stalkMoveCount == 0) {
      calcWinner();
    } else if (n < flowerMoveCount) {
      add(flowerCells.nthSetBit(n), this.mover);
    } else {
      add(stalkCells.nthSetBit(n - flowerMoveCount), 0);
    }
    this.histCount++;
    // The delta is the XOR of every change this move made to the hash, zero for a pass.
    lastHashDelta = oldHash ^ this.hash;
    resetActions();
  }

  private void calcWinner() {
    final int[] scores = calcScores();
    if (scores[1] > scores[2]) {
      winner = 1;
    } else if (scores[2] > scores[1]) {
      winner = 2;
    } else {
      // Equal scores give a winner of -1.
      winner = -1;
    }
  }

  private void add(final int cell, final int owner) {
    this.hash ^= hashes[owner][cell];

    this.board[EMPTY_LAYER].clear(cell);
    this.board[owner + PLAYER_FLOWER_OFFSET].set(cell);

    // world holds every stalk and flower; accreteHex grows island from the new cell within world,
    // and the result is tested against each player's flowers.
    final IBitBoard2D world = this.board[STALK_LAYER].deepCopy();
    world.or(this.board[PLAYER_FLOWER_OFFSET + 1]);
    world.or(this.board[PLAYER_FLOWER_OFFSET + 2]);

    final IBitBoard2D island = this.context.createBitBoard2D(cell);
    BitBoard2DUtils.accreteHex(this.context, island, world);

    final boolean p1 = island.intersects(this.board[PLAYER_FLOWER_OFFSET + 1]);
    final boolean p2 = island.intersects(this.board[PLAYER_FLOWER_OFFSET + 2]);
    if (p1 && p2) {
      // A group touching flowers of both players is rejected with an exception.
      throw new UnsupportedOperationException("Flower now owned by both players!");
    }
    // A group holding no flower, such as lone stalks, joins no island layer; these layers only
    // grow by or, so cells once in an island stay there.
    if (p1) {
      this.board[PLAYER_GESTALT_OFFSET + 1].or(island);
    } else if (p2) {
      this.board[PLAYER_GESTALT_OFFSET + 2].or(island);
    }

    if (owner > 0 && isAdjacentStalk(cell)) {
      this.board[STALKED_FLOWER_LAYER].set(cell);
      /*
       * A flower next to a stalk blocks stalks on itself and its neighbouring
       * cells.
       */
      for (final int n : this.topology.neighbours()[cell]) {
        this.board[STALKED_FLOWER_LAYER].set(n);
      }
    } else if (owner == 0) {
      for (final int n1 : this.topology.neighbours()[cell]) {
        if (this.board[PLAYER_FLOWER_OFFSET + 1].get(n1) || this.board[PLAYER_FLOWER_OFFSET + 2].get(n1)) {
          this.board[STALKED_FLOWER_LAYER].set(n1);
          for (final int n2 : this.topology.neighbours()[n1]) {
            this.board[STALKED_FLOWER_LAYER].set(n2);
          }
        }
      }
    }

    // The mover's hash is toggled out and back in around a possible turn change; histCount is
    // incremented only after add returns, so the turn passes after history counts 0, 2, 4 and so
    // on, giving the first player one placement and every later turn two.
    this.hash ^= phashes[this.mover];
    if ((this.histCount & 1) == 0) {
      advancePlayer();
    }
    this.hash ^= phashes[this.mover];
  }

  private boolean isAdjacentStalk(final int cell) {
    for (final int n : this.topology.neighbours()[cell]) {
      if (this.board[STALK_LAYER].get(n)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void applyActionOrIndex(final int index, final ActionInstance action) {
    // The action object is ignored; moves are applied only by index, and applyAction throws.
    applyNthAction(index);
  }

  @Override
  public final void applyAction(final ActionInstance ai) {
    throw new UnsupportedOperationException("Can't get here!");
  }

  @Override
  public final List<Skin> skins() {
    final List<Skin> skins = super.skins();
    skins.add(new FlowerStoneSkin());
    return skins;
  }

  @Override
  public String getPlayerName(int who) {
    return (who == 1 ? "White" : "Red");
  }

  @Override
  public String stateDescription(ViewerType type, int viewer) {
    final int[] scores = calcScores();
    return super.stateDescription() + "\n" + getPlayerName(1) + ": " + scores[1] + "\n"
        + getPlayerName(2) + ": " + scores[2];
  }

  /**
   * Splits each player's island layer into groups by growing from its lowest set cell and removing
   * that group, repeated until empty; each group scores flowers times its other cells, so 2
   * flowers and 3 stalks score 6, and index 0 stays 0.
   */
  private int[] calcScores() {
    final int[] scores = new int[this.numPlayers + 1];
    for (int who = 1; who <= 2; who++) {
      for (final IBitBoard2D gestalts = this.board[PLAYER_GESTALT_OFFSET + who].deepCopy(); true;) {
        final int cell = gestalts.nextSetBit(0);
        if (cell < 0) {
          break;
        }
        final IBitBoard2D island = this.context.createBitBoard2D(cell);
        BitBoard2DUtils.accreteHex(this.context, island, gestalts);
        gestalts.andNot(island);
        final IBitBoard2D flowers = this.board[PLAYER_FLOWER_OFFSET + who].deepCopy();
        flowers.and(island);
        final int fcount = flowers.cardinality();
        final int scount = island.cardinality() - fcount;
        scores[who] += fcount * scount;
      }
    }
    return scores;
  }

  @Override
  public int compare(int a, int b) {
    // Plays a and b on separate copies and compares this game's mover's score afterwards; the
    // result is negative when a scores more, so an ascending sort puts higher-scoring moves first.
    FlowerShopGame ga = new FlowerShopGame(this);
    ga.applyNthAction(a);
    FlowerShopGame gb = new FlowerShopGame(this);
    gb.applyNthAction(b);
    return gb.calcScores()[this.mover] - ga.calcScores()[this.mover];
  }

  @Override
  public List<DrawableItem> drawables(ViewerType type, int viewer, Object resolver) {
    final List<DrawableItem> drawables = super.drawables(resolver);

    // Layers 1 up to numPlayers + 1 are stalks and each player's flowers, drawn with the skin key
    // of the same index.
    for (int who = 0; who <= this.numPlayers; who++) {
      for (int cell = this.board[who + 1].nextSetBit(0); cell >= 0; cell = this.board[who + 1].nextSetBit(cell + 1)) {
        drawables.add(new DrawableItem(cell, FlowerStoneSkin.key(who)));
      }
    }
    // At the end every cell of each island is labelled with its flower and non-flower counts, the
    // two factors of that island's score.
    if (isTerminal()) {
      for (int who = 1; who <= 2; who++)
        for (IBitBoard2D gestalts = this.board[PLAYER_GESTALT_OFFSET + who].deepCopy(); true;) {
          final int cell = gestalts.nextSetBit(0);
          if (cell < 0) {
            break;
          }
          final IBitBoard2D island = this.context.createBitBoard2D(cell);
          BitBoard2DUtils.accreteHex(this.context, island, gestalts);
          gestalts.andNot(island);
          final IBitBoard2D flowers = this.board[PLAYER_FLOWER_OFFSET + who].deepCopy();
          flowers.and(island);
          final int fcount = flowers.cardinality();
          final int scount = island.cardinality() - fcount;
          for (int dcell = island.nextSetBit(0); dcell >= 0; dcell = island.nextSetBit(dcell + 1)) {
            drawText(drawables, (Drawer) resolver, fcount + "x" + scount, dcell, Color.BLACK);
          }
        }
    }

    return drawables;
  }

  @Override
  protected void drawText(final List<DrawableItem> result, final Drawer drawer, final String text, final int cell,
      final Color colour) {
    // Labels are cached in the drawer under text and colour, so each distinct label is rendered
    // once and reused.
    final String key = text + "#" + colour.getRGB();
    if (!drawer.containsKey(key)) {
      final BufferedImage bi =
          FontUtilities.createTextImage(text, 1.0, colour, drawer.cellSize(), drawer.cellSize());

      // Offsets of minus half the width and height centre the image on the cell.
      drawer.add(key, new ImageSet(-bi.getWidth() / 2, -bi.getHeight() / 2, 16, bi));
    }
    result.add(new DrawableItem(cell, key));
  }

  @Override
  public int[] getOwnedPieceCounts() {
    // For example, 5 stalks with player 1 islands of 4 cells holding 1 flower and no player 2
    // islands give 5 - 3 - 0 = 2 as the first entry.
    final int p1 = this.board[PLAYER_GESTALT_OFFSET + 1].cardinality();
    final int p2 = this.board[PLAYER_GESTALT_OFFSET + 2].cardinality();
    // Gestalt layers include the stalks in owned islands, so the first entry is the stalk count
    // less the island cells that are not flowers.
    return new int[] {this.board[STALK_LAYER].cardinality()
        - (p1 - this.board[PLAYER_FLOWER_OFFSET + 1].cardinality())
        - (p2 - this.board[PLAYER_FLOWER_OFFSET + 2].cardinality()), p1, p2};
  }

  @Override
  public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
    // One generator fills the tables in a fixed order, piece-by-cell, then per-player, then
    // chashes; add indexes the piece rows by owner 0, 1 or 2.
    final Random r = HashGenerator.classRng(getClass());
    this.hashes = HashGenerator.hashArray2D(r, pieceDim + 1, boardDim);
    this.phashes = HashGenerator.hashArray1D(r, playerDim);
    this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
  }

  @Override
  public void nullMove() {
    defaultNullMove();
  }
}
