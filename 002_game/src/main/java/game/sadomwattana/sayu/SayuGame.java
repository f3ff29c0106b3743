/*
 * Implements a two-player tile game on a grid of cells. Each tile carries three arrows, and all
 * tiles start on the outer border. A turn places one border tile, with a chosen rotation, onto an
 * empty play-area cell orthogonally next to an owned cell. The placed tile then flips an opponent
 * neighbour its arrows point at, unless that neighbour has the same rotation or points an arrow
 * straight back. A flipped tile takes the flipper's rotation and may flip in turn, and lastCell
 * holds the tile whose flip is pending. The turn passes when no flip remains, and owned cells are
 * counted once the play area is full.
 */
package game.sadomwattana.sayu;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.Controller;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;
import game.GraphicResolutionGameController;

import java.util.List;
import java.util.Random;

public final class SayuGame extends BaseGame
{
  /**
   * Grid geometry used to build every bitboard.
   */
  private Context2D context;
  /**
   * borders marks cells that still hold an unplayed border tile. playArea is the 7 by 7 block
   * minus the centre, fixed in init.
   */
  private IBitBoard2D borders, playArea;
  private IBitBoard2D[] owners;
  int[] board;
  private int lastCell;
  /**
   * Extra hash tables indexed by rotation and cell (dhashes) and by owner and cell (ohashes).
   */
  private long[][] dhashes;
  private long[][] ohashes;

  public SayuGame()
  {
  }

  @Override
  public final SayuGame deepCopy()
  {
    return new SayuGame(this);
  }

  public SayuGame(final SayuGame that)
  {
    super(that);
    // context, playArea and the hash tables are shared by reference, while owners, borders and
    // board are copied because moves change them.
    this.context = that.context;
    this.owners =
        new IBitBoard2D[]
          { that.owners[0].deepCopy(), that.owners[1].deepCopy(), that.owners[2].deepCopy() };
    this.board = that.board.clone();
    this.lastCell = that.lastCell;
    this.borders = that.borders.deepCopy();
    this.playArea = that.playArea;
    this.dhashes = that.dhashes;
    this.ohashes = that.ohashes;
  }

  @Override
  public final void init(final Object resolver, final Object json) throws FactoryException
  {
    super.init(resolver, json);

    context = new Context2D(topology.dimensions());
    owners =
        new IBitBoard2D[]
          { context.createBitBoard2D(), context.createBitBoard2D(), context.createBitBoard2D() };
    board = new int[topology.cellCount()];
    this.borders = context.createBitBoard2D();
    this.playArea = context.createBitBoard2D();

    lastCell = -1;

    // The centre starts owned by player 2 with board value 0, so it carries no tile and is drawn
    // separately.
    final int cx = topology.dimensions()[0] / 2;
    final int cy = topology.dimensions()[1] / 2;
    final int centre = topology.calcCellId(cx, cy);
    board[centre] = 0;
    owners[2].set(centre);

    // Cells with x and y from 3 to 9 form the 7 by 7 play area, and every one of them except the
    // centre starts empty in owners[0].
    for (int x = 0; x < 7; ++x)
    {
      for (int y = 0; y < 7; ++y)
      {
        final int cell = topology.calcCellId(x + 3, y + 3);

        if (cell != centre)
        {
          owners[0].set(cell);
        }
      }
    }

    playArea = owners[0].deepCopy();

    int pieceId = 0;
    // Border cells take successive worthy ids in cell order, all at rotation 0, so no two border
    // tiles share an arrow pattern.
    for (final int cell : topology.liveCells())
    {
      if (isOuterBorder(cell))
      {
        pieceId = nextPiece(pieceId);
        board[cell] = pieceId;
        borders.set(cell);
      }
    }

    // Prints the description and binary board value of every live cell to standard output.
    for (final int cell : topology.liveCells())
    {
      System.out.println(topology.cellToDescription(cell) + ": "
          + Integer.toBinaryString(board[cell]));
    }
  }

  /**
   * Returns the smallest worthy id above start; starting from 0 it gives 11 (bits 0, 1 and 3),
   * then 13, then 19.
   */
  private final static int nextPiece(final int start)
  {
    int pieceId = start;
    do
    {
      ++pieceId;
    }
    while (!worthy(pieceId));
    return pieceId;
  }

  // A piece has exactly three arrows, no three of them adjacent (directions wrap round)
  final static boolean worthy(final int pieceId)
  {
    if (Integer.bitCount(pieceId) != 3) return false;

    // Copying the byte up by 8 lets a run wrap from bit 7 to bit 0, and the AND of three shifts
    // keeps bit k only where bits k, k+1 and k+2 are all set. For 131 (bits 0, 1 and 7), bits 7, 8
    // and 9 line up, so it is rejected. For 11 (bits 0, 1 and 3), no run of three exists, so it
    // passes.
    int temp = pieceId | (pieceId << 8);
    temp = temp & (temp >> 1) & (temp >> 2);

    if (temp == 0) return true;

    return false;
  }

