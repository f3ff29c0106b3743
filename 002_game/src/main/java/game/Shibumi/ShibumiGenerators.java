package game.Shibumi;

import static game.Shibumi.Constants.*;

import java.util.List;

/**
 * The kinds of move a Shibumi game offers, chosen in the definition ("actionType"). A ball may
 * only go on a cell whose four supporting cells are all filled (or on the bottom level).
 */
public enum ShibumiGenerators {
	/** Add a ball of the mover's colour */
	ADD_OWN {
		@Override
		public void generate(List<ShibumiAction> actions, ShibumiGames game) {
			adds(actions, game, game.mover);
		}
	},
	/** Add a neutral (red) ball */
	ADD_NEUTRAL {
		@Override
		public void generate(List<ShibumiAction> actions, ShibumiGames game) {
			// Colour 3 is the neutral ball, so its mask is board[3].
			adds(actions, game, 3);
		}
	},
	/** Move one of the mover's balls up to a higher free cell that does not rest on it; balls above drop */
	RAISE {
		@Override
		public void generate(List<ShibumiAction> actions, ShibumiGames game) {
			int all = occupied(game);
			for (int from = 0; from < NUM_CELLS; ++from) {
				// Skips balls that aren't the mover's and balls that have anything resting on
				// them.
				if ((game.board[game.mover] & _F[from]) == 0 || (PINS[from] & all) != 0)
					continue;
				// The target must be on a higher level and free, and must not rest on the ball
				// being moved.
				for (int to = 0; to < NUM_CELLS; ++to)
					if (LEVEL[to] > LEVEL[from] && isFree(all, to) && (SUPPORTS[to] & _F[from]) == 0)
						actions.add(new ShibumiTranslate(from, to));
			}
		}
	};

	public abstract void generate(List<ShibumiAction> actions, ShibumiGames game);

	static int occupied(ShibumiGames game) {
		int all = 0;
		// Index 0 is not a colour; every colour from 1 up, neutral included, counts as occupied.
		for (int p = 1; p < game.board.length; ++p)
			all |= game.board[p];
		return all;
	}

	static boolean isFree(int all, int cell) {
		// Bottom cells have SUPPORTS 0, so for them only emptiness is tested.
		return (all & _F[cell]) == 0 && (all & SUPPORTS[cell]) == SUPPORTS[cell];
	}

	static void adds(List<ShibumiAction> actions, ShibumiGames game, int colour) {
		int all = occupied(game);
		for (int cell = 0; cell < NUM_CELLS; ++cell)
			if (isFree(all, cell))
				actions.add(new ShibumiAddColour(((long) colour << 32) | cell, cell, colour));
	}
}
