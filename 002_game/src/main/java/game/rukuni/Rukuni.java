/*
 * Implements a two-player game in which each turn has two steps by the same player. First, one
 * neutral piece slides along a radial ray to any empty cell before the first occupied one. Then
 * the player drops a stone on an empty neighbour of the cell the neutral reached. lastCell links
 * the two steps: it is -1 while a neutral must move and holds the neutral's new cell while a stone
 * is due, and both generateActions and applyAction branch on it. Once no neutral has an empty
 * neighbour, each stone group scores its size times the number of distinct neutrals touching it,
 * and the higher total wins.
 */
package game.rukuni;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.SelfSortingDomain;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Random;

import world.piece.skin.ColouredDiscSkin;

public class Rukuni extends BaseGame implements SelfSortingDomain
{

  /**
   * Board value for a neutral piece; 0 is empty and 1 and 2 are the players' stones.
   */
  private static final int NEUTRAL = 3;
  /**
   * Descriptions of the six cells where the neutrals start, turned into cell ids by init.
   */
  private static final String[] CORNERS =
      { "e1", "a5", "a9", "e9", "i5", "i1" };

  private int[] board;
  /**
   * Cell ids of the neutrals still in play; it starts with six entries and shrinks as neutrals
   * become boxed in by stones.
   */
  private int[] neutrals;
  private int lastCell;

  public Rukuni()
  {
  }

  public Rukuni(final Rukuni that)
  {
    // The arrays are cloned so that a copy can be played on without changing this game's board.
    super(that);
    this.board = that.board.clone();
    this.neutrals = that.neutrals.clone();
    this.lastCell = that.lastCell;
  }

  @Override
  public Rukuni deepCopy()
  {
    return new Rukuni(this);
  }

  @Override
  public void init(final Object resolver, final Object json) throws FactoryException
  {
    super.init(resolver, json);
    this.board = new int[topology.cellCount()];
    this.neutrals = new int[6];

    int count = 0;
    for (final String c : CORNERS)
    {
      final int cell = topology.descriptionToCell(c).cellId;
      board[cell] = NEUTRAL;
      neutrals[count++] = cell;
    }

    lastCell = -1;
  }

  @Override
  public List<ActionInstance> generateActions()
  {
    // A non-empty list from an earlier call is returned as it is.
    if (!actions.isEmpty()) return actions;
    if (lastCell != -1)
    {
      // Stone step: any empty neighbour of the neutral just moved is a target; if none is empty
      // the list stays empty.
      for (int ncell : topology.neighbours()[lastCell])
        if (board[ncell] == 0) actions.add(new Add(ncell));
    }
    else
    {
      for (int cell : neutrals)
      {
        for (int[] ray : topology.radials()[cell])
        {
          for (int r : ray)
          {
            // Each ray is walked outward from the neutral and stops at the first occupied cell, so
            // the neutral can land on any empty cell before a blocker but never pass it.
            if (board[r] != 0) break;
            actions.add(new Translate(cell, r));
          }
        }
      }
    }

    return actions;
  }

  @Override
  public void applyAction(final ActionInstance ai)
  {
    // An action with idx 0 adds a stone; any other action is applied as a neutral slide.
    if (ai.idx() == 0)
    {
      final int to = ai.toCell(this);
      board[to] = mover;
      hash ^= hashes[mover][to];
      // Removes the marker for the neutral's cell from the hash before lastCell is reset.
      hash ^= hashes[0][lastCell];
      lastCell = -1;

      boolean hasLiberties = false;
      // Scanning from the end lets removeIfCanNeverMoveAgain move the last entry into slot i
      // without skipping an unchecked neutral, because the higher slots were checked first. The
      // scan stops at the first neutral that has an empty neighbour.
      for (int i = neutrals.length - 1; i >= 0; i--)
      {
        if (hasLiberties(neutrals[i]))
        {
          hasLiberties = true;
          break;
        }

        removeIfCanNeverMoveAgain(i);
      }

      // With no neutral able to move, the scores decide the winner.
      if (!hasLiberties) calcWinner();

      hash ^= phashes[mover];
      advancePlayer();
      hash ^= phashes[mover];
    }
    else
    {
      final int from = ai.fromCell(this);
      board[from] = 0;
      // A slide keeps the same mover, so only the neutral's position and the lastCell marker
      // change in the hash.
      hash ^= hashes[NEUTRAL][from];

      final int to = ai.toCell(this);
      board[to] = NEUTRAL;
      hash ^= hashes[NEUTRAL][to];

      // Finds the slot holding the moved neutral; from is always in neutrals because slides start
      // only from those cells.
      int idx = 0;
      while (neutrals[idx] != from) ++idx;
      neutrals[idx] = to;
      lastCell = to;
      // Row 0 of hashes marks the cell whose neighbour must receive the next stone.
      hash ^= hashes[0][lastCell];
    }
  }

  /**
   * Called only after the neutral has been found to have no empty neighbour, so a neutral
   * neighbour is the only thing that keeps it. Otherwise slot i is overwritten with the last entry
   * and the array shrinks by one.
   */
  private void removeIfCanNeverMoveAgain(final int i)
  {
    for (final int ncell : topology.neighbours()[neutrals[i]])
    {
      if (board[ncell] == 0 || NEUTRAL == board[ncell]) return;
    }

    neutrals[i] = neutrals[neutrals.length - 1];
    neutrals = Arrays.copyOf(neutrals, neutrals.length - 1);
  }

