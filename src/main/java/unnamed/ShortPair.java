/*
 * Static helpers treat a two-element short array as an x,y pair, with x at index 0 and y at index
 * 1; create and of allocate new pairs, while copyPair writes into one the caller supplies.
 */
package unnamed;

public final class ShortPair {
    public static short getX(short[] pair) {
        return pair[0];
    }

    public static void setX(short x, short[] pair) {
        pair[0] = x;
    }

    /**
     * Arrays shorter than two throw ArrayIndexOutOfBoundsException.
     */
    public static boolean equalsPair(short[] a, short[] b) {
        return b[0] == a[0] && b[1] == a[1];
    }

    public static short[] create() {
        return new short[2];
    }

    public static short[] of(short x, short y) {
        short[] pair = create();
        setX(x, pair);
        setY(y, pair);
        return pair;
    }

    /**
     * Each entry is its own zeroed pair, so changing one leaves the others as they are.
     */
    public static short[][] createArray(int count) {
        short[][] pairs = new short[count][];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = create();
        }
        return pairs;
    }

    public static short getY(short[] pair) {
        return pair[1];
    }

    public static void setY(short y, short[] pair) {
        pair[1] = y;
    }

    /**
     * Returns dest itself so that calls can chain.
     */
    public static short[] copyPair(short[] source, short[] dest) {
        setX(getX(source), dest);
        setY(getY(source), dest);
        return dest;
    }

    public static short[] clonePair(short[] pair) {
        return of(getX(pair), getY(pair));
    }
}
