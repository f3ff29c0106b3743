package game.chess;

/**
 * The threat maps of one position, one per player (0 = neutral).
 */
public final class ThreatMapHolder
{
	private final ThreatMap[] maps;
	private final int numPlayers;

	public ThreatMapHolder(ChessEngine engine, ThreatMap[] maps)
	{
		this.maps = maps;
		this.numPlayers = engine.data.numPlayers;
	}

	public ThreatMap myThreatMap(int who)
	{
		return maps[who];
	}

	/** the map of the player who moves after who; the neutral player is never an enemy */
	public ThreatMap enemyThreatMap(int who)
	{
		// With 2 players, 1 gets 2, while 2 and the neutral 0 both get 1.
		return maps[who >= numPlayers ? 1 : who + 1];
	}
}
