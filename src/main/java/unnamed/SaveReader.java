/*
 * Reads one record of a save archive into an array of values, resolving back-references as it
 * goes. A load enters phase 1 through startLoad or markQueued, resolve opens the owner's archive
 * and seeks to the record's offset, and loadFrom reads a header and then each top-level value
 * until phase 6 marks it loaded. Inline objects go into a pending table, and later tags can point
 * at a child reader's values or at pending entries. The stream is held only while loadFrom runs.
 */
package unnamed;

public final class SaveReader {

    public ResourceReader owner;
    /**
     * 0 is unloaded, 1 is starting, 3 reads the header, 4 reads values and 6 is loaded; isLoading
     * treats every phase other than 0 and 6 as in progress.
     */
    public byte phase = 0;
    public short recordId;
    public StreamSegments source;
    public Object[] values;
    public int pendingIndex;
    public int valueCount;
    public int position;
    public SaveReader[] children;
    public int childCount;
    public Object[] pending;
    public int pendingCount;
    public int readIndex;

    static {
        FixedMath.zeroRaw();
    }

    public static boolean isSupported() {
        return true;
    }

    private void loadFrom(StreamSegments src) {
        source = src;

        if (phase == 1) {
            // A leading boolean picks the route: true sets phase 2, false sets phase 3, where the
            // header is read.
            phase = readBoolean() ? (byte) 2 : (byte) 3;
        }

        int topCount = 0;
        if (phase == 3) {
            // Header order: a count of shorts to skip, those shorts, the number of top-level
            // values, then the size of the pending table.
            int skipCount = readIntValueRaw();
            for (int i = 0; i < skipCount; i++) {
                readShortValue();
            }
            topCount = readIntValueRaw();
            allocateValues(topCount);
            pendingCount = readIntValueRaw();
            pending = new Object[pendingCount];
            pendingIndex = 0;
            position = 0;
            phase = 4;
        }

        if (phase == 4) {
            int i = position;
            while (i < topCount) {
                values[i] = readValue((byte) 0, true, true);
                i++;
                // position is saved after every value, recording how many top-level values have
                // been read.
                position = i;
            }
            readIndex = 0;
            // The pending table is dropped once all top-level values are read, so back-references
            // into it resolve only during loading.
            pending = null;
            phase = 6;
        }

        source = null;
    }

    private Object readRef(byte code, boolean readTag, boolean unused) {
        // Tag 0 reads an inline value, tag 1 is null, and tag n >= 2 refers to index n-2, counted
        // across the children's values and then the pending table; with children holding 3 and 2
        // values, tag 6 gives index 4, which skips 3 and returns the second child's values[1].
        short tag = readShortValue();
        Object result;
        if (tag == 0) {
            result = readInline(code, readTag);
        } else if (tag == 1) {
            result = null;
        } else {
            short idx = (short) (tag - 2);
            int n = childCount;
            int i = 0;
            Object resolved;
            for (; i < n; i++) {
                SaveReader child = children[i];
                // Null children are skipped without using up index space.
                if (child == null) continue;
                if (idx < child.valueCount) {
                    return child.values[idx];
                }
                idx -= child.valueCount;
            }
            if (idx < pendingCount) {
                resolved = pending[idx];
            } else {
                resolved = null;
            }
            result = resolved;
        }
        return result;
    }

    private Object readInline(byte byteCode, boolean readTag) {
        byte tag = readTag ? readByteValue() : byteCode;
        // The slot is taken before ObjectReader.readValue runs, so any values read during that
        // call land in later slots.
        int slot = pendingIndex++;
        Object v = ObjectReader.readValue(this, tag);
        pending[slot] = v;
        return v;
    }

    private byte[] readBytes(int len) {
        StreamSegments src = source;
        byte[] buf = new byte[len];
        src.read(buf, 0, len);
        return buf;
    }

    private short[] readShorts(int len) {
        short[] buf = new short[len];
        for (int i = 0; i < len; i++) {
            buf[i] = readRawShort();
        }
        return buf;
    }

