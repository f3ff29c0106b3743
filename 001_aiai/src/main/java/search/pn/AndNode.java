/*
 * Proof-number search node for positions whose owner, after the move that led here, is not the
 * search owner. It counts as proved only when every child is proved, so its proof number is the
 * sum of its children's and its disproof number is their minimum; expand builds the children and
 * bestChild picks the one to descend into.
 */
package search.pn;

import aiai.core.domain.Domain;

public class AndNode extends PNNode {

	public AndNode(PNNode parent, int scoreOwner, int numPlayers, int actionIdx, int depth) {
		super(parent, scoreOwner, numPlayers, actionIdx, depth);
	}

	@Override
	public void recalibrate() {
		proof = 0;
		disproof = Integer.MAX_VALUE;
		for (PNNode child : children) {
			if (child != null) {
				// Adds in long and clamps, so proofs of 3 and Integer.MAX_VALUE give
				// Integer.MAX_VALUE rather than wrapping negative.
				proof = (int) Math.min(Integer.MAX_VALUE, (long) proof + child.proof);
				disproof = Math.min(disproof, child.disproof);
			}
		}
	}

	@Override
	public PNNode bestChild() {
		int value = Integer.MAX_VALUE;
		PNNode best = null;
		for (PNNode child : children) {
			// Picks the lowest disproof number, the cheapest child to refute, skipping null slots.
			if (child != null && value > child.disproof) {
				best = child;
				value = child.disproof;
			}
		}
		return best;
	}

	@Override
	public void expand(Domain domain, int searchOwner) {
		children = new PNNode[domain.numActions()];

		for (int i = 0; i < children.length; i++) {
			Domain domCopy = domain.deepCopy();
			domCopy.applyNthAction(i);
			children[i] = (domCopy.getOwner() == searchOwner) ?
					new OrNode(this, searchOwner, domCopy.numAgents(), i, this.depth + 1) :
					new AndNode(this, searchOwner, domCopy.numAgents(), i, this.depth + 1);
			children[i].evaluate(domCopy);
			children[i].setProofAndDisproofNumbers();
			// One disproved child disproves this node, so expansion stops and later slots stay
			// null; recalibrate and bestChild skip them.
			if (children[i].disproof == 0) {
				break;
			}
		}
	}
}
