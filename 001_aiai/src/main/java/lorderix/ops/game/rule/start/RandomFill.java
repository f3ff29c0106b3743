/*
 * Scatters pieces over randomly chosen empty cells while the game loads. init shuffles a copy of
 * the board's empty cells with a Random seeded from the game, then walks the "fill" entry or list
 * of entries. Each entry creates its "quantity" pieces on the next unused shuffled cells, with a
 * running offset that keeps the entries from sharing cells.
 */
package lorderix.ops.game.rule.start;

import aiai.core.domain.GenericFactory;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Random;

import lorderix.game.MglGame;
import lorderix.world.piece.Piece;

public class RandomFill extends BaseStartRule {

	@SuppressWarnings("unchecked")
	@Override
	public void init(Object resolver, Object defn) {
		super.init(resolver, defn);
		MglGame game = (MglGame) resolver;

		if (defn == null)
			return;

		int[] cells = game.board().emptyCellCopy();
		long seed = game.getSeed();
		Random rand = new Random(seed);
		FastMaths.scramble(rand, cells);

		int pieceCount = 0;

		Object fill = JSONUtilities.searchValueForKey(defn, "fill");
		try {
			if (fill instanceof List) {
				List<Object> list = (List<Object>) fill;
				for (Object o : list) {
					// pieceCount is passed as the offset before it grows, so quantities 3 then 2
					// use cells[0..2] and then cells[3..4].
					pieceCount += addPieces(game, o, cells, pieceCount);
				}
			} else {
				pieceCount += addPieces(game, fill, cells, pieceCount);
			}
		} catch (FactoryException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Needs offset + quantity to be at most cells.length, since each piece takes cells[i +
	 * offset]; the returned quantity becomes the caller's next offset.
	 */
	private static int addPieces(MglGame game, Object json, int[] cells, int offset) throws FactoryException {
		int quantity = JSONUtilities.findInt(json, "quantity", null);

		for (int i = 0; i < quantity; i++) {
			Piece p = GenericFactory.<Piece> instance(game, json, null, null);
			p.setCell(game.board(), cells[i + offset]);
			p.setUid(-1);
			p.setBoardProperties(game);
			game.board().add(cells[i + offset], p, true);
		}

		return quantity;
	}

}
