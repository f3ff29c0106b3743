package lorderix.ops.game.rule.generate;

import aiai.core.domain.game.Game;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

import lorderix.action.BoardActions;
import lorderix.game.MglGame;

/**
 * Sets a keyed value at a given cell.
 *
 */
public class SetValue extends BaseGenerateRule {

	int cellId;
	String key;
	Object value;

	/**
	 * Initialise
	 * @param resolver The topology information.
	 * @param mgl "counterLocation": "descriptionOfLocation"
	 */
	@Override
	public void init(final Object resolver, final Object mgl) {
		super.init(resolver, mgl);

		final Object o = JSONUtilities.objectFromPath(mgl, "counterLocation", mglDefaults());
		if (o instanceof String) {
			// A string location is resolved through the topology's cell descriptions, for example
			// "a1".
			this.cellId = ((Game) resolver).topology().descriptionToCell((String) o).cellId;
		}
		else {
			// A numeric location is used as given; the default of -1 applies when no location is
			// set.
			this.cellId = ((Number) o).intValue();
		}

		this.key = JSONUtilities.findString(mgl, "key", mglDefaults());
		this.value = JSONUtilities.objectFromPath(mgl, "value", mglDefaults());

	}


	@Override
	public Map<String,Object> mglDefaults()	{
		final Map<String, Object> map = super.mglDefaults();
		map.put("counterLocation", -1);
		map.put("key", "key");
		map.put("value", "value");
		return map;
	}


	/**
	 * Check addNextActorAction flag before we set the action up.
	 * <p>
	 * Generate actions based on the remembered parameters.
	 */
	@Override
	public Object act(final Object... args) {
	    // cellId, key and value are fixed at init, so every call produces the same set-value
	    // action.
	    return BoardActions.setValue(((MglGame) args[0]).board(), addNextActorAction, this.cellId, this.key, this.value);
	}
}
