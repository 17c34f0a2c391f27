/*
 * Holds an image's size, pixel bytes, palette, colour key and tint; subclasses turn it into a
 * Bitmap. The flags int keeps a type index in its low 16 bits, with bits 131072 and 262144 above
 * it marking a colour key and kept pixels.
 */
package unnamed;

import android.graphics.Bitmap;

public abstract class ImageData {
	public int flags;
	public boolean raw;
	public byte[] pixels = null;
	public boolean hasTint;
	public int[] palette = null;
	public short height;
	public short[] colorKey = ShortTriple.create();
	public short[] tint = ShortTriple.create();
	public short width;

	public static ImageData cast(Object obj) {
		return (ImageData) obj;
	}

	public abstract Bitmap toBitmap();

	public final void setTypeIndex(int index) {
		// Clears only the low 16 bits and keeps the flag bits; an index above 65535 would spill
		// into those bits.
		this.flags &= -65536;
		this.flags |= index;
	}

	public final int getTypeIndex() {
		return this.flags & 65535;
	}

	public final boolean hasColorKey() {
		return (this.flags & 131072) != 0;
	}

	public final boolean keepsPixels() {
		return (this.flags & 262144) != 0;
	}

	/**
	 * The bytes of one pixel row. Not raw (decoded from a PNG): 4 bytes per pixel, so width 10
	 * gives 40.
	 */
	public final int getRowSize() {
		return !this.raw ? (this.width << 2) : this.width * BitUtils.bytesPerPixel(this.getTypeIndex());
	}
}
