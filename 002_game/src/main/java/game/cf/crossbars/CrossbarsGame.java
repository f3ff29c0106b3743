/*
 * Keeps a two-colour placement game on bitboards. board[0] holds empty live cells and board[1],
 * board[2] hold each colour's stones, while colour is the colour the mover places; it differs from
 * mover only after the second player swaps sides. Moves are applied by index, in the same order
 * generateActions lists them: empty cells ascending, then the swap on the second turn only. A new
 * stone flips a lone enemy stone it sandwiches, and a full board is scored by counting straight
 * bars per colour.
 */
package game.cf.crossbars;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.SwapSides;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.GoStoneSkin;

/**
 * The state of a Crossbars game.
 */
public final class CrossbarsGame extends BaseGame
  {
  /**
   * Directions checked for flips after an add
   */
  private static final int[] DIAGONALS =
    {
      0, 2, 4, 6 };

  /**
   * The two piece colours
   */
  private static final int[] COLOURS =
    {
        1, 2
    };

  /**
   * 2D context for {@link #board}
   */
  private Context2D context;
  /**
   * Bitboards: empty cells at index 0, then one per colour
   */
  private IBitBoard2D[] board;

  /**
   * Current colour to move, if flipped
   */
  private int colour;

  /**
   * No-args Constructor.
   */
  public CrossbarsGame()
    {
    super();
    }

  @Override
  public final CrossbarsGame deepCopy()
    {
    return new CrossbarsGame(this);
    }

  /**
   * Copy Constructor.
   * 
   * @param that
   *          The state to copy
   */
  public CrossbarsGame(final CrossbarsGame that)
    {
    super(that);
    // The context is shared with the source while each bitboard is deep-copied, so moves on the
    // copy leave the source's stones unchanged.
    this.context = that.context;
    this.board = new IBitBoard2D[that.board.length];
    for (int col = 0; col < board.length; ++col)
      {
      board[col] = that.board[col].deepCopy();
      }
    this.colour = that.colour;
    }

  @Override
  public final void init(final Object resolver, final Object json) throws FactoryException
    {
    super.init(resolver, json);
    context = new Context2D(topology.dimensions());
    // Index 0 is for empty cells; colour ^ 3 elsewhere maps 1 to 2 and back, so only indices 1 and
    // 2 serve as colours.
    board = new IBitBoard2D[numPlayers + 1];
    for (int who = 0; who < board.length; ++who)
      {
      board[who] = context.createBitBoard2D();
      }
    for (final int cell : topology.liveCells())
      {
      board[0].set(cell);
      }
    colour = mover;
    }

  @Override
  public final List<ActionInstance> generateActions()
    {
    // The list is cached until resetActions runs after a move.
    if (!actions.isEmpty()) return actions;

    for (int cell = board[0].nextSetBit(0); cell >= 0; cell = board[0].nextSetBit(cell + 1))
      {
      actions.add(new Add(cell));
      }
    // Swap sides
    if (histCount == 1)
      {
      // The swap is offered only on the second turn and carries the cell of the lowest colour-1
      // stone.
      actions.add(new SwapSides(board[1].nextSetBit(0)));
      }
    return actions;
    }

  @Override
  public int numActions()
    {
    final int count = board[0].cardinality();
    return histCount == 1 ? count + 1 : count;
    }

  @Override
  public void applyActionOrIndex(final int n, final ActionInstance action)
    {
    // The action object is ignored and only the index is used; applyAction itself throws.
    applyNthAction(n);
    }

  @Override
  public final void applyAction(final ActionInstance ai)
    {
    throw new UnsupportedOperationException("Can't get here!");
    }

  @Override
  public void applyNthAction(final int n)
    {
    final long oldHash = hash;
    final int count = board[0].cardinality();
    // Indexes below the empty count pick the nth empty cell in ascending order. For example, with
    // empty cells 3, 7 and 9, index 1 places on 7, and index 3 can only be the swap.
    if (n < count)
      {
      doAdd(board[0].nthSetBit(n));
      }
    else
      {
      doSwap();
      }
    ++histCount;
    lastHashDelta = oldHash ^ hash;
    resetActions();
    }

  /**
   * Make an {@link Add} action
   * 
   * @param n
   *          Cell index to change
   */
  private void doAdd(final int n)
    {
    board[colour].set(n);
    board[0].clear(n);
    hash ^= hashes[colour][n];
    // Check flips on each diagonal
    for (final int d : DIAGONALS)
      {
      // Only directions 0, 2, 4 and 6 are tested here, whereas the playout in evaluate tests every
      // direction in radials.
      final int[] ray = topology.radials()[n][d];
      checkFlips(ray);
      }
    advancePlayer();
    }

  /**
   * For the two rays either side of a cell, see if all cells are of my colour; if so, the
   * mover wins.
   * 
   * @param n
   *          Cell index to test
   * @param dirn
   *          Direction to check
   */
  private void checkImmediateWin(final int n, final int dirn)
    {
    // Both rays from n along one axis must be wholly this colour, so the stone completes a bar
    // running edge to edge. An empty ray at the border passes trivially.
    for (final int hcell : topology.radials()[n][dirn])
      {
      if (!board[colour].get(hcell)) return;
      }
    for (final int hcell : topology.radials()[n][topology.opp(dirn)])
      {
      if (!board[colour].get(hcell)) return;
      }
    winner = mover;
    }

  /**
   * Check the flips down a ray
   * 
   * @param ray Contiguous all the way
   */
  private void checkFlips(final int[] ray)
    {
    // Scans outward from the new stone and stops at the first own stone, gap or second enemy
    // stone. Only a single enemy stone lying directly between the new stone and an own stone is
    // flipped: enemy then own flips, while enemy, enemy, own flips nothing.
    int enemyCell = -1;
    for (final int cell : ray)
      {
      if (board[colour].get(cell))
        {
        if (enemyCell >= 0)
          {
          // Flip single enemy pieces
          hash ^= hashes[colour ^ 3][enemyCell];
          board[colour ^ 3].clear(enemyCell);
          board[colour].set(enemyCell);
          hash ^= hashes[colour][enemyCell];
          }
        return;
        }
      else if (board[colour ^ 3].get(cell))
        {
        if (enemyCell >= 0) return;
        enemyCell = cell;
        }
      else
        {
        return;
        }
      }
    }

  /**
   * Swap the colours around
   */
  private void doSwap()
    {
    // The mover hands over the first stone's colour. advancePlayer then toggles both mover and
    // colour: with mover 2, colour becomes 1 and then flips to 2 while mover becomes 1, so player
    // 1 now places colour 2. phashes[0] marks the swapped state in the hash.
    colour = mover ^ 3;
    hash ^= phashes[0];
    advancePlayer();
    }

  @Override
  protected void advancePlayer()
    {
    // Scoring happens before the toggles, but whitePlayer compares mover with colour, which flip
    // together, so the order does not change the result.
    if (board[0].isEmpty())
      {
      calcWinner();
      }
    hash ^= phashes[mover];
    lastPlayer = mover;
    mover ^= 3;
    colour ^= 3;
    hash ^= phashes[mover];
    }

  /**
   * Update the winner
   */
  private void calcWinner()
    {
    final int[][] scores = calcScores();
    // Lengths are compared from the longest down, and the first length whose counts differ
    // decides. For example, white bars 3,3,1 against black 3,2,2 give 2 against 1 at length 3, so
    // white wins. Equal counts at every length set winner to -1.
    for (int len = topology.dimensions()[0]; len > 0; --len)
      {
      if (scores[1][len] != scores[2][len])
        {
        winner = scores[1][len] > scores[2][len] ? whitePlayer() : 3 - whitePlayer();
        return;
        }
      }
    winner = -1;
    }

  /**
   * @return 2D array of scores by colour and streak length
   */
  private int[][] calcScores()
    {
    final int[][] scores = new int[numPlayers + 1][topology.dimensions()[0] + 1];
    for (final int col : COLOURS)
      {
      final IBitBoard2D remainder = board[col].deepCopy();
      while (!remainder.isEmpty())
        {
        final int cell = remainder.nextSetBit(0);
        // Colour 1 is counted along direction 3 only and colour 2 along direction 1 only; removing
        // each bar from the remainder counts every stone in exactly one bar.
        final IBitBoard2D island = col == 1 ? expand(cell, 3, remainder) : expand(cell, 1, remainder);
        // scores[col][len] counts bars of that length, and lengths run up to the first board
        // dimension.
        ++scores[col][island.cardinality()];
        remainder.andNot(island);
        }
      }
    return scores;
    }

  /**
   * @param from
   *          Starting cell
   * @param dirn
   *          Direction to expand
   * @param remainder
   *          Remainder: possible places to expand into
   * @return 2D bar of contiguous cells
   */
  private IBitBoard2D expand(final int from, final int dirn, final IBitBoard2D remainder)
    {
    final IBitBoard2D bar = context.createBitBoard2D(from);
    for (final int hcell : topology.radials()[from][dirn])
      {
      // The bar stops at the first cell outside the remainder, so it never jumps a gap.
      if (!remainder.get(hcell)) break;
      bar.set(hcell);
      }
    return bar;
    }

  private int whitePlayer()
    {
    // Gives the player placing colour 1: player 1 before a swap, player 2 after.
    return mover == colour ? 1 : 2;
    }

  @Override
  public void evaluate()
    {
    if (debug)
      {
      super.evaluate();
      }
    else
      {
      // Random playout on this object's own state, looping until winner is non-zero. A tied full
      // board sets -1, which also ends the loop.
      final ThreadLocalRandom r = ThreadLocalRandom.current();
      // No cells assigned yet
      if (histCount == 0)
        {
        // With no stone yet, a random empty cell gets the current colour, and no player change
        // follows.
        final int n = r.nextInt(board[0].cardinality());
        final int cell = board[0].nthSetBit(n);
        board[colour].set(cell);
        board[0].clear(cell);
        }
      // Random reply, possibly a swap
      if (histCount == 1)
        {
        final int numActions = board[0].cardinality() + (histCount == 1 ? 1 : 0);
        final int n = r.nextInt(numActions);
        final int count = board[0].cardinality();
        if (n < count)
          {
          doAdd(board[0].nthSetBit(n));
          }
        else
          {
          doSwap();
          }
        }
      while (winner == 0)
        {
        final int n = r.nextInt(board[0].cardinality());
        final int cell = board[0].nthSetBit(n);
        board[colour].set(cell);
        board[0].clear(cell);
        // Check flips on each ray
        for (final int[] rays : topology.radials()[cell])
          {
          checkFlips(rays);
          }
        if (board[0].isEmpty())
          {
          calcWinner();
          }
        else
          {
          // Checks the same axis that calcScores counts for this colour.
          checkImmediateWin(cell, colour == 1 ? 3 : 1);
          }
        // Advance
        mover ^= 3;
        colour ^= 3;
        }
      }
    }

  @Override
  public final List<Skin> skins()
    {
    final List<Skin> skins = super.skins();
    skins.add(new GoStoneSkin());
    return skins;
    }

  @Override
  public String stateDescription(final ViewerType viewerType, final int who)
    {
    final StringBuilder wsb = new StringBuilder();
    final StringBuilder bsb = new StringBuilder();
    final int[][] scores = calcScores();
    for (int len = topology.dimensions()[0]; len > 0; --len)
      {
      if (scores[1][len] != 0)
        {
        // Each colour's bars are listed from longest to shortest as length x count, so two bars of
        // 3 and one of 1 read 3x2,1x1,.
        wsb.append(len).append("x").append(scores[1][len]).append(",");
        }
      if (scores[2][len] != 0)
        {
        bsb.append(len).append("x").append(scores[2][len]).append(",");
        }
      }
    return super.stateDescription() + "\nWhite: " + wsb.toString() + "\nBlack: " + bsb.toString();
    }

  @Override
  public String getPlayerName(final int who)
    {
    // mover equals colour only when no swap has happened, so each player's name then matches their
    // number to their colour.
    if (colour == mover)
      {
      return who == 1 ? "Player 1 (White)" : "Player 2 (Black)";
      }
    else
      {
      return who == 1 ? "Player 1 (Black)" : "Player 2 (White)";
      }
    }

  @Override
  public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver)
    {
    final List<DrawableItem> drawables = super.drawables(resolver);
    // Add colours
    for (int who = 1; who <= numPlayers; ++who)
      {
      for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1))
        {
        drawables.add(new DrawableItem(cell, GoStoneSkin.key(who)));
        }
      }
    return drawables;
    }

  @Override
  public int[] getOwnedPieceCounts()
    {
    // Index 0 holds the number of empty cells.
    final int[] counts = new int[board.length];
    for (int who = 0; who < board.length; ++who)
      {
      if (board[who] != null)
        {
        counts[who] = board[who].cardinality();
        }
      }
    return counts;
    }

  @Override
  public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
    {
    final Random r = HashGenerator.classRng(getClass());
    hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
    phashes = HashGenerator.hashArray1D(r, playerDim);
    chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

  @Override
  public void nullMove()
    {
    defaultNullMove();
    }
  }
