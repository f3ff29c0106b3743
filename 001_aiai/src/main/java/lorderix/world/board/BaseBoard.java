package lorderix.world.board;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.GenericFactory;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.ReflectionHelper;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import lorderix.Stateful;
import lorderix.action.ActionGenerator;
import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.piece.Piece;

import world.board.skin.RectangleBoard;
import world.topology.SquareAll;

/**
 * General implementation of the {@link MglBoard} interface. This implementation may be suitable for many board games.
 * <p>
 * Implementation makes the following assumptions about the board topology:
 * <ul>
 * <li>Each live cell can be filled with a token, and takes a player id if owned</li>
 * <li>Dead cells are not recorded in <code>empties</code>, and are owned by -1</li>
 * <li>Topology is not changed during game</li>
 * </ul>
 */
public abstract class BaseBoard implements MglBoard
{

	protected Topology topology;

	// ----------------------------------------------
	// State
	// ----------------------------------------------

	// Last cell changed
	protected int lastCell = -1;

	// Unique ID (for transposition tables)
	protected long hash;

	// Owners:
	// owners[i] ∈ {-1,0,1,2,3, ...}
	// -1 for dead cells, 0 for empty cells
	protected int[] owners;

	// Empty cell tracking:
	// the first numEmpties entries of the empties list are the empty cells
	protected Empties empties;

	protected Groups groups;

	// Pieces placed on the board, if tracked
	protected Pieces pieces;

	// Random hash keys, indexed by owner then cell
	private static long[][] hashes;

	// Captured counts, indexed by the owner of the captured piece
	protected int[] captured;

	// General property map (copied by the copy constructor)
	protected final Map<String,Object> map = new HashMap<String,Object>();
	
	// Skin
	protected BoardSkin skin;
	
	// Constructor for state-copying children
	public BaseBoard()
	{
	}
	
	/**
	 * Copies every mutable array and tracker so that applying actions to the copy leaves the
	 * source unchanged; topology and skin stay shared.
	 */
	public BaseBoard(Stateful target)
	{
		if (target instanceof BaseBoard)
		{
			BaseBoard other = (BaseBoard) target;
			// Construct empty-cell list and free-cell list
			empties = new Empties(other.empties);
	
			groups = new Groups(other.groups);
			pieces = new Pieces(other.pieces);
			this.lastCell = other.lastCell;
			
			this.topology = other.topology;

			// Construct cell owners
			owners = new int[topology.cellCount()];
			
			this.hash = other.hash;
			this.captured = Arrays.copyOf(other.captured, other.captured.length);
			
			// The owners array was sized from the shared topology, so it holds exactly
			// other.owners.length entries.
			System.arraycopy(other.owners,0,this.owners,0,other.owners.length);
	
			map.clear();
			map.putAll(other.map);
			
			this.skin = other.skin;
		}
	}

	@Override
	public void init(Object context, Object cobj) throws FactoryException
	{
		Object topologyO = JSONUtilities.objectFromPath(cobj, "topology");
		topology = (Topology) GenericFactory.instance(context,topologyO,defaultTopology());
		
		Object skinO = JSONUtilities.objectFromPath(cobj, "skin");
		// The skin is built against the topology, so the topology has to be set first.
		skin = (BoardSkin) GenericFactory.instance(topology, skinO, RectangleBoard.class.getCanonicalName());

		int numCells;
		
		// Construct cell owners
		numCells = topology.cellCount();
		owners = new int[numCells];
		boolean[] deadCells = topology.deadCells();
		for (int i=0;i<numCells;i++)
		{
			if (deadCells[i])
			{
				// Dead cells are unowned
				owners[i] = -1;
			}
		}

		// Construct (empty) empty-cell list and free-cell list
		empties = new Empties(topology);
		// A disabled tracker keeps its arrays but ignores updates, so empty-cell queries become
		// stale.
		if (!JSONUtilities.findBoolean(cobj, "trackEmpties", mglDefaults()))
		{
			empties.disable();
		}

		// Construct (empty) groups
		groups = new Groups(topology);
		String sDirns = JSONUtilities.findString(cobj, "groupDirections", mglDefaults());
		groups.setDirections(topology,sDirns);
		if (!JSONUtilities.findBoolean(cobj, "trackGroups", mglDefaults()))
		{
			groups.disable();
		}

		pieces = new Pieces(topology);
		if (!JSONUtilities.findBoolean(cobj, "trackPieces", mglDefaults()))
		{
			pieces.disable();
		}
		
		// Random per-owner, per-cell hash keys, shared by all boards
		int maxPlayerId = ((MglGame)context).numAgents() + 1;
		// The key table is static and shared by all boards, so it is grown only when a game
		// needs more players or cells, keeping the keys it had for the boards that already exist.
		if (hashes==null || hashes.length<maxPlayerId || hashes[0].length<numCells)
		{
			System.out.println("Rebuilding board hashes");
			long[][] old = hashes;
			// Row 0 stays all zero because empty cells add nothing to the hash.
			hashes = new long[Math.max(maxPlayerId+1, old==null ? 0 : old.length)][Math.max(numCells, old==null ? 0 : old[0].length)];

			for (int p=1;p<hashes.length;p++)
			{
				for (int c=0;c<hashes[p].length;c++)
				{
					hashes[p][c] = old!=null && p<old.length && c<old[p].length ? old[p][c] : ThreadLocalRandom.current().nextLong();
				}
			}
		}
		
		hash = 0L;
		captured = new int[maxPlayerId+1];
	}

