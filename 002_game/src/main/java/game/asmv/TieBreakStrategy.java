package game.asmv;

import aiai.core.domain.game.Game;

/**
 * How a tie between the top scorers is settled.
 */
public enum TieBreakStrategy {
	/** The tied player who comes first in turn order, counting from the mover, wins */
	MOVE_ORDER {
		@Override
		public int select(int mover, int max, int[] totals) {
			int n = totals.length - 1;
			for (int i = 0; i < n; ++i) {
				// With 3 players and mover 2, the players are tried in the order 2, 3, 1.
				int who = (mover - 1 + i) % n + 1;
				if (totals[who] == max)
					return who;
			}
			// Reached only when no total equals max.
			return Game.ALL_DRAW;
		}
	},
	/** Every tied player shares the win */
	SHARED_WIN {
		@Override
		public int select(int mover, int max, int[] totals) {
			return Game.OTHER;
		}
	};

	/**
	 * @param totals score per player (slot 0 unused)
	 * @return the winner code
	 */
	public abstract int select(int mover, int max, int[] totals);
}
