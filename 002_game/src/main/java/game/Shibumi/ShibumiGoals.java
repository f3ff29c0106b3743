package game.Shibumi;

import static game.Shibumi.Constants.*;

import aiai.core.domain.game.Game;

/**
 * How a Shibumi game is won. checkGoal gives the winner after a move (0 while the game goes on,
 * a draw once the pyramid is full).
 */
public enum ShibumiGoals {
	/** A full row or column of one's own colour on any level of two or more cells */
	FLAT_LINE {
		@Override
		boolean achieved(ShibumiGames game, int who) {
			int mask = game.board[who];
			// Only levels 0 to 2 are checked; the single top cell is not a line.
			for (int lvl = 0; lvl < SIZE - 1; ++lvl)
				for (int i = 0; i < SIZE - lvl; ++i) {
					boolean row = true, col = true;
					for (int j = 0; j < SIZE - lvl; ++j) {
						row &= (mask & _F[cellAt(lvl, i, j)]) != 0;
						col &= (mask & _F[cellAt(lvl, j, i)]) != 0;
					}
					if (row || col)
						return true;
				}
			return false;
		}
	},
	/** The ball at the top of the pyramid is one's own */
	TOP_BALL {
		@Override
		boolean achieved(ShibumiGames game, int who) {
			return (game.board[who] & _F[NUM_CELLS - 1]) != 0;
		}
	};

	abstract boolean achieved(ShibumiGames game, int who);

	public int checkGoal(ShibumiGames game) {
		int winner = 0;
		// Only players 1 and 2 can win; a neutral colour at index 3 never does.
		for (int who = 1; who <= Math.min(2, game.board.length - 1); ++who) {
			if (achieved(game, who))
				winner = winner == 0 ? who : game.tieResolution.resolve(game);
		}
		if (winner != 0)
			return winner;
		int all = 0;
		for (int p = 1; p < game.board.length; ++p)
			all |= game.board[p];
		// All 30 bits set with no winner means the pyramid is full, which is a draw.
		return all == (1 << NUM_CELLS) - 1 ? Game.ALL_DRAW : 0;
	}
}
