package stl;

/**
 * A point (or vector) in space.
 */
public class Point3D
{
	/**
	 * The coordinates are final and are set only by the constructor.
	 */
	public final double x, y, z;

	public Point3D(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
