package lorderix.ops.game.rule.start;

import aiai.core.domain.GenericFactory;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.game.MglGame;
import lorderix.ops.game.rule.BaseRule;
import lorderix.world.piece.Piece;

/**
 * Base for start rules, which place pieces while the game definition is loaded rather than during
 * play.
 */
public abstract class BaseStartRule extends BaseRule {
	/**
	 * addPiece looks for the 'where' attribute in json. It may be a single cell
	 * description or a list of them; a new piece is placed on each described cell.
	 */
	@SuppressWarnings("unchecked")
	protected void addPiece(MglGame game, Object json) throws FactoryException {
		// A "where" that is neither a string nor a list places no piece at all.
		Object cells = JSONUtilities.searchValueForKey(json, "where");
		if (cells instanceof String) {
			newPiece(game, json, game.topology().descriptionToCell((String) cells).cellId);
		} else if (cells instanceof List) {
			List<Object> cellList = (List<Object>) cells;
			for (Object cell : cellList) {
				// Every list entry must be a cell description string; any other element fails the
				// cast.
				newPiece(game, json, game.topology().descriptionToCell((String) cell).cellId);
			}
		}
	}

	protected void newPiece(MglGame game, Object json, int cellId) throws FactoryException {
		// convoluted way to create new pieces but it checks all parameters through the factory template
		Object test = JSONUtilities.objectFromPath(json, "class");
		// Without a "class" entry the board adds a plain piece for the owner "who", which defaults
		// to -1.
		if (test == null) {
			int who = (int) JSONUtilities.findLong(json, "who", mglDefaults());
			game.board().add(cellId, who, true);
		} else {
			Piece p = GenericFactory.<Piece> instance(game, json, null, "Stone");
			p.setCell(game.board(), cellId);
			// Uid -1 is set before the piece is added to the board.
			p.setUid(-1);
			p.setBoardProperties(game);
			game.board().add(cellId, p, true);
		}
	}
	
	@Override
	public Map<String, Object> mglDefaults() {
		Map<String, Object> defaults = super.mglDefaults();
		defaults.put("who", -1);
		return defaults;
	}
	
	@Override
	public Object act(Object... args) {
		// Start rules do all their work in init, so any call to act is an error.
		throw new UnsupportedOperationException(
				"Start rules should not be called during playout, only during class loading");
	}

	@Override
	public String describeMe() {
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "start rule"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
				JSONUtilities.stringKV("return", "n/a"),
				JSONUtilities.stringKV("params",
						JSONUtilities.stringObject(JSONUtilities.stringKV("game", "Game"),
								JSONUtilities.stringKV("mgl", "Object"))));
	}

}
