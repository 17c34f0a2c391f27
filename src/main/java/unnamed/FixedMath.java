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

    public static int fromIntShifted(int value, int shiftLeftBits) {
        InvocationCounter.increment();
        return ofRaw(value << shiftLeftBits);
    }

    public static int powerOfTwo(int shiftLeftBits) {
        InvocationCounter.increment();
        return ofRaw(1 << shiftLeftBits);
    }

    public static int fromFloat(float value, int shiftLeftBits) {
        InvocationCounter.increment();
        return (int) ((1 << shiftLeftBits) * value);
    }

    public static int divide(int value, int shiftLeftBits, int divisor) {
        InvocationCounter.increment();
        return ofRaw((int) (((long) divisor << shiftLeftBits) / value));
    }

    public static int multiply(int value, int other) {
        InvocationCounter.increment();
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

    public static boolean isLess(int value, int other) {
        InvocationCounter.increment();
        return other < value;
    }

    public static int abs(int value) {
        InvocationCounter.increment();
        return value < 0 ? negate(value) : value;
    }

    public static int add(int value, int other) {
        InvocationCounter.increment();
        return passThrough(other + value);
    }

    public static int subtract(int value, int other) {
        InvocationCounter.increment();
        return passThrough(other - value);
    }

    public static int passThrough(int value) {
        InvocationCounter.increment();
        return value;
    }

    public static int shiftLeft(int shiftLeftBits, int value) {
        InvocationCounter.increment();
        identity(value);
        return value << shiftLeftBits;
    }

    public static int shiftRight(int shiftLeftBits, int value) {
        InvocationCounter.increment();
        return identity(value) >> shiftLeftBits;
    }

    public static int shiftRightFixed(int shiftLeftBits, int value) {
        InvocationCounter.increment();
        return ofRaw(value >> shiftLeftBits);
    }

    public static int mulShift(int arg1g, int shiftLeftBits2bits, int arg2) {
        InvocationCounter.increment();
        return ofRaw((int) ((long) arg2 * arg1g >> shiftLeftBits2bits));
    }

    public static int shiftRightRaw(int shiftLeftBits, int value) {
        InvocationCounter.increment();
        return value >> shiftLeftBits;
    }
}
