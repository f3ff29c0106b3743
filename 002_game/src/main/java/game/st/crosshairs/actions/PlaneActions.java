package game.st.crosshairs.actions;

/**
 * The kinds of plane action and the change of height each makes.
 */
public enum PlaneActions
{
	/**
	 * Ordinals are action indexes, so reordering changes idx values.
	 */
	ADD(0), CLOUD(0), CRASH(0), CLIMB(1), LEVEL(0), SWOOP(-1), POWER_DIVE(-2);

	public final int heightDelta;

	PlaneActions(int heightDelta)
	{
		this.heightDelta = heightDelta;
	}
}