	@Override
	public Map<String,Object> mglDefaults()
	{
		Map<String,Object> hmp = new HashMap<String,Object>();
		hmp.put("trackEmpties", Boolean.TRUE);
		hmp.put("trackGroups", Boolean.FALSE);
		hmp.put("trackPieces", Boolean.FALSE);
		hmp.put("groupDirections", "all");
		hmp.put("topology", defaultTopology());
		return hmp;
	}

	@Override
	public Stateful deepCopy() 
	{
		return ReflectionHelper.invokeCopyConstructor(this);
	}

	@Override
	public String defaultTopology() 
	{
		return SquareAll.class.getCanonicalName();
	}


	@Override
	public void clear()
	{
		Arrays.fill(owners, 0);
		throw new UnsupportedOperationException("Not implemented yet");
	}

	@Override
	public int emptyCellCount()
	{
		return empties.emptyCellCount();
	}

	@Override
	public int[] emptyCellCopy()
	{
		return empties.emptyCellCopy();
	}

	@Override
	public int[] emptyCellRef()
	{
		return empties.emptyCellRef();
	}

	/**
	 * With apply false it only computes the hash the action would produce and leaves the board
	 * unchanged, which is how hash(ctx, ai) looks ahead.
	 */
	private long applyAction(ActionInstance temp,boolean apply)
	{
		ActionInstanceImpl ai = (ActionInstanceImpl) temp;
		switch ((BoardActionType)ai.actionType)
		{
		case ADD:
			if (ai.p3!=null)
			{
				return add(ai.p1,(Piece)ai.p3,apply);
			}
			else
			{
				return add(ai.p1,ai.p2,apply);
			}
		case REMOVE:
			return remove(ai.p1,apply);
		case SWAP:
			return swap(ai.p1,ai.p2,apply);
		case SWAP_SIDES:
			return swapSides(ai.p1,ai.p2,apply);
		case CHANGE_OWNER:
			return changeOwner(ai.p1, ai.p2,apply);
		case SET:
			BoardActions.KV kv = (BoardActions.KV)ai.p3;
			// Given no piece, or a negative cell, the key/value is a board property, which does
			// not affect the hash.
			Piece p = (ai.p1>=0) ? pieceAt(ai.p1):null;
			if (p==null)
			{
				// Set the board property
				return setProperty(kv.key,kv.value,apply);
			}
			else
			{
				// Set the piece property
				long old = p.hash();
				Object save = p.getProperty(kv.key);
				p.setProperty(kv.key,kv.value);
				long newHash = this.hash ^ old ^ p.hash();
				if (!apply)
				{
					// With apply false the piece property is set and then restored, so newHash
					// above reflects the new value while the piece ends up unchanged.
					p.setProperty(kv.key,save);
				}
				else hash = newHash;
				return newHash;
			}

		case TRANSLATE:
			return translate(ai.p1, ai.p2, apply);

		default:
			throw new UnsupportedOperationException("Don't know what to do with action type "+ai.actionType.getClass().getCanonicalName()+" value "+ai.actionType);
		}

	}

	@Override
	public void applyAction(Domain ctx,ActionInstance ai) 
	{
		applyAction(ai, true);
	}

	@Override
	public long hash()
	{
		return hash;
	}

	@Override
	public long hash(int cellId) 
	{
		// Empty (0) and dead (-1) cells contribute nothing to the hash.
		int o = owners[cellId];
		if (o<=0) 
		{
			return 0;
		}
		else
		{
			Piece p = pieceAt(cellId);
			if (p!=null)
			{
				return p.hash();
			}
			else
			{
				// Cells without a piece take the owner's random key for that cell.
				return hashes[o][cellId];
			}
		}
	}

