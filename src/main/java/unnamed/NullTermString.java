/*
 * Stores a byte string ending in a 0 byte. length scans for the first 0, so data may be longer
 * than length + 1. Constructors, assign and copyFrom allocate exactly length + 1 bytes. concat
 * appends in place and grows data in steps of 16, while withSuffix leaves this unchanged and
 * returns a new object.
 */
package unnamed;

public final class NullTermString {

    public byte[] data; // null-terminated char buffer

    public NullTermString() {
        // The empty string is a single 0 byte.
        copyFrom(new byte[]{0}, 0, 0);
    }

    public NullTermString(NullTermString other) {
        this.copyFrom(other.data, 0, other.length());
    }

    public NullTermString(NullTermString other, int start, int length) {
        this.copyFrom(other.data, start, length);
    }

    public NullTermString(byte[] src) {
        // Copies src only up to its first 0 byte.
        this.copyFrom(src, 0, ByteStrings.stringLength(src));
    }

    public NullTermString(int value) {
        this.setInt(value);
    }

    public NullTermString(short value) {
        this.setInt(value);
    }
    public NullTermString(byte value) {
        this.setInt(value);
    }

    public final NullTermString withSuffix(NullTermString other) {
        return this.concatBytes(other.data);
    }

    /**
     * Tests only the first byte.
     */
    public final boolean isEmpty() {
        return data[0] == 0;
    }

    /**
     * Copies data[i + distance] into data[i] and stops after the terminator is copied, so start +
     * distance must not pass the terminator. For "abc", deleteAt(1) gives "ac".
     */
    public final void shiftLeft(int start, int distance) {
        int i = start;
        do {
            this.data[i] = this.data[i + distance];
            i++;
        } while (this.data[i - 1] != 0);
    }

    public final byte getByte(int index) {
        return this.data[index];
    }

    /**
     * Modifies this and returns it, unlike withSuffix.
     */
    public final NullTermString concat(NullTermString other) {
        return this.appendBytes(other.data);
    }

    /**
     * Copies srcLen + 1 bytes over the old terminator, so the source terminator comes along. "abc"
     * + "de": capacity must reach 6, and bytes go to positions 3 to 5.
     */
    private NullTermString appendBytes(byte[] src) {
        int thisLen = this.length();
        int srcLen = ByteStrings.stringLength(src);
        ensureCapacity(thisLen + srcLen);
        ByteStrings.copyBounded(this.data, src, thisLen, 0, srcLen + 1);
        return this;
    }

    public final void setByte(int index, byte value) {
        this.data[index] = value;
    }

    public final void readFrom(SaveReader reader) {
        short len = reader.readShortValue();
        this.data = null;
        this.data = reader.readBytesValue(len);
    }

    /**
     * Always allocates length + 1 bytes and forces the last byte to 0. For example, copyFrom(src,
     * 2, 3) yields a 4-byte array.
     */
    public final void copyFrom(byte[] src, int offset, int length) {
        this.data = null;
        this.data = new byte[length + 1];
        ByteStrings.copyBounded(this.data, src, 0, offset, length);
        this.data[this.capacity() - 1] = 0;
    }

    public final NullTermString assign(NullTermString other) {
        this.copyFrom(other.data, 0, other.length());
        return this;
    }

    private int capacity() {
        return this.data.length;
    }

    public final int length() {
        return ByteStrings.stringLength(this.data);
    }

    public final int indexOf(byte ch) {
        return this.indexOf(ch, 0);
    }

    private int indexOf(byte ch, int start) {
        int len = this.length();
        for (int i = start; i < len; i++) {
            if (this.data[i] == ch) {
                return i;
            }
        }
        return -1;
    }

    public final boolean equalsBytes(NullTermString other) {
        int len = this.length();
        // Only bytes before each terminator are compared; capacity plays no part.
        if (other.length() == len) {
            byte[] otherData = other.data;
            int i = 0;
            for (i = 0; i < len; i++) {
                if (this.data[i] != otherData[i]) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }


    private void setInt(int value) {
        byte[] buf = new byte[16];
        int offset = ByteStrings.writeDecimal(buf, value);
        // Copies the bytes writeDecimal placed from the returned offset to the end of the 16-byte
        // buffer.
        copyFrom(buf, offset, 16 - offset);
    }

    private NullTermString concatBytes(byte[] src) {
        NullTermString result = new NullTermString(this.data);
        result.appendBytes(src);
        return result;
    }

    private void ensureCapacity(int required) {
        if (required + 1 <= this.capacity()) {
            return;
        }
        byte[] old = this.data;
        // Rounds up to the next multiple of 16 above required. For required 20: (21 >> 4) + 1 = 2,
        // and 2 << 4 = 32 bytes.
        this.data = new byte[((required + 1) >> 4) + 1 << 4];
        ByteStrings.copyString(this.data, old);
    }

    /**
     * A start at or past the end gives an empty string. A negative or oversized count clamps to
     * the rest, so "hello".substring(1, -1) is "ello".
     */
    public final NullTermString substring(int start, int count) {
        int len = this.length();
        if (start >= len) {
            return new NullTermString();
        }
        int maxLen = len - start;
        if (count < 0 || count > maxLen) {
            count = maxLen;
        }
        return new NullTermString(this, start, count);
    }

    public static NullTermString ofByte(byte value) {
        byte[] buf = new byte[]{value, 0};
        return ByteStrings.wrapBuffer(buf);
    }

    public static NullTermString from(final Object obj) {
        return (NullTermString) obj;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof NullTermString && this.equalsBytes((NullTermString) obj);
    }


    public final void deleteAt(int index) {
        this.shiftLeft(index, 1);
    }

    /**
     * Only ASCII A to Z change, by adding 32. Bytes above 127 are negative in Java and stay as
     * they are.
     */
    public final void toLowerCase() {
        int len = this.length();
        for (int i = 0; i < len; i++) {
            byte b = this.getByte(i);
            if (b >= 65 && b <= 90) {
                this.setByte(i, (byte) (b - 65 + 97));
            }
        }
    }
}
