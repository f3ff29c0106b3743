/*
 * Immutable snapshot of one piece: its type, cell, owner, moved flag and pid, with copy methods
 * that return a new state for a move, promotion or pid change. Value and score lookups read the
 * engine's per-owner, per-type BasePieceValues and return 0 for owner 0.
 */
package game.chess.piece;

import game.chess.BasePieceValues;
import game.chess.ChessEngine;
import game.chess.ChessImmutables;

public final class PieceState
{
  private final static int PAWN_THRESHHOLD = 200;
  private final static int MAJOR_PIECE_THRESHHOLD = 500;
  
  public final Piece pieceType;
  
  public final int cell;

  public final int owner;

  public final boolean hasMoved;
  
  public final int pid;

  
  public PieceState(Piece basetype, int cellId, int owner, boolean moved, int pid)
  {
    this.pieceType = basetype;
    this.cell = cellId;
    this.owner = owner;
    this.hasMoved = moved;
    this.pid = pid;
  }
  
  /**
   * Returns a new state rather than mutating this one, marking it moved; pid is kept so the piece
   * stays identifiable.
   */
  public final PieceState moveTo(int cell)
  {
    return new PieceState(pieceType, cell, owner, true, pid);
  }

  public final PieceState changePid(int pid)
  {
    return new PieceState(pieceType, cell, owner, hasMoved, pid);
  }
  
  /**
   * Promotion swaps the type and cell in one step and also marks the piece moved.
   */
  public final PieceState promote(Piece toPiece, int cell)
  {
    return new PieceState(toPiece, cell, owner, true, pid);
  }

  /**
   * Hash key looked up by type ordinal, owner, moved flag and cell, so the same piece on the same
   * cell hashes differently once moved.
   */
  public final long hash(ChessImmutables data)
  {
    return data.onboardHashes[pieceType.ordinal()][owner][hasMoved ? 1 : 0][cell];
  }
  
  /**
   * True only for end-game base values in [200, 500): 330 gives true, while 100 or 500 give false.
   */
  public final boolean isMinorPiece(ChessEngine eng)
  {
    final double baseValueMG = this.baseValueEnd(eng);
    if (baseValueMG >= PAWN_THRESHHOLD)
    {
      if (baseValueMG < MAJOR_PIECE_THRESHHOLD)
        return true;
    }
    return false;
  }

  public final double currentValue(ChessEngine eng)
  {
    if (owner == 0)
      return 0;
    BasePieceValues v = eng.data.basePieceValues.get(owner).get(this.pieceType);
    // The engine blends the mid- and end-game base values into one figure.
    return eng.interpolate(v.baseMidValue, v.baseEndValue);
  }
  
  public final double baseValueMid(ChessEngine eng)
  {
    if (owner == 0)
      return 0;
    BasePieceValues v = eng.data.basePieceValues.get(owner).get(this.pieceType);
    return v.baseMidValue;
  }
  
  public final double baseValueEnd(ChessEngine eng)
  {
    if (owner == 0)
      return 0;
    BasePieceValues v = eng.data.basePieceValues.get(owner).get(this.pieceType);
    return v.baseEndValue;
  }
  
  public final double scoreMid(ChessEngine eng)
  {
    if (owner == 0)
      return 0;
    BasePieceValues v = eng.data.basePieceValues.get(owner).get(this.pieceType);
    return v.midgameCellWeights[this.cell];
  }
  
  public final double scoreEnd(ChessEngine eng)
  {
    if (owner == 0)
      return 0;
    BasePieceValues v = eng.data.basePieceValues.get(owner).get(this.pieceType);
    return v.endgameCellWeights[this.cell];
  }
  
  public final String displayKey(ChessEngine eng, int pid)
  {
    return this.pieceType.displayKey(eng, this, pid);
  }
  
  public String toString(ChessEngine eng)
  {
    return this.pieceType + "@" + eng.data.topology.cellToDescription(this.cell) + ", who=" + eng.getPlayerName(this.owner) + ", moved?" + this.hasMoved + ", pid=" + this.pid;
  }
}
