/*
 * Holds a fixed-size byte array with a cursor, and builds big-endian shorts and ints out of
 * single-byte reads and writes. Every write passes through writeByte, which sets dirty only when a
 * byte actually changes. writeTo and readFrom move one flag byte and then length data bytes
 * through a RecordStream. Both reset the cursor first and clear dirty afterwards, and allocate
 * must run before any of these calls.
 */
package unnamed;

public final class BufferStream {
	private void setPosition(int newPos) { position = (short) newPos; }
	public final byte readByte() { return(this.data[position++]); }
	public final void writeByte(byte value) {
		// Writing the value already stored leaves dirty untouched, so rewriting unchanged contents
		// keeps the buffer clean.
		if (this.data[position] != value) {
			dirty = true;
			this.data[position] = value;
		} 
		position++;
	}
	public final void allocate(int size) { this.length = size; this.data = new byte[size]; }
	public final void writeTo(RecordStream rs) {
		setIndex((short) 1);
		rs.writeByte(flagValue ? (byte) 1 : (byte) 0);
		rs.write(this.data, length);
		this.dirty = false;
	}
	public final void writeShort(short value) {
		writeByte((byte) ((0xff00 & value) >> 8));
		writeByte((byte) (0xff & value));
	}
	public final void setFlag(boolean value) {
		dirty = (this.flagValue && !value) ||
				dirty;
		this.flagValue = value;
	}
	public final void writeInt(int value) {
		writeShort((short) ((0xffff0000 & value) >> 16));
		writeShort((short) (0xffff & value));
	}
	public final void readFrom(RecordStream rs) {
		setIndex((short) 0);
		setFlag(rs.readByte() == 1);
		rs.read(data, length);
		this.dirty = false;
	}
	public final void setIndex(short newIndex) {
		if (newIndex != this.shortValue) {
			this.shortValue = newIndex;
		} 
		setPosition(0);
	}
	public final void writeBool(boolean value) {
		if (value) {
			writeByte((byte) 1);
		} 
		else {
			writeByte((byte) 0);
		} 
	}
	public final boolean readBool() { return readByte() == 1; }
	public final short readShort() {
		short value = (short) (readByte() << 8 & 0xff00);
		// Masking the second byte stops sign extension: bytes 0x01 and 0xFF give 511, where an
		// unmasked 0xFF would OR in -1.
		value = (short) (value | (readByte() & 0xff));
		return value;
	}
	public final int readInt() {
		int value = readShort() << 16 & 0xffff0000;
		value |= readShort() & 0xffff;
		return value;
	}
	/**
	 * One more than length, because writeTo adds the flag byte ahead of the data.
	 */
	public final int capacity() { return length + 1; }
	public byte[] data = null;
	public boolean dirty = true;
	public boolean flagValue;
	public int length;
	public int position;
	public short shortValue = 0;
}
