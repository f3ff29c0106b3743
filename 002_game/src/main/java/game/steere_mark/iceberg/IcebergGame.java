/*
 * Runs a two-player game on a hex board where pieces burst icebergs by moving onto them, and a
 * player wins once their burst count exceeds half the starting icebergs. Board 0 holds the
 * icebergs and boards 1 and 2 hold each player's pieces. generateActions offers only moves onto
 * adjacent icebergs until any piece stands neither on nor beside one. From then on slowMode stays
 * on, and moves must step closer to the ice as measured by calcDistances. applyAction keeps
 * boards, counts and the incremental hash in step, and copies share the context, live board and
 * score hash table.
 */
package game.steere_mark.iceberg;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.Controller;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;
import game.BottomFirstGameDrawer;
import game.GameController;

import java.awt.Color;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

public final class IcebergGame extends BaseGame
{
   private Context2D context;
   /**
    * Length is numPlayers + 1; index 0 marks iceberg cells and each later index marks one player's
    * pieces.
    */
   private IBitBoard2D[] board; // sets
   /**
    * Filled once in init and never changed afterwards, so copies share it; it keeps the distance
    * search on the board.
    */
   private IBitBoard2D live; // live cells
   /**
    * With 20 starting icebergs init leaves counts[0] at 10, so a player wins on bursting their
    * 11th.
    */
   private int[] counts; // [0] = target threshold, [x] = current

   // set once a piece is no longer next to any iceberg; moves must then approach the ice
   private boolean slowMode;
   /**
    * Indexed by player and burst count; applyAction swaps the old count's value for the new one so
    * the hash reflects the scores.
    */
   private long[][] scoreHashes;

   public IcebergGame()
   {}

   @Override
   public final IcebergGame deepCopy()
   {
      return new IcebergGame(this);
   }

   /**
    * Boards and counts are copied, so moves on the copy leave this game untouched.
    */
   public IcebergGame(IcebergGame that)
   {
      super(that);
      context = that.context; // ok to re-use
      board = new IBitBoard2D[that.board.length];
      for (int who = 0; who < board.length; who++) {
         board[who] = that.board[who].deepCopy();
      }
      counts = that.counts.clone();
      slowMode = that.slowMode;
      live = that.live; // and again on these immutable objects
      scoreHashes = that.scoreHashes;
   }

   @Override
   public final void init(Object resolver, Object json) throws FactoryException
   {
      // topology and numPlayers are read here only after super.init has run.
      super.init(resolver, json);
      context = new Context2D(topology.dimensions());
      board = new IBitBoard2D[numPlayers + 1];
      for (int who = 0; who < board.length; who++) {
         board[who] = context.createBitBoard2D();
      }
      live = context.createBitBoard2D();
      counts = new int[numPlayers + 1];
      for (int cell : topology.liveCells()) {
         live.set(cell);
         // cells with more than three neighbours start as icebergs
         if (topology.neighbours()[cell].length > 3) {
            board[0].set(cell);
            counts[0]++;
         }
      }
      // Integer halving turns the iceberg count into the threshold, so 7 icebergs give 3 and the
      // fourth burst wins.
      counts[0] /= 2;
      // The middle cell index is used as the centre that the radial rays start from.
      int CENTRE = topology.cellCount() / 2;
      // The last cell of each even-direction ray (0, 2, 4) gets a red piece and each odd one (1,
      // 3, 5) a black piece, alternating three each around the centre.
      for (int d = 0; d < 6; d += 2) {
         int ray[] = topology.radials()[CENTRE][d];
         board[1].set(ray[ray.length - 1]);
      }
      for (int d = 1; d < 6; d += 2) {
         int ray[] = topology.radials()[CENTRE][d];
         board[2].set(ray[ray.length - 1]);
      }
   }

