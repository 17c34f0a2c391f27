/*
 * Unpacks a flags int: bits 9-12 as a 0-15 count, bit 13 as a boolean.
 */
package unnamed;

public final class BitUtils {
    public static int bytesPerPixel(int flags) {
        return (flags & 0x1E00) >> 9;
    }

    public static boolean hasFlag(int flags) {
        return (flags & 0x2000) != 0;
    }
}
