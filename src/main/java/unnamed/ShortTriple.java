/*
 * Static accessors treat a three-element short array as fields A, B and C at indices 0, 1 and 2;
 * setters take an int and narrow it, and readFrom fills all three from a SaveReader.
 */
package unnamed;

public final class ShortTriple {
    public static int getA(short[] triple) {
        return triple[0];
    }

    /**
     * The short cast keeps the low 16 bits, so 40000 is stored as -25536.
     */
    public static void setA(int a, short[] triple) {
        triple[0] = (short) a;
    }

    /**
     * Reads three bytes in order, each widened by ByteUtils.unsignedByte, into index 0, 1 and 2.
     */
    public static void readFrom(SaveReader reader, short[] triple) {
        setA(ByteUtils.unsignedByte(reader.readByteValue()), triple);
        setB(ByteUtils.unsignedByte(reader.readByteValue()), triple);
        setC(ByteUtils.unsignedByte(reader.readByteValue()), triple);
    }

    public static boolean equalsTriple(short[] a, short[] b) {
        return b[0] == a[0] && b[1] == a[1] && b[2] == a[2];
    }

    public static short[] create() {
        return new short[3];
    }

    public static int getB(short[] triple) {
        return triple[1];
    }

    public static void setB(int b, short[] triple) {
        triple[1] = (short) b;
    }

    /**
     * Copies element by element into dest and returns it; unlike the setters, no narrowing
     * happens.
     */
    public static short[] copyTriple(short[] source, short[] dest) {
        dest[0] = source[0];
        dest[1] = source[1];
        dest[2] = source[2];
        return dest;
    }

    public static int getC(short[] triple) {
        return triple[2];
    }

    public static void setC(int c, short[] triple) {
        triple[2] = (short) c;
    }
}
