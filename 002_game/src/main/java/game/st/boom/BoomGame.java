/*
 * Runs a meteor-strike game in which each live cell starts with one piece per player and a random
 * capacity. A turn starts with an Add that hits a cell, zeroing its capacity and recording it as
 * lastCell. The same mover then moves pieces out of it one at a time until it is empty or no move
 * exists. After that, advp removes what is left there, checks whether the meteors are used up and
 * hands the turn on. applyAction keeps the hash current by XOR-ing the mover and lastCell terms
 * out first and back in last.
 */
package game.st.boom;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;

/**
 * Model of the game Meteor, with its stone age variant, Dinosaur.
 */
public final class BoomGame extends BaseGame
{
    private int[][] board;      // [0]: capacity of each cell (0 once hit by a meteor); [who]: that player's pieces per cell
    private int[]	counts;
    /**
     * Cell just hit, or -1 during the adding phase.
     */
    private int		lastCell;
    /**
     * Meteors still to fall; the game ends in advp once this reaches 0.
     */
    private int		remaining;

    public BoomGame()
    {
    }

    @Override
    public final BoomGame deepCopy()
    {
        return new BoomGame(this);
    }

    public BoomGame(final BoomGame that)
    {
        super(that);
        this.board = new int[this.numPlayers + 1][];
        for (int who = 0; who <= this.numPlayers; ++who)
            this.board[who] = that.board[who].clone();
        this.counts = that.counts.clone();
        this.remaining = that.remaining;
        this.lastCell = that.lastCell;
    }

    @Override
    public final void init(final Object resolver, final Object json) throws FactoryException
    {
        super.init(resolver, json);

        this.board = new int[this.numPlayers + 1][this.topology.cellCount()];
        this.counts = new int[this.numPlayers + 1];
        final Random r = new Random(this.seed);

        for (int cell : this.topology.liveCells())
        {
            for (int who = 1; who <= this.numPlayers; ++who)
            {
                this.board[who][cell] = 1;
                this.counts[who]++;
            }
            // Capacity runs from numPlayers to numPlayers + 2. With two players, a cell holding
            // its two starting pieces has room for 0 to 2 more.
            this.board[0][cell] = numPlayers + r.nextInt(3);
        }

        this.remaining = this.topology.liveCells().length / 2;
        this.lastCell = -1;
    }

    @Override
    public final List<ActionInstance> generateActions()
    {
        if (!this.actions.isEmpty())
            return this.actions;

        if (this.lastCell >= 0)	// Pieces must be moved out of the cell just hit.
		{
            for (int[] ray : this.topology.radials()[this.lastCell])
			{
                for (int to : ray)
				{
                    // A cell already hit has capacity 0 and blocks the rest of the ray.
                    if (this.board[0][to] == 0)
                        break;
                    int population = 0;
                    for (int who = 1; who <= this.numPlayers; ++who)
                        population += this.board[who][to];
                    // A target is offered only if it has spare room: capacity 3 holding 2 pieces
                    // can take one more.
                    if (population < this.board[0][to])
                        this.actions.add(new Translate(this.lastCell, to));
                }
            }
        }
		else // Can add.
            for (int cell : this.topology.liveCells())
			if (this.board[0][cell] > 0)
                this.actions.add(new Add(cell));

        // With no room anywhere, the pass leads to advp, which removes the pieces left in the hit
        // cell.
        if (this.actions.isEmpty())
            this.actions.add(new ForcedPass());

        return this.actions;
    }

    @Override
    public final void applyAction(final ActionInstance ai)
    {
        // Removing the lastCell and mover terms here and adding the new ones at the end keeps the
        // hash right even when the move changes either.
        if (this.lastCell >= 0)
            this.hash ^= hashes[0][this.lastCell];
        this.hash ^= this.phashes[this.mover];

        if (ai instanceof Add)
		{
            this.lastCell = ai.toCell(this);
            // The capacity term is XOR-ed out before capacity drops to 0. The mover is not
            // advanced, so the same player goes on to the moving phase.
            this.hash ^= hashes[this.board[0][this.lastCell]][this.lastCell];
            this.board[0][this.lastCell] = 0;
            this.remaining--;
        }
		else if (ai instanceof Translate)
		{
            // Remove one piece from lastCell, taking the mover's first if present
            int who = this.mover;
            // Looks for the mover's pieces first, then the next players in turn, wrapping after
            // numPlayers. It relies on lastCell holding a piece, which moreMoves checks after each
            // move.
            while (this.board[who][this.lastCell] == 0)
			{
                ++who;
                if (who > numPlayers)
                    who = 1;
            }
            // Each piece-count change swaps the term at row (who << 3) | count. For example,
            // player 2 going from 3 to 2 pieces XORs rows 19 and 18.
            this.hash ^= hashes[(who << 3) | this.board[who][this.lastCell]][this.lastCell];
            --this.board[who][this.lastCell];
            this.hash ^= hashes[(who << 3) | this.board[who][this.lastCell]][this.lastCell];
            final int to = ai.toCell(this);
            this.hash ^= hashes[(who << 3) | this.board[who][to]][to];
            ++this.board[who][to];
            this.hash ^= hashes[(who << 3) | this.board[who][to]][to];

            if (!moreMoves(this.lastCell))
                advp(); // No more moves:
        }
		else
            advp();

        this.hash ^= this.phashes[this.mover];
        if (this.lastCell >= 0)
            this.hash ^= hashes[0][this.lastCell];
    }

