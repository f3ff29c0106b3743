/*
 * Places a game's starting pieces while the game loads: init reads the rule definition, either one
 * piece description or a list of them, and hands each to the inherited addPiece.
 */
package lorderix.ops.game.rule.start;

import java.util.List;

import lorderix.game.MglGame;

public class Default extends BaseStartRule {

	@SuppressWarnings("unchecked")
	@Override
	public void init(Object resolver, Object defn) {
		super.init(resolver, defn);
		MglGame game = (MglGame) resolver;

		if (defn == null)
			return;

		try {
			if (defn instanceof List) {
				List<Object> list = (List<Object>) defn;
				for (Object o : list) {
					addPiece(game, o);
				}
			} else {
				addPiece(game, defn);
			}
		} catch (Exception e) {
			// init declares no checked exceptions, so a FactoryException from building or placing
			// a piece is rethrown unchecked.
			throw new IllegalArgumentException(e);
		}
	}

}
