package game.chess.turn;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

/**
 * Factory to generate turn changer given a string type.
 *
 */
public final class TurnChangeFactory {

	/**
	 * @param json	The JSON specifying the turn changer type.
	 * @param topology	The topology being played on.
	 * @return The appropriate turn changer.
	 */
	public static TurnChanger changer(final Object json, final Topology topology) {
		// A missing "changer" key gives an empty string, which falls through to the default
		// single-move changer.
		String type = JSONUtilities.findString(json, "changer", "");


		// Matching is case-insensitive, so "Double" and "DOUBLE" both select the double-move
		// changer.
		switch (type.toLowerCase()) {
		case "progressive":
			return new Progressive(json, topology);
		case "chessplus":
			return new ChessPlus(json, topology);
		case "double":
			return new DoubleMove(json, topology);
		case "duckmoves":
			return new DuckMoves(json, topology);
		// Unknown type names also fall back to the single-move changer instead of raising an
		// error.
		case "single":
		default:
			return new SingleMove(json, topology);
		}
	}
}
