package aiai.core.graphics;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.List;

/**
 * A collection of useful shapes
 */
public final class Shapes {
  //                    (x,y) -> (column, row)
  private static final int NW =0; // (+1, -1) NW <- SE
  /**
   * Direction codes returned by inferDirection and used to pick which edge of a cell a path
   * segment enters or leaves.
   */
  private static final int N  =1; // ( 0, -1) N  <- S
  private static final int NE =2; // (-1, -1) NE <- SW
  private static final int E  =3; // (-1,  0) E  <- W
  private static final int SE =4; // (-1, +1) SE <- NW
  private static final int S  =5; // ( 0, +1) S  <- N
  private static final int SW =6; // (+1, +1) SW <- NE
  private static final int W  =7; // (+1,  0) W  <- E

  private Shapes() {
    throw new UnsupportedOperationException("This is a static class. Do not instantiate");
  }

  /**
   * Line from the first point to the second, with two barbs at the second point
   */
  public static Shape createArrowShape2(int cellSize, int x1, int y1, int x2, int y2) {
    double phi = Math.toRadians(40);
    GeneralPath p = new GeneralPath();
    p.moveTo(x1, y1);
    p.lineTo(x2, y2);
    double dy = y2 - y1;
    double dx = x2 - x1;
    double theta = Math.atan2(dy, dx);
    double rho = theta + phi;

    // Integer division: an odd cellSize of 7 gives a barb length of 3, not 3.5.
    double barb = cellSize / 2;

    // Draws one barb at theta+40 degrees and one at theta-40 degrees, returning to the tip between
    // them.
    for (int j = 0; j < 2; j++) {
      double x = x2 - barb * Math.cos(rho);
      double y = y2 - barb * Math.sin(rho);
      p.lineTo(x, y);
      p.moveTo(x2, y2);
      rho = theta - phi;
    }
    p.closePath();
    return p;
  }

  /**
   * Arrow polygon scaled and rotated to lie between the two points.
   */
  public static Shape createArrowShape(int cellSize, int x1, int y1, int x2, int y2) {
    Polygon arrowPolygon = new Polygon();
    // Arrow outline 12 units long (-6 to 6) and centred on the origin, so scaling by distance/12
    // makes it span the two points.
    arrowPolygon.addPoint(-6, 1);
    arrowPolygon.addPoint(3, 1);
    arrowPolygon.addPoint(3, 3);
    arrowPolygon.addPoint(6, 0);
    arrowPolygon.addPoint(3, -3);
    arrowPolygon.addPoint(3, -1);
    arrowPolygon.addPoint(-6, -1);

    Point midPoint = new Point((x1 + x2) / 2, (y1 + y2) / 2);
    int dx = x2 - x1;
    int dy = y2 - y1;
    double rotate = Math.atan2(dy, dx);

    AffineTransform transform = new AffineTransform();
    transform.translate(midPoint.x, midPoint.y);
    // dx*dx+dy*dy is int arithmetic and overflows once the distance exceeds about 46340.
    double ptDistance = Math.sqrt(dx * dx + dy * dy);
    // Transforms compose so the polygon is scaled first, then rotated, then translated to the
    // midpoint.
    transform.rotate(rotate);
    // Length scales to the distance between points and thickness to cellSize; with cellSize 12 the
    // shaft is 4 pixels wide, the head 12.
    transform.scale(ptDistance / 12, cellSize / 6.0);

    return transform.createTransformedShape(arrowPolygon);
  }

  public static Shape createDoubleArrowShape(int x1, int y1, int x2, int y2) {
    Polygon arrowPolygon = new Polygon();
    arrowPolygon.addPoint(-3, 1);
    arrowPolygon.addPoint(3, 1);
    arrowPolygon.addPoint(3, 3);
    arrowPolygon.addPoint(6, 0);
    arrowPolygon.addPoint(3, -3);
    arrowPolygon.addPoint(3, -1);
    arrowPolygon.addPoint(-3, -1);
    arrowPolygon.addPoint(-3, -3);
    arrowPolygon.addPoint(-6, 0);
    arrowPolygon.addPoint(-3, 3);

    Point midPoint = new Point((x1 + x2) / 2, (y1 + y2) / 2);
    int dx = x2 - x1;
    int dy = y2 - y1;
    double rotate = Math.atan2(dy, dx);

    AffineTransform transform = new AffineTransform();
    transform.translate(midPoint.x, midPoint.y);
    double ptDistance = Math.sqrt(dx * dx + dy * dy);
    // Scales both axes equally, so arrow thickness grows with the distance between the points.
    double scale      = ptDistance / 12; // 12 = Total width of arrowPolygon

    transform.scale(scale, scale);
    transform.rotate(rotate);

    return transform.createTransformedShape(arrowPolygon);
  }

