package unnamed;

/**
 * Each frame takes 8 shorts in bounds, starting at frame*8. For example, frame 2 starts at 16.
 */
public final class SpriteSet extends BlockSource {
	public static SpriteSet cast(Object obj) { return (SpriteSet) obj; }
	@Override
	public final int getCount() { return ShortArrayUtil.countRecords(bounds); }
	@Override
	public final short getOffsetX(int offset) { return bounds[(offset << 3) + 6]; }
	@Override
	public final short getOffsetY(int offset) { return bounds[(offset << 3) + 7]; }
	@Override
	public final void setBlock(int item, Renderer slot, short offsetX, short offsetY, short keyColor, short opacity, short scale, boolean mirrorH, boolean mirrorV) {
		// Entries 0-3 are the source rectangle, and entries 4-5 are added to the caller's offset.
		int base = item << 3;
		int mx = bounds[base + 4];
		int my = bounds[base + 5];
		int tx = mx + offsetX;
		int ty = my + offsetY;
		if (!mirrorH && !mirrorV) {
			slot.paintClipped(tiles, (short) tx, (short) ty, bounds[base + 0], bounds[base + 1], bounds[base + 2], bounds[base + 3], scale);
		}
		else {
			// Mirrored frames pass tx-offsetX, which equals entry 4, plus entries 6-7 and the raw
			// offsets separately.
			slot.paintTiled(tiles,
											(short) bounds[base + 6], 
											(short) bounds[base + 7], 
											(short) (tx - offsetX), 
											(short) (ty - offsetY), 
											bounds[base + 0], 
											bounds[base + 1], 
											bounds[base + 2], 
											bounds[base + 3], 
											offsetX, offsetY, keyColor, opacity, scale);
		}
	}
	public final void load(SaveReader reader) {
		bounds = ShortArrayUtil.castToShortArray(reader.readValue((byte) 7, false, false));
		tiles = ImageData.cast(reader.readValue((byte) -21, true, false));
	}
	public short[] bounds;
	public ImageData tiles;
}
