/*
 * Implements a turn-based board game in which each player moves five coloured pieces over a shared
 * cell graph towards the end space of each piece's colour, while black and grey blocks obstruct
 * the paths. The state is held in three places: per-cell occupant bitmasks in board, the pieces
 * position table, and the moveType phase. setPiece and removePiece keep board and pieces in step
 * and xor the Zobrist hash. generateActions builds the legal actions for the current phase, and
 * applyAction changes the board and phase, passing the turn through advp only once the turn's
 * follow-up block placements are done. calcHeuristics and the move ordering reuse the same
 * flood-fill reachability as move generation.
 */
package game.suchanek.jan.pentagame;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.Colours;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;

import game.BaseGame;
import game.GameController;

import java.awt.Color;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class Pentagame extends BaseGame implements MinimaxGame {

  static final String[] C_ABBR = {"W", "C", "R", "Y", "G"};
  /**
   * Names indexed by owner number; getPlayerName and stateDescription read entries 1..numPlayers,
   * and entry 0 belongs to the black-block owner.
   */
  static final String[] W_ABBR = {"", "Rabbit", "Hedgehog", "Cat", "Swan"};


  /**
   * Colour numbers are also the slot index in pieces[who] and the low part of the bit index
   * 5*who+colour; init starts colour c on cell 4c, and its end space is cell 20+c.
   */
  static final int C_WHITE = 0;
  static final int C_CYAN = 1;
  static final int C_RED = 2;
  static final int C_YELLOW = 3;
  static final int C_GREEN = 4;

  /**
   * The phase number also indexes hashes[0], so the phase is part of the position hash.
   */
  private static final int TT_MOVE = 0;          // move or exchange a piece
  private static final int TT_BLACK = 1;          // place one black
  private static final int TT_GREY = 2;          // place or move a grey
  private static final int TT_GREY2 = 3;         // two grey placements or moves
  private static final int TT_BLACK_GREY = 4;         // place black, then grey
  private static final int TT_BLACK_GREY2 = 5;         // place black, then two grey

  /**
   * Block owners sit beside players 1..numPlayers; with five bits per owner, grey uses bits
   * 25..29, so one long holds every owner's pieces.
   */
  static final int W_BLACK = 0;
  static final int W_GREY = 5;

  private int[] offcount; // pieces each player has taken off the board
  /**
   * One occupant bitmask per cell, with bit 5*who+colour set for each piece there; zero means
   * empty, and start cells can hold several pieces.
   */
  private long[] board;
  /**
   * pieces[who][colour] is the piece's cell, or -1 while it is off the board; rows 0..5 cover
   * black, the players and grey.
   */
  private int[][] pieces;

  private int moveType; // one of the TT_ phases
  private long[][][] shashes; // owner/colour/cell hashes
  private LastExchange[] lastExchange; // each player's previous exchange, which may not be repeated

  /**
   * Breadth-first queue; a cell is marked visited before it is queued, so each cell enters at most
   * once.
   */
  private int[] stack; // scratch queue for the reachability search

  static class LastExchange {
    final int fromColour;
    final int fromCell;
    final int toWho;
    final int toColour;
    final int toCell;

    public LastExchange(int fromColour, int fromCell, int toWho, int toColour, int toCell) {
      this.fromColour = fromColour;
      this.fromCell = fromCell;
      this.toWho = toWho;
      this.toColour = toColour;
      this.toCell = toCell;
    }
  }


  //---------------------------------------------------------------------------

  public Pentagame() {
    super();
  }

  @Override
  public final Pentagame deepCopy() {
    return new Pentagame(this);
  }

  public Pentagame(Pentagame that) {
    super(that);

    // The rows of pieces are cloned one by one because clone on the outer array copies only the
    // row references; LastExchange entries can be shared because their fields are final and
    // applyAction only replaces array entries.
    this.board = that.board.clone();
    this.offcount = that.offcount.clone();
    this.pieces = new int[that.pieces.length][];
    for (int who = 0; who < pieces.length; ++who)
      pieces[who] = that.pieces[who].clone();
    this.lastExchange = that.lastExchange.clone();
    this.moveType = that.moveType;
    this.shashes = that.shashes; // doesn't change ever.
  }


  @Override
  public final void init(Object resolver, Object json) throws FactoryException {
    // setPiece xors shashes into the hash, so the hash tables and topology must exist before any
    // piece is placed below.
    super.init(resolver, json);
    this.board = new long[topology.cellCount()];
    this.offcount = new int[numPlayers + 1];
    this.lastExchange = new LastExchange[numPlayers + 1];
    // All 30 slots start off the board; the loops below put every player piece and every black on
    // the board, while all five greys stay off.
    this.pieces = new int[6][5];
    for (int who = 0; who < pieces.length; ++who)
      Arrays.fill(pieces[who], -1);

    // place pieces on  the board
    for (int who = 1; who <= numPlayers; ++who) {
      // Every player starts colour c on cell 4c, so each start cell holds numPlayers pieces at
      // once.
      setPiece(who, C_WHITE, 0);
      setPiece(who, C_CYAN, 4);
      setPiece(who, C_RED, 8);
      setPiece(who, C_YELLOW, 12);
      setPiece(who, C_GREEN, 16);
    }
    // black blocks on the end spaces
    setPiece(W_BLACK, C_WHITE, 20);
    setPiece(W_BLACK, C_CYAN, 21);
    setPiece(W_BLACK, C_RED, 22);
    setPiece(W_BLACK, C_YELLOW, 23);
    setPiece(W_BLACK, C_GREEN, 24);
    moveType = TT_MOVE;
  }


  private void setPiece(int who, int colour, int cell) {
    // For example player 2's cyan piece uses bit 11; because the hash is updated by xor, a later
    // removePiece of the same owner, colour and cell cancels this term.
    final long flag = 1L << (5 * who + colour);
    hash ^= shashes[who][colour][cell];

    pieces[who][colour] = cell;
    board[cell] |= flag;
  }

  private void removePiece(int who, int colour, int cell) {
    final long flag = 1L << (5 * who + colour);
    hash ^= shashes[who][colour][cell];

    pieces[who][colour] = -1;
    // Only this piece's bit is cleared, so other pieces sharing the cell stay put.
    board[cell] &= ~flag;
  }

  @Override
  public final List<ActionInstance> generateActions() {

    // A non-empty list from an earlier call is returned unchanged.
    if (!actions.isEmpty())
      return actions;

    if (moveType == TT_MOVE) {

      // check for pieces capable of leaving the board.
      for (int colour = 0; colour < pieces[mover].length; ++colour) {
        int from = pieces[mover][colour];
        if (from < 0) continue;

        if (isEndpoint(colour, from)) {
          actions.add(new Remove(colour, from));
        }
      }

      if (!actions.isEmpty())
        return actions;

      // On the very first step of the history only colour 0 may move.
      int maxCol = histCount == 0 ? 0 : pieces[mover].length - 1; // only the first colour may move on the first move.
      for (int colour = 0; colour <= maxCol; ++colour) {
        final int from = pieces[mover][colour];
        if (from < 0) continue;

        if (stack == null) stack = new int[100];
        // Occupied cells are marked visited but never expanded, so a piece reaches every empty
        // cell joined to it by empty cells, plus the first occupied cell along each such path.
        BitSet visited = new BitSet(100);
        int top = 0, pos = 0;
        stack[top++] = from;
        visited.set(from);

        while (top > pos) {
          final int test = stack[pos++];
          for (int ncell : topology.neighbours()[test]) {
            if (!visited.get(ncell)) {
              visited.set(ncell);
              if (!isOccupied(ncell))
                stack[top++] = ncell; // can't move through other pieces
            }
          }
        }

        // Each reached cell other than the start gives a Translate if empty, or one Exchange per
        // occupant that passes isLegalExchange.
        for (int to = visited.nextSetBit(0); to >= 0; to = visited.nextSetBit(to + 1)) {
          if (to != from) {
            if (isOccupied(to)) {
              // The lowest set bit is taken and cleared on each pass; for example bit 27 decodes
              // to owner 5 (grey), colour 2.
              for (long temp = board[to]; temp != 0L; temp &= ~(1L << Long.numberOfTrailingZeros(temp))) {
                final int idx = Long.numberOfTrailingZeros(temp);
                final int destWho = idx / 5;
                final int destColour = idx % 5;

                if (isLegalExchange(colour, from, destWho, destColour, to))
                  actions.add(new Exchange(colour, from, to, destWho, destColour));
              }
            } else
              actions.add(new Translate(colour, from, to));
          }
        }
      }
    } else if (moveType == TT_BLACK || moveType == TT_BLACK_GREY || moveType == TT_BLACK_GREY2) {
      // In the combined phases the black is placed first; applyAction then switches to the grey
      // phase.
      for (int cell = 0; cell < topology.cellCount(); ++cell)
        if (isEmpty(cell))
          actions.add(new Add(W_BLACK, cell));
    } else { // TT_GREY|2

      // isOff ends up true if any grey slot is off the board.
      boolean isOff = false;
      for (int c = 0; c < pieces[W_GREY].length; ++c) {
        isOff |= pieces[W_GREY][c] < 0;
      }
      if (isOff) {
        // an off-board grey piece must be placed first

        for (int cell = 0; cell < topology.cellCount(); ++cell) {
          if (isEmpty(cell)) {
            actions.add(new Add(W_GREY, cell));
          }
        }

      } else {

        // With every grey on the board, any of the five greys may move to any empty cell, giving
        // five actions per empty cell.
        for (int to = 0; to < topology.cellCount(); ++to) {
          if (isEmpty(to)) {
            for (int c = 0; c < pieces[W_GREY].length; ++c)
              actions.add(new MoveGrey(c, pieces[W_GREY][c], to));
          }
        }

      }

    }

    return actions;
  }

  private boolean isLegalExchange(int colour, int from, int destWho, int destColour, int to) {
    // the mover may not repeat its previous exchange
    final LastExchange lex = lastExchange[mover];
    // Only an exact repeat of all five fields is refused; the entry is reset at the start of each
    // of the mover's actions, so it only blocks a repeat when the exchange was that player's
    // latest action.
    if (lex == null || lex.fromColour != colour || lex.fromCell != from ||
            lex.toWho != destWho || lex.toColour != destColour || lex.toCell != to)
      return true;
    return false;
  }

  private boolean isOccupied(int to) {
    if (board[to] != 0) return true;
    return false;
  }

  private boolean isEmpty(int to) {
    if (board[to] == 0) return true;
    return false;
  }

  @Override
  public final void applyAction(ActionInstance ai) {

    // Mover and phase may both change below, so their hash terms are removed here and the new ones
    // added at the end.
    hash ^= hashes[0][moveType];
    hash ^= phashes[mover];
    // Cleared first so that only an exchange made by this action is remembered; case 9 sets it
    // again.
    setLastExchange(mover, null);

    // Action codes as used by the casts: 0 Add, 1 Translate, 2 Remove, 9 Exchange, 100 MoveGrey.
    switch (ai.idx()) {
      case 0:
        Add add = (Add) ai;

        // Add names no slot, so the owner's first off-board slot is used.
        int idx = 0; // find first off-board one.
        while (pieces[add.stoneType][idx] != -1) ++idx;
        setPiece(add.stoneType, idx, add.toCell(this));
        // A combined phase steps down one placement at a time, and the same player keeps acting
        // because advp is not called until the last placement.
        if (moveType == TT_BLACK_GREY)
          moveType = TT_GREY;
        else if (moveType == TT_BLACK_GREY2)
          moveType = TT_GREY2;
        else if (moveType == TT_GREY2)
          moveType = TT_GREY;
        else { // TT_BLACK or TT_GREY
          moveType = TT_MOVE;
          advp();
        }
        break;
      case 1:
        Translate tr = (Translate) ai;
        removePiece(mover, tr.colour, tr.from);
        // A piece moved onto its own end space is taken off and scored instead of placed, and the
        // mover must then place or move a grey.
        if (isEndpoint(tr.colour, tr.to)) {
          ++offcount[mover];
          moveType = TT_GREY;
        } else {
          setPiece(mover, tr.colour, tr.to);
          advp();
        }
        break;

      case 2:
        Remove r = (Remove) ai;
        removePiece(mover, r.colour, r.fromCell(this));
        ++offcount[mover];
        moveType = TT_GREY;
        break;

      case 9:
        Exchange ex = (Exchange) ai;
        final int from = ex.from;
        final int to = ex.to;
        // Recorded before the board changes so the next exchange by this player can be compared
        // against it.
        setLastExchange(mover, new LastExchange(ex.fromColour, ex.from, ex.toWho, ex.toColour, ex.to));

        // The two pieces swap: the mover's piece goes to the target cell and the other occupant
        // comes back to the mover's old cell.
        removePiece(mover, ex.fromColour, from);
        removePiece(ex.toWho, ex.toColour, to);
        int greyOff = 0; // pieces taken off at their end spaces
        // A black or grey block taken this way is not put back, so it stays off the board until an
        // Add re-places it.
        boolean blackOff = ex.toWho == W_BLACK;

        if (isEndpoint(ex.fromColour, to)) {
          ++offcount[mover];
          ++greyOff;
        } else {
          setPiece(mover, ex.fromColour, to);
        }
        // Blocks are not swapped back; an own piece swapped onto its end space at from is scored
        // like the mover's piece.
        if (ex.toWho != W_BLACK && ex.toWho != W_GREY) {
          if (ex.toWho == mover && isEndpoint(ex.toColour, from)) {
            ++offcount[ex.toWho];
            ++greyOff;
          } else {
            setPiece(ex.toWho, ex.toColour, from);
          }
        }

        // Each piece scored costs one grey placement, and taking a black adds a black placement
        // first; for example, black taken with one piece scored gives TT_BLACK_GREY.
        if (blackOff) {
          switch (greyOff) {
            case 0:
              moveType = TT_BLACK;
              break;
            case 1:
              moveType = TT_BLACK_GREY;
              break;
            case 2:
              moveType = TT_BLACK_GREY2;
              break;
            default:
              break;
          }
        } else {
          // Without a block taken or a piece scored, the turn ends at once.
          switch (greyOff) {
            case 0:
              moveType = TT_MOVE;
              advp();
              break;
            case 1:
              moveType = TT_GREY;
              break;
            case 2:
              moveType = TT_GREY2;
              break;
            default:
              break;
          }
        }

        break;
      case 100:
        MoveGrey mv = (MoveGrey) ai;
        removePiece(W_GREY, mv.idx, mv.from);
        setPiece(W_GREY, mv.idx, mv.to);
        if (moveType == TT_GREY2)
          moveType = TT_GREY;
        else {
          moveType = TT_MOVE;
          advp();
        }
        break;
      default:
        break;
    }

    hash ^= phashes[mover];
    hash ^= hashes[0][moveType];

  }

  private void setLastExchange(int mover, LastExchange last) {
    lastExchange[mover] = last;
  }

  private void advp() {
    advancePlayer();
    // Wins are only checked when play returns to player 1, so every player has had the same number
    // of turns; three pieces taken off marks that player's bit in winner.
    if (mover == 1) {

      // check here if somebody won.
      for (int who = 1; who <= numPlayers; ++who) {
        if (offcount[who] >= 3)
          winner |= (1 << who);
      }

      // If every player has reached three, winner becomes -1, which mcScore scores as 0 and
      // stateDescription reads as STATE_DESCRIPTIONS[1].
      if (Integer.bitCount(winner) == numPlayers)
        winner = -1;
    }
  }

  private static boolean isEndpoint(int colour, int cell) {
    // The end space of colour c is the one whose number leaves remainder c when divided by 5; for
    // example red (2) ends on cell 22.
    if (PentagameBoard.isEndSpace(cell) && cell % 5 == colour)
      return true;
    return false;
  }

  //-------------- housekeeping:

  @Override
  public final List<Skin> skins() {
    List<Skin> skins = super.skins();
    skins.add(new ColouredDiscSkin(null, new Color(10, 10, 10), Colours.SILVER.getColour()));
    skins.add(new AnimalSkins());
    return skins;
  }

  @Override
  public String getPlayerName(int who) {
    return W_ABBR[who];
  }

  @Override
  public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags) {
    return new PentagameDrawer(this, width, height, flags);
  }

  @Override
  public Controller getController(int width, int height) {
    return new GameController(this, width, height);
  }

  @Override
  public boolean isTerminal() {
    // winner is either a bitmask of winning players or -1.
    if (winner != 0)
      return true;
    return false;
  }

  @Override
  public int mcScore(int who) {
    if (winner <= 0) return 0;
    // For example, with winner 0b0110 (players 1 and 2), player 2 scores 1 and player 3 scores -1.
    return (winner & (1 << who)) != 0 ? 1 : -1;
  }

  @Override
  public String stateDescription(ViewerType viewerType, int who) {
    StringBuilder sb = new StringBuilder();
    sb.append("Scores: ");
    for (int p = 1; p <= numPlayers; ++p) {
      sb.append(W_ABBR[p]).append(":").append(offcount[p]);
      if (p < numPlayers)
        sb.append(", ");
      else
        sb.append("\n");
    }
    if (isTerminal()) {
      // Inside this branch winner is non-zero, so only -1 reaches the lookup.
      if (winner <= 0) return STATE_DESCRIPTIONS[-winner];
      else {
        System.out.println("Winner: " + winner);

        int temp = winner;
        sb.append(Integer.bitCount(temp) == 1 ? "Winner: " : "Winners: ");
        // Winners are listed in player order by taking and clearing the lowest set bit.
        while (temp != 0) {
          final int p = Integer.numberOfTrailingZeros(temp);
          String pname = getPlayerName(p);
          sb.append(pname);
          temp &= ~(1 << p);

          if (temp != 0)
            sb.append(",");
        }

        return sb.toString();
      }
    }

    if (moveType == TT_BLACK || moveType == TT_BLACK_GREY || moveType == TT_BLACK_GREY2) {
      sb.append(getPlayerName(mover)).append(" to place a black block");
    } else if (moveType == TT_GREY || moveType == TT_GREY2) {
      sb.append(getPlayerName(mover)).append(" to place a grey block");
    } else {
      // In the move phase generateActions returns only Remove actions when removal is compulsory,
      // so finding one decides the wording.
      boolean isRemove = false;
      for (ActionInstance ai : generateActions()) {
        if (ai.idx() == 2)
          isRemove = true;
      }
      if (isRemove) {
        sb.append(getPlayerName(mover)).append(" to remove a piece");
      } else {
        sb.append(getPlayerName(mover)).append(" to move a piece");

      }

    }

    return sb.toString();
  }

  @Override
  public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
    List<DrawableItem> drawables = super.drawables(resolver);
    for (int who = 0; who < pieces.length; ++who) {
      for (int col = 0; col < pieces[who].length; ++col) {
        final int vcell = virtualPieceLocation(who, col);
        switch (who) {
          case W_BLACK:
            drawables.add(new DrawableItem(vcell, ColouredDiscSkin.key(1)));
            break;
          case W_GREY:
            drawables.add(new DrawableItem(vcell, ColouredDiscSkin.key(2)));
            break;
          default:
            drawables.add(new DrawableItem(vcell, AnimalSkins.key(who, col)));
            break;
        }
      }
    }
    return drawables;
  }

  /**
   * Display positions: cells below cellCount are real; shared start cells are spread over four
   * slots each starting at cellCount, and off-board player pieces over three slots per player
   * after those 20. Off-board blocks return -1.
   */
  final int virtualPieceLocation(int who, int colour) {
    int cell = pieces[who][colour];
    if (cell < 0) {

      if (who == W_BLACK || who == W_GREY) return -1;

      // off-board pieces go after the start-space slots, three per player
      int vcell = topology.cellCount() + 5 * 4 + (who - 1) * 3;

      for (int c = 0; c < 5; ++c) {
        if (c == colour)
          return vcell;
        if (pieces[who][c] < 0)
          ++vcell;
      }

      return vcell;
    }

    if (who == W_BLACK || who == W_GREY)
      return cell;

    if (PentagameBoard.isStartSpace(cell)
            && Long.bitCount(board[cell]) != 1) {

      long bit = 5 * who + colour;
      // more than one piece.  Offset them...
      int vcell = topology.cellCount() + (cell / 4) * 4;
      for (long temp = board[cell]; temp != 0L; temp &= ~(1L << Long.numberOfTrailingZeros(temp))) {
        final int piece = Long.numberOfTrailingZeros(temp);
        if (piece == bit)
          return vcell;
        ++vcell;
      }

      return -1;
    }
    // default
    return cell;
  }

  @Override
  public int[] getOwnedPieceCounts() {

    return super.countPieces(new int[0]);
  }

  @Override
  public final void initHashes(int pieceDim, int boardDim, int playerDim) {

    // The generator is seeded from the class, so every instance builds the same hash tables.
    final Random r = HashGenerator.classRng(getClass());
    this.hashes = HashGenerator.hashArray2D(r, 6, boardDim); // TT_ types
    // Sized 7 by 7 to cover owners 0..5 and colours 0..4.
    this.shashes = HashGenerator.hashArray3D(r, 7, 7, boardDim); // owner/colour/cell
    this.phashes = HashGenerator.hashArray1D(r, playerDim);
    this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);

  }

  @Override
  public void nullMove() {
    defaultNullMove();
  }

  // *************************** MinimaxGame ********************************

  @Override
  public int[] calcHeuristics() {
    // Per player, each piece adds 1000 once off the board, 200 if its end space can be reached,
    // otherwise the number of cells its flood fill marks.
    final int[] scores = new int[numPlayers + 1];
    for (int who = 1; who <= numPlayers; ++who) {
      for (int c = 0; c < pieces[who].length; ++c) {
        final int from = pieces[who][c];
        // Matches the cell where init places that colour's black block and that isEndpoint
        // accepts.
        final int endpoint = 20 + c;
        if (from < 0) {
          scores[who] += 1000;
          continue;
        }

        if (stack == null) stack = new int[100];
        BitSet visited = new BitSet(100);
        int top = 0, pos = 0;
        stack[top++] = from;
        visited.set(from);

        while (top > pos) {
          final int test = stack[pos++];
          for (int ncell : topology.neighbours()[test]) {
            if (!visited.get(ncell)) {
              visited.set(ncell);
              if (!isOccupied(ncell))
                stack[top++] = ncell; // can't move through other pieces
              // This break only leaves the neighbour loop of the current cell; cells already
              // queued are still expanded.
              if (ncell == endpoint)
                break;
            }
          }
        }

        if (visited.get(endpoint))
          scores[who] += 200;
        else {
          scores[who] += visited.cardinality();
        }
      }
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

  @Override
  public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) {
    // Outside debug mode the random order is returned unchanged.
    int[] order = FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
    if (!debug)
      return order;
    if (moveType != Pentagame.TT_MOVE) {
      // For placement phases, targets are kept only if they are start cells, end cells or
      // neighbours of any placed piece; if none match, the full random order is kept.
      BitSet ends = new BitSet(topology.cellCount());
      for (int c = 0; c < 5; ++c) {
        ends.set(c * 4);
        ends.set(20 + c);
      }

      for (int who = 0; who < pieces.length; ++who)
        for (int c = 0; c < 5; ++c) {
          int cell = pieces[who][c];
          if (cell < 0) continue;
          for (int ncell : topology.neighbours()[cell]) {
            ends.set(ncell);
          }
        }

      int[] o2 = new int[order.length];
      int pos = 0;
      for (int n : order) {
        final ActionInstance ai = actions.get(n);
        if (ends.get(ai.toCell(this)))
          o2[pos++] = n;
      }

      if (pos > 0)
        order = Arrays.copyOf(o2, pos);

    } else {

      // Kept exchanges are placed at the front: for example order [T1, E1] becomes [E1, T1],
      // because E1 is written at best and the entry there moves to pos. A Remove or any other
      // action returns the whole order.
      int[] o2 = new int[order.length];
      int pos = 0, best = 0;
      for (int n : order) {
        final ActionInstance ai = actions.get(n);
        if (ai instanceof Exchange) {
          final Exchange ex = (Exchange) ai;
          if (ex.toWho == mover || ex.toWho == W_BLACK || ex.toWho == W_GREY || isEndpoint(ex.fromColour, ex.to)) {
            o2[pos++] = o2[best];
            o2[best++] = n; // exchanges with own pieces or blocks, or reaching an end space, go to the front.
          }
        } else if (ai instanceof Translate) {
          Translate tr = (Translate) ai;
          boolean interesting = PentagameBoard.isEndSpace(tr.to);
          if (interesting)
            o2[pos++] = n;
        } else
          return order;
      }

      if (pos > 0)
        order = Arrays.copyOf(o2, pos);
    }
    return order;
  }
}
