/*
 * Plays a two-player stacking tafl game for a minimax search, where each cell holds a stack of up
 * to three pieces and a stack moves its top piece exactly as many cells along a straight ray as
 * the stack is tall. init reads the starting pieces, the goal cells and the advancedGoal flag.
 * generateActions lists moves for the player whose colour tops a stack; the Defenders also move
 * king-topped stacks. applyAction pops and pushes pieces, checks the win conditions and hands the
 * turn over through advancePlayer. A king landing on an Invader keeps moving from lastCell to
 * cells not yet in visited. push, pop and applyAction keep the XOR hash current step by step, and
 * calcHeuristics scores positions for the search.
 */
package game.antoniou.paschalis;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Translate;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.action.standard.ForcedPass;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Cell;

import game.BaseGame;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class AlmaTaflGame extends BaseGame implements MinimaxGame
{
	/**
	 * Two-bit piece codes stored in the stacks. The king is 0, so it sets no bits, and only the
	 * height shows where it sits. The mover flips between 1 and 2 by XOR with 3.
	 */
	private static final int KING = 0;
	private static final int INVADERS = 1;
	private static final int DEFENDERS = 2;

	/**
	 * XOR hash key per cell, stack level (0 to 3) and piece code (0 to 2). It is created by
	 * initHashes.
	 */
	private long[][][] stackHashes;

	private Context2D context;
	/**
	 * Each cell's stack packed two bits per piece, bottom piece in bits 0-1. Bits above the top
	 * piece are always zero, so shifting by the top's offset yields its code alone.
	 */
	private int[] stacks;

	private int[] heights;
	/**
	 * For each cell within three steps of a goal along some ray: its greatest such distance (1 to
	 * 3). For all other cells: 0.
	 */
	private int[] keyLocations;
	private boolean advancedGoal;

	private IBitBoard2D goals;
	private IBitBoard2D throne;

	/**
	 * lastCell is the king's cell while it is still hopping (-1 otherwise), and visited holds the
	 * cells it has touched this turn.
	 */
	private int lastCell;
	private IBitBoard2D visited;

	public AlmaTaflGame()
	{
	}

	@Override
	public AlmaTaflGame deepCopy()
	{
		return new AlmaTaflGame(this);
	}

	/**
	 * Stacks, heights and visited are copied because moves change them. Hashes, context, goals,
	 * throne and keyLocations are shared, since only init writes them.
	 */
	public AlmaTaflGame(final AlmaTaflGame that)
	{
		super(that);

		this.stacks = that.stacks.clone();
		this.heights = that.heights.clone();

		this.lastCell = that.lastCell;

		this.visited = that.visited.deepCopy();

		this.advancedGoal = that.advancedGoal;
		this.stackHashes = that.stackHashes;
		this.context = that.context;

		this.goals = that.goals;
		this.throne = that.throne;

		this.keyLocations = that.keyLocations;
	}

	@Override
	public final void init(final Object resolver, final Object json) throws FactoryException
	{
		super.init(resolver, json);

		this.context = new Context2D(this.topology.dimensions());

		this.stacks = new int[this.topology.cellCount()];
		this.heights = new int[this.topology.cellCount()];
		this.keyLocations = new int[this.topology.cellCount()];
		this.lastCell = -1;
		this.visited = this.context.createBitBoard2D();

		this.throne = this.context.createBitBoard2D();

		this.advancedGoal = JSONUtilities.findBoolean(json,"advancedGoal",false);
		System.out.println("advancedGoal: " + this.advancedGoal);

		// push reads stackHashes, so initHashes must have run before the pieces are placed here.
		final List<Object> pieces = (List<Object>) JSONUtilities.objectFromPath(json,"world.pieces");

		for (final Object o : pieces)
		{
			final Map<String, Object> map = (Map<String, Object>) o;
			final String what = map.get("what").toString();
			final String[] cells = map.get("cells").toString().split(",");

			// "black" and "white" are aliases for the two sides, and an unknown kind is skipped.
			// The king's starting cell becomes the throne.
			switch (what)
			{
				case "king":
					final int cellId = this.topology.descriptionToCell(cells[0]).cellId;
					push(cellId,KING);
					this.throne.set(cellId);
					break;
				case "invaders":
				case "black":
					for (final String cell : cells)
					{
						push(this.topology.descriptionToCell(cell).cellId,INVADERS);
					}
					break;
				case "defenders":
				case "white":
					for (final String cell : cells)
					{
						push(this.topology.descriptionToCell(cell).cellId,DEFENDERS);
					}
					break;
				default:
					break;
			}
		}

		this.goals = this.context.createBitBoard2D();
		final String[] goalCells = JSONUtilities.objectFromPath(json,"world.goals").toString().split(",");
		for (final String cellName : goalCells)
		{
			final Cell call = this.topology.descriptionToCell(cellName);
			final int cellId = call.cellId;
			this.goals.set(cellId);
		}

		// mark cells within three steps of a goal with their greatest distance along any ray
		int cell = this.goals.nextSetBit(0);
		while (cell >= 0)
		{
			for (final int[] ray : this.topology.radials()[cell])
			{
				for (int d = 0; (d < 3) && (d < ray.length); ++d)
				{
					if (this.keyLocations[ray[d]] == 0)
					{
						this.keyLocations[ray[d]] = d + 1;
					}
					else
					{
						this.keyLocations[ray[d]] = Math.max(this.keyLocations[ray[d]],d + 1);
					}
				}
			}

			cell = this.goals.nextSetBit(cell + 1);
		}

		// The Invaders always move first.
		this.mover = INVADERS;
	}

	@Override
	public final List<ActionInstance> generateActions()
	{
		// The list is cached until applyActionOrIndex calls resetActions, so repeated calls cost
		// nothing.
		if (!this.actions.isEmpty()) { return this.actions; }

		// Mid-hop, only the hopping king may move, it may not return to a visited cell, and the
		// Defenders may end the hop with a voluntary pass.
		if (this.lastCell >= 0)
		{
			for (final int[] ray : this.topology.radials()[this.lastCell])
			{
				// The move length equals the stack height. For example, a height-2 stack lands on
				// ray[1], two cells away, and is skipped if the ray is shorter.
				if (ray.length >= this.heights[this.lastCell])
				{
					final int to = ray[this.heights[this.lastCell] - 1];
					if (!this.visited.get(to) && (this.heights[to] < 3))
					{
						this.actions.add(new Translate(this.lastCell,to));
					}
				}
			}

			this.actions.add(new VoluntaryPass());
			return this.actions;
		}

		for (final int from : this.topology.liveCells())
		{
			final int dist = this.heights[from];

			if (dist == 0)
			{
				continue;
			}

			final int what = peek(from);
			// Only the top piece decides control, so a stack topped by the king belongs to the
			// Defenders whatever lies beneath.
			if ((this.mover == what) || ((this.mover == DEFENDERS) && (what == KING)))
			{
				switch (what)
				{
					case KING:
						for (final int[] ray : this.topology.radials()[from])
						{
							if (ray.length >= dist)
							{
								final int to = ray[dist - 1];
								if (this.heights[to] < 3)
								{
									this.actions.add(new Translate(from,to));
								}
							}
						}
						break;
					case INVADERS:
						for (final int[] ray : this.topology.radials()[from])
						{
							if (ray.length >= dist)
							{
								final int to = ray[dist - 1];
								// Invaders may enter a goal or the throne only to land on the
								// king.
								if ((this.heights[to] < 3) && (!this.goals.get(to) || (peek(to) == KING)) && (!this.throne.get(to) || (peek(to) == KING)))
								{
									this.actions.add(new Translate(from,to));
								}
							}
						}
						break;
					case DEFENDERS:
						for (final int[] ray : this.topology.radials()[from])
						{
							if (ray.length >= dist)
							{
								final int to = ray[dist - 1];
								// Defenders may never cover the king, and never enter a goal or
								// the throne.
								if ((this.heights[to] < 3) && (peek(to) != KING) && !this.goals.get(to) && !this.throne.get(to))
								{
									this.actions.add(new Translate(from,to));
								}
							}
						}
						break;
					default:
						break;
				}
			}
		}

		// A side with no legal move must take a forced pass, and applyAction makes that side lose.
		if (this.actions.isEmpty())
		{
			this.actions.add(new ForcedPass(-1L));
		}

		return this.actions;
	}

	/**
	 * Stacks the piece code at the current height, XORs that level's key into the hash, then grows
	 * the height. The caller keeps the height below four.
	 */
	private final void push(final int cell, final int bit)
	{
		this.hash ^= this.stackHashes[cell][this.heights[cell]][bit];
		this.stacks[cell] |= bit << (2 * this.heights[cell]);
		++this.heights[cell];
	}

	private final int pop(final int cell)
	{
		--this.heights[cell];
		// The bits above the new top are zero, so the unmasked shift returns just the removed
		// piece's code. The same key is XORed out again, undoing push.
		final int rval = this.stacks[cell] >>> (2 * this.heights[cell]);
		final int mask = 0b11 << (2 * this.heights[cell]);
		this.stacks[cell] &= (~mask);
		this.hash ^= this.stackHashes[cell][this.heights[cell]][rval];
		return rval;
	}

	private final int peek(final int cell)
	{
		if (this.heights[cell] == 0)
		{
			return -1;
		}

		// Returns -1 for an empty cell. That is why callers also test heights before comparing
		// against KING, whose code is 0.
		final int offset = 2 * (this.heights[cell] - 1);
		return this.stacks[cell] >>> offset;
	}

	@Override
	public final void applyAction(final ActionInstance ai)
	{
		// The mover's key and the hop cell's key are XORed out here and back in at the end, so the
		// hash reflects the state after the move.
		this.hash ^= this.phashes[this.mover];
		if (this.lastCell >= 0)
		{
			this.hash ^= this.hashes[0][this.lastCell];
		}

		if (ai.isPass())
		{
			if (ai instanceof VoluntaryPass)
			{
				this.lastCell = -1;
				int cell = this.visited.nextSetBit(0);
				while (cell >= 0)
				{
					this.hash ^= this.hashes[1][cell];
					cell = this.visited.nextSetBit(cell + 1);
				}

				this.visited.clear();
				advancePlayer();
			}
			else
			{
				// The forced pass goes to the side that could not move, so the other side wins.
				this.winner = this.mover ^ INVADERS ^ DEFENDERS;
				this.hash ^= this.chashes[0];
				advancePlayer();
			}
		}
		else
		{
			final int from = ai.fromCell(this);
			final int to = ai.toCell(this);

			// Only the top piece moves, and covered is read before the push so it names the piece
			// being landed on.
			final int piece = pop(from);
			final int covered = peek(to);
			if ((this.heights[to] > 0) && (covered == KING))
			{
				// Covering the king wins for the mover.
				this.winner = this.mover;
			}

			push(to,piece);
			// Covering a Defender wins for the Invaders once no stack anywhere is topped by a
			// Defender.
			if ((covered == DEFENDERS) && noWhitePieces())
			{
				this.winner = INVADERS;
			}

			if (piece == KING)
			{
				if (this.goals.get(to) && !this.advancedGoal)
				{
					this.winner = this.mover;
				}

				// Landing on anything but an Invader ends the king's turn. Landing on an Invader
				// keeps the turn with the Defenders, so the king hops again next.
				if (covered != INVADERS)
				{
					this.lastCell = -1;
					int cell = this.visited.nextSetBit(0);
					while (cell >= 0)
					{
						this.hash ^= this.hashes[1][cell];
						cell = this.visited.nextSetBit(cell + 1);
					}

					this.visited.clear();
					advancePlayer();
				}
				else
				{
					// On the first hop, the start cell is also marked so the king cannot return to
					// it.
					if (this.lastCell < 0)
					{
						this.visited.set(from);
						this.hash ^= this.hashes[1][from];
					}

					this.lastCell = to;
					this.visited.set(to);
					this.hash ^= this.hashes[1][to];
				}
			}
			else
			{
				advancePlayer();
			}
		}

		if (this.lastCell >= 0)
		{
			this.hash ^= this.hashes[0][this.lastCell];
		}
		this.hash ^= this.phashes[this.mover];
	}

	private final boolean noWhitePieces()
	{
		for (final int cell : this.topology.liveCells())
		{
			if ((this.heights[cell] > 0) && (peek(cell) == DEFENDERS)) { return false; }
		}

		return true;
	}

	private final boolean kingInGoal()
	{
		int cell = this.goals.nextSetBit(0);
		while (cell >= 0)
		{
			if ((this.heights[cell] == 1) && (peek(cell) == KING)) { return true; }

			cell = this.goals.nextSetBit(cell + 1);
		}

		return false;
	}

	@Override
	protected final void advancePlayer()
	{
		this.lastPlayer = this.mover;
		this.mover = this.mover ^ INVADERS ^ DEFENDERS;

		// The game becomes a draw once the history reaches 500 moves, counting the one being
		// applied.
		if ((this.histCount + 1) >= 500)
		{
			this.winner = -1;
		}

		// In the advanced game, the king must still stand alone on a goal when the Defenders' turn
		// comes round again, that is, after surviving the Invaders' reply.
		if ((this.mover == DEFENDERS) && this.advancedGoal && kingInGoal())
		{
			this.winner = DEFENDERS;
			this.hash ^= this.chashes[0];
		}
	}

	@Override
	public final String getPlayerName(final int who)
	{
		return (who == INVADERS) ? "Invaders" : "Defenders";
	}

	@Override
	public final List<Skin> skins()
	{
		final List<Skin> skins = super.skins();

		skins.add(new StackSkin());

		return skins;
	}

	@Override
	public final List<DrawableItem> drawables(final Object resolver)
	{
		final List<DrawableItem> drawables = super.drawables(resolver);

		final Drawer drawer = (Drawer) resolver;

		for (final int cell : this.topology.liveCells())
		{
			if (this.heights[cell] > 0)
			{
				StackSkin.render(drawer,this.heights[cell],this.stacks[cell]);
				drawables.add(new DrawableItem(cell,StackSkin.key(this.heights[cell],this.stacks[cell])));
			}
		}

		return drawables;
	}

	@Override
	public final int[] getOwnedPieceCounts()
	{
		// Counts stacks by their top piece's code: index 0 counts king-topped stacks, 1 the
		// Invaders and 2 the Defenders.
		final int[] count = new int[this.numPlayers + 1];

		for (int cell = 0; cell < this.topology.cellCount(); ++cell)
		{
			if (this.heights[cell] > 0)
			{
				++count[peek(cell)];
			}
		}

		return count;
	}

	@Override
	public final String name()
	{
		return defaultName() + (this.advancedGoal ? " (advanced version)" : "");
	}

	@Override
	public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
	{
		final Random r = HashGenerator.classRng(getClass());

		this.hashes = HashGenerator.hashArray2D(r,pieceDim,boardDim);
		this.phashes = HashGenerator.hashArray1D(r,playerDim);
		this.chashes = HashGenerator.hashArray1D(r,playerDim + 2);

		// There are four heights (0 to 3) and three piece codes for each cell.
		this.stackHashes = HashGenerator.hashArray3D(r,boardDim,4,3);
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}

	@Override
	public final void applyActionOrIndex(final int n, final ActionInstance action)
	{
		try
		{
			final long oldHash = this.hash;

			applyAction(action);

			// If the move left the hash unchanged, the action's own hash is mixed in, so distinct
			// moves still give distinct hashes.
			if (oldHash == this.hash)
			{
				final long temp = action.relativeHash(null);
				if (temp != -1)
				{
					this.hash = this.hash ^ temp;
				}
			}

			++this.histCount;
			// The move count and the hash change are recorded, and the cached action list is
			// cleared for the next position.
			this.lastHashDelta = oldHash ^ this.hash;
			resetActions();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			this.winner = -4;
		}
	}

	@Override
	public final int[] calcHeuristics()
	{
		// The king earns 100 for each ray on which it could reach a goal now. An Invader stack
		// earns 125 per reachable king and a small guard bonus per reachable empty or occupied key
		// cell. Each Defender-topped stack earns 100.
		final int wtActivePiece = 100;
		final int wtPreGoal = 100;
		final int wtCheck = wtPreGoal + 25;
		final int wtOutpost = 10;
		final int wtGuard = debug ? 0 : 2;

		final int[] scores = new int[this.numPlayers + 1];

		for (final int cell : this.topology.liveCells())
		{
			final int dist = this.heights[cell];

			if (dist == 0)
			{
				continue;
			}

			switch (peek(cell))
			{
				case KING:
					for (final int[] ray : this.topology.radials()[cell])
					{
						if (ray.length >= dist)
						{
							final int to = ray[dist - 1];
							if (this.goals.get(to))
							{
								scores[DEFENDERS] += wtPreGoal;
							}
						}
					}
					break;
				case INVADERS:
					for (final int[] ray : this.topology.radials()[cell])
					{
						if (ray.length >= dist)
						{
							final int to = ray[dist - 1];
							if (this.heights[to] < 3)
							{
								if (peek(to) == KING)
								{
									scores[INVADERS] += wtCheck; // set check
								}

								if ((this.heights[to] == 0) || ((this.keyLocations[to] > 0) && (this.heights[to] > 0)))
								{
									scores[INVADERS] += wtGuard; // block key location
								}
							}
						}
					}
					break;
				case DEFENDERS:
					scores[DEFENDERS] += wtActivePiece;

					// A Defender stack shorter than its key distance gets 10 per piece. For
					// example, a lone Defender three steps from a goal scores 100 + 10 = 110.
					if (dist < this.keyLocations[cell])
					{
						scores[DEFENDERS] += (dist * 10);
					}

					break;
				default:
					break;
			}
		}

		return scores;
	}

	@Override
	public final boolean isHeuristic()
	{
		return true;
	}

	@Override
	public final boolean isStable()
	{
		return true;
	}

}
