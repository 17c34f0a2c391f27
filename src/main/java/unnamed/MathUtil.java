package unnamed;

public final class MathUtil {

    public MathUtil() {
    }

    /**
     * Integer.MIN_VALUE comes back unchanged, still negative.
     */
    public static int abs(int i) {
        return i < 0 ? (-i) : i;
    }

    public static int min(int i, int l) {
        return i < l ? i : l;
    }

    public static short minShort(short i, short l) {
        return i < l ? i : l;
    }

    public static int max(int i, int l) {
        return i > l ? i : l;
    }

    public static short maxShort(short i, short l) {
        return i > l ? i : l;
    }

    /**
     * For positive n the result is in 0..n-1; e.g. mod(-7, 3) is 2.
     */
    public static int mod(int a, int n) {
        int m = a % n;
        return (m < 0) ? (m + n) : m;
    }

    // Linear congruential step; the short form yields 15 bits
    private static int nextSeed(boolean kind) {
        final int r = AppContext.current().randomSeed;
        if (!kind) {
            // The stored seed keeps only the low 32 bits, while the result is the high 32 bits of
            // the 64-bit value, masked nonnegative.
            long l = r * 214013L + 2531011L;
            AppContext.current().randomSeed = (int) l;
            return (int) (l >> 32) & 0x7fffffff;
        }
        return ((AppContext.current().randomSeed = r * 214013 + 2531011) >> 16) & 0x7fff;
    }

    public static int nextRandom() {
        return nextSeed(false);
    }

    public static short randomShort(short a, short b) {
        // Both ends are included; e.g. randomShort(1, 6) yields 1..6.
        return b == a ? a : ((short) ((nextSeed(true) % (b - a + 1)) + a));
    }

    public static void setSeed(int seed) {
        AppContext.current().randomSeed = seed;
    }
}
