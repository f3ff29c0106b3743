package game.Shibumi;

import aiai.core.domain.game.Game;

/**
 * Who wins when one move completes goals for more than one player.
 */
public enum TieResolution {
	MOVER_WINS {
		@Override
		int resolve(ShibumiGames game) {
			return game.mover;
		}
	},
	MOVER_LOSES {
		@Override
		int resolve(ShibumiGames game) {
			// Assumes two players: the result is whichever of 1 and 2 is not the mover.
			return game.mover == 1 ? 2 : 1;
		}
	},
	DRAW {
		@Override
		int resolve(ShibumiGames game) {
			return Game.ALL_DRAW;
		}
	};

	abstract int resolve(ShibumiGames game);
}
