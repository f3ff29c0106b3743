package game.lannan;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.SwapSides;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;

//------------------------------------------------------------------------------

/**
 * Scaffold implementation.
 */
public final class ScaffoldGame extends BaseGame
{
  // Variables.

  private Context2D context;

  /** Bitmap of the board for each player. */
  private IBitBoard2D[] board;

  /**
   * Per-cell masks of orthogonal neighbours. They are never changed after init, so copies share
   * them.
   */
  private IBitBoard2D[] orthAdjacencies;

  /**
   * Bitmap of empty points which might be a connection point between two
   * groups belonging to a player; i.e. points orthogonally adjacent to at
   * least two sets of stones for the player, which are not connected after
   * excluding this point.
   */
  private IBitBoard2D dirty;

  /**
   * Target sides: indexed by colour, then "top"/"left" and "bottom"/"right".
   */
  private IBitBoard2D[][] playerSides;

  /** Which colour is placing stones: 1 (white) or 2 (black). */
  private int colour;


  //----------------------------------------------------------------------------

  public ScaffoldGame()
  {
  }

  @Override
  public final ScaffoldGame deepCopy()
  {
    return new ScaffoldGame(this);
  }

  public ScaffoldGame(final ScaffoldGame that)
  {
    super(that);
    this.context = that.context;
    // Per-player boards and the dirty set change during play and are copied deeply. Context,
    // adjacency and side masks are shared.
    this.board = new IBitBoard2D[that.board.length];
    for (int who = 0; who < this.board.length; ++who)
    {
      if (that.board[who] != null)
        this.board[who] = that.board[who].deepCopy();
    }
    this.dirty = that.dirty.deepCopy();
    this.colour = that.colour;
    this.orthAdjacencies = that.orthAdjacencies;
    this.playerSides = that.playerSides;
  }

  //----------------------------------------------------------------------------

  @Override
  public final void init(final Object resolver, final Object json)
    throws FactoryException
  {
    super.init(resolver, json);

    this.context = new Context2D(this.topology.dimensions());
    this.board = new IBitBoard2D[this.numPlayers + 1];
    for (int who = 0; who < this.board.length; ++who)
      this.board[who] = this.context.createBitBoard2D();
    this.dirty = this.context.createBitBoard2D();

    this.orthAdjacencies = new IBitBoard2D[this.topology.cellCount()];
    // Set the staring stones for neutral, and add orthAdjacent data.
    {
      for (final int cell : this.topology.liveCells())
      {
        // Board 0 holds the empty (neutral) points, and every live cell starts empty.
        this.board[0].set(cell);
        this.orthAdjacencies[cell] = this.context.createBitBoard2D(cell).
          allOrthAdjacent(this.context);
      }

    }

    // Create the target edges indexed [][] by colour then top/bottom or
    // left/right. Is only of size 3 for simplicity of indexing.
    {
      this.playerSides = new IBitBoard2D[3][];
      this.playerSides[1] =
        new IBitBoard2D[]{
          this.context.createBitBoard2D(),
          this.context.createBitBoard2D()};
      this.playerSides[2] =
        new IBitBoard2D[]{
          this.context.createBitBoard2D(),
          this.context.createBitBoard2D()};
      for (final int cell : this.topology.liveCells())
      {
        // Targets: top is left, bottom is right.
        final int[] coords = this.topology.getCell(cell).gridPos;
        // Player 1 joins the first and last columns; player 2 joins the first and last rows.
        if (coords[0] == 0)
          this.playerSides[1][0].set(cell);
        if (coords[0] == this.topology.dimensions()[0] - 1)
          this.playerSides[1][1].set(cell);
        if (coords[1] == 0)
          this.playerSides[2][0].set(cell);
        if (coords[1] == this.topology.dimensions()[1] - 1)
          this.playerSides[2][1].set(cell);
      }
    }

    // Black starts out.
    this.colour = 2;
  }

  //----------------------------------------------------------------------------

