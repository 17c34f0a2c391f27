/*
 * Holds a named file as one byte array with a read/write cursor (position) and a high-water mark
 * (limit). Mode 0 loads the whole file and checks it, and modes 1 and 2 start an empty buffer of
 * fixed capacity for writing. With verification on, the first four bytes hold a big-endian CRC32
 * of the bytes from offset 4 up to limit. close fills in that checksum and passes the mode to
 * FileIo.write for writing modes. The public constructor always turns verification on.
 */
package unnamed;

public final class RecordStream {
    public NullTermString fileName;
    public int totalLength;
    public int size;
    public int position;
    public int limit;
    public byte[] data;
    public byte mode;
    public boolean valid;
    public byte[] intBytes = new byte[4];
    public boolean verifyEnabled;

    public RecordStream(NullTermString filename, byte mode, int size) {
        this(filename, mode, size, true);
    }

    private RecordStream(NullTermString filename, byte mode, int size, boolean verify) {
        this.mode = mode;
        // -1 marks the length as unknown, so readLength asks FileIo for it.
        this.size = -1;
        this.verifyEnabled = verify;
        this.fileName = new NullTermString(filename);
        switch (this.mode) {
            case 0: {
                this.init();
                break;
            }
            case 1:
            case 2: {
                // Capacity is the prefix plus the requested size, and the cursor starts after the
                // prefix. Writes must fit within this capacity because write never enlarges data.
                int offset = this.getDataOffset();
                this.totalLength = offset + size;
                this.data = new byte[this.totalLength];
                this.size = offset;
                this.position = offset;
                this.limit = offset;
                this.valid = true;
                break;
            }
        }
    }

    public static boolean canOpen(NullTermString filename) {
        return FileIo.exists(filename);
    }

    private void init() {
        this.readLength();
        this.totalLength = this.size;
        if (this.totalLength > 0) {
            this.data = new byte[this.totalLength];
        }
        // A missing or empty file leaves data null, so loadData is skipped and the stream is
        // invalid.
        if (this.data == null || this.loadData() == -1) {
            this.valid = false;
        } else {
            this.valid = this.verifyChecksum();
        }
    }

    private boolean verifyChecksum() {
        boolean ok;
        if (this.verifyEnabled) {
            // A file no longer than the checksum prefix fails verification.
            if (this.size > this.getDataOffset()) {
                int computed = (int)ByteUtils.crc32(this.data, this.getDataOffset(), this.limit - this.getDataOffset());
                this.position = 0;
                // Reads the stored checksum at offset 0, then returns the cursor to the first data
                // byte.
                int stored = this.readInt();
                this.position = this.getDataOffset();
                ok = computed == stored ? true : false;
            } else {
                ok = false;
            }
        } else {
            ok = true;
        }
        return ok;
    }

    private void finish() {
        if (this.verifyEnabled) {
            int computed = (int)ByteUtils.crc32(this.data, this.getDataOffset(), this.limit - this.getDataOffset());
            // Writes the checksum into the reserved slot. limit stays unchanged because the four
            // bytes end below the old high-water mark.
            this.position = 0;
            this.writeInt(computed);
        }
    }

    private int loadData() {
        int result = -1;
        this.data = FileIo.readBytes(this.fileName);
        if (this.data != null) {
            this.totalLength = this.data.length;
            this.size = this.totalLength;
            this.limit = result = this.totalLength;
            this.position = this.getDataOffset();
        }
        return result;
    }

    private int readLength() {
        if (this.size < 0) {
            int filesize = FileIo.length(this.fileName);
            if (filesize > 0) {
                this.size = filesize;
            }
        }
        return this.size;
    }

    // With verification on, the first four bytes hold the checksum of the rest.
    private int getPrefixSize() {
        int prefixSize;
        if (this.verifyEnabled) {
            prefixSize = 4;
        } else {
            prefixSize = 0;
        }
        return prefixSize;
    }

    private int getDataOffset() {
        return this.getPrefixSize();
    }

    public final int read(byte[] buffer, int length) {
        System.arraycopy(this.data, this.position, buffer, 0, length);
        this.position += length;
        return length;
    }

    public final void close() {
        // Streams opened for reading are never written back.
        if (this.mode != 0) {
            this.finish();
            FileIo.write(this.fileName, this.data, this.limit, this.mode);
        }
        this.data = null;
        this.fileName = null;
    }

    public final void writeByte(byte value) {
        this.intBytes[0] = value;
        this.write(this.intBytes, 1);
    }

    public final void writeInt(int value) {
        // Big-endian: 0x01020304 becomes the bytes 01 02 03 04.
        this.intBytes[0] = (byte)(value >> 24 & 255);
        this.intBytes[1] = (byte)(value >> 16 & 255);
        this.intBytes[2] = (byte)(value >> 8 & 255);
        this.intBytes[3] = (byte)(value & 255);
        this.write(this.intBytes, 4);
    }

    public final byte readByte() {
        return this.data[this.position++];
    }

    public final int write(byte[] buffer, int length) {
        System.arraycopy(buffer, 0, this.data, this.position, length);
        this.position += length;
        // limit and size rise only when writing past the old end, so rewriting earlier bytes keeps
        // the length.
        if (this.position > this.limit) {
            this.limit = this.position;
            this.size = this.position;
        }
        return length;
    }

    public final int readInt() {
        byte[] bytes = this.data;
        int position = this.position;
        // Reverses writeInt's byte order. The & 255 keeps each byte from spreading its sign.
        int result = (bytes[position] & 255) << 24 | (bytes[position + 1] & 255) << 16 | (bytes[position + 2] & 255) << 8 | bytes[position + 3] & 255;
        this.position += 4;
        return result;
    }

    public final boolean isLoaded() {
        return this.data != null;
    }
}