	/**
	 * Returns the key the piece or token in from would have once it sits in to; this is used by
	 * moves and swaps.
	 */
	public long hash(int from,int to)
	{
		int o = owners[from];
		if (o<=0)
		{
			return 0;
		}
		else
		{
			Piece p = pieceAt(from);
			if (p!=null)
			{
				return p.hashInCell(to);
			}
			else
			{
				return o<hashes.length ? hashes[o][to] : -1;
			}
		}

	}

	@Override
	public long hash(Domain ctx,ActionInstance ai) 
	{
		// applyAction(ai,false) already returns the whole new hash, so this XORs it with the
		// current one.
		return hash ^ applyAction(ai,false);
	}

	@Override
	public int cellValue(int cellId)
	{
		Piece p = pieceAt(cellId);
		if (p!=null)
		{
			return p.uid();
		}
		else
		{
			// No piece: return cell owner
			return owners[cellId];
		}
	}
	
	@Override
	public int cellOwner(int cellId)
	{
		return owners[cellId];
	}

	@Override
	public boolean isEmpty(int cellId) 
	{
		if (owners[cellId]==0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public int addFromEmpty(int emptyCellId, int value)
	{
		int cellId = empties.deleteEntry(emptyCellId);

		// The old contribution of the cell is read before its owner changes
		hash ^= hash(cellId);
		owners[cellId] = value;
		lastCell = cellId;
		groups.merge(this,cellId);

		// Update piece value                          
		int valueIndex = (value==-1) ? 0 : value;
		// Owners beyond the key table XOR with -1, which flips every bit of the hash.
		hash ^= (valueIndex<hashes.length) ? hashes[valueIndex][cellId] : -1;
		return cellId;
	}

	@Override
	public void addIgnoreEmpties(int cellId, int value)
	{
		owners[cellId] = value;
		groups.merge(this,cellId);
	}

	@Override 
	public int nthEmptyCell(final int n)
	{
		return empties.emptyCellRef()[n]; 
	}

	@Override
	public int emptyCellIndex(final int cellId)
	{
		return empties.reverseRef()[cellId];
	}

	@Override 
	public long add(final int cellId,final int value,boolean apply)
	{
		int valueIndex = (value==-1) ? 0 : value;

		// Removes the old contribution of the cell and adds the new one; XOR lets the same
		// expression serve as both the preview and the update.
		long newHash = hash ^ hash(cellId) ^ ((valueIndex<hashes.length ? hashes[valueIndex][cellId] : -1));
		
		if (apply)
		{
			int save = owners[cellId];
			owners[cellId] = value;
	
			// Only a cell that was empty leaves the empties list; overwriting an owned cell counts
			// as capturing that owner's token.
			if (save==0)
			{				
				empties.deleteCell(cellId);
			}
			else if (save>0) markCapture(save); // Unowned don't count as captures 
	
			lastCell = cellId;
	
			// This merge keeps capture groups up to date 
			groups.merge(this,cellId);
			hash = newHash;
		}
		
		return newHash;
	}
	
	@Override
	public long add(final int cellId,final Piece piece,boolean apply)
	{
		// Computed before any change, since the later add(cellId,owner) sets hash on the owner key
		// and is then overwritten.
		long newHash = hash ^ hash(cellId) ^ piece.hashInCell(cellId);
		
		if (apply)
		{
			pieces.add(this,cellId,piece);
			add(cellId,piece.owner(),apply);
			
			hash = newHash;
		}
		
		return newHash;
	}

	@Override
	public long translate(int oldCell, int newCell,boolean apply)
	{
		// Clears both cells' old keys and adds the mover's key at its new cell.
		long newHash = hash ^ hash(oldCell) ^ hash(newCell) ^ hash(oldCell,newCell);

		if (apply)
		{
			// Capture piece
			int store = owners[newCell];
			if (store>0) markCapture(store);

			// Set cell to old cell
			owners[newCell] = owners[oldCell];
			groups.merge(this, newCell);
			lastCell = newCell;
			
			// Remove from old cell
			owners[oldCell] = 0;
			groups.delete(this, oldCell);
			
			// After a capture the target was never in empties, so only the vacated cell is added;
			// otherwise the empty entry moves from target to source.
			if (store>0)
			{
				empties.restoreCell(oldCell);
			}
			else
			{
				empties.addRemove(oldCell, newCell);
			}
			
			pieces.translate(this, oldCell, newCell);

			hash = newHash;
		}
		
		return newHash;	
	}


	@Override
	public long remove(final int cellId,boolean apply)
	{
		long newHash = hash ^ hash(cellId);

		if (apply)
		{
			int store=owners[cellId];
			owners[cellId] = 0;
	
			if (store != 0)
			{
				empties.restoreCell(cellId);
				markCapture(store);
			}
	
			lastCell = cellId;
			pieces.remove(this, cellId);
			groups.delete(this, cellId);
			
			hash = newHash;
		}
		
		return newHash;
		
	}
	
	// Count a captured piece against its owner
	private void markCapture(int who)
	{
		if (who<captured.length)
		{
			captured[who]++;
		}
	}

	@Override
	public long swap(int cell1, int cell2, boolean apply)
	{
		long newHash = hash;

		// Clears both cells and adds each occupant's key at the other cell.
		newHash = newHash ^ hash(cell1) ^ hash(cell2) ^ hash(cell1,cell2) ^ hash(cell2,cell1);
		
		if (apply)
		{
			int temp = owners[cell1];
			owners[cell1] = owners[cell2];
			owners[cell2] = temp;
			
			pieces.swap(this, cell1, cell2);
			lastCell = cell1;

			// Swapped with an empty cell, the empty entry moves to the cell left
			if (temp==0 && owners[cell1]!=0) empties.addRemove(cell2, cell1);
			else if (temp!=0 && owners[cell1]==0) empties.addRemove(cell1, cell2);
			for (int cell : new int[] {cell1, cell2})
			{
				if (owners[cell]>0) groups.merge(this, cell); else groups.delete(this, cell);
			}
			hash = newHash;
		}
		
		return newHash;

	}
	
	@Override
	public long changeOwner(int cell,int owner,boolean apply)
	{
		long newHash = hash ^ hash(cell);
		Piece p = pieceAt(cell);
		// A cell without a piece uses the raw key table, where an owner past its end flips every
		// bit.
		newHash ^= (p==null) ? ((owner<hashes.length) ? hashes[owner][cell] : -1) : p.hashWithOwner(owner);
		if (apply)
		{
			pieces.changeOwner(cell,owner);
			owners[cell] = owner;
			hash = newHash;
		}
		return newHash;
	}

	@Override
	public long swapSides(int owner1,int owner2, boolean apply)
	{
		long newHash = hash;

		// Only cells owned by owner1 or owner2 are XORed out and back in with the other owner.
		for (int cellId=0;cellId<owners.length;cellId++)
		{
			int cellValue = owners[cellId];
			Piece p = pieces.pieceAt(cellId);

			if (cellValue==owner1 || cellValue==owner2) newHash ^= hash(cellId);

			if (cellValue==owner1)
			{
				if (apply)
				{
					if (p!=null) p.setOwner(owner2);
					owners[cellId] = owner2;
				}
				
				newHash ^= (p==null) ? ((owner2<hashes.length) ? hashes[owner2][cellId] : -1) : p.hashWithOwner(owner2);
			}
			else if (cellValue==owner2)
			{
				if (apply)
				{
					if (p!=null) p.setOwner(owner1);
					owners[cellId] = owner1;
				}
				newHash ^= (p==null) ? ((owner1<hashes.length) ? hashes[owner1][cellId] : -1) : p.hashWithOwner(owner1);
			}
		}

		if (apply) hash = newHash;
		return newHash;
	}

	@Override
	public Piece pieceAt(int cell)
	{
		return pieces.pieceAt(cell);
	}

	@Override
	public int lastCell() 
	{
		return lastCell;
	}

	@Override
	public int[] cells() 
	{
		return owners;
	}

	@Override
	public Topology topology() 
	{
		return topology;
	}

	@Override
	public Object getProperty(String key)
	{
		return map.get(key);
	}

	@Override
	public long setProperty(String key,Object value,boolean apply)
	{
		// Board properties don't contribute to the hash
		if (apply) map.put(key, value);
		return hash;
	}

	@Override
	public List<ActionGenerator> generators(int player) 
	{
		return pieces.generators(player);
	}

	@Override
	public Groups groups()
	{
		return groups;
	}

	@Override
	public int nextCell(int cellId, int direction)
	{
		return topology.adjacencies()[cellId][direction];
	}

	@Override
	public Empties empties()
	{
		return empties;
	}

	@Override
	public int[] captured()
	{
		return captured;
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = new ArrayList<Skin>();
		skins.add(skin);
		skins.addAll(pieces.skins());
		return skins;
	}
	
	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int who,Object context)
	{
		List<DrawableItem> results = new ArrayList<DrawableItem>();
		
		// Board skin items
		for (String s : skin.displayKeys(null))
		{
			results.add(new DrawableItem(-1,s));
		}
		
		// Amend with pieces
		results.addAll(pieces.drawables(viewerType, who, context));
		return results;
	}

}
