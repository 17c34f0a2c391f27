/*
 * A square widget that draws a block sprite, choosing its layers from the bits of the frame field.
 * The side length comes from value 0 of the SaveReader, and setFrame loads the sprite stored at
 * value index + 1. render draws only when the widget overlaps the target.
 */
package unnamed;

public final class FrameSprite extends Widget {

    public BlockSource sprite = null;
    public SaveReader source = null;
    public byte 	frame		= 0;

    public FrameSprite(SaveReader source) {
        this.source			= source;
        int size			= source.getIntValue(0);
        setExtent((short) size, (short) size);
        setFrame((byte) 0);
    }

    private static BlockSource loadFrame(SaveReader source, byte index) {
        return BlockSource.fromObject(source.getValue(index + 1));
    }

    private static void drawLayers(Sprite2 target, BlockSource sprite, byte frame, short x, short y, short w, short h) {
        int layers	= 0;

        // Bit i of layers selects block layer i; layer 0 is always drawn
        layers	|= (1 << 0);
        // A clear bit in frame turns its layer on: bit 0 selects layer 4, bit 1 layer 3, bit 2
        // layer 2 and bit 3 layer 1.
        layers	|= (frame & 1) == 0 ? (1 << 4) : 0;
        layers	|= (frame & 0x2) == 0 ? (1 << 3) : 0;
        layers	|= (frame & 4) == 0 ? (1 << 2) : 0;
        layers	|= (frame & 8) == 0 ? (1 << 1) : 0;
        // Layer 5 is drawn when exactly one of bits 0 and 3 is set, and layer 6 when exactly one
        // of bits 1 and 2 is set. For example, frame 1 draws layers 0, 1, 2, 3 and 5.
        layers	|= (((frame & 9) != 0 && (frame & 9) != 9) ? (1 << 5) : 0);
        layers	|= (((frame & 6) != 0 && (frame & 6) != 6) ? (1 << 6) : 0);

        for (int i = 0; i < 7; ++i) {
            if (0 != (layers & (1 << i))) {
                sprite.drawFrame(i, target, x, y, w, h, (short) 255, false, false);
            }
        }
    }

    public final void setFrame(byte frame) {
        sprite = loadFrame(source, frame);
    }

    @Override
    public final void render(Sprite2 c) {
        if (App.rectsOverlap(c, x, y, width, height)) {
            drawLayers(c, sprite, frame, x, y, width, height);
        }
    }
}
