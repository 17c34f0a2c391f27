/*
 * Moves text between Java strings and byte buffers: big-endian UTF-16 output, decimal formatting,
 * NullTermString wrapping, and copying or measuring zero-terminated byte arrays.
 */
package unnamed;

public final class ByteStrings {
    /**
     * Writes each char high byte first and returns the offset just past the output; "Ab" at offset
     * 0 fills four bytes and returns 4.
     */
    public static int writeUtf16(String s, byte[] out, int offset) {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            int ch = s.charAt(i);
            out[offset] = (byte) (ch >>> 8);
            offset++;
            out[offset] = (byte) (ch & 0xFF);
            offset++;
        }
        return offset;
    }

    /**
     * Builds digits backwards from a zero at index 15 and returns the first character's index; -42
     * puts '4' and '2' at 13 and 14, '-' at 12, and returns 12.
     */
    public static int writeDecimal(byte[] buf, int value) {
        boolean negative = value < 0;
        if (negative) {
            value = -value;
        }
        int pos = 15;
        buf[pos] = 0;
        do {
            pos--;
            byte digit = (byte) ((value % 10) + '0');
            buf[pos] = digit;
            value /= 10;
        } while (value != 0);

        if (negative) {
            pos--;
            buf[pos] = '-';
        }
        return pos;
    }

    public static NullTermString toBuffer(String s) {
        return toBytes(s);
    }

    public static NullTermString wrapBuffer(byte[] raw) {
        return new NullTermString(raw);
    }

    public static String toText(NullTermString buf) {
        return toChars(buf, 0, buf.length());
    }

    private static String toChars(NullTermString buf, int offset, int len) {
        char[] arr = new char[len];
        int i = 0;
        int idx = offset;
        while (i < len) {
            // Masking makes each byte 0-255, so byte -1 becomes char 255 rather than a
            // sign-extended value.
            char c = (char) (buf.getByte(idx++) & 0xFF);
            arr[i] = c;
            i++;
        }
        return new String(arr);
    }

    /**
     * Copies through the first zero byte inclusive; src must contain one within both arrays.
     */
    public static void copyString(byte[] dst, byte[] src) {
        int i = 0;
        do {
            dst[i] = src[i];
            i++;
        } while (src[i - 1] != 0);
    }

    /**
     * Stops right after copying a zero byte, so at most len bytes are written and the terminator
     * is kept when it falls in range.
     */
    public static void copyBounded(byte[] dst, byte[] src, int dstOff, int srcOff, int len) {
        for (int i = 0; i < len; i++) {
            byte b = src[srcOff + i];
            dst[dstOff + i] = b;
            if (src[srcOff + i] == 0) {
                break;
            }
        }
    }

    public static int stringLength(byte[] b) {
        int len = 0;
        while (b[len] != 0) {
            len++;
        }
        return len;
    }

    public static NullTermString toBytes(String s) {
        byte[] b = s.getBytes();
        NullTermString buf = new NullTermString();
        buf.copyFrom(b, 0, b.length);
        return buf;
    }
}
