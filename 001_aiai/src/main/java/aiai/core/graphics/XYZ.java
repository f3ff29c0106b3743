/*
 * Holds an immutable integer triple; the two-argument form sets z to 0, and shift returns a new,
 * offset triple.
 */
package aiai.core.graphics;

public class XYZ {
    public final int x, y, z;
    public XYZ(int x_, int y_, int z_) {
        x = x_; y = y_; z = z_;
    }
    public XYZ(int x_, int y_) {
        this(x_, y_, 0);
    }
    public int x() { return x; }
    public int y() { return y; }
    public int z() { return z; }

    public XYZ shift(int dx, int dy, int dz) {
        return new XYZ(x+dx, y+dy, z+dz);
    }
}
