/*
 * Global static call counter; increment adds one per call.
 */
package unnamed;

public final class InvocationCounter {
    public static int count = 0;

    public static void increment() {
        ++count;
    }
}