   @Override
   public final List<ActionInstance> generateActions()
   {
      // A filled list is returned as is, so generation runs only while the list is empty.
      if (!actions.isEmpty()) {
         return actions;
      }
      if (slowMode) {
         // Icebergs keep distance 0, so from a cell at distance 1 an adjacent iceberg always
         // qualifies as a closer cell.
         int distances[] = calcDistances();
         for (int cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell + 1)) {
            for (int ncell : topology.neighbours()[cell]) {
               if (distances[ncell] < distances[cell] && isEmptyOrIceberg(ncell)) {
                  actions.add(new Translate(cell, ncell));
               }
            }
         }
      } else {
         // Only moves onto an adjacent iceberg are offered; with none in reach the list stays
         // empty.
         for (int cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell + 1)) {
            for (int ncell : topology.neighbours()[cell]) {
               if (board[0].get(ncell)) { // move to iceberg
                  actions.add(new Translate(cell, ncell));
               }
            }
         }
      }
      return actions;
   }

   /**
    * Only boards 1 and 2 are checked, so any cell not holding a piece, iceberg or not, counts.
    */
   private boolean isEmptyOrIceberg(int ncell)
   {
      if (!board[1].get(ncell) && !board[2].get(ncell)) {
         return true;
      }
      return false;
   }

   /**
    * Grows rings outward from the icebergs, giving each live cell the number of the ring that
    * first reaches it, so a cell two empty steps from the nearest iceberg gets 2. Icebergs and
    * unreached cells stay 0.
    */
   private int[] calcDistances()
   {
      int distances[] = new int[topology.cellCount()];
      IBitBoard2D visited = board[0].deepCopy();
      IBitBoard2D last = null;
      int count = 0;
      while (true) {
         // Each ring is the set of cells next to visited but outside it, limited to live cells.
         IBitBoard2D next = visited.allHexAdjacentExclusive(context);
         next.and(live);
         // looks like no moves are available; this will happen when icebergs
         // are circled by enemies with no route in. End search at this point.
         if (next.isEmpty() || next.equals(last)) {
            return distances;
         }
         last = next;
         count++;
         // update visited before expanding if it expands into occupied cells
         // (much better to make that check now that repeat it multiple times after)
         visited.or(next);
         // Pieces are removed from visited so the search never spreads through them, though they
         // still take a distance from the ring that reached them.
         visited.andNot(board[1]);
         visited.andNot(board[2]);
         for (int cell = next.nextSetBit(0); cell >= 0; cell = next.nextSetBit(cell + 1)) {
            // A piece's cell can be reached again by a later ring, and the min keeps the first,
            // smallest count.
            if (distances[cell] == 0) {
               distances[cell] = count;
            } else {
               distances[cell] = Math.min(count, distances[cell]);
            }
         }
      }
   }

   @Override
   public final void applyAction(ActionInstance ai)
   {
      int from = ai.fromCell(this);
      int to = ai.toCell(this);
      // Bursting, scoring and the win check happen before the piece moves.
      if (board[0].get(to)) {
         hash ^= hashes[0][to]; // burst
         board[0].clear(to);
         // Going from 3 to 4 bursts swaps scoreHashes[mover][3] for scoreHashes[mover][4] in the
         // hash.
         hash ^= scoreHashes[mover][counts[mover]];
         counts[mover]++;
         hash ^= scoreHashes[mover][counts[mover]];
         if (counts[mover] > counts[0]) {
            winner = mover;
         }
      }
      hash ^= hashes[mover][from];
      board[mover].clear(from);
      board[mover].set(to);
      hash ^= hashes[mover][to];
      // switch to slow mode once any piece is no longer on or next to an iceberg
      if (!slowMode) {
         // icy is the icebergs plus every cell next to one; slow mode starts if either player has
         // a piece outside it.
         IBitBoard2D icy = board[0].allHexAdjacentInclusive(context);
         slowMode = !icy.contains(board[1]) || !icy.contains(board[2]);
      }
      // The outgoing mover's value is removed before advancePlayer and the new mover's added
      // after, so the hash encodes whose turn it is.
      hash ^= phashes[mover];
      advancePlayer();
      hash ^= phashes[mover];
   }

   @Override
   public final List<Skin> skins()
   {
      List<Skin> skins = super.skins();
      skins.add(new DiscSkin());
      return skins;
   }

   @Override
   public final List<DrawableItem> drawables(Object resolver)
   {
      List<DrawableItem> drawables = super.drawables(resolver);
      // Starting at 0 also draws the icebergs, using the skin's key for index 0.
      for (int who = 0; who <= numPlayers; who++) {
         for (int cell : board[who]) {
            drawables.add(new DrawableItem(cell, DiscSkin.key(who)));
         }
      }
      // Debug mode writes each live cell's distance to the ice in green.
      if (debug) {
         int[] distances = calcDistances();
         for (int cell : topology.liveCells()) {
            super.drawText(drawables, Drawer.class.cast(resolver), Integer.toString(distances[cell]), cell, Color.GREEN);
         }
         return drawables;
      }
      return drawables;
   }

   @Override
   public String getPlayerName(int who)
   {
      // Any value other than 1, including 0, is named Black.
      return who == 1 ? "Red" : "Black";
   }

   @Override
   protected String stateDescription()
   {
      // The target shown is counts[0] + 1, the first burst count that wins.
      return super.stateDescription() + '\n' + getPlayerName(1) + ": " + counts[1] + '\n' + getPlayerName(2) + ": " + counts[2]
            + "\nTarget: " + (counts[0] + 1);
   }

   @Override
   public Drawer getDrawer(final int width, final int height, final EnumSet<DisplayFlag> flags)
   {
      return new BottomFirstGameDrawer(this, width, height, flags);
   }

   @Override
   public Controller getController(final int width, final int height)
   {
      return new GameController(this, width, height);
   }

   @Override
   public int[] getOwnedPieceCounts()
   {
      // Index 0 stays 0, so icebergs are never counted as owned pieces.
      int pcounts[] = new int[board.length];
      for (int who = 1; who < board.length; who++) {
         if (board[who] != null) {
            pcounts[who] = board[who].cardinality();
         }
      }
      return pcounts;
   }

   @Override
   public final void initHashes(int pieceDim, int boardDim, int playerDim)
   {
      Random r = HashGenerator.classRng(this.getClass());
      hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
      phashes = HashGenerator.hashArray1D(r, playerDim);
      chashes = HashGenerator.hashArray1D(r, playerDim + 2);
      // One row per board index with boardDim columns, indexed by burst count in applyAction.
      scoreHashes = HashGenerator.hashArray2D(r, numPlayers + 1, boardDim);
   }

   @Override
   public void nullMove()
   {
      defaultNullMove();
   }

}
