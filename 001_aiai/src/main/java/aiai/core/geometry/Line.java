/*
 * A line through two points, used to build perpendicular bisectors and to intersect lines;
 * coordinates are doubles and results snap to integer Points.
 */
package aiai.core.geometry;

import java.awt.Point;

/**
 * Internal implementation of selected geometric functions.
 */
public class Line {

	final double p1x, p1y, p2x, p2y;
	
	public Line(Point p1, Point p2) {
		this.p1x=p1.x;
		this.p1y=p1.y;
		this.p2x=p2.x;
		this.p2y=p2.y;
	}

	public Line(double p1x,double p1y, double p2x, double p2y) {
		this.p1x=p1x;
		this.p1y=p1y;
		this.p2x=p2x;
		this.p2y=p2y;
	}
	
	/**
	 * Rotates the direction vector a quarter turn, (dx,dy) to (-dy,dx), and spans it both ways
	 * from the midpoint; e.g. (0,0)-(2,0) gives (1,-2)-(1,2).
	 */
	public Line getBisector() {
		double dx = p2x-p1x;
		double dy = p2y-p1y;
		double temp = dx; dx = -dy; dy=temp;
		double midX = (p1x+p2x)/2.0;
		double midY = (p1y+p2y)/2.0;
		return new Line(midX - dx, midY - dy, midX + dx, midY + dy);
	}
	
	public Point getIntersection(Line that) {
		  double px, py;
		  double denominator = (p1x - p2x)*(that.p1y - that.p2y) - (p1y - p2y)*(that.p1x - that.p2x);

		  // Parallel or coincident lines make this determinant zero, so there is no single
		  // intersection to return.
		  if (denominator == 0) { return null; }

		  px = ((p1x*p2y - p1y*p2x)*(that.p1x - that.p2x) - (p1x - p2x)*(that.p1x*that.p2y - that.p1y*that.p2x))
				  / denominator;
		  py = ((p1x*p2y - p1y*p2x)*(that.p1y - that.p2y) - (p1y - p2y)*(that.p1x*that.p2y - that.p1y*that.p2x))
				  / denominator;

		  // The casts truncate toward zero, so 1.9 becomes 1 and -1.9 becomes -1.
		  return new Point((int)px,(int)py);
	}
}
