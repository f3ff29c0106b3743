/*
 * Runs a two-player game in which each side owns four queens that move along the topology's radial
 * rays, and every move after the opening one is followed by the same player placing a stone on a
 * cell reachable from the queen's new cell. init builds the per-player bitboards and queen lists,
 * and generateActions builds and caches the legal moves for the current phase. applyAction updates
 * the boards, the shootFrom phase marker and the XOR hash together. Drawing shows queens with a
 * chess image skin and stones with coloured squares.
 */
package game.LBM.partisans;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.Colours;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.awt.Color;
import java.util.List;
import java.util.Random;

import world.piece.skin.chess.ChessImageSkin;

public final class PartisansGame extends BaseGame
{
    private Context2D context;
    /**
     * Index 0 holds every queen cell; index p holds player p's queens and stones, so the ray scans
     * treat a player's queens and stones alike.
     */
    private IBitBoard2D[] board;

    /**
     * Four queen cells each for players 1 and 2; row 0 stays null, and the position in a row is
     * the idx that MoveQueen carries.
     */
    private int[][] queens;
    /**
     * Cell of the queen that just moved and must now shoot, or -1 when the mover is to move a
     * queen; this value selects the phase in generateActions, applyAction and stateDescription.
     */
    private int shootFrom;

    public PartisansGame()
    {
    }

    @Override
    public final PartisansGame deepCopy()
    {
        return new PartisansGame(this);
    }

    public PartisansGame(PartisansGame that)
    {
        super(that);
        // The context reference is shared, while the bitboards are deep-copied and the queen rows
        // cloned, so moves made on the copy do not change this game.
        context = that.context;

        // Copy board and queens
        board = new IBitBoard2D[that.board.length];
        for(int a=0;a<board.length;a++)
        {
            // Null slots in the source stay null in the copy.
            if(that.board[a]!=null)
                board[a] = that.board[a].deepCopy();
        }
        
        queens = new int[3][];
        queens[1] = that.queens[1].clone();
        queens[2] = that.queens[2].clone();
        shootFrom = that.shootFrom;
    }

    @Override
    public final void init(Object resolver, Object json) throws FactoryException
    {
        super.init(resolver,json);
        context = new Context2D(topology.dimensions());
        // One bitboard per player plus the shared queen layer at index 0.
        board = new IBitBoard2D[numPlayers+1];
        for(int a=0;a<board.length;a++)
            board[a] = context.createBitBoard2D();
        queens = new int[3][];
        queens[1] = new int[]{topology.descriptionToCell("a4").cellId,topology.descriptionToCell("g1").cellId,topology.descriptionToCell("d10").cellId,topology.descriptionToCell("j7").cellId};
        // Player 2's start cells are player 1's with the row reflected (row r becomes 11 - r), so
        // a4 pairs with a7 and g1 with g10.
        queens[2] = new int[]{topology.descriptionToCell("a7").cellId,topology.descriptionToCell("g10").cellId,topology.descriptionToCell("d1").cellId,topology.descriptionToCell("j4").cellId};

        for(int pl=1;pl<=numPlayers;pl++)
        {
            for(int cell : queens[pl])
            {
                board[pl].set(cell);
                board[0].set(cell);
            }
        }
        shootFrom = -1;
    }

    @Override
    public final List<ActionInstance> generateActions()
    {
        // A non-empty list means moves were already generated for this position, so it is returned
        // unchanged.
        if(!actions.isEmpty())
            return actions;

        if(shootFrom!=-1)
        {
            for(int[] ray : topology.radials()[shootFrom])
            {
                for(int rcell : ray)
                {
                    // mover^3 maps 1 to 2 and 2 to 1, so the ray stops at the first opposing queen
                    // or stone.
                    if(board[mover^3].get(rcell))
                    {
                        // Hit another player
                        break;
                    }
                    // Own pieces do not end the ray, so a shot or queen move can pass through
                    // friendly cells but never land on them.
                    if(board[mover].get(rcell))
                    {
                        continue;
                    }
                    actions.add(new Add(rcell));
                }
            }
            // With no open cell, a forced pass keeps the list non-empty.
            if(actions.isEmpty())
                actions.add(new ForcedPass());
            return actions;
        }

        for(int idx=0;idx<queens[mover].length;idx++)
        {
            final int cell = queens[mover][idx];
            for(int[] ray : topology.radials()[cell])
            {
                for(int rcell : ray)
                {
                    if(board[mover^3].get(rcell))
                    {
                        // Hit another player
                        break;
                    }
                    if(board[mover].get(rcell))
                    {
                        continue;
                    }
                    // The queen index lets applyAction update the right entry in queens.
                    actions.add(new MoveQueen(idx,cell,rcell));
                }
            }
        }

        if(actions.isEmpty())
            actions.add(new ForcedPass());

        return actions;
    }

