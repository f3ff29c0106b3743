/*
 * Shared contract for every piece kind: cell, owner, kind, image key and text notation, with
 * moveTo giving a piece for another cell.
 */
package game.hayward.ttykm.pieces;

import game.hayward.ttykm.TimeGame;

public interface TimePiece
{
    enum PieceType
    {
        TYPE_AGENT,
        TYPE_STATUE,
        TYPE_ELEPHANT,
        TYPE_SEED,
        TYPE_SHRUB,
        TYPE_TREE,
        TYPE_FALLEN_TREE,
    }
    
    public int where();
    
    public int who();
    
    public PieceType what();
    
    public String imageKey();
    
    public String notation(TimeGame game);
    
    public TimePiece moveTo(int to);
}
