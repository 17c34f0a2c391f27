package unnamed;

public final class PixelBuffer {
	public byte[] data = null;
	public int format = 0;
	public boolean compressed;
	public short count;

	/**
	 * Uncompressed entries are 3 bytes; compressed entries take their width from format.
	 */
	private int bytesPerEntry() {
		return !this.compressed ? 3 : BitUtils.bytesPerPixel(this.entryFormat());
	}

	/**
	 * Adds 4 bytes for the PNG chunk CRC: 10 uncompressed entries give 34.
	 */
	private int sizeWithCrc(short count) {
		return this.bytesPerEntry() * count + 4;
	}

	public static PixelBuffer cast(Object obj) {
		return (PixelBuffer) obj;
	}

	private int dataLength() {
		return !this.compressed ? this.data.length : this.count * this.bytesPerEntry();
	}

	private int entryFormat() {
		return !this.compressed ? 1536 : this.format;
	}

	public final PixelBuffer readFrom(SaveReader reader) {
		this.compressed = reader.readBoolean();
		this.count = reader.readShortValue();
		// When unsupported, only the flag and count are read, and data keeps its previous
		// contents.
		if (SaveReader.isSupported()) {
			if (!this.compressed) {
				this.data = reader.readBytesValue(this.sizeWithCrc(this.count));
			} else {
				// Read as unsigned, so format is 0..65535.
				this.format = reader.readShortValue() & 0xFFFF;
				this.data = reader.readBytesValue(this.dataLength());
				// A trailing int is consumed and discarded to keep the reader aligned.
				reader.readIntValueRaw();
			}
		}
		return this;
	}
}