  /**
   * Given a list of cell centre points, form a path using (small) bezier curves
   * 
   * @param cellCentres - an ordered list of grid points
   * @param cellRadius - standard size radius
   * @return a Path2D object following the cells with natural continuity
   */
  public static final Path2D pointsToCurvedPathSquare(List<Point> cellCentres, int cellRadius) {
    Path2D p = new Path2D.Float();
    for (int i=0; i<cellCentres.size(); i++) {
      if (i == 0) {
        // first point - move to centre, draw line to non-centre
        Point point = cellCentres.get(i);
        Point next = cellCentres.get(i+1);
        int dir = inferDirection(point, next);
        p.moveTo(point.x, point.y);
        switch (dir) {
        // Stops at the edge of the next cell facing this one, so the next step's curve can start
        // from there.
        case NW: p.lineTo(next.x + cellRadius, next.y - cellRadius); break;
        case N:  p.lineTo(next.x,              next.y - cellRadius); break;
        case NE: p.lineTo(next.x - cellRadius, next.y - cellRadius); break;
        case E:  p.lineTo(next.x - cellRadius, next.y             ); break;
        case SE: p.lineTo(next.x - cellRadius, next.y + cellRadius); break;
        case S:  p.lineTo(next.x             , next.y + cellRadius); break;
        case SW: p.lineTo(next.x + cellRadius, next.y + cellRadius); break;
        case W:  p.lineTo(next.x + cellRadius, next.y             ); break;
        default: p.lineTo(next.x, next.y); break;
        }
      } else if (i == cellCentres.size() - 1) {
        // last point, line to centre
        Point point = cellCentres.get(i);
        p.lineTo(point.x, point.y);
      } else {
        // non-end point, curve of last point to non-centre
        Point point = cellCentres.get(i);
        Point next = cellCentres.get(i+1);
        int dir = inferDirection(point, next);        
        float ix1 = point.x;
        float iy1 = point.y;
        float ix2 = next.x;
        float iy2 = next.y;

        // Moves ix1/iy1 to this cell's edge toward the next cell and ix2/iy2 to the next cell's
        // edge facing back; non-adjacent steps (-1) leave both at the centres.
        switch (dir) {
        case NW: ix1 -= cellRadius; ix2 += cellRadius; iy1 += cellRadius; iy2 -= cellRadius; break;
        case N:  iy1 += cellRadius;                    iy2 -= cellRadius;                     break;
        case NE: ix1 += cellRadius; ix2 -= cellRadius; iy1 += cellRadius; iy2 -= cellRadius; break;
        case E:  ix1 += cellRadius; ix2 -= cellRadius;                                        break;
        case SE: ix1 += cellRadius; ix2 -= cellRadius; iy1 -= cellRadius; iy2 += cellRadius; break;
        case S:  iy1 -= cellRadius;                    iy2 += cellRadius;                     break;
        case SW: ix1 -= cellRadius; ix2 += cellRadius; iy1 -= cellRadius; iy2 += cellRadius; break;
        case W:  ix1 -= cellRadius; ix2 += cellRadius;                                        break;
        }

        if (dir == -1) {
          p.lineTo(ix1, iy1);
        } else {
          // Curves through the cell centre as the control point, joining the incoming edge point
          // to the outgoing one smoothly.
          p.quadTo(point.x, point.y, ix1, iy1);
        }
        p.lineTo(ix2, iy2);
      }
    }
    return p;
  }

  /**
   * Calculate the relative direction of the second point from the 1st for use in calculating the angle
   */
  private static final int inferDirection(Point p1, Point p2) {
    if (p1.x == p2.x) {
      // on the N or S axis
      if (p1.y < p2.y) return N;
      else             return S;
    } else if (p1.y == p2.y) {
      // on the E or W axis
      if (p1.x < p2.x) return E;
      else             return W;    
    } else if (p1.x - p2.x == p1.y -p2.y) {
      // NE or SW axis
      if (p1.x < p2.x) return NE;
      else             return SW;
    } else if (p1.x - p2.x == -(p1.y -p2.y)) {
      // NW or SE axis
      if (p1.x > p2.x) return NW;
      else             return SE;
    }
    return -1;
  }
}
