/*
 * Plays a stacking game in which a move places a stack of one colour whose height is the number of
 * that colour's stacks seen from the cell along its rays. The arrays heights, owners and potential
 * together form one board state. setCell changes a cell, then recalculatePotential refreshes each
 * cell whose line of sight it touched, and playables marks where a colour's potential beats the
 * current height. The first three plies are an opening: the host places one white and one black
 * stack, then the guest picks a colour. After that, actions are the playable cells in ascending
 * order followed by a pass, and numPlayers consecutive passes score the game on a majority count,
 * with every change also applied to the incremental hash.
 */
package game.zapawa.tumbleweed;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.Option;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.Colours;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class TumbleweedGame extends BaseGame 
{	
	/**
	 * For each colour and cell, this counts that colour's stacks that are the first occupied cell
	 * on a ray from the cell; row 0 is unused.
	 */
	private int[][] potential;
	/**
	 * Stack height per cell, 0 when empty; an occupied cell with no owner bit is the neutral
	 * centre stack.
	 */
	private int[] heights;
	private Context2D context;
	private IBitBoard2D[] owners;
	/**
	 * A bit is set where that colour's potential exceeds the height, so placing there is legal.
	 */
	private IBitBoard2D[] playables;
	/**
	 * Colour (1 white, 2 black) of the side to move; advancePlayer flips it together with mover,
	 * so colour == mover exactly when the host plays white.
	 */
	private int colour;
	private String display;
	private boolean swapAllowed;
	/**
	 * Hash keys per stack height and cell; with 7 rows, any height written by setCell must stay
	 * below 7.
	 */
	private long[][] htHashes;

	/**
	 * Stride for the scan in evaluate; since 16097 is prime, it reaches every index once for any
	 * action count below it.
	 */
	private static final int BIG_PRIME = 16097;

	public TumbleweedGame()
	{

	}

	@Override
	public final TumbleweedGame deepCopy()
	{
		return new TumbleweedGame(this);
	}

	/**
	 * Copies the state; the height hash table is shared rather than regenerated.
	 * 
	 * @param that the game to clone
	 */
	public TumbleweedGame(TumbleweedGame that)
	{
		super(that);
		heights = that.heights.clone();
		colour = that.colour;
		context = that.context; //immutable
		display = that.display;
		swapAllowed = that.swapAllowed;
		// Index 0 stays null, matching init, so only colours 1 and 2 are copied.
		owners = new IBitBoard2D[this.numPlayers + 1];
		playables = new IBitBoard2D[this.numPlayers + 1];
		potential = new int[numPlayers + 1][];

		for (int who = 1; who <= this.numPlayers; ++who)
		{
			owners[who] = that.owners[who].deepCopy();
			playables[who] = that.playables[who].deepCopy();
			potential[who] = that.potential[who].clone();
		}
		htHashes = that.htHashes;
	}

	@Override
	public final void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		potential = new int[this.numPlayers + 1][topology.cellCount()];
		heights = new int[topology.cellCount()];
		context = new Context2D(topology.dimensions());
		owners = new IBitBoard2D[this.numPlayers + 1];
		playables = new IBitBoard2D[this.numPlayers + 1];
		for (int who = 1; who <= numPlayers; ++who)
		{
			owners[who] = context.createBitBoard2D();
			playables[who] = context.createBitBoard2D();
		}
		// The middle cell gets a neutral height-2 stack, hashed with the neutral piece key and
		// given no owner bit, so it blocks sight lines but adds to no one's potential.
		int centre = topology.cellCount() / 2;
		this.heights[centre] = 2;
		hash ^= hashes[0][centre];
		display = JSONUtilities.findString(json, "display", "legal");
		swapAllowed = JSONUtilities.findBoolean(json, "swapAllowed", true);
		// Read after super.init so that colour starts equal to mover.
		this.colour = mover;//Initialise after Setup
	}

	@Override
	public String name()
	{
		return super.defaultName();
	} //override as desired

	@Override
	public String getInitialStateDescription()
	{
		//return like a .pos of entire state (so a searchexec child can boot at this state)
		return super.getInitialStateDescription();
	}

	@Override
	public final List<ActionInstance> generateActions()
	{
		// actions acts as a cache that resetActions clears after each move, so repeated calls
		// reuse the list.
		if (!actions.isEmpty())
		{
			return actions;
		}
		else if (histCount < 3)
		{
			switch (histCount)
			{
				case 0:
				case 1:
					// Opening placements may go on any empty cell, whatever its potential.
					for (int cell : topology.liveCells())
					{
						if (heights[cell] == 0)
						{
							actions.add(new Add(cell));
						}
					}
					return actions;
				case 2:
					actions.add(new Option(1, "Play White (first)"));
					actions.add(new Option(2, "Play Black (second)"));
					return actions;
			}
		}
		// Set bits come in ascending cell order, so action n is the nth playable cell and the pass
		// is always last; applyNthAction and isGoodMove rely on this layout.
		for (int cell = playables[colour].nextSetBit(0); cell >= 0; cell = playables[colour].nextSetBit(cell + 1))
		{
			actions.add(new Add(cell));
		}
		actions.add(new VoluntaryPass());
		return actions;
	}

	@Override
	public int numActions()
	{
		if (histCount < 3)
		{
			switch (histCount)
			{
				case 0:
				case 1:
					// Empty cells are the live cells minus the centre stack and the histCount
					// stones placed so far; for example, 61 live cells give 60 and then 59.
					return topology.liveCells().length - histCount - 1;
				case 2:
					return 2;
			}
		}
		return playables[colour].cardinality() + 1;//pass
	}

	@Override
	public void applyNthAction(int n)
	{
		long oldHash = this.hash;
		switch (histCount)
		{
			case 0:
			case 1:
				// Opening index n maps to a cell through the generated list, since empty cells are
				// not tracked in a bitboard.
				applyAddAction(generateActions().get(n).toCell(this));
				break;
			case 2:
				applyOption(n);
				break;
			default:
				if (n == (numActions() - 1))
				{
					applyPass();
				}
				else
				{
					applyAddAction(playables[colour].nthSetBit(n));
				}
				break;
		}
		++histCount;
		// Records the combined XOR of every hash change this action made.
		lastHashDelta = oldHash ^ this.hash;
		resetActions();
	}

	@Override
	public void applyAction(ActionInstance rawAi)
	{
		throw new UnsupportedOperationException("Use applyNthAction instead");
	}

	@Override
	public String actionDescription(int n)
	{
		generateActions();
		return actions.get(n).notation(this);
	}

	@Override
	public void applyActionOrIndex(int n, ActionInstance action)
	{
		applyNthAction(n);
	}

	private final void applyAddAction(int to)
	{
		if (histCount < 3)
		{
			switch (histCount)
			{
				case 0:
					// Opening stacks are always height 1 and go to colours 1 then 2 regardless of
					// mover; advancing only after the second stack puts the guest on move for the
					// colour choice.
					setCell(to, 1, 1);
					return;
				case 1:
					setCell(to, 2, 1);//second player is 2
					advancePlayer();//play first
					return;
				default:
					throw new UnsupportedOperationException("Unreachable code!");//compiler has difficulty determining reachability
			}
		}
		// The pass counter is part of the hash, so its old key is removed and the key for zero is
		// added around the reset.
		hash ^= chashes[consecutivePasses];
		// The new stack's height is the mover's potential there, replacing whatever stood on the
		// cell; for example, a cell seen by three white stacks becomes a white 3-stack.
		setCell(to, this.colour, potential[colour][to]);
		consecutivePasses = 0;
		hash ^= chashes[consecutivePasses];
		advancePlayer();
	}

	private final void applyOption(int choice)
	{
		// Choice 0 flips colour without changing mover, so the guest moves next with white;
		// otherwise advancePlayer lets the host move next with white. When swapping is disabled,
		// the first branch is always taken.
		if (choice == 0 || !swapAllowed)
		{
			colour ^= 3;
			hash ^= phashes[0];
		}
		else
		{
			advancePlayer();
		}
	}

	private final void applyPass()
	{
		hash ^= chashes[consecutivePasses];
		++consecutivePasses;
		// Reaching numPlayers consecutive passes scores the game; the hash and turn still advance
		// afterwards.
		if (consecutivePasses >= numPlayers)
		{
			calcWinner();
		}
		hash ^= chashes[consecutivePasses];
		advancePlayer();
	}

	private void calcWinner()
	{
		// A strict majority is needed: with 61 live cells the threshold is 30, so 31 stacks win,
		// and 30 against 30 is a draw (-1).
		int threshhold = topology.liveCells().length / 2;
		// Neither side holding a majority is a draw
		if (owners[1].cardinality() > threshhold)
		{
			// owners[1] is white, so the winning player id depends on who took white; colour ==
			// mover means the host (1) did.
			winner = colour == mover ? 1 : 2;
		}
		else if (owners[2].cardinality() > threshhold)
		{
			winner = colour == mover ? 2 : 1;
		}
		else
		{
			winner = -1;
		}
	}

	@Override
	public String getPlayerName(int playerId)
	{
		if (histCount < 3) //Override as desired
		{
			return playerId == 1 ? "Host" : "Guest";
		}
		else
		{
			if (mover == colour)
			{
				return playerId == 1 ? "Host(white)" : "Guest(black)";
			}
			else
			{
				return playerId == 1 ? "Host(black)" : "Guest(white)";
			}
		}
	}

	@Override
	public final String stateDescription()
	{
		//Return a description for each state e.g. "white places first piece"
		if (histCount < 3)
		{
			switch (histCount)
			{
				case 0:
					return "Host to place a white 1-stack";
				case 1:
					return "Host to place a black 1-stack";
				case 2:
					return "Guest to choose white(first) or black(second)";
			}
		}
		return super.stateDescription()
				+ "\nWhite:"
				+ this.owners[1].cardinality()
				+ "\nBlack:"
				+ this.owners[2].cardinality();
	}

	@Override
	protected void advancePlayer()
	{
		hash ^= phashes[mover];
		lastPlayer = mover;
		// Player ids and colours both alternate between 1 and 2 through XOR with 3.
		mover ^= 3;//state machine
		colour ^= 3;
		hash ^= phashes[mover];
	}

	/**
	 * Returns the owner colour of a cell, or 0 for empty and neutral cells; 0 also indexes the
	 * neutral piece hash.
	 */
	private int colour(int cell)
	{
		if (owners[1].get(cell))
		{
			return 1;
		}
		else if (owners[2].get(cell))
		{
			return 2;
		}
		return 0;
	}

	private void setCell(int to, int who, int height)
	{
		// The old owner and height keys of an occupied cell are removed first, so the hash
		// reflects exactly one stack per cell.
		if (heights[to] > 0)
		{
			hash ^= hashes[colour(to)][to];
			hash ^= htHashes[heights[to]][to];
		}
		owners[who].set(to);
		// Clearing the other colour's bit turns an enemy or neutral stack into the mover's.
		owners[who ^ 3].clear(to);
		heights[to] = height;
		hash ^= hashes[who][to];
		hash ^= htHashes[height][to];
		recalculatePotential(to);
		// Refresh potential along each ray up to and including the first occupied cell
		for (int[] ray : topology.radials()[to])
		{
			for (int cell : ray)
			{
				recalculatePotential(cell);
				if (heights[cell] > 0)
				{
					break;
				}
			}
		}
	}

	private void recalculatePotential(int to)
	{
		potential[1][to] = 0;
		potential[2][to] = 0;
		for (int[] ray : topology.radials()[to])
		{
			for (int cell : ray)
			{
				if (owners[1].get(cell))
				{
					++potential[1][to];
				}
				else if (owners[2].get(cell))
				{
					++potential[2][to];
				}
				// Any stack, including the neutral one, blocks the ray, but only owned stacks are
				// counted.
				if (heights[cell] > 0)
				{
					break;
				}
			}
		}
		// Placing needs potential strictly above the height: an empty cell needs 1, and a 2-stack
		// can only be replaced with potential 3 or more.
		if (potential[1][to] > heights[to])
		{
			playables[1].set(to);
		}
		else
		{
			playables[1].clear(to);
		}
		if (potential[2][to] > heights[to])
		{
			playables[2].set(to);
		}
		else
		{
			playables[2].clear(to);
		}
	}

	@Override
	public final List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new TumbleweedPieceSkin());//can add more skins to list
		return skins;
	}

	@Override
	public final List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> drawables = super.drawables(resolver);
		for (int cell : topology.liveCells())
		{
			if (heights[cell] > 0)
			{
				if (colour(cell) != 0)
				{
					// Stacks are drawn by height and owner; neutral stacks use skin index 3.
					drawables.add(new DrawableItem(cell, TumbleweedPieceSkin.key(heights[cell], colour(cell))));
				}
				else
				{
					drawables.add(new DrawableItem(cell, TumbleweedPieceSkin.key(heights[cell], 3)));
				}
			}
		}
		if (histCount > 2)//no actions to display before opening position
		{
			switch (display)
			{
				case "off":
					//no display when off
					break;
				case "legal":
					for (int cell = playables[colour].nextSetBit(0); cell >= 0; cell = playables[colour].nextSetBit(cell + 1))
					{
						// Each legal cell gets a small marker labelled with the height a placement
						// there would create.
						drawables.add(new DrawableItem(cell, TumbleweedPieceSkin.key(potential[colour][cell], 0) + "x"));
					}
					break;
				case "non-suicidal":
					for (int cell = playables[colour].nextSetBit(0); cell >= 0; cell = playables[colour].nextSetBit(cell + 1))
					{
						if (potential[colour][cell] > 0)
						{
							// Each candidate is tried on a copy, with histCount raised by hand
							// because applyAddAction does not raise it. If the opponent, now on
							// move in the copy, cannot replay the cell, it gets the normal marker;
							// otherwise it gets a red x.
							TumbleweedGame tg = this.deepCopy();
							tg.applyAddAction(cell);
							++tg.histCount;
							if (!tg.playables[tg.colour].get(cell))
							{
								drawables.add(new DrawableItem(cell, TumbleweedPieceSkin.key(potential[colour][cell], 0) + "x"));
							}
							else
							{
								drawText(drawables, (Drawer) resolver, "x", cell, Colours.RED.getColour());
							}
						}
					}
					break;
			}
		}
		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		return super.countPieces(new int[0]);
	}

	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		Random r = HashGenerator.classRng(this.getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
		htHashes = HashGenerator.hashArray2D(r, 7, boardDim);
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}

	@Override
	public void evaluate()
	{
		if (histCount >= 3)
		{
			// Runs a random playout to the end. From a random start the scan steps by BIG_PRIME
			// modulo the action count; for example, 4 actions starting at 1 visit 1, 2, 3, 0,
			// since 16097 mod 4 is 1. The first acceptable pick is taken: a pass only once someone
			// holds a majority, or a move that isGoodMove approves.
			while (!this.isTerminal())
			{
				int numActions = numActions();
				int start = ThreadLocalRandom.current().nextInt(numActions);
				int offset = 0, PASS = numActions - 1, move = PASS;
				for (; offset < numActions; ++offset)
				{
					move = (start + (offset * BIG_PRIME)) % numActions;
					// Only pass once one side holds a majority
					if (allowPass() && move == PASS)
					{
						break;
					}
					// Otherwise take a non-suicidal move
					if (move != PASS && isGoodMove(move))
					{
						break;
					}
				}
				// If the scan finds nothing (offset reaches numActions) or stops on its last step,
				// the side passes.
				applyNthAction((offset < PASS) ? move : PASS);
			}
		}
		else
		{
			while (!this.isTerminal())
			{
				// During the opening, moves follow the first entry of recommendedMoveOrder.
				int[] order = recommendedMoveOrder(mover, -1, -1, -1);
				applyNthAction(order[0]);
			}
		}
	}

	private boolean allowPass()
	{
		int threshhold = topology.liveCells().length / 2;
		// Applies the same majority test as calcWinner, which keeps playouts and move ordering
		// from passing early.
		if (owners[1].cardinality() > threshhold || owners[2].cardinality() > threshhold)
		{
			return true;
		}
		return false;
	}

	@Override
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits)
	{
		int[] order = super.recommendedMoveOrder(searchPlayer, maxDepth, currentDepth, numVisits);
		// The last index is treated as the pass, matching generateActions. The filtered order is
		// used only if it keeps at least two choices; otherwise the full order is returned.
		if (histCount >= 3 && order.length >= 3)
		{
			int[] results = new int[order.length];
			int pos = 0;
			for (int oidx : order)
			{
				if (((oidx == (order.length - 1)) && allowPass()) || ((oidx != (order.length - 1)) && isGoodMove(oidx)))
				{
					results[pos++] = oidx;
				}
			}
			if (pos > 1)
			{
				return Arrays.copyOf(results, pos);
			}
		}
		return order;
	}

	private final boolean isGoodMove(int eidx)
	{
		// eidx is an action index, which equals the rank among playable cells because the pass
		// comes last.
		final int cell = playables[colour].nthSetBit(eidx);
		boolean isFriend = (owners[colour].get(cell));
		int enemyPotential = potential[(colour ^ 3)][cell];
		int ourPotential = potential[colour][cell];
		// Replacing an own stack counts only as a block: the enemy could take the cell, and our
		// new height would equal its potential, shutting it out. Any other cell is good when our
		// resulting height at least matches the enemy's potential; if we see 2 and the enemy sees
		// 3, the enemy could retake it, so the move is skipped.
		if ((isFriend && enemyPotential > heights[cell] && ourPotential == enemyPotential)
				|| (!isFriend && ourPotential >= enemyPotential))
		{
			return true;
		}
		return false;
	}
}