  @Override
  public final List<ActionInstance> generateActions()
  {
    if (!this.actions.isEmpty())
      return this.actions;

    // On the first move, stone can be played anywhere.
    // After that, it can be played anywhere that needs to be on the same group
    // as another stone, or anywhere at all if there are no merge points.

    final IBitBoard2D targets = getTargets();
    for (int cell = targets.nextSetBit(0); cell >= 0;
         cell = targets.nextSetBit(cell+1))
    {
      this.actions.add(new Add(cell));
    }
    // After exactly one move the swap action is offered, carrying the cell of player 1's first
    // stone.
    if (this.histCount == 1)
      this.actions.add(new SwapSides(this.board[1].nextSetBit(0)));

    return this.actions;
  }

  /**
   * Returns the set of possible targets for the next stone.
   * This is the set of neutral points if there are no connector points,
   * otherwise it is the set of connector points.
   */
  private final IBitBoard2D getTargets()
  {
    // While any connector point exists, the mover may only play connectors, so the turn continues
    // until no split groups remain.
    return this.dirty.isEmpty() ? this.board[0] : this.dirty;
  }

  //----------------------------------------------------------------------------


  //----------------------------------------------------------------------------
  // Implemented game interface.
  //----------------------------------------------------------------------------

  @Override
  public int numActions()
  {
    // Must match generateActions: the extra swap index is the last one, at index cardinality().
    return getTargets().cardinality() + (this.histCount == 1 ? 1 : 0);
  }

  @Override
  public void applyNthAction(final int n)
  {
    final long oldHash = this.hash;

    final IBitBoard2D targets = getTargets();

    // Index cardinality() on the second move selects the swap. Colour is reset to 2 and then
    // flipped, so the new mover plays white.
    if (this.histCount == 1 && n == targets.cardinality())
    {
      this.colour = 2;

      // The swap toggles phashes[0] and the mover's key on the way out, and the new mover's key on
      // the way in.
      this.hash ^= this.phashes[0];
      this.hash ^= this.phashes[this.mover];

      advancePlayer();
      this.colour ^= 3;

      this.hash ^= this.phashes[this.mover];

    }
    else
    {
      final int cell = targets.nthSetBit(n);

      // Moves the cell from the neutral board to the mover's board, keeping the two disjoint.
      this.board[this.colour].set(cell);
      this.board[0].clear(cell);

      this.hash ^= this.hashes[this.colour][cell];

      // Update the dirty set before the win check; the turn only passes once no connector points
      // remain.
      updateDirty(cell);
      checkConnection();

      if (this.dirty.isEmpty())
      {
        this.hash ^= this.phashes[this.mover];

        advancePlayer();
        this.colour ^= 3;

        this.hash ^= this.phashes[this.mover];
      }
    }
    ++this.histCount;
    // Only the total hash change is recorded, so every toggle above must be mirrored exactly.
    this.lastHashDelta = oldHash ^ this.hash;

    resetActions();
  }

  private final void updateDirty(final int cell)
  {
    // Drops stale connectors first, then adds only neighbours of the new stone, since only they
    // can have become connectors.
    for (int dcell = this.dirty.nextSetBit(0); dcell >= 0;
         dcell = this.dirty.nextSetBit(dcell+1))
    {
      if (!isConnector(dcell))
      {
        this.dirty.clear(dcell);
        // Dirty points share hash keys with piece slot 0.
        this.hash ^= this.hashes[0][dcell];
      }
    }

    for (final int ncell : this.topology.neighbours()[cell])
    {
      if (isConnector(ncell))
      {
        this.dirty.set(ncell);
        this.hash ^= this.hashes[0][ncell];
      }
    }
  }