    private int[] readInts(int len) {
        byte[] buf = new byte[len * 4];
        source.read(buf, 0, len * 4);
        int[] out = new int[len];
        int end = len << 2;
        int pos = 0;
        int idx = 0;
        // Big-endian, four bytes per value
        while (pos < end) {
            // The top byte needs no mask because shifting it by 24 pushes its sign bits out of the
            // int.
            int val = (buf[pos] << 24) | ((buf[pos + 1] & 0xFF) << 16) | ((buf[pos + 2] & 0xFF) << 8);
            out[idx++] = val | (buf[pos + 3] & 0xFF);
            pos += 4;
        }
        return out;
    }

    public final void setChildCount(int n) {
        childCount = n;
        children = new SaveReader[childCount];
    }

    public final void setChild(int i, SaveReader reader) {
        children[i] = reader;
    }

    public final void unload() {
        // A reader still mid-load is taken off the current context's load queue; otherwise its
        // values are released.
        if (isLoading()) {
            AppContext ctx = AppContext.current();
            QueueUtil.dequeue(this, ctx.loadQueue);
            phase = 0;
        } else {
            values = null;
            phase = 0;
        }
    }

    public final void startLoad(boolean queued) {
        if (queued) {
            AppContext ctx = AppContext.current();
            QueueUtil.enqueue(this, ctx.loadQueue);
        } else {
            phase = 1;
            resolve();
        }
    }

    public final void resolve() {
        ResourceReader owner = this.owner;
        owner.open();
        StreamSegments src = owner.archive;
        // Only a fresh load at phase 1 seeks to the record's offset.
        if (phase == 1) {
            src.seek(owner.offsets[recordId]);
        }
        loadFrom(src);
    }

    public final int read(byte[] dest, int offset, int len) {
        return source.read(dest, offset, len);
    }

    public final Object readValue(byte code, boolean readTag, boolean unused) {
        return readRef(code, readTag, unused);
    }

    public final boolean readBoolean() {
        InvocationCounter.increment();
        return readRawBoolean();
    }

    public final byte[] readBytesValue(int len) {
        InvocationCounter.increment();
        return readBytes(len);
    }

    public final short[] readShortsValue(int len) {
        InvocationCounter.increment();
        return readShorts(len);
    }

    public final int[] readIntsValue(int len) {
        InvocationCounter.increment();
        return readInts(len);
    }

    public final Object getValue(int idx) {
        // Index -1 reads the next value in order and advances readIndex; any other index reads
        // directly and leaves readIndex alone.
        if (idx == -1) {
            idx = readIndex;
            readIndex = idx + 1;
        }
        return values[idx];
    }

    public final boolean isLoaded() {
        return phase == 6;
    }

    private boolean readRawBoolean() {
        InvocationCounter.increment();
        byte v = readRawByte();
        return v != 0;
    }

    private byte readRawByte() {
        return source.readByte();
    }

    private byte readByteCounted() {
        InvocationCounter.increment();
        return readRawByte();
    }

    public final byte readByteValue() {
        InvocationCounter.increment();
        return readByteCounted();
    }

    private short readShortCounted() {
        InvocationCounter.increment();
        return readRawShort();
    }

    public final short readShortValue() {
        InvocationCounter.increment();
        return readShortCounted();
    }

    private short readRawShort() {
        byte hi = readByteValue();
        // Each byte's low bit says another byte follows, and its other seven bits carry data,
        // lowest group first: 0x0A gives 5, and 0x03 then 0x04 gives 1 + 2*128 = 257.
        int bits = hi >> 1;
        if ((hi & 1) != 0) {
            byte lo = readByteValue();
            bits = (bits & 0x7F) | ((lo << 6) & 0xFFFFFF80);
            if ((lo & 1) != 0) {
                byte mid = readByteValue();
                bits = (bits & 0x3FFF) | ((mid << 13) & 0xFFFFC000);
            }
        }
        return (short) bits;
    }

    public final int readIntValueRaw() {
        InvocationCounter.increment();
        return readInt();
    }

    public final int getIntValue(int idx) {
        // Unboxes the stored value, so a null or non-Integer entry throws.
        return (Integer) getValue(idx);
    }

    private int readInt() {
        InvocationCounter.increment();
        return readRawInt();
    }

    private int readRawInt() {
        return source.readInt();
    }

    public final boolean isLoading() {
        return phase != 6 && phase != 0;
    }

    public final void markQueued() {
        phase = 1;
    }

    public final int decodeInt() {
        return FixedMath.passThrough(readRawInt());
    }

    private void allocateValues(int n) {
        valueCount = n;
        values = new Object[n];
    }
}