  private final boolean hasLiberties(final int cell)
  {
    for (final int ncell : topology.neighbours()[cell])
      if (board[ncell] == 0) return true;
    return false;
  }

  private void calcWinner()
  {
    final int[] scores = calcScores();
    winner = -1;

    // Equal scores leave winner at -1.
    if (scores[1] > scores[2]) winner = 1;
    if (scores[2] > scores[1]) winner = 2;
  }

  /**
   * Flood-fills each group of same-coloured stones through topology neighbours, using stack as a
   * queue. visited is fresh for each group, so a neutral touching the group is counted once even
   * when several of its stones touch it, and a neutral touching two groups counts for both.
   * Example: a group of three stones touching two neutrals adds 3 * 2 = 6 to its owner.
   */
  private int[] calcScores()
  {
    final int[] scores = new int[numPlayers + 1];
    final int[] groups = new int[board.length];
    int groupId = 0;
    final int[] stack = new int[28];

    for (final int cell : topology.liveCells())
    {
      final int owner = board[cell];
      // A positive groups value means the cell is already in a scored group.
      if (owner != 0 && owner != NEUTRAL && groups[cell] <= 0)
      {
        ++groupId;
        final BitSet visited = new BitSet(board.length);
        int ncount = 0, gcount = 0, top = 0;

        visited.set(cell);
        stack[top++] = cell;

        for (int pos = 0; pos < top; ++pos)
        {
          final int test = stack[pos];
          ++gcount;
          groups[test] = groupId;

          for (final int ncell : topology.neighbours()[test])
          {
            if (!visited.get(ncell))
            {
              visited.set(ncell);
              final int ncellVal = board[ncell];
              if (ncellVal == owner)
                stack[top++] = ncell;
              else if (ncellVal == NEUTRAL) ++ncount;
            }
          }
        }

        scores[owner] += (ncount * gcount);
      }
    }

    return scores;
  }

  @Override
  public String getPlayerName(int playerId)
  {
    // Any id other than 1 is named Grey.
    return playerId == 1 ? "White" : "Grey";
  }

  @Override
  public List<DrawableItem> drawables(Object resolver)
  {
    final List<DrawableItem> drawables = super.drawables(resolver);

    final Drawer drawer = (Drawer) resolver;

    for (int cell = 0; cell < board.length; ++cell)
    {
      if (board[cell] != 0)
        drawables.add(new DrawableItem(cell, ColouredDiscSkin.key(board[cell])));
    }

    final int[] scores = calcScores();

    for (int who = 1; who <= 2; ++who)
    {
      // Scores from 0 to 9 are padded to two digits, so 7 becomes 07 and the key becomes White07.
      // Each distinct label image is built once and kept in the drawer.
      String sval = (scores[who] >= 0 && scores[who] < 10 ? "0" + scores[who] : "" + scores[who]);
      final String key = getPlayerName(who) + sval;

      if (!drawer.containsKey(key))
      {
        final Color playerColour = who == 1 ? Colours.WHITE.getColour() : Colours.GRAY.getColour();
        final int cellSize = drawer.cellSize();
        final BufferedImage textImage =
            FontUtilities.createTextImage(sval, 1.2, playerColour, cellSize, cellSize);

        drawer.add(key, new ImageSet(-textImage.getWidth() / 2, -textImage.getHeight() / 2, 16,
            textImage));
      }

      // Labels sit on pseudo-cell ids just past the real cells: board.length for White and
      // board.length + 1 for Grey.
      drawables.add(new DrawableItem(board.length + who - 1, key));
    }

    return drawables;
  }

  @Override
  public int[] getOwnedPieceCounts()
  {
    return super.countPieces(board);
  }

  @Override
  public String stateDescription()
  {
    if (winner != 0) return super.stateDescription();
    // A non-negative lastCell means the neutral has moved and a stone is due.
    if (lastCell >= 0)
      return getOwnerName() + " to add a piece";
    else
      return getOwnerName() + " to move a neutral piece";
  }

  @Override
  public List<Skin> skins()
  {
    final List<Skin> skins = super.skins();
    skins.add(new ColouredDiscSkin(null, Colours.WHITE.getColour(), Colours.GRAY.getColour(),
        Colours.RED.getColour()));
    return skins;
  }

  @Override
  public void initHashes(final int pieceDim, final int boardDim, final int playerDim)
  {
    final Random r = HashGenerator.classRng(getClass());
    // Row 0 holds the lastCell markers, rows 1 and 2 hold the stones and row 3 holds the neutrals.
    hashes = HashGenerator.hashArray2D(r, 4, boardDim);
    phashes = HashGenerator.hashArray1D(r, playerDim);
    chashes = HashGenerator.hashArray1D(r, playerDim + 2);
  }

  // Orders actions so that the one giving the mover the higher score comes first
  @Override
  public int compare(final int a, final int b)
  {
    // Each comparison copies the game twice, applies action a to one copy and action b to the
    // other, and then reads both scores for this state's mover.
    final Rukuni g1 = deepCopy();
    final Rukuni g2 = deepCopy();

    g1.applyNthAction(a);
    g2.applyNthAction(b);

    final int[] g1scores = g1.calcScores();
    final int[] g2scores = g2.calcScores();

    final int aScore = g1scores[mover];
    final int bScore = g2scores[mover];

    return bScore - aScore;
  }

  @Override
  public void nullMove()
  {
    defaultNullMove();
  }
}