  /**
   * A connector is an empty point touching at least two of the mover's stones that are not already
   * joined without it.
   */
  private final boolean isConnector(final int cell)
  {
    if (!this.board[0].get(cell))
      return false;
    final IBitBoard2D adj = this.context.createBitBoard2D(cell).
      allOrthAdjacent(this.context);
    adj.and(this.board[this.colour]);
    if (adj.cardinality() < 2)
      return false;
    // Grows from one adjacent stone through the mover's stones; if it fails to reach every
    // adjacent stone, this point would merge groups.
    final IBitBoard2D island = this.context.createBitBoard2D(adj.nextSetBit(0));
    BitBoard2DUtils.accreteSquareOrtho(this.context, island,
                                           this.board[this.colour]);
    return !island.contains(adj);
  }

  private final void checkConnection()
  {
    // Floods the mover's stones out from the first target side and wins on reaching the opposite
    // side.
    final IBitBoard2D connected = this.playerSides[this.colour][0].deepCopy();
    connected.and(this.board[this.colour]);
    BitBoard2DUtils.accreteSquareOrtho(this.context, connected,
                                           this.board[this.colour]);
    if (connected.intersects(this.playerSides[this.colour][1]))
      this.winner = this.mover;
  }

  @Override
  public void applyActionOrIndex(final int n, final ActionInstance action)
  {
    applyNthAction(n);
  }

  @Override
  public final void applyAction(final ActionInstance ai)
  {
    throw new UnsupportedOperationException("Use applyNthAction instead");
  }

  //----------------------------------------------------------------------------

  @Override
  public final List<Skin> skins()
  {
    final List<Skin> skins = super.skins();
    // Piece skins
    skins.add(new RoundSkin());
    return skins;
  }

  //------------------------------------------------------------------------------

  /** Outputs player numbers with colours for clarity. */
  @Override
  public String getPlayerName(final int who)
  {
    // Names follow colours: once the mover's colour no longer matches its number, as after a swap,
    // the labels are reversed.
    if (this.colour == this.mover)
      return "Player " + who + " (" + (who == 2 ? "Black" : "White") + ")";
    else
      return "Player " + who + " (" + (who == 1 ? "Black" : "White") + ")";
  }

  @Override
  public String stateDescription(final ViewerType viewerType, final int who)
  {
    if (isTerminal())
      return super.stateDescription();

    if (this.dirty.cardinality() == 0)
      return getOwnerName() + " to play anywhere";

    return getOwnerName() + " to join groups";
  }

  //------------------------------------------------------------------------------

  /**
   * Returns the intended images to draw stones of each player
   * as a list of DrawableItems.
   */
  @Override
  public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver)
  {
    final List<DrawableItem> drawables = super.drawables(resolver);

    for (int col = 1; col <= this.numPlayers; ++col)
    {
      for (int cell = this.board[col].nextSetBit(0); cell >= 0;
           cell = this.board[col].nextSetBit(cell+1))
      {
        drawables.add(new DrawableItem(cell, RoundSkin.key(col)));
      }
    }

    return drawables;
  }

  //------------------------------------------------------------------------------

  @Override
  public int[] getOwnedPieceCounts()
  {
    // Returns a 1D array indexed by player, whose values are the number of
    // pieces on the topology belonging to that player; index zero counts
    // the neutral points.
    final int[] counts = new int[this.board.length];
    for (int who = 0; who < this.board.length; ++who)
    {
      if (this.board[who] != null)
        counts[who] = this.board[who].cardinality();
    }
    return counts;
  }

  //------------------------------------------------------------------------------

  @Override public final void initHashes(final int pieceDim, final int boardDim,
                                         final int playerDim)
  {
    final Random r = HashGenerator.classRng(getClass());
    this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
    this.phashes = HashGenerator.hashArray1D(r, playerDim);
    // Two entries longer than the player hash array.
    this.chashes = HashGenerator.hashArray1D(r, playerDim+2);
  }

  //--------------------------------------------------------------------------

  @Override
  public void nullMove()
  {
    defaultNullMove();
  }

  //--------------------------------------------------------------------------
}

//------------------------------------------------------------------------------
