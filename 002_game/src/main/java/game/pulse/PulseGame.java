package game.pulse;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.world.topology.Cell;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Pulse on a hex board. Every tile marks some of its six sides: type 0 one side, type 1 two
 * opposite sides, type 2 three alternate sides. A turn steps a tile to a neighbouring empty cell
 * or turns it to another rotation; then the tile pulses from each marked side along that line,
 * and the first tile met is destroyed if it is an enemy. A player with no tiles left loses.
 */
public final class PulseGame extends BaseGame
{
	/** Names of each rotation, by type: the marked sides, as hex directions clockwise from NW. */
	public static final String[][] PIECE_ROTATONS = {
			{ "NW", "NE", "E", "SE", "SW", "W" },
			{ "NW+SE", "NE+SW", "E+W" },
			{ "NW+E+SW", "NE+SE+W" } };
	/** The step between marked sides, by type. */
	private static final int[] SIDE_STEP = { 6, 3, 2 };

	/** [who][piece] the cell, -1 once destroyed. */
	public int[][] on;
	/**
	 * Types never change after setup, so copies share this array; rotations are cloned.
	 */
	int[][] types, rotations;
	private long[][][] pieceHashes;

	public PulseGame()
	{
	}

	public PulseGame(PulseGame that)
	{
		super(that);
		on = copy(that.on);
		types = that.types;
		rotations = copy(that.rotations);
		// The hash table is shared between copies and never written after initHashes.
		pieceHashes = that.pieceHashes;
	}

	private static int[][] copy(int[][] a)
	{
		int[][] b = new int[a.length][];
		for (int i = 0; i < a.length; ++i)
			b[i] = a[i].clone();
		return b;
	}

	@Override
	public PulseGame deepCopy()
	{
		return new PulseGame(this);
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		// Each player's arrays stay empty until the start section fills them; index 0 is unused.
		on = new int[numPlayers + 1][0];
		types = new int[numPlayers + 1][0];
		rotations = new int[numPlayers + 1][0];
		hash = phashes[mover];
		processMglStartSection(json);
	}

	/** The start cells of a player; the tiles' types go 0, 1, 2, 0 … */
	@Override
	protected void setPiecesForOwner(int owner, String... posns)
	{
		on[owner] = new int[posns.length];
		types[owner] = new int[posns.length];
		rotations[owner] = new int[posns.length];
		for (int i = 0; i < posns.length; ++i)
		{
			Cell c = topology.descriptionToCell(posns[i]);
			on[owner][i] = c.cellId;
			// With three types, a player's tiles cycle 0, 1, 2, 0, …
			types[owner][i] = i % PIECE_ROTATONS.length;
			// Player 2's tiles face the other way.
			rotations[owner][i] = owner == 1 ? 0 : PIECE_ROTATONS[types[owner][i]].length - 1;
			hash ^= pieceHash(owner, i);
		}
	}

	@Override
	protected void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		super.initHashes(pieceDim, boardDim, playerDim);
		Random r = new Random(HashGenerator.classRng(getClass()).nextLong());
		// Indexed [who][rotation][cell + 1], so a destroyed tile at -1 still has a key.
		pieceHashes = HashGenerator.hashArray3D(r, playerDim, 6, boardDim + 1);
	}

	private long pieceHash(int who, int i)
	{
		return pieceHashes[who][rotations[who][i] % 6][on[who][i] + 1];
	}

	public int getTypeForCell(int cell)
	{
		for (int who = 1; who <= numPlayers; ++who)
			for (int i = 0; i < on[who].length; ++i)
				if (on[who][i] == cell)
					return types[who][i];
		return -1;
	}

	private int[] pieceAt(int cell)
	{
		for (int who = 1; who <= numPlayers; ++who)
			for (int i = 0; i < on[who].length; ++i)
				if (on[who][i] == cell)
					return new int[] { who, i };
		return null;
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		if (!actions.isEmpty() || winner != 0)
			return actions;
		for (int i = 0; i < on[mover].length; ++i)
		{
			int cell = on[mover][i];
			// Destroyed tiles neither move nor turn.
			if (cell < 0)
				continue;
			for (int to : topology.neighbours()[cell])
				if (pieceAt(to) == null)
					actions.add(new Translate(cell, to));
			// Every rotation of the tile's type except the current one.
			for (int r = 0; r < PIECE_ROTATONS[types[mover][i]].length; ++r)
				if (r != rotations[mover][i])
					actions.add(new RotatePulsePiece(cell, i, r));
		}
		// A player with no tiles left still gets a move, so the turn passes.
		if (actions.isEmpty())
			actions.add(new ForcedPass());
		return actions;
	}

	@Override
	protected void applyAction(ActionInstance ai)
	{
		int i = -1;
		if (ai instanceof RotatePulsePiece)
		{
			i = ((RotatePulsePiece) ai).pieceIndex;
			hash ^= pieceHash(mover, i);
			rotations[mover][i] = ((RotatePulsePiece) ai).rotation;
			hash ^= pieceHash(mover, i);
		}
		else if (ai instanceof Translate)
		{
			// The mover's own tile stands on the from cell; [1] is its index.
			i = pieceAt(((Translate) ai).getFrom())[1];
			hash ^= pieceHash(mover, i);
			on[mover][i] = ((Translate) ai).getTo();
			hash ^= pieceHash(mover, i);
		}
		// A pass leaves i at -1, so nothing pulses.
		if (i >= 0)
			pulse(i);
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
	}

	/** Destroys the first tile on each marked side's line if it is an enemy. */
	private void pulse(int i)
	{
		int type = types[mover][i];
		// Sides run from the rotation in steps of 6, 3 or 2. Type 1 at rotation 2 fires sides 2
		// and 5 (E and W); type 2 at rotation 1 fires 1, 3 and 5.
		for (int side = rotations[mover][i]; side < 6; side += SIDE_STEP[type])
			for (int cell : topology.radials()[on[mover][i]][side])
			{
				int[] hit = pieceAt(cell);
				if (hit == null)
					continue;
				if (hit[0] != mover)
				{
					hash ^= pieceHash(hit[0], hit[1]);
					on[hit[0]][hit[1]] = -1;
					// The destroyed tile is rehashed at cell -1, so the hash tells destroyed tiles
					// apart.
					hash ^= pieceHash(hit[0], hit[1]);
					if (Arrays.stream(on[hit[0]]).allMatch(c -> c < 0))
						winner = mover;
				}
				// The first tile met stops the pulse on this line, even one of the mover's own.
				break;
			}
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new PulsePieceSkin());
		return skins;
	}

	@Override
	protected List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> drawables = super.drawables(resolver);
		for (int who = 1; who <= numPlayers; ++who)
			for (int i = 0; i < on[who].length; ++i)
				if (on[who][i] >= 0)
					drawables.add(new DrawableItem(on[who][i], PulsePieceSkin.key(who, types[who][i], rotations[who][i])));
		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] counts = new int[numPlayers + 1];
		for (int who = 1; who <= numPlayers; ++who)
			for (int c : on[who])
				if (c >= 0)
					counts[who]++;
		return counts;
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
