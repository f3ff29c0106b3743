package game.st.crosshairs;

/**
 * One plane: its owner, cell (-1 while off the board), heading and height.
 */
public final class Plane
{
	public final int owner;
	public int location = -1, direction, height;

	public Plane(int owner)
	{
		this.owner = owner;
	}

	/**
	 * All state is primitive, so the copy shares nothing.
	 */
	public Plane copy()
	{
		Plane p = new Plane(owner);
		p.location = location;
		p.direction = direction;
		p.height = height;
		return p;
	}

	/** The hash of this plane's state, indexed [owner][direction][height][location+1]. */
	public long planeHash(long[][][][] planeHashes)
	{
		// location + 1 maps the off-board -1 to slot 0.
		return planeHashes[owner][direction][height][location + 1];
	}

	public String imageKey()
	{
		return PlaneSkin.key(owner, height, direction);
	}
}
