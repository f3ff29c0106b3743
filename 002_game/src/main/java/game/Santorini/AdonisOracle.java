package game.Santorini;

import aiai.core.action.ActionInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Adonis: the lured worker must end its turn neighbouring the chosen Adonis worker if it can,
 * so when some action leaves it there, the actions that do not are removed.
 */
public class AdonisOracle {
	final SantoriniGame game;
	final int player;

	public AdonisOracle(SantoriniGame game,int player) {
		this.game = game;
		this.player = player;
	}

	public void pruneActions() {
		for (int q=1; q<=game.numPlayers; q++) {
			if (q==player || game.powers[q]!=SantoriniPowers.ADONIS || game.extendedPlayerState[q]==null) continue;
			// v packs the Adonis worker's index in bits 3-5 and the lured worker's in bits 0-2,
			// e.g. 0b010001 means Adonis index 2 and lured index 1.
			int v = game.extendedPlayerState[q][0];
			int lured = game.pieces[player][v&7];
			int adonis = game.pieces[q][(v>>3)&7];
			// A worker that is off the board cannot meet the lure.
			if (lured<0 || adonis<0) continue;
			List<ActionInstance> kept = new ArrayList<>();
			for (ActionInstance a : game.actions) if (endsNear(a,lured,adonis)) kept.add(a);
			// Prune only when some actions meet the lure and some do not; if none can, every
			// action stays.
			if (!kept.isEmpty() && kept.size()<game.actions.size()) {
				game.actions.clear();
				game.actions.addAll(kept);
			}
		}
	}

	/** where the lured worker stands after the action, neighbouring the Adonis worker */
	static boolean endsNear(ActionInstance a,int lured,int adonis) {
		int from = a.fromCell(null), to = a.toCell(null);
		// A negative to means the action moves nothing, so the lured worker stays where it is.
		int at = from==lured && to>=0 ? to : lured;
		// The Adonis worker may be the one that moves, so its new cell counts.
		if (from==adonis && to>=0) adonis = to;
		return at!=adonis && SantoriniConstants.isAdjacent[at][adonis];
	}
}