  /**
   * A cell is on the outer border when any of its radial rays has length zero, that is, when
   * nothing lies beyond it in that direction.
   */
  private final boolean isOuterBorder(final int cell)
  {
    for (final int[] ray : topology.radials()[cell])
    {
      if (ray.length == 0) return true;
    }

    return false;
  }

  @Override
  public final List<ActionInstance> generateActions()
  {
    if (!actions.isEmpty()) return actions;

    if (lastCell < 0)
    {
      // Targets are empty play cells orthogonally next to either player's cells, including the
      // centre.
      IBitBoard2D live = owners[1].deepCopy();
      live.or(owners[2]);
      live = live.allOrthAdjacent(context);
      live.and(owners[0]);

      for (int from = borders.nextSetBit(0); from >= 0; from = borders.nextSetBit(from + 1))
      {
        for (int to = live.nextSetBit(0); to >= 0; to = live.nextSetBit(to + 1))
        {
          // Every unplayed border tile may go to every target in each of eight rotations, giving
          // border tiles times targets times 8 actions.
          for (int dirn = 0; dirn < 8; ++dirn) actions.add(new Translate(from, to, dirn));
        }
      }
    }
    else
    {
      final int piece = piece(lastCell);
      final int offset = offset(lastCell);

      // Flip step: arrow bit d of the last tile points in direction (d + offset) & 7, so with
      // offset 2 an arrow at bit 7 points in direction 1.
      for (int d = 0; d < 8; ++d)
      {
        if (isSet(piece, d))
        {

          final int dirn = (d + offset) & 7;
          final int cell = topology.adjacencies()[lastCell][dirn];
          // The neighbour is skipped when it is off the board, not owned by the opponent (mover ^
          // 3 turns 1 into 2 and 2 into 1), already at the same rotation, or pointing an arrow
          // back along the opposite direction.
          if (cell < 0 || !owners[mover ^ 3].get(cell) || offset(cell) == offset
              || hasArrow(offset(cell), piece(cell), topology.opp(dirn))) continue;

          actions.add(new aiai.core.action.hashless.ChangeOwner(cell, mover));
        }
      }
    }

    // With no placement or flip available, the only action is a pass.
    if (actions.isEmpty()) actions.add(new ForcedPass());
    return actions;
  }

  /**
   * True when some arrow of the piece, at this rotation, points in direction opp.
   */
  private final static boolean hasArrow(final int offset, final int piece, final int opp)
  {
    for (int d = 0; d < 8; ++d)
    {
      if (isSet(piece, d))
      {
        final int dirn = (d + offset) & 7;
        if (dirn == opp) return true;
      }
    }

    return false;
  }

  private static boolean isSet(final int bits, final int bit)
  {
    if ((bits & (1 << bit)) != 0) return true;
    return false;
  }

  private final int offset(final int cell)
  {
    return board[cell] >>> 8;
  }

  private final int piece(final int cell)
  {
    return board[cell] & 255;
  }

  @Override
  public final void applyAction(final ActionInstance ai)
  {
    // The mover and lastCell parts of the hash are removed first and added back at the end, after
    // either may have changed.
    hash ^= phashes[mover];
    if (lastCell >= 0) hash ^= hashes[0][lastCell];

    if (ai.isPass())
    {
      advp();
    }
    else if (ai.idx() == 1)
    {
      final int from = ai.fromCell(this);
      final int to = ai.toCell(this);
      // dirn on this action is the rotation chosen for the placed tile.
      final int dirn = ((Translate) ai).dirn;

      final int piece = piece(from);
      // The tile keeps its arrow bits and takes the chosen rotation; the border cell empties and
      // the target leaves the empty set.
      board[to] = toPiece(dirn, piece);
      board[from] = 0;
      owners[mover].set(to);
      borders.clear(from);
      owners[0].clear(to);

      hash ^= hashes[piece][to];
      hash ^= dhashes[dirn][to];
      hash ^= ohashes[mover][to];

      lastCell = to;
      // The placing player keeps the turn while the new tile can flip something.
      if (!hasFlip()) advp();
    }
    else
    {
      // A flipped tile takes the rotation of the tile that flipped it but keeps its own arrows.
      final int dirn = offset(lastCell);
      final int to = ai.toCell(this);
      final int piece = piece(to);

      hash ^= ohashes[mover ^ 3][to];
      hash ^= ohashes[mover][to];

      owners[mover].set(to);
      owners[mover ^ 3].clear(to);

      // The rotation hash is XORed out before board[to] changes and in again afterwards, so it
      // follows the new offset.
      hash ^= dhashes[offset(to)][to];
      board[to] = toPiece(dirn, piece);
      hash ^= dhashes[offset(to)][to];

      // The flipped tile becomes the source of the next possible flip.
      lastCell = to;
      if (!hasFlip()) advp();
    }

    if (lastCell >= 0) hash ^= hashes[0][lastCell];
    hash ^= phashes[mover];
  }

