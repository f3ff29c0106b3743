package lorderix.ops.game.op.action;

import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Region;
import aiai.core.world.topology.Topology;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.ops.OpException;
import lorderix.world.board.Groups;
import lorderix.world.board.MglBoard;

public class SurroundCapture extends ActionOp
{
	// The cells in the configured zones (all cells if no zones are given)
	int[] zoneCells;
	boolean[] cellRelevant;
	int[] directions;
	Topology t;
	int[][] adjacencies;

	public SurroundCapture()
	{
	}

	@Override
	public void init
	(
		Object resolver,
		Object mgl
	)
	throws
		FactoryException,
		OpException
	{
		super.init(resolver,mgl);
		this.t = ((MglGame)resolver).board().topology();
		this.adjacencies = this.t.adjacencies();
		this.cellRelevant = new boolean[this.t.cellCount()];

		final Object zones = JSONUtilities.objectFromPath(mgl,"zones",mglDefaults());
		if(zones instanceof List<?>) {
			for(final String s : (List<String>)zones) {
				markCells(this.cellRelevant,this.t,s);
			}
		}
		else if(zones instanceof String) {
			markCells(this.cellRelevant,this.t,(String)zones);
		}

		int zoneCellCount = 0;
		for(final boolean b : this.cellRelevant) {
			if(b) { ++zoneCellCount; }
		}

		// With no zones configured, or only empty ones, every cell is searched and marked
		// relevant.
		if(zoneCellCount>0) {
			System.out.println("SurroundCapture is restricting search to "+zoneCellCount+" cells");
			this.zoneCells = new int[zoneCellCount];
			int zc = 0;
			for(int i=0;i<this.cellRelevant.length;++i) {
				if(this.cellRelevant[i]) { this.zoneCells[zc++] = i; }
			}
		} else {
			this.zoneCells = new int[this.t.cellCount()];
			for(int i=0;i<this.t.cellCount();++i) {
				this.zoneCells[i] = i;
				this.cellRelevant[i] = true;
			}
		}

		final String directionName = JSONUtilities.findString(mgl,"directions",mglDefaults());
		this.directions = this.t.findDirections(directionName).directions;
	}

	static void markCells(final boolean[] cellRelevant, final Topology t, final String zone)
	{
		final int[] zoneCells = ((Region)t.namedRegions().get(zone)).cellIds;
		for(final int cellId : zoneCells) {
			cellRelevant[cellId] = true;
		}
	}

	@Override
	public Map<String,Object> mglDefaults()
	{
		final Map<String,Object> map = super.mglDefaults();
		map.put("zones",null);
		map.put("directions","all");
		return(map);
	}

