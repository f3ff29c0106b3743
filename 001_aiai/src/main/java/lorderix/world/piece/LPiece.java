/*
 * Handles an L-shaped piece that covers four cells. It stores one anchor cell plus an orientation
 * index into area, whose first offset is always the anchor itself. init reads the orientation
 * label and grows the shared static hash table, which is indexed [orientation][owner][cell].
 * addActions lists every anchor and orientation whose four cells fit on the grid and hold no
 * opponent. applyAction clears the three satellite cells under the old orientation, stores the new
 * orientation, moves or re-places the anchor, and then passes the turn.
 */
package lorderix.world.piece;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.Stateful;
import lorderix.action.ActionInstanceImpl;
import lorderix.game.MglGame;
import lorderix.world.board.Board;
import lorderix.world.skin.LPieceSkin;

/**
 * <p>
 * This game piece takes up four cells at once, in the shape of an "L". There are eight
 * orientations, named in {@link #orientNames}.
 * </p>
 * 
 * <p>
 * Each LPiece stores only its corner cell; {@link #area} gives the offsets of the other cells.
 * </p>
 */
public class LPiece extends ActingPiece
{
  /**
   * Shared by all LPiece instances; hash() and hash(Domain, ActionInstance) read it, so init must
   * have run first.
   */
  static long[][][] hashes;

  public static final String[] orientNames =
  { "Ur", "Ul", "Dr", "Dl", "Ru", "Rd", "Lu", "Ld" };
  
  public static final int NUM_ORIENTS = orientNames.length;

  /**
   * Each constant equals the position of the same label in orientNames, e.g. Ru is 4.
   */
  static final int Ur=0, Ul=1, Dr=2, Dl=3,
                   Ru=4, Rd=5, Lu=6, Ld=7;

  /**
   * indices are [orientation][point][dim]; dim 0 is the row offset, 1 is the column offset
   */
  public static final int[][][]area = 
    new int[][][]{
                  {{0,0},{1,0},{2,0},{0,1}},
                  {{0,0},{1,0},{2,0},{0,-1}},
                  {{0,0},{-1,0},{-2,0},{0,1}},
                  {{0,0},{-1,0},{-2,0},{0,-1}},
                  {{0,0},{0,1},{0,2},{1,0}},
                  {{0,0},{0,1},{0,2},{-1,0}},
                  {{0,0},{0,-1},{0,-2},{1,0}},
                  {{0,0},{0,-1},{0,-2},{-1,0}}
                  };

  /**
   * Index into orientNames, area and the first dimension of hashes; 0 is "Ur".
   */
  public int orient = 0;

  public LPiece()
  {
    super("piece.LPiece");
  }

  /**
   * @param clone
   */
  public LPiece(LPiece clone)
  {
    super(clone);
    // The orientation decides which cells the copy covers and which hash key it uses, so it must
    // be carried over.
    orient = clone.orient;
  }

  /**
   * Initialize piece.
   */
  @Override
  public void init(Object resolver, Object json) throws FactoryException
  {
    super.init(resolver, json);
    if (renderer == null)
      renderer = new LPieceSkin();
    
    // mglDefaults is passed as the fallback, and it maps "orient" to "Ur".
    Object o = JSONUtilities.objectFromPath(json, "orient", mglDefaults());
    if (o instanceof String)
    {
      int s;
      // The match is case sensitive; if the loop ends without a break, s equals NUM_ORIENTS, which
      // signals that no label matched.
      for (s = 0; s < NUM_ORIENTS; s++)
        if (orientNames[s].equals(o))
        {
          orient = s;
          break;
        }
      if (s >= NUM_ORIENTS)
        throw new UnsupportedOperationException("Unrecognised state label "+o+", must be [R,L,D,U][r,l,d,u] (case sensitive).");
    }
    else
      throw new UnsupportedOperationException("Can't parse value for orient");

    int maxPlayerId = ((Game) resolver).numAgents()+1;
    int numCells = ((Game) resolver).topology().cellCount();
    // When the table is rebuilt, each orientation's previous table (or null on first use) goes to
    // grownOwnerCellHash with the new owner and cell sizes.
    if (hashes == null
        || hashes.length < maxPlayerId
        || hashes[0].length < numCells) 
    {
      long[][][] old = hashes;
      hashes = new long[NUM_ORIENTS][][];
      for (int stid = 0; stid < NUM_ORIENTS; stid++)
        hashes[stid] = grownOwnerCellHash(old == null ? null : old[stid], maxPlayerId+1, numCells);
    }
  }

  /* (non-Javadoc)
   * @see lorderix.world.piece.ActingPiece#mglDefaults()
   */
  @Override
  public Map<String, Object> mglDefaults()
  {
    Map<String, Object> defaults = super.mglDefaults();
    defaults.put("orient", orientNames[0]);
    return defaults;
  }

