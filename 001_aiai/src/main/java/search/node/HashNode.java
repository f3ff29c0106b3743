/*
 * Wraps a UctHashEntry so that several tree positions reaching the same state read and write one
 * record. Visits, score sums, means, solved status, winner bits and depth live in the entry, while
 * n, owner, parent, children and flags belong to each node. addResult accumulates play-out scores.
 * setKnown and propagateKnown mark the state solved and merge winner sets and depths coming from
 * children. entry.winners is a bitmask with bit i set when player i wins. Flag 2 marks a fully
 * solved node and flag 4 a completely explored one.
 */
package search.node;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.utility.BitTwiddling;
import aiai.core.utility.FastMaths;

import java.util.concurrent.ThreadLocalRandom;

import search.hash.HashEntry;
import search.hash.UctHashEntry;

/**
 * A special node for the Transposition Table: it delegates to a unique
 * HashEntry which stores all the shared information.
 */
public class HashNode implements SolvingNode {
	/**
	 * The index within the actions array of the parent. Will be -1 for the first node
	 */
	protected final int n;

	/**
	 * The number of children we expect (and have arrays to facilitate).
	 */
	protected final int expectedChildren;

	/**
	 * The associated parent node.
	 */
	protected final SolvingNode parent;

	/**
	 * The player who owns the action that resulted in this state (used to look
	 * up scoring function).
	 */
	protected final int owner;
	
	private int actualChildren;

	public UctHashEntry entry;
	protected HashNode[] children;

	/**
	 * Search history table.
	 */
	public int[] searchTable;

	private int flags;

	public HashNode(final int owner, final SolvingNode parent, final int n, final int expectedChildren, final HashEntry hashEntry) {
		this.n = n;
		this.expectedChildren = expectedChildren;
		this.parent = parent;
		this.owner = owner;
		// The cast means every entry passed in must be a UctHashEntry; any other HashEntry throws
		// ClassCastException.
		this.entry = ((UctHashEntry) hashEntry);
	}

	@Override
	public int expectedChildren() {
		return expectedChildren;
	}

	@Override
	public boolean isKnown() {
		return entry.isKnown;
	}

	@Override
	public void setKnown(final Domain domain) {
		entry.isKnown = true;
		// Covers players 1 and 2 at least, and up to numAgents if that is larger. Each player with
		// a positive score gets bit i, so an empty mask means a draw.
		for (int i = 1; i <= 2 || i <= domain.numAgents(); i++)
			if (domain.mcScore(i) > 0) {
				entry.winners |= 1 << i;
			}
		// The terminal state counts as one visit and is solved at depth zero.
		entry.visits++;
		entry.depth = 0;
		// mark as solved
		setFlag(2);
	}

	/**
	 * Overwrites the counts rather than adding to them. The mean is refreshed only while unsolved,
	 * because meanValue ignores it once the state is known.
	 */
	public void init(final int vsts, final int val) {
		entry.visits = vsts;
		entry.score = val;
		if (!isKnown()) {
			entry.mean = FastMaths.divideByInt(entry.score, entry.visits);
		}
	}

	@Override
	public boolean calcFullySolved() {
		if (testFlag(2)) {
			return true;
		}
		// The node cannot be fully solved until every expected child has been attached.
		if (children == null || actualChildren < expectedChildren) {
			return false;
		}
		// Set optimistically, then cleared at the first child that is not fully solved. The
		// recursion runs through the whole subtree and leaves flag 2 on every solved node it
		// finds.
		setFlag(2);
		// we're only fully solved if all children are
		for (SolvingNode child : children) {
			if (!child.calcFullySolved()) {
				clearFlag(2);
				break;
			}
		}
		return testFlag(2);
	}

