package vue.exam.core.util;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains utility methods used in computational geometry.
 */
public final class ComputationalGeometry
{
	private ComputationalGeometry() {}

	/**
	 * Returns an interior point for a simple polygon.
	 * 
	 * @param polygon The input simple polygon.
	 * 
	 * @return An interior point for @param polygon.
	 */
	public static Point findSinglePointInsideSimplePolygon(Polygon polygon)
	{
		// Vertices come back in clockwise order, which the right-turn test below relies on.
		Point[] orderedVertices = getOrderedVertices(polygon);
		Point v = null;
		Point a = null;
		Point b = null;
		
		int vIndex = -1;
		
		//find v, the first convex vertex (a right turn in clockwise order)
		int n = orderedVertices.length;
		for (int i = 0; i < n; i++)
		{
			v = orderedVertices[i];
			a = orderedVertices[(i - 1 + n) % n];
			b = orderedVertices[(i + 1) % n];
			if (getLineSegmentTurn(a, v, b).equals(LineSegmentTurn.RIGHT_TURN))
			{
				vIndex = i;
				break;
			}
		}
		// These asserts only catch an empty polygon. If no vertex turns right, vIndex stays -1 and
		// a, v, b hold the last vertex's neighbours.
		assert a != null;
		assert v != null;
		assert b != null;
		
		Polygon aVB = new Polygon(new int[]{(int)a.getX(), (int)v.getX(), (int)b.getX()},
				new int[]{(int)a.getY(), (int)v.getY(), (int)b.getY()}, 3);
		
		//keep finding the next vertex q farthest from the line ab (closest to v) and inside aVB
		Point bestQ = null;
		double max = -1.0;
		// Starts two past v and stops before a, so a, v and b themselves are never candidates.
		for (int i = (vIndex + 2) % n; i != (vIndex - 1 + n) % n; i = (i + 1) % n)
		{
			Point q = orderedVertices[i];
			if (aVB.contains(q))
			{
				double d = Line2D.ptLineDist(a.getX(), a.getY(), b.getX(), b.getY(), q.getX(), q.getY());
				if (d > max)
				{
					bestQ = q;
					max = d;
				}
			}
		}
		
		//return the centroid of aVB if it does not contain a vertex, 
		//otherwise return the midpoint of v and the vertex q farthest from ab
		if (bestQ == null)
		{
			// With no other vertex inside the triangle, the triangle lies inside the polygon, so
			// its centroid is interior.
			return centroid(a,v,b);
		}
		return midpoint(bestQ, v);
	}
	
	private static Point midpoint(Point p1, Point p2)
	{
		// Every helper truncates to int. For (0,0) and (3,5) the half-difference (1.5,2.5) becomes
		// (1,2).
		return sum(p1, scalarProduct(0.5, difference(p2, p1)));
	}
	
	private static Point centroid(Point p1, Point p2, Point p3)
	{
		// The sum is truncated after scaling, e.g. (0,0),(4,0),(0,5) sums to (4,5) and gives
		// (1,1).
		return scalarProduct((1.0/3.0), sum(p1, sum(p2, p3)));
	}
	
	private static Point scalarProduct(double t, Point p)
	{
		// The cast truncates toward zero, so -1.5 becomes -1.
		return new Point((int)(t * p.getX()), (int)(t * p.getY()));
	}
	
	private static Point sum(Point p1, Point p2)
	{
		return new Point((int)(p1.getX() + p2.getX()), (int)(p1.getY() + p2.getY()));
	}
	
	private static Point difference(Point p1, Point p2)
	{
		return sum(p1, scalarProduct(-1.0, p2));
	}
	
	private static Point[] getOrderedVertices(Polygon polygon)
	{
		List<Point> orderedVerticesList = new ArrayList<Point>(polygon.npoints);
		// The identity transform leaves coordinates unchanged.
		PathIterator pathIterator = polygon.getPathIterator(new AffineTransform());
		while (!pathIterator.isDone())
		{
			double[] coords = new double[6];
			int segment = pathIterator.currentSegment(coords);
			switch(segment)
			{
			case PathIterator.SEG_MOVETO:
				orderedVerticesList.add(new Point((int)coords[0], (int)coords[1]));
				break;
			case PathIterator.SEG_LINETO:
				orderedVerticesList.add(new Point((int)coords[0], (int)coords[1]));
				break;
			// CLOSE adds no vertex, so the first vertex is not stored twice.
			case PathIterator.SEG_CLOSE:
				break;
			default:
				// A Polygon path yields only straight segments, so no other segment type is
				// expected.
				assert false;
				break;
			}
			pathIterator.next();
		}
		
		Point[] orderedVertices = orderedVerticesList.toArray(new Point[orderedVerticesList.size()]);
		if (!pointsAreClockwise(orderedVertices))
		{
			reverseInPlace(orderedVertices);
		}
		
		return orderedVertices;
	}

	private static LineSegmentTurn getLineSegmentTurn(Point point1, Point point2, Point point3)
	{
		double x1 = point1.getX();
		double y1 = point1.getY();
		double x2 = point2.getX();
		double y2 = point2.getY();
		double x3 = point3.getX();
		double y3 = point3.getY();

		// A negative value is a clockwise turn. For (0,0),(1,0),(1,-1) it is 1*(-1) - 0*1 = -1.
		double crossProduct = (x2-x1) * (y3-y1) - (y2-y1) * (x3-x1);
		if (crossProduct < 0)
		{
			return LineSegmentTurn.RIGHT_TURN;
		}
		else if (crossProduct > 0)
		{
			return LineSegmentTurn.LEFT_TURN;
		}
		else
		{
			return LineSegmentTurn.COLLINEAR;
		}
	}

	private enum LineSegmentTurn
	{
		LEFT_TURN,
		COLLINEAR,
		RIGHT_TURN;
	}
	
	private static void reverseInPlace(Point[] points)
	{
		int n = points.length;
		// For an odd length the middle element stays where it is.
		for (int i = 0; i < (int)Math.floor(n / 2.0); i++)
		{
			swap(points, i, n-i-1);
		}
	}
	
	private static void swap(Point[] points, int i, int j)
	{
		Point temp = points[i];
		points[i] = points[j];
		points[j] = temp;
	}
	
	/**
	 * Returns true if the ordered list of @param 'points' is clockwise or false otherwise.
	 */
	public static boolean pointsAreClockwise(Point[] points)
	{
	  double sum = 0.0;
	  for (int i = 0; i < points.length; i++)
	  {
		  Point currentPoint = points[i];
	    Point nextPoint = points[(i+1) % points.length];
	    // Shoelace-style sum. For (0,0),(0,1),(1,1),(1,0) the edges add 0+2+0+0 = 2, which counts
	    // as clockwise.
	    sum += (nextPoint.getX() - currentPoint.getX()) * (nextPoint.getY() + currentPoint.getY());	    
	  }
		  
	  // A zero sum, as for empty or collinear input, counts as clockwise and is not reversed.
	  return sum >= 0.0;
	}
}
