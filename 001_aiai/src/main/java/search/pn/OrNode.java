/*
 * Proof-number search node for positions whose owner is the search owner. It is proved as soon as
 * any child is proved, so its proof number is the minimum of its children's and its disproof
 * number is their sum; expand builds the children and bestChild picks the one to descend into.
 */
package search.pn;

import aiai.core.domain.Domain;

public class OrNode extends PNNode {

	public OrNode(PNNode parent, int scoreOwner, int numPlayers, int actionIdx, int depth) {
		super(parent, scoreOwner, numPlayers, actionIdx, depth);
	}

	@Override
	public void recalibrate() {
		proof = Integer.MAX_VALUE;
		disproof = 0;
		for (PNNode child : children) {
			if (child != null) {
				// Adds in long and clamps at Integer.MAX_VALUE, so a disproved-forever child does
				// not wrap the sum negative.
				disproof = (int) Math.min(Integer.MAX_VALUE, (long) disproof + child.disproof);
				proof = Math.min(proof, child.proof);
			}
		}
	}

	@Override
	public PNNode bestChild() {
		int value = Integer.MAX_VALUE;
		PNNode best = null;
		for (PNNode child : children) {
			// Picks the child with the lowest proof number, skipping null slots.
			if (child != null && value > child.proof) {
				best = child;
				value = child.proof;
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
			// One proved child proves this node, so the remaining slots are left null.
			if (children[i].proof == 0) {
				break;
			}
		}
	}
}