	@Override
	public void propagateKnown(final SolvingNode node, final int ndepth) {
		final int nflags = node.winners();
		// For owner 1 this is 0b10.
		final int fowner = 1 << owner; // our owner flag

		// The first solved result is taken as it stands.
		if (!entry.isKnown) {
			entry.isKnown = true;
			entry.winners = nflags;
			entry.depth = ndepth;
		} else if ((entry.winners & fowner) > 0) {
			// we win
			if ((nflags & fowner) == 0) {
				// we lose: the other path takes priority
				entry.winners = nflags;
				entry.depth = ndepth;
			} else if (BitTwiddling.countBits(entry.winners) < BitTwiddling.countBits(nflags)) {
				entry.winners = nflags;
				entry.depth = ndepth;
			} else if (node.scoreOwner() == owner) {
				if (entry.depth > ndepth) {
					entry.depth = ndepth;
				} // else best path remains
			} else {
				if (entry.depth < ndepth) {
					entry.depth = ndepth;
				}
			}
		} else if (entry.winners == 0) {
			// draw
			if (nflags == 0) {
				// A stored draw keeps the longer draw depth. A result without the owner's bit
				// replaces the draw, and a win including the owner leaves it.
				if (entry.depth < ndepth) {
					entry.depth = ndepth;
				} // else best draw path remains
			} else if ((nflags & fowner) == 0) {
				entry.winners = nflags;
				entry.depth = ndepth;
			}
		} else {
			// they know they can win
			if (nflags == 0) {
				// draw
			} else if ((nflags & fowner) == 0) {
				// we lose here too
				if (node.scoreOwner() == owner) {
					// Another loss keeps the longer depth when the child has the same owner,
					// otherwise the shorter one.
					if (entry.depth < ndepth) {
						entry.depth = ndepth;
					}
				} else {
					if (entry.depth > ndepth) {
						entry.depth = ndepth;
					}
				}
			}
		}
	}
	
	@Override
	public void updateDepth(final SolvingNode node, final int ndepth) {
		// HashNodes hold the shared depth for a state.
		if (!isKnown() || !node.isKnown() || node.scoreOwner() != scoreOwner() || node.winners() != winners())
			return;
		// Adjusts only when both are solved with the same owner and winner set. Wins keep the
		// smallest depth, draws and losses the largest.
		if (ownerWins()) {
			entry.depth = Math.min(entry.depth, ndepth);
		} else {
			entry.depth = Math.max(entry.depth, ndepth);
		}
	}

	@Override
	public int depth() {
		return entry.depth;
	}

	@Override
	public void setDepth(final int newDepth) {
		entry.depth = newDepth;
	}

