/*
 * Integer overlap tests with inclusive edges, so shapes that only touch count as colliding.
 */
package game;

public class Collision {

	public static boolean rectsOverlap(int l1, int t1, int r1, int b1, 
										int l2, int t2, int r2, int b2) {
		return l1 <= r2 && r1 >= l2 && t1 <= b2 && b1 >= t2;
	}
	
	public static boolean pointInCircle(int px, int py, int cx, int cy, int radius) {
		int dx = (px - cx);
		int dy = (py - cy);
		return (dx* dx + dy * dy) <= (radius * radius);
	}
	
	public static boolean rectIntersectsCircle(int l, int t, int r, int b, int cx, int cy, int radius) {
		// Rejects using the circle's bounding box. After that, a centre level with the rectangle's
		// sides overlaps, and only a centre in a corner region needs the nearest-corner distance
		// test.
		if (cx + radius < l || cy + radius < t || cx - radius > r || cy - radius > b) {
			return false;
		}
		if (cx > r) {
			if (cy > b) {
				return pointInCircle(r, b, cx, cy, radius);
			}
			if (cy < t) {
				return pointInCircle(r, t, cx, cy, radius);
			}
			return true;
		}
		if (cx < l) {
			if (cy > b) {
				return pointInCircle(l, b, cx, cy, radius);
			}
			if (cy < t) {
				return pointInCircle(l, t, cx, cy, radius);
			}
			return true;
		}
		return true;
	}
}
