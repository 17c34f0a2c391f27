/*
 * Holds three fixed-point coordinates, with a shared static pool of 100 instances that obtain
 * draws from. obtain takes from the pool only while poolTop is at least 0; at its starting value
 * of -1, every call allocates a new instance.
 */
package unnamed;

// Pooled vector of three fixed-point coordinates.
public final class Vec3 {
	private static Vec3[] createPool(int capacity) {
		Vec3[] pool = new Vec3[capacity];
		for (int i = 0; i < capacity; i++) {
			pool[i] = new Vec3();
		} 
		return pool;
	}
	public Vec3(int x, int y, int z) {
		coordX = FixedMath.identity(x);
		coordY = FixedMath.identity(y);
		coordZ = FixedMath.identity(z);
	}

	private static Vec3 obtain(int x, int y, int z) {
		// Reuses a pooled instance when one is available, else allocates a new one
		Vec3 result;
		if (poolTop >= 0) {
			// The post-decrement hands out the top slot and lowers poolTop, so slot 0 is handed
			// out last.
			result = pool[poolTop--];
			result.coordX = x;
			result.coordY = y;
			result.coordZ = z;
		}
		else {
			result = new Vec3(x, y, z);
		}
		return result;
	}

	public Vec3() {
		coordX = FixedMath.zeroRaw();
		coordY = FixedMath.zeroRaw();
		coordZ = FixedMath.zeroRaw();
	}

	public static Vec3 zero(int maxVal) {
		return obtain(FixedMath.zero(), FixedMath.zero(), FixedMath.zero());
	}
	public static Vec3[] pool = createPool(100);
	public static int poolTop = -1;
	public int coordX;
	public int coordY;
	public int coordZ;

	public Vec3(Vec3 other) {
		coordX = FixedMath.identity(other.coordX);
		coordY = FixedMath.identity(other.coordY);
		coordZ = FixedMath.identity(other.coordZ);
	}

	/**
	 * Copies the raw values without FixedMath.identity, and returns this so calls can chain.
	 */
	public final Vec3 set(Vec3 vB) {
		coordX = vB.coordX;
		coordY = vB.coordY;
		coordZ = vB.coordZ;
		return this;
	}

}