	@Override
	public boolean ownerWins() {
		// Unsolved and drawn entries count as neither a win nor a loss. A joint win that includes
		// the owner counts as a win.
		if (!entry.isKnown) {
			return false;
		}
		if (entry.winners == 0) {
			return false;
		}
		if ((entry.winners & 1 << owner) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean ownerLoses() {
		if (!entry.isKnown) {
			return false;
		}
		if (entry.winners == 0) {
			return false;
		}
		if ((entry.winners & 1 << owner) == 0) {
			return true;
		}
		return false;
	}

	@Override
	public int knownScore(final int player) {
		// Gives 0 for unsolved or drawn states, otherwise 1 when the player's bit is set and -1
		// when it is not.
		if (!entry.isKnown)
			return 0;
		if (entry.winners == 0)
			return 0;
		return (entry.winners & (1 << player)) != 0 ? 1 : -1;
	}

	@Override
	public int winners() {
		return entry.winners;
	}

	@Override
	public boolean allVisited() {
		// True once flag 4 is set, even if not every child has been attached.
		if (!isCompletelyExplored() && actualChildren != expectedChildren)
			return false;
		else
			return true;
	}

	private boolean isCompletelyExplored() {
		return testFlag(4);
	}

	@Override
	public int n() {
		return n;
	}

	@Override
	public SolvingNode parent() {
		return parent;
	}

	@Override
	public int scoreOwner() {
		return owner;
	}

	@Override
	public int numActions() {
		return expectedChildren;
	}

	@Override
	public String conciseDescription(final int player) {
		if (isKnown()) {
			// Solved states show W, L or = instead of a percentage.
			switch (knownScore(player)) {
			case -1:
				return "L";
			case 1:
				return "W";
			default:
				return "=";
			}
		}
		double pct = 50.0f * (1.0f + meanValue());
		if (scoreOwner() != player) {
			pct = 100.0 - pct;
		}
		return ((int) pct) + "%";

	}

	@Override
	public String valueDescription() {
		StringBuilder description = new StringBuilder();
		if (entry.isKnown) {
			if (entry.winners == 0) {
				description.append("Draw");
			} else if (entry.winners == (1 << owner)) {
				description.append("Win");
			} else if ((entry.winners & 1 << owner) != 0) {
				description.append("Joint win (");
				for (int i = 1; i < 32; i++)
					if ((entry.winners & 1 << i) != 0)
						description.append("#").append(i);
				description.append(")");
			} else {
				description.append("Loss");
			}
			// A depth of Integer.MAX_VALUE is not shown. When the subtree is not fully solved the
			// depth is marked as an upper bound. calcFullySolved may set flag 2 here as a side
			// effect.
			if (entry.depth != Integer.MAX_VALUE) {
				description.append(" in ");
				if (!calcFullySolved())
					description.append(" <= ");
				description.append(entry.depth).append(" moves");
			}
		} else {
			description.append(Definitions.twodp.format(50.0f * (1.0f + meanValue()))).append('%');
		}
		return description.toString();
	}

	public String description(final Domain dom, final String label) {
		StringBuilder description = new StringBuilder();
		try {
			description.append(dom.historyCount() + 1).append(". ");
			description.append(label).append(" ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		description.append(valueDescription());
		return description.toString();
	}

	/**
	 * Average result
	 * 
	 * @return
	 */
	@Override
	public float meanValue() {
		// Solved entries report 1, -1 or 0 from the owner's view instead of the sampled mean.
		return entry.isKnown ? knownScore(owner) : entry.mean;
	}

	/**
	 * Number of times evaluated
	 * 
	 * @return
	 */
	@Override
	public int visits() {
		return entry.visits;
	}

	@Override
	public void addResult(final Domain domain) {
		// Scores are taken from the owner's point of view, and the squares feed variance. Once the
		// state is solved the sums keep growing but both means stay fixed.
		final int mcScore = domain.mcScore(owner);
		entry.visits++;
		entry.score += mcScore;
		entry.scoreSq += mcScore * mcScore;
		if (!entry.isKnown) {
			entry.mean = FastMaths.divideByInt(entry.score, entry.visits);
			entry.meanSq = FastMaths.divideByInt(entry.scoreSq, entry.visits);
		}
	}

	@Override
	public int newChildIndex() {
		if (children == null) {
			children = new HashNode[expectedChildren];
		}
		// Starts at a random slot and wraps around, returning the first empty slot, or -1 when all
		// are filled. With 4 slots, a start of 2 and slots 2 and 3 filled, it returns 0.
		int offset = ThreadLocalRandom.current().nextInt(expectedChildren);
		for (int i = 0; i < expectedChildren; i++) {
			if (children[offset] == null) {
				return offset;
			}
			offset++;
			if (offset == expectedChildren)
				offset = 0;
		}
		return -1;
	}

	@Override
	public void addChild(final Node child) {
		if (children == null) {
			children = new HashNode[expectedChildren];
		}
		children[child.n()] = (HashNode) child;
		// Counts every call; allVisited and calcFullySolved compare this count with
		// expectedChildren.
		actualChildren++;
	}

	@Override
	public HashNode nthChild(final int nth) {
		return children == null ? null : children[nth];
	}

	@Override
	public HashNode[] children() {
		if (children == null)
			children = new HashNode[expectedChildren];
		return children;
	}

	@Override
	public SolvingNode dparent() {
		return parent;
	}

	public int getActualChildren() {
		return actualChildren;
	}

	@Override
	public void setFlag(final int flag) {
		this.flags |= flag;
	}

	@Override
	public void clearFlag(final int flag) {
		this.flags &= ~flag;
	}

	@Override
	public boolean testFlag(final int flag) {
		if ((this.flags & flag) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public float variance() {
		// Computes E[x²] − E[x]² from the entry's running means, so after solving it reflects the
		// means as they stood then.
		return (float) (entry.meanSq - (entry.mean * entry.mean));
	}
}
