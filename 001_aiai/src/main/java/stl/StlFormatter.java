/*
 * Writes ASCII STL text into a caller-supplied StringBuilder. start opens a named solid, the facet
 * methods append triangles, and end closes it, so calls run start, then facets, then end, using
 * one name. createShogiPiece uses them to mesh a five-sided prism whose top slopes down toward the
 * apex.
 */
package stl;

public class StlFormatter {
  
  public static void end(StringBuilder sb, String name) {
    sb.append("endsolid ").append(name).append("\n");
  }
  
  
  
  public static void start(StringBuilder sb, String name) {
    sb.append("solid ").append(name).append("\n");
  }
  
  /**
   * Reads only points[0] to points[2]; passing fewer than three points throws
   * ArrayIndexOutOfBoundsException. Every facet gets a zero normal, so orientation is carried only
   * by vertex order.
   */
  public static void addTriangle(StringBuilder sb, Point3D... points) {
    sb.append("\t").append("facet normal 0 0 0").append("\n");
    sb.append("\t\t").append("outer loop").append("\n");
    for (int i = 0; i < 3; i++) {
      sb.append("\t\t\t").append("vertex ")
        .append(points[i].x).append(' ').append(points[i].y).append(' ').append(points[i].z).append('\n');
    }
    sb.append("\t\t").append("endloop").append("\n");
    sb.append("\t").append("endfacet").append("\n");
  }
  
  /**
   * Splits the quad on the 0-2 diagonal into two facets.
   */
  public static void addQuadrilateral(StringBuilder sb, Point3D... points) {
    // For corners a, b, c, d this emits a-b-c and then c-a-d.
    addTriangle(sb, points[0], points[1], points[2]);
    addTriangle(sb, points[2], points[0], points[3]);
  }
  
  
  public static void createShogiPiece(String name) {
    double H = 9.7d;
    // Front corners drop by their y distance times sin 9°. At y = 24 the drop is about 3.75, so z
    // ≈ 5.95. The apex at y = 32 drops about 5.01, so z ≈ 4.69. The back edge stays at H = 9.7.
    double ANGLE = 9d*Math.PI/180;
    
    // Ten corners in Cartesian-Coordinates
    Point3D bottomBackLeft = new Point3D(0d, 0d, 0d);
    Point3D bottomBackRight = new Point3D(28.7d, 0d, 0d);
    Point3D bottomFrontRight = new Point3D(28.7d, 24d, 0d);
    Point3D bottomApex = new Point3D(28.7d/2, 32d, 0d);
    Point3D bottomFrontLeft = new Point3D(0d, 24d, 0d);
  
    Point3D topBackLeft = new Point3D(0d, 0d, H);
    Point3D topBackRight = new Point3D(28.7d, 0d, H);
    Point3D topFrontRight = new Point3D(28.7d, 24d, H-24*Math.sin(ANGLE));
    Point3D topApex = new Point3D(28.7d/2, 32d, H-32*Math.sin(ANGLE));
    Point3D topFrontLeft = new Point3D(0d, 24d, H-24*Math.sin(ANGLE));
  
    // Build STL file
    StringBuilder sb = new StringBuilder();
    start(sb, name);
    // Bottom-Side:
    addTriangle(sb, bottomBackLeft, bottomBackRight, bottomFrontLeft);
    // With the line above, the pentagon outline is split into three triangles that all share
    // bottomFrontLeft; the top face repeats the same split on the raised corners.
    addTriangle(sb, bottomFrontRight, bottomApex, bottomFrontLeft);
    addTriangle(sb, bottomBackRight, bottomFrontRight, bottomFrontLeft);
    // Top-Side:
    addTriangle(sb, topBackLeft, topBackRight, topFrontLeft);
    addTriangle(sb, topFrontRight, topApex, topFrontLeft);
    addTriangle(sb, topBackRight, topFrontRight, topFrontLeft);
  
    // Edges:
    addQuadrilateral(sb, bottomBackLeft, bottomBackRight, topBackRight, topBackLeft);
    // With the line above, each quad joins a bottom outline edge to its matching top edge, giving
    // five walls in all.
    addQuadrilateral(sb, bottomBackLeft, bottomFrontLeft, topFrontLeft, topBackLeft);
    addQuadrilateral(sb, bottomBackRight, bottomFrontRight, topFrontRight, topBackRight);
    addQuadrilateral(sb, bottomApex, bottomFrontLeft, topFrontLeft, topApex);
    addQuadrilateral(sb, bottomFrontRight, bottomApex, topApex, topFrontRight);
  
    end(sb, name);
  }
  
  
}