  @Override
  public void addActions(List<ActionInstance> actions, Domain resolver)
  {
    MglGame mover = (MglGame) resolver;
    Board board = mover.board();
    // The topology's dimensions are [columns, rows] and gridPos is [column, row], so index 1 is
    // the row throughout.
    int numCells = board.cells().length;
    int rows = mover.topology().dimensions()[1];
    int cols = mover.topology().dimensions()[0];
    
    for (int cid = 0; cid < numCells; cid++)
      for (int ornt = 0; ornt < NUM_ORIENTS; ornt++)
      {
        // Skipping the current placement means each action moves or turns the piece.
        if (cid == cell && ornt == orient) // the piece must move or turn
          continue;
        int row = board.topology().getCell(cid).gridPos[1];
        int col = board.topology().getCell(cid).gridPos[0];
        int n;
        // The loop breaks on the first cell that is off the grid or owned by another player, so n
        // reaches 4 only when all four cells are free or already ours. Example: Ur anchored at row
        // 0, column 5 needs (0,5), (1,5), (2,5) and (0,6).
        for (n = 0; n < 4; n++)
        {
          int rr, cc;
          rr = row+area[ornt][n][0];
          cc = col+area[ornt][n][1];
          if (rr < 0 || rr >= rows || cc < 0 || cc >= cols)
            break;
          int cidd = board.topology().calcCellId(cc, rr);
          if (board.cellOwner(cidd) != 0 && board.cellOwner(cidd) != owner) // can't move onto enemy points
            break;
        }
        if (n>=4)
          actions.add(new ActionInstanceImpl(5, this, null, cid, ornt, null));
      }
  }

  @Override
  public Stateful deepCopy()
  {
    return new LPiece(this);
  }

  /* (non-Javadoc)
   * @see lorderix.world.piece.Piece#abbreviation()
   */
  @Override
  public String abbreviation()
  {
    return "";
  }

  /* (non-Javadoc)
   * @see lorderix.world.piece.Piece#hash()
   */
  @Override
  public long hash()
  {
    return hashes[orient][owner][cell];
  }
  
  @Override
  public void applyAction(Domain resolver, ActionInstance inst)
  {
    ActionInstanceImpl ai = (ActionInstanceImpl) inst;
    MglGame mover = (MglGame) resolver;
    Board board = mover.board();
    // remove the other points of the piece from the board
    manageSatellites(board, false);
    int moveTo = ai.p1;
    orient = ai.p2;
    // When only the orientation changes, setCell re-adds the satellites using the new orient.
    if (cell != moveTo)
      board.translate(cell, moveTo, true);
    else
      setCell(board, moveTo);
    mover.nextAgent(true);
  }
  
  @Override
  public long hash(Domain resolver, ActionInstance ai)
  {
    // XOR is its own inverse, so the first term removes the current placement's key and the second
    // adds the key for the anchor and orientation in the action.
    return resolver.hash()
        ^ hashes[orient][owner][cell]
        ^ hashes[((ActionInstanceImpl) ai).p2][owner][((ActionInstanceImpl) ai).p1];
  }

  /* (non-Javadoc)
   * @see lorderix.world.piece.Piece#setCell(lorderix.world.board.Board, int)
   */
  @Override
  public void setCell(Board board, int newCell)
  {
    super.setCell(board, newCell);
    // The anchor is placed by super.setCell; this adds the other three cells with the current
    // orient.
    manageSatellites(board, true);
  }

  /**
   * Adds or removes the non-corner points of this piece on the board.
   * 
   * @param board
   * @param addPoints True to add the points, false to remove them.
   */
  private void manageSatellites(Board board, boolean addPoints)
  {
    // A piece outside play (cell -1) has no satellites to add or remove.
    if (cell == -1)
      return;
    int rows = board.topology().dimensions()[1];
    int cols = board.topology().dimensions()[0];
    int row = board.topology().getCell(cell).gridPos[1];
    int col = board.topology().getCell(cell).gridPos[0];
    // Starting at 1 skips area offset {0,0}, which is the anchor handled elsewhere.
    for (int n = 1; n < 4; n++)
    {
      int rr, cc;
      rr = row+area[orient][n][0];
      cc = col+area[orient][n][1];
      if (rr < 0 || rr >= rows || cc < 0 || cc >= cols)
        throw new UnsupportedOperationException("** Error: L piece out of bounds. **");
      int cidd = board.topology().calcCellId(cc, rr);
      if (addPoints)
        board.add(cidd, owner, true);
      else
        board.remove(cidd, true);
    }
  }
  
}
