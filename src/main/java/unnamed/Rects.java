/*
 * Treats a rectangle as a short[4] of x, y, width and height, with static helpers to create, copy,
 * move and test them; the point and containment tests take loose coordinates instead. Right and
 * bottom edges are inclusive, so a width of 5 at x=10 covers columns 10 to 14.
 */
package unnamed;

public final class Rects {
	/**
	 * Returns the last row, top+height-1. For example, y=10 and h=5 give 14.
	 */
	public static short getBottom(short[] rect) { return (short) (getTop(rect) + getHeight(rect) - 1); }
	public static void moveBy(int x, int y, short[] r) { setX((short) (getLeft(r) + x), r); setY((short) (getTop(r) + y), r); }
	public static void setY(int y, short[] r) { r[1] = (short) y; }
	public static boolean containsPoint(short rx, short ry, short rw, short rh, short px, short py) {
		return (rx <= px) && (px <= (rx + rw - 1)) &&
			   (ry <= py) && (py <= (ry + rh - 1));
	}
	/**
	 * Strict comparisons mean rectangles that only touch do not overlap: x1=0, w1=5 and x2=5 give
	 * 5 > 5, which is false.
	 */
	public static boolean overlaps(short x1, short y1, short w1, short h1, short x2, short y2, short w2, short h2) {
		return (x2 + w2 > x1) && (y2 + h2 > y1) && (x1 + w1 > x2) && (y1 + h1 > y2);
	}
	public static short[] create() {
		return new short[4];
	}
	public static short[] of(short x, short y, short width, short height) {
		return new short[]{x, y, width, height};
	}
	public static short[] copyInto(short[] src, short[] dst) {
		dst[0] = getLeft(src);
		dst[1] = getTop(src);
		dst[2] = getWidth(src);
		dst[3] = getHeight(src);
		return dst;
	}
	public static short[][] createArray(int n) {
		short[][] arr = new short[n][];
		// Each row gets its own zeroed array, so rows never share storage.
		for(int i = 0; i < n; i++) arr[i] = create();
		return arr;
	}
	/**
	 * Returns the last column, left+width-1.
	 */
	public static short getRight(short[] rect) { return (short) (getLeft(rect) + getWidth(rect) - 1); }
	private static void setX(int x, short[] r) { r[0] = (short) x; }
	/**
	 * True when rectangle (x,y,w,h) lies inside (px,py,pw,ph). The far edges are cast to short, so
	 * sums past 32767 wrap to negative before comparing.
	 */
	public static boolean fitsIn(short px, short py, short pw, short ph, short x, short y, short w, short h) {
		return (x >= px) && (y >= py) && ((short) (x + w - 1) <= (short) (px + pw - 1)) && ((short) (y + h - 1) <= (short) (py + ph - 1));
	}
	public static short getWidth(short[] rect) { return rect[2]; }
	public static short getHeight(short[] rect) { return rect[3]; }
	public static short getTop(short[] rect) { return rect[1]; }
	public static short getLeft(short[] rect) { return rect[0]; }
	public static short[] copy(short[] rect) { return new short[]{getLeft(rect),getTop(rect),getWidth(rect),getHeight(rect),}; }
}
