/*
 * Static helpers treat plain ints as fixed-point numbers whose fraction width is passed in as a
 * bit count. Every method first calls InvocationCounter.increment, so helpers that delegate (zero
 * to ofRaw, abs to negate, add to passThrough) bump the counter more than once per outer call.
 */
package unnamed;

public final class FixedMath {
    public static int zero() {
        InvocationCounter.increment();
        return ofRaw(0);
    }

    public static int ofRaw(int raw) {
        InvocationCounter.increment();
        return raw;
    }

    public static int zeroRaw() {
        InvocationCounter.increment();
        return 0;
    }

    public static int fromIntShifted(int value, int bits) {
        InvocationCounter.increment();
        return ofRaw(value << bits);
    }

    public static int powerOfTwo(int bits) {
        InvocationCounter.increment();
        return ofRaw(1 << bits);
    }

    public static int fromFloat(float value, int bits) {
        InvocationCounter.increment();
        // Scales by 2^bits and truncates toward zero, so 0.75 with 8 bits gives 256 * 0.75 = 192.
        return (int) ((1 << bits) * value);
    }

    public static int divide(int divisor, int bits, int dividend) {
        InvocationCounter.increment();
        // Widening the dividend to long before the shift keeps the high bits; with 16 bits, 3.0
        // (196608) over 2.0 (131072) gives 98304, which is 1.5. A zero divisor throws
        // ArithmeticException.
        return ofRaw((int) (((long) dividend << bits) / divisor));
    }

    public static int multiply(int value, int other) {
        InvocationCounter.increment();
        // Plain int product with no rescaling, so two fixed-point inputs need mulShift instead;
        // overflow wraps.
        return ofRaw(other * value);
    }

    public static int negate(int value) {
        InvocationCounter.increment();
        return ofRaw(-value);
    }

    public static int identity(int value) {
        InvocationCounter.increment();
        return value;
    }

    public static boolean isEqual(int value, int other) {
        InvocationCounter.increment();
        return other == value;
    }

    public static boolean isGreater(int value, int other) {
        InvocationCounter.increment();
        // True when value is greater than other.
        return other < value;
    }

    public static int abs(int value) {
        InvocationCounter.increment();
        // Integer.MIN_VALUE comes back unchanged, because its negation overflows to itself.
        return value < 0 ? negate(value) : value;
    }

    public static int add(int value, int other) {
        InvocationCounter.increment();
        return passThrough(other + value);
    }

    public static int subtract(int value, int from) {
        InvocationCounter.increment();
        // Argument order is reversed: the result is from minus value.
        return passThrough(from - value);
    }

    public static int passThrough(int value) {
        InvocationCounter.increment();
        return value;
    }

    public static int shiftLeft(int bits, int value) {
        InvocationCounter.increment();
        identity(value);
        return value << bits;
    }

    public static int shiftRight(int bits, int value) {
        InvocationCounter.increment();
        return identity(value) >> bits;
    }

    public static int shiftRightFixed(int bits, int value) {
        InvocationCounter.increment();
        return ofRaw(value >> bits);
    }

    public static int mulShift(int a, int bits, int b) {
        InvocationCounter.increment();
        // The product is formed in long before the shift: 1.5 (98304) times 2.0 (131072) with 16
        // bits gives 196608, which is 3.0.
        return ofRaw((int) ((long) b * a >> bits));
    }

    public static int shiftRightRaw(int bits, int value) {
        InvocationCounter.increment();
        return value >> bits;
    }
}
