/*
 * Draws frames cut from one image, using a flat bounds table of eight shorts per frame, so frame n
 * occupies entries 8n to 8n+7. load fills the table and the image from a SaveReader, and must run
 * before any frame is drawn or its offsets are read.
 */
package unnamed;

public final class SpriteSet extends BlockSource {
	public static SpriteSet cast(Object obj) { return (SpriteSet) obj; }
	@Override
	public final int getCount() { return ShortArrayUtil.countRecords(bounds); }
	@Override
	public final short getOffsetX(int offset) { return bounds[(offset << 3) + 6]; }
	@Override
	public final short getOffsetY(int offset) { return bounds[(offset << 3) + 7]; }
	@Override
	public final void drawFrame(int frame, Sprite2 target, short x, short y, short width, short height, short alpha, boolean mirrorH, boolean mirrorV) {
		// Entries 0-3 are the source rectangle, and entries 4-5 are added to the caller's position.
		int base = frame << 3;
		int mx = bounds[base + 4];
		int my = bounds[base + 5];
		int tx = mx + x;
		int ty = my + y;
		if (!mirrorH && !mirrorV) {
			target.paintClipped(tiles, (short) tx, (short) ty, bounds[base + 0], bounds[base + 1], bounds[base + 2], bounds[base + 3], alpha);
		}
		else {
			// Mirrored frames pass tx-x, which equals entry 4, plus entries 6-7 and the raw
			// position separately.
			target.paintTiled(tiles,
											bounds[base + 6], 
											bounds[base + 7], 
											(short) (tx - x), 
											(short) (ty - y), 
											bounds[base + 0], 
											bounds[base + 1], 
											bounds[base + 2], 
											bounds[base + 3], 
											x, y, width, height, alpha);
		}
	}
	public final void load(SaveReader reader) {
		// The table is read before the image, matching the order of values in the stream.
		bounds = ShortArrayUtil.castToShortArray(reader.readValue((byte) 7, false, false));
		tiles = ImageData.cast(reader.readValue((byte) -21, true, false));
	}
	public short[] bounds;
	public ImageData tiles;
}
