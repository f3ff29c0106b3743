/*
 * Checks that StlFormatter writes a four-corner face as two triangular facets.
 */
package stl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The ASCII STL text that StlFormatter writes.
 */
class StlFormatterTest
{
	@Test
	void quadrilateralIsTwoFacets()
	{
		StringBuilder sb = new StringBuilder();
		StlFormatter.addQuadrilateral(sb, new Point3D(0, 0, 0), new Point3D(1, 0, 0), new Point3D(1, 1, 0), new Point3D(0, 1, 0));
		// A limit of -1 keeps trailing empty pieces, so pieces minus one counts every occurrence,
		// even one at the very end.
		assertEquals(2, sb.toString().split("endfacet", -1).length - 1);
		// The corner at (0,1,0) is expected in only one of the two triangles.
		assertEquals(1, sb.toString().split("vertex 0.0 1.0 0.0", -1).length - 1);
	}
}
