/*
 * A 2D position stamped with a time.
 */
package cz.cylelin.aevi.smartpos.ui.view;

public class Point {
	public float x, y;
	public long timestamp;

	public Point(float x, float y, long timestamp) {
		this.x = x;
		this.y = y;
		this.timestamp = timestamp;
	}

	protected float distanceTo(Point point) {
		float dx = x - point.x;
		float dy = y - point.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public float speedTo(Point point) {
		// For example, (3,4) at time 10 measured from (0,0) at time 0 gives 0.5. Equal timestamps
		// give Infinity, or NaN when both points are at the same position.
		return distanceTo(point) / (timestamp - point.timestamp);
	}

	@Override
	public String toString() {
		return "Point{" + "x=" + x + ", y=" + y + '}';
	}
}