    private boolean moreMoves(final int cell)
	{
        for (int who = 1; who <= this.numPlayers; ++who)
            if (this.board[who][cell] > 0)
                return true;
        return false;
    }

    private void advp()
	{
        // Capture the last cell if possible.
        if (this.lastCell >= 0)
            for (int who = 1; who <= this.numPlayers; ++who)
                if (this.board[who][this.lastCell] > 0)
				{
                    this.hash ^= hashes[(who << 3) | this.board[who][this.lastCell]][this.lastCell];
                    this.counts[who] -= this.board[who][this.lastCell];
                    this.board[who][this.lastCell] = 0;
                    this.hash ^= hashes[(who << 3) | this.board[who][this.lastCell]][this.lastCell];
                }

        // Did we finish?
        if (this.remaining == 0)
		{
            // The highest count wins, and a tie for the highest gives -1. For example, counts 5
            // and 5 set winner 1 then -1, while 3 and 5 end with player 2.
            int max = 0;
            for (int who = 1; who <= this.numPlayers; ++who)
                if (this.counts[who] > max)
				{
                    this.winner = who;
                    max = this.counts[who];
                }
				else if (this.counts[who] == max)
                    this.winner = -1;
            this.hash ^= chashes[this.winner + 1];
        }
		
		// Clearing lastCell returns the next player to the adding phase.
		this.lastCell = -1;
        
		advancePlayer();
    }

    @Override
    public final List<Skin> skins()
	{
        final List<Skin> skins = super.skins();
        skins.add(new BoomSkin());
        skins.add(new TerrainSkin());
        return skins;
    }

	@Override
	public String getPlayerName(final int who)
	{
		return (who == 1 ? "Green" : "Red");
	}

    @Override
    protected String stateDescription()
	{
        final StringBuilder sb = new StringBuilder();

        sb.append(super.stateDescription());

        sb.append("\nMeteors remaining: ").append(this.remaining);

        for (int who = 1; who <= this.numPlayers; ++who)
            sb.append("\n").append(getPlayerName(who)).append(": ").append(this.counts[who]);

        return sb.toString();
    }

    @Override
    public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver)
	{
        final List<DrawableItem> drawables = super.drawables(resolver);

        for (int cell : this.topology.liveCells())
		{
            // Terrain keys are 0 for hit cells and capacity - numPlayers + 1 otherwise. With two
            // players, capacities 2 to 4 give keys 1 to 3.
            if (this.board[0][cell] == 0)
                drawables.add(new DrawableItem(cell, TerrainSkin.key(0)));
			else
                drawables.add(new DrawableItem(cell, TerrainSkin.key(this.board[0][cell] - this.numPlayers + 1)));
            for (int who = 1; who <= this.numPlayers; ++who)
                if (this.board[who][cell] > 0)
                    drawables.add(new DrawableItem(cell, BoomSkin.key(who, this.board[who][cell])));
        }

        return drawables;
    }

	@Override
    protected void drawText(final List<DrawableItem> result, final Drawer drawer, final String text, final int cell, final Color colour)
	{
		final String key = text + "#" + colour.getRGB();
		if (!drawer.containsKey(key))
		{
			final BufferedImage bi = FontUtilities.createShadowedText(text, 1.0, colour, drawer.cellSize(), drawer.cellSize());
			drawer.add(key, new ImageSet(-bi.getWidth() / 2, -bi.getHeight() / 2, 16, bi));
		}
       
		result.add(new DrawableItem(cell, key));
	}

    @Override
    public int[] getOwnedPieceCounts()
	{
        return super.countPieces(new int[0]);
    }

    @Override
    public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
	{
        final Random r = HashGenerator.classRng(getClass());
        // pieceDim is not used. Rows hold the lastCell marker in row 0, capacity values and the
        // (who << 3) | count piece entries.
        this.hashes = HashGenerator.hashArray2D(r, (this.numPlayers << 3) + 6, boardDim);
        this.phashes = HashGenerator.hashArray1D(r, playerDim);
        this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    @Override
    public void nullMove()
    {
        defaultNullMove();
    }
}
