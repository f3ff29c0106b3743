package lorderix.ops.game.rule.generate;

import aiai.core.action.ActionInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorderix.action.ActionGenerator;
import lorderix.game.MglGame;
import lorderix.world.piece.Piece;

/**
 * Get any move actions valid for a specific piece type.
 *
 */
public class MovesForPiece extends BaseGenerateRule {

	Class<? extends Piece> pieceType = null;
	OwnerTypes ownerType = null;
	int ownerId = -1;

	/**
	 * {@inheritDoc}
	 * <p>
	 * In particular, reads the owner type, the named owner (for
	 * {@link OwnerTypes#NAMED}) and the optional piece type.
	 */
	@Override
	public void init(final Object resolver, final Object json)	{
		super.init(resolver, json);

		final Map<String, Object> defaults = mglDefaults();
		this.ownerType = getOwnerType(json, defaults);
		// The owner id is only read for NAMED; ANY and CURRENT leave it at -1.
		if (this.ownerType == OwnerTypes.NAMED) this.ownerId = getPlayerId(json, defaults, ((MglGame) resolver).agents());
		this.pieceType = getPiece(json, defaults);
	}


	/**
	 * The <code>MovesForPiece</code> rule supports the <i>pieceType</i> parameter.
	 *
	 * @return	The default parameter settings.
	 */
	@Override
	public Map<String,Object> mglDefaults()	{
		final Map<String,Object> defaults = super.mglDefaults();
		defaults.put("ownerType", "current");
		defaults.put("who", null);
		defaults.put("pieceType", null);

		return defaults;
	}


	@Override
	public Object act(final Object... args) {
		final MglGame game = (MglGame)args[0];
		final List<ActionInstance> acts = new ArrayList<>(100);

		int agentId = -1;
		switch (this.ownerType) {
			// -1 is passed to generators() to request those for any owner.
			case ANY: agentId = -1; break;
			case CURRENT: agentId = game.currentAgent(); break;
			case NAMED: agentId = this.ownerId; break;
			default: break;
		}

		final List<ActionGenerator> actions = game.generators(agentId);
		for (final ActionGenerator ag : actions) {
			// The exact class must match, so subclasses of the piece type are excluded.
			if (this.pieceType != null && ag.getClass() != this.pieceType) continue;
			ag.addActions(acts, game);
		}

		return acts;
	}

}
