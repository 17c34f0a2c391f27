/*
 * Static byte helpers: unsigned byte reads, big-endian int writes, CRC-32 checksums and
 * short-array fills.
 */
package unnamed;

public final class ByteUtils {
    public static int unsignedByte(byte b) {
        return b & 0xFF;
    }
    
    /**
     * Writes value big-endian and returns the offset just past it, so calls can be chained.
     * Writing 0x01020304 at offset 4 fills slots 4 to 7 and returns 8.
     */
    public static int writeInt(int value, byte[] arr, int off) {
        arr[off++] = (byte) (value >> 24);
        arr[off++] = (byte) (value >> 16);
        arr[off++] = (byte) (value >> 8);
        arr[off++] = (byte) value;
        return off;
    }
    
    public static long crc32(byte[] bytes, int index, int length) {
        // Rebuilds the table for the reflected CRC-32 polynomial 0xedb88320 on every call, then
        // folds length bytes starting at index. With the all-ones start and final XOR, the result
        // is the standard CRC-32.
        final long[] table = new long[256];
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                if ((1L & c) != 0L) {
                    c = 0xedb88320L ^ (c >> 1);
                } else {
                    c = (c >> 1);
                }
            }
            table[n] = c;
        }
        long crc = 0xffffffffL;
        for (int i = index; i < length + index; i++) {
            crc = table[(int) ((crc ^ bytes[i]) & 0xff)] ^ (crc >> 8);
        }
        return 0xffffffffL ^ crc;
    }
    
    public static void fillShorts(short[] arr, int value, int count) {
        for (int i = 0; i < count; i++) {
            arr[i] = (short) value;
        }
    }
}