    @Override
    public final void applyAction(ActionInstance ai)
    {
        // The player key is XORed out here and XORed back in at the end for whoever then moves;
        // when mover is unchanged, because a shot follows the queen move, the two toggles cancel.
        hash ^= phashes[mover];     // Toggle player to move

        final int from = ai.fromCell(this);
        final int to = ai.toCell(this);
        
        switch(ai.idx())
        {
            case 0:
            {
                // Removes the shot marker that was added when the queen moved, so shootFrom must
                // still hold that cell at this point.
                hash ^= hashes[0][shootFrom];               // Toggle shoot-from marker
                shootFrom = -1;
                hash ^= hashes[mover][to];                  // Toggle stone (this player)
                board[mover].set(to);
                advancePlayer();
                break;
            }

            case 1:
            {
                // Queen keys use rows mover+2 (3 and 4), stone keys rows 1 and 2, and the shot
                // marker row 0.
                hash ^= hashes[mover+2][from];                  // Toggle FROM queen (player) to empty
                hash ^= hashes[mover+2][to];                    // Toggle TO queen (player)
                queens[mover][((MoveQueen)ai).idx] = to;
                hash ^= hashes[mover][from];                    // Toggle stone FROM
                board[mover].clear(from);
                board[0].clear(from);
                hash ^= hashes[mover][to];                    // Toggle stone TO
                board[mover].set(to);
                board[0].set(to);
                board[mover].set(to);
                if(histCount==0)
                {
                    // No shot on the opening move
                    advancePlayer();
                }
                else
                {
                    // The turn stays with mover, and the next generateActions call offers shots
                    // from the queen's new cell.
                    shootFrom = to;
                    hash ^= hashes[0][shootFrom];
                }
                break;
            }

            case 4:
            {
                // This case hands the win to the opponent of the player to move and records it in
                // the hash.
                winner = mover^3;
                hash ^= chashes[winner];         // Toggle win mode
                advancePlayer();
                break;
            }
        }
        hash ^= phashes[mover];     // Toggle player to move
    }

    @Override
    public void nullMove()
    {
        defaultNullMove();
    }

    @Override
    public final String stateDescription()
    {
        if(isTerminal())
            return super.stateDescription();
        else
        if(shootFrom!=-1)
            return getOwnerName() + " to shoot a stone";
        else
            return getOwnerName() + " to move a queen";
    }

    @Override
    public List<Skin> skins()
    {
        // SquareSkin's loop starts at 1, so index 0 is never read; entries 1 and 2 colour each
        // player's stones.
        Color[] COLOURS = new Color[] {Colours.GRAY.getColour(),Colours.IVORY.getColour(),Colours.DARK_BROWN.getColour()};
        List<Skin> skins = super.skins();
        skins.add(new ChessImageSkin());
        skins.add(new SquareSkin(COLOURS));
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(Object resolver)
    {
        List<DrawableItem> results = super.drawables(resolver);
        // board[pl] also contains queen cells, so this mask keeps stones from being drawn beneath
        // the queen images.
        IBitBoard2D queened = context.createBitBoard2D();
        for(int pl=1;pl<=numPlayers;pl++)
            for(int cell : queens[pl])
            {
                results.add(new DrawableItem(cell, ChessImageSkin.key(pl,1)));
                queened.set(cell);
            }
        for(int cell : topology.liveCells())
        {
            if(queened.get(cell))
                continue;
            if(board[1].get(cell))
                results.add(new DrawableItem(cell, SquareSkin.key(1)));
            if(board[2].get(cell))
                results.add(new DrawableItem(cell, SquareSkin.key(2)));
        }
        return results;
    }

    /**
     * Number of pieces in play for non-terminal games
     * @return Number of pieces in play for each player
     */
    @Override
    public int[] getOwnedPieceCounts()
    {
        int[] counts = new int[3];
        // Each count is the number of cells set in that player's bitboard plus four, which gives 4
        // + 4 = 8 at the start.
        counts[1] = board[1].cardinality()+4;
        counts[2] = board[2].cardinality()+4;
        return counts;
    }

    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim)
    {
        Random r = HashGenerator.classRng(getClass());  // Consistency
        // The two extra rows make room for the queen keys at index mover+2.
        hashes = HashGenerator.hashArray2D(r,pieceDim+2,boardDim);
        phashes = HashGenerator.hashArray1D(r,playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }
}
