/*
 * Static helpers that treat an int array as x, y and z at indices 0, 1 and 2. copyVector builds a
 * new three-element array from those components.
 */
package unnamed;

public final class Vector3Utils {
	public static int getX(int[] vector) {
		return vector[0];
	}

	public static void setX(int value, int[] vector) {
		vector[0] = value;
	}

	public static int[] newVector(int x, int y, int z) {
		return new int[]{x, y, z};
	}

	public static int getZ(int[] vector) {
		return vector[2];
	}

	public static void setY(int value, int[] vector) {
		vector[1] = value;
	}

	public static int getY(int[] vector) {
		return vector[1];
	}

	public static int[] copyVector(int[] vector) {
		return newVector(getX(vector), getY(vector), getZ(vector));
	}
}
