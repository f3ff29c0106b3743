/*
 * Plays dots and boxes on a grid topology. Cells whose two coordinates have different parity are
 * line slots, odd/odd cells are boxes, and even/even cells are dots. Empty line slots live in the
 * inherited empties list, and the action list is rebuilt from it on demand and cleared after each
 * move. Drawing a line raises the side count of each neighbouring box. A box that reaches four
 * sides becomes the mover's and gives the mover another turn; otherwise the turn passes. The hash
 * is toggled for each line, each claimed box and each change of turn.
 */
package game.DotsAndBoxes;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.StrictPlacementGame;

import java.util.Arrays;
import java.util.List;

public class DotsAndBoxesGame extends StrictPlacementGame
    {
    /**
     * For a line slot, this holds the player who drew it, or 0 if empty. For a box, it holds the
     * number of sides drawn (0 to 3), or minus the owner once the box is claimed.
     */
    int[] board;
    /**
     * Claimed boxes per player, indexed by player number, with length numPlayers+1.
     */
    int[] counts;
    /**
     * Total number of boxes, used to work out the winning score.
     */
    int boxCount;

    public DotsAndBoxesGame() {}

    @Override
    public void init(final Object resolver, final Object json) throws FactoryException
        {
        super.init(resolver,json);

        final int cellCount = topology.cellCount();
        board = new int[cellCount];

        clearEmpties();
        for (int cell=0; cell<cellCount; ++cell)
            {
            final int[] coords=topology.getCell(cell).gridPos;
            // Cells whose coordinates have equal parity (dots and boxes) are skipped, so only line
            // slots become empties.
            if ((coords[0]&1)==(coords[1]&1))
                continue;
            pushEmpties(cell);
            }

        counts= new int[numPlayers +1];
        // How big is this board in boxes?
        int r=( (topology.dimensions()[1])-1)/2;
        int c=((topology.dimensions()[0])-1)/2;
        boxCount=r*c;
        mover= 1; // player 1 moves first
        }

    /**
     * Copies board and counts into new arrays so the copy can play on without changing this game;
     * the superclass copies the rest.
     */
    public DotsAndBoxesGame(final DotsAndBoxesGame target)
        {
        super(target);
        board= Arrays.copyOf(target.board,target.board.length);
        counts= Arrays.copyOf(target.counts,target.counts.length);
        boxCount=target.boxCount;
        }

/////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public List<ActionInstance> generateActions()
    {
        // The cached list is reused until a move clears it.
        if (!actions.isEmpty())
            return actions;

        // Each AddLine holds an index into empties, not a cell; toCell turns it into a cell when
        // asked.
        for (int eidx=0; eidx<numEmpties(); ++eidx)
            actions.add(new AddLine(eidx));
        return actions;
    }
//////////////////////////////////////////////////////////////////////////////////////


    public void applyNthAction(final int n)
        {
        // The cell is taken from the empties list using the action's index n.
        final int cell = popEmpties(n);
        applyActionForCell(cell);
        histCount++;
        // Invalidate all cached actions.
        actions.clear();
        // Indices into empties change after the pop, so the cached actions and their hashes are
        // dropped.
        actionHashes=null;
        }

    public void applyActionForCell(final int cell)
        {
        boolean playAgain=false;

        // Place the piece onto the board
        board[cell] = mover;
        // Each line is hashed by the player who drew it and the slot it fills.
        hash ^= hashes[mover][cell]; // toggle the bit at this position
        // Neighbours are boxes. +1 them

        for (int scoreCell : topology.neighbours()[cell])
        {
            // Once claimed, a box holds a negative value and is no longer counted.
            if (board[scoreCell]<0) // Someone already "scored" this box
                continue;
            board[scoreCell]++;

            // Once all 4 sides are drawn, mark the box as this player's

            if (board[scoreCell]>=4)
            {
                board[scoreCell]=-mover; // Negative indicates a claimed box
                counts[mover]++;
                hash ^= hashes[mover][counts[mover]]; // box count is bit index
                playAgain=true;
            }
        }

        // One line can close two boxes at once, but it still earns only one extra turn.
        if (playAgain)
        {
            // A player needs strictly more than half: 20 boxes gives req 10, so 11 wins; 25 boxes
            // gives 12, so 13 wins.
            int req=boxCount/2; // Need to beat half the numBoxes
            if (counts[1]>req) winner=1;
            else if (counts[2]>req) winner=2;
            else if (numEmpties()==0) winner=-1;
        }
        else
        {
            // Pass the turn and update the hash
            advancePlayer();
            // phashes[0] is toggled on every change of turn, so the hash reflects whose move it
            // is.
            hash ^= phashes[0];
        }
    }
///////////////////////////////////////////////////

    private static final class AddLine extends Add
    {
            public AddLine(int cell)
        {
            super(cell);
        }

        /**
         * Turns the stored empties index into the cell currently at that index.
         */
        public int toCell(Domain resolver)
        {
            StrictPlacementGame game=(StrictPlacementGame)resolver;
            return game.peekEmpties(cell());
        }

    }
/////////////////////////////////////////////////////////////




    public DotsAndBoxesGame deepCopy()
    {
        return new DotsAndBoxesGame(this);
    }

    public String getPlayerName(int playerId)
        {
        // Uses the same colour offset of +2 as the Claimed skin, so names match the colours on the
        // board.
        return AgentColour.forIndex(playerId+2).displayName; // use colour names
        }

    public String stateDescription()
        {
        if (isTerminal())
            {
            // A winner below zero means a draw, so both counts are equal and counts[1] stands for
            // both.
            if (winner<0)
                return "Draw "+counts[1]+" all";
            final String pname = AgentColour.forIndex(winner+2).displayName;
            // XOR with 3 swaps players 1 and 2 (1^3=2, 2^3=1) to find the opponent's score.
            return pname+" won "+counts[winner]+" vs "+counts[winner^3];
            }
        final String pname = getOwnerName();
        return pname+" to move "+counts[mover]+" vs "+counts[mover^3];
        }

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public List<Skin> skins()
    {
        final List<Skin> skins = super.skins();
        skins.add(new PencilLine());
        skins.add(new Claimed());
        return skins;
    }
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Drawn lines are counted in slot 0, claimed boxes per player
    public int[] getOwnedPieceCounts()
    {
        // count[0] counts drawn lines, and count[p] counts the boxes player p owns.
        final int[] count = new int[numPlayers+1];
        for (final int cell : topology.liveCells())
            {
                final int[] coords=topology.getCell(cell).gridPos;
                if (board[cell]==0)
                    continue; // empty position, move along

                // Odd/odd cells are boxes; a box with some sides drawn but no owner holds a
                // positive value and is not counted.
                if ((coords[0] & 1) == 1 && (coords[1] & 1) == 1)
                    {
                    // claimed boxes are negative contain player ID
                    if (board[cell]<0)
                        count[-board[cell]]++;
                    }
                else {
                // Both mixed-parity cases are line slots, and each one drawn adds to slot 0.
                if ((coords[0] & 1) == 0 && (coords[1] & 1) == 1)
                    count[0]++;
                else {
                if ((coords[0] & 1) == 1 && (coords[1] & 1) == 0)
                    count[0]++;
                }
                }
            }
        return count;
    }

    /**
     * Adds the game's own pieces after the inherited drawables. Claimed boxes use the Claimed
     * image of their owner. Drawn lines use a PencilLine image keyed by the drawing player,
     * vertical for even x with odd y and horizontal for odd x with even y.
     */
    public List<DrawableItem> drawables(final Object resolver)
        {
        final List<DrawableItem> results = super.drawables(resolver);
        for (final int cell : topology.liveCells())
            {
            final int[] coords=topology.getCell(cell).gridPos;
            if (board[cell]==0)
                continue; // empty position, move along

            if ((coords[0] & 1) == 1 && (coords[1] & 1) == 1)
                {
                if (board[cell]<0) // claimed boxes are negative contain player ID
                    results.add(new DrawableItem(cell,Claimed.key(-board[cell])));
                }
            else if ((coords[0] & 1) == 0 && (coords[1] & 1) == 1)
                results.add(new DrawableItem(cell, PencilLine.key(board[cell], false)));
            else if ((coords[0] & 1) == 1 && (coords[1] & 1) == 0)
                results.add(new DrawableItem(cell, PencilLine.key(board[cell], true)));
            }
        return results;
        }
    }