	@SuppressWarnings("synthetic-access")
	@Override
	protected List<ActionInstanceImpl> processActions(final MglGame game,
													  final List<ActionInstanceImpl> source,
													  final List<ActionInstanceImpl> dest) {
		final MglBoard board = game.board();
		final Groups groups = board.groups();

		// First, we identify how many liberties each group has. This will allow
		// us to calculate very quickly which groups need reviewing.
		// This is counted over all the cells in the zones.
		final int[] allLiberties = groups.countLiberties(board,this.zoneCells.length,this.zoneCells,this.directions);
		final int[] owners = board.cells();

		// Start to run through the source actions
		final boolean[] groupListed = new boolean[groups.nextId];

		final int[][] groupCells = new int[groups.nextId][];
		for(int i=1;i<groups.nextId;++i) {
			groupCells[i] = groups.cells(i);
		}

		for(final ActionInstanceImpl ai : source)
		{
			// We consider all the actions in a move. If any of them violate
			// the self-capture rule, the entire thing is illegal. If none
			// of them violate the capture rule, then we further append all
			// the resulting capture actions.
			boolean illegal = false;


			// First we prepare a list of groups that might get captured by
			// this action. To ensure that we don't double count, we create
			// a boolean list that contains 'true' only once. We skip the
			// next-player-action object.

			final boolean[] groupChanged = new boolean[allLiberties.length];

			// We need to decouple this move from the subsequent series of
			// 'remove' actions so that it doesn't continue to look at positions
			// which have been cleared.
			final ActionInstanceImpl secondAction = ai.next;

			// Liberties are tracked per action on a copy of the overall counts.
			final int[] liberties = Arrays.copyOf(allLiberties,allLiberties.length);

				for(ActionInstanceImpl cur = ai; cur!=null; cur = cur.next) {
					// The shared next-player marker has no cells and is skipped.
					if(cur==ActionInstanceImpl.NEXT_PLAYER_ACTION) { continue; }
					// Get the 'from' and 'to' from the overall action.
					final int from = cur.fromCell(game);
					final int to = cur.toCell(game);
					final int owner = game.currentAgent();
					// Currently we only support moves into the board

					if(from>-1) {
						throw new UnsupportedOperationException
							(
								"This rule only supports the add operation at present, but found "+
									cur.notation(game)
							);
					}

					if(cur.actionType==BoardActionType.ADD && to>=0 && this.cellRelevant[to]) {
						// Reset per placed stone so an enemy group touched on several sides loses
						// only one liberty for that stone.
						Arrays.fill(groupListed,false);
						for(final int d : this.directions) {
							final int next = this.adjacencies[to][d];
							if(next>=0) {
								final int nextOwner = owners[next];
								if(nextOwner!=owner) {
									final int gid = groups.groupId(next);
									if(!groupListed[gid]) {
										groupChanged[gid] = true;
										--liberties[gid];
										groupListed[gid] = true;
									}
								}
							}
						}
					}
				}


			// Loop through every candidate group. Check if it currently has zero
			// liberties. If that's the case, we add a set of removal actions.
			// This must be in a separate loop from the refcount loop because
			// multiple (valid) groups could be captured simultaneously.
			ActionInstanceImpl cur = ai;
			boolean hasCaptured = false;

			for(int gid = 0; gid < groupChanged.length; gid++) {
				if(groupChanged[gid] && (liberties[gid]==0)) {
					final int[] cells = groupCells[gid];
					for(final int tokill : cells) {
						hasCaptured = true;
						// Removal actions are chained straight after ai, and the original
						// continuation is reattached afterwards, so this loop must run before the
						// self-capture check.
						cur.next = BoardActions.remove(board,false,tokill);
						cur = cur.next;
					}
				}
			}

			// Reassign the next from the second action if it exists.
			cur.next = secondAction;

			// Now traverse the main chain of this action, checking for
			// self-capture when nothing was captured.
			illegal = false;
			// A move that captures anything is always legal; only non-capturing moves are checked
			// for self-capture.
			for(cur = ai;cur!=null&&!illegal&&!hasCaptured;cur = cur.next) {
				final int to = cur.toCell(game);
				final int owner = game.currentAgent();
				int cellLibs = 0;
				if(cur.actionType==BoardActionType.ADD && to>=0 && this.cellRelevant[to]) {
					// The placed cell needs at least one liberty, either directly
					// or through a friendly group.
					for(final int d : this.directions) {
						final int next = this.adjacencies[to][d];
						if(next>=0) {
							final int nextOwner = owners[next];
							// Owner 0 is an empty neighbour, which is a direct liberty.
							if(nextOwner==0) {
								++cellLibs;
								break;
							}

							if(nextOwner==owner) {
								// A friendly group loses the liberty this stone fills, so it adds
								// only its remaining count minus one; for example, a group with 3
								// liberties contributes 2.
								cellLibs += liberties[groups.groupId(next)]-1;
								if(cellLibs>0) { break; }
							}
							else {
								final int gid = groups.groupId(next);
								// An enemy group reduced to zero liberties would be captured,
								// which frees a liberty.
								if(liberties[gid]<1) {
									++cellLibs;
									break;
								}
							}
						}
					}

					// If the resulting position has no liberties, and
					// hasn't hit any live groups, this is a simple self-atari, and illegal.
					if(cellLibs==0) {
						illegal = true;
					}
				}
			}

			if(!illegal) {
				dest.add(ai);
			}
		}

		return dest;
	}
}