  /**
   * Ends a turn: scores are taken once no empty play cell remains, then the other player moves
   * with no flip pending.
   */
  private final void advp()
  {
    if (owners[0].isEmpty()) calcWinner();
    advancePlayer();
    lastCell = -1;
  }

  private void calcWinner()
  {
    final int[] scores = calcScores();

    if (scores[1] > scores[2])
      winner = 1;
    else if (scores[2] > scores[1])
      winner = 2;
    else
      winner = -1;
  }

  private int[] calcScores()
  {
    final int[] scores = new int[3];
    scores[1] = owners[1].cardinality();
    scores[2] = owners[2].cardinality();
    return scores;
  }

  /**
   * Applies the same skip rules as the flip step of generateActions and returns at the first
   * neighbour that could be flipped.
   */
  private boolean hasFlip()
  {
    final int piece = piece(lastCell);
    final int offset = offset(lastCell);

    for (int d = 0; d < 8; ++d)
    {
      if (isSet(piece, d))
      {
        final int dirn = (d + offset) & 7;
        final int cell = topology.adjacencies()[lastCell][dirn];
        if (cell < 0 || !owners[mover ^ 3].get(cell) || offset(cell) == offset
            || hasArrow(offset(cell), piece(cell), topology.opp(dirn))) continue;

        return true;
      }
    }

    return false;
  }

  // The rotation is stored above the eight arrow bits
  private static int toPiece(final int dirn, final int piece)
  {
    return (dirn << 8) | piece;
  }

  @Override
  public final List<Skin> skins()
  {
    final List<Skin> skins = super.skins();
    skins.add(new SayuSkin());
    return skins;
  }

  @Override
  public String getPlayerName(final int who)
  {
    return who == 1 ? "Red" : "Black";
  }

  @Override
  public String stateDescription(final ViewerType viewerType, final int who)
  {
    final int[] scores = calcScores();
    final String scoreText =
        "\n" + getPlayerName(1) + ": " + scores[1] + "\n" + getPlayerName(2) + ": " + scores[2];
    if (!isTerminal())
    {
      if (lastCell >= 0)
        return getOwnerName() + " to flip a tile" + scoreText;
      else
        return getOwnerName() + " to play a tile" + scoreText;
    }
    else
      return super.stateDescription() + scoreText;
  }

  @Override
  public Controller getController(final int width, final int height)
  {
    return new GraphicResolutionGameController(this, width, height);
  }

  @Override
  public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer,
      final Object resolver)
  {
    final List<DrawableItem> drawables = super.drawables(resolver);

    final Drawer drawer = ((Drawer) resolver);

    for (final int cell : topology.liveCells())
    {
      if (board[cell] == 0) continue;

      // Cells owned by neither player, the unplayed border tiles, are drawn in the mover's colour.
      int who = mover;

      if (owners[1].get(cell)) who = 1;
      if (owners[2].get(cell)) who = 2;

      final int piece = piece(cell);
      final int dirn = offset(cell);

      final String key = SayuSkin.key(who, dirn, piece);

      if (!drawer.containsKey(key))
        drawer.add(key, SayuSkin.createPiece(who, dirn, piece, drawer.cellSize()));

      drawables.add(new DrawableItem(cell, key));
    }

    // The centre has board value 0 and is skipped above, so it is added here with rotation 0 and
    // no arrows.
    final int cx = topology.dimensions()[0] / 2;
    final int cy = topology.dimensions()[1] / 2;
    final int centre = topology.calcCellId(cx, cy);
    int who = mover;
    if (owners[1].get(centre)) who = 1;
    if (owners[2].get(centre)) who = 2;
    drawables.add(new DrawableItem(centre, SayuSkin.key(who, 0, 0)));

    return drawables;
  }

  @Override
  public int[] getOwnedPieceCounts()
  {
    // Indexes 0 to 2 hold the counts of empty play cells and of each player's cells; every other
    // entry stays 0.
    final int[] counts = new int[board.length];

    for (int who = 0; who < owners.length; ++who)
      if (owners[who] != null) counts[who] = owners[who].cardinality();

    return counts;
  }

  @Override
  public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
  {
    final Random r = HashGenerator.classRng(getClass());
    // There are 256 rows of hashes, one for every arrow byte, plus a dhashes row for each rotation
    // and an ohashes row for each owner slot.
    hashes = HashGenerator.hashArray2D(r, 256, boardDim);
    dhashes = HashGenerator.hashArray2D(r, 8, boardDim);
    ohashes = HashGenerator.hashArray2D(r, 3, boardDim);
    phashes = HashGenerator.hashArray1D(r, playerDim);
    chashes = HashGenerator.hashArray1D(r, playerDim + 2);
  }

  @Override
  public void nullMove()
  {
    defaultNullMove();
  }
}
