/*
 * Draws one image as a widget, either once at its own size or tiled across the widget's extent,
 * with an alpha from 0 to 255 that can be changed at runtime, exchanged through state code 6 and
 * loaded by readState.
 */
package unnamed;

public class ShapeSprite
        extends Widget {
    public boolean tileY;
    public boolean tileX;
    public ImageData shapeData;
    public short alpha = 255;

    public final void setShape(ImageData shape) {
        this.shapeData = shape;
        // Only an untiled sprite takes the image's size; a tiled one keeps its extent so the image
        // repeats across it.
        if (this.shapeData != null && !this.tileX && !this.tileY) {
            this.setExtent(this.shapeData.width, this.shapeData.height);
        }
    }

    public final void setAlpha(short alpha) {
        // Invalidation happens only on a real change, so setting an equal value causes no redraw.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            this.invalidate();
        }
    }

    @Override
    public void render(Sprite2 g) {
        ImageData image = this.shapeData;
        // Alpha 0 skips drawing altogether.
        if (image != null && this.alpha != 0) {
            if (!this.tileX && !this.tileY) {
                g.paintClipped(image, this.x, this.y, (short) 0, (short) 0, this.width, this.height, this.alpha);
            } else {
                g.paintTiled(image, image.width, image.height, (short) 0, (short) 0, (short) 0, (short) 0, image.width, image.height, this.x, this.y, this.width, this.height, this.alpha);
            }
        }
    }

    public static ShapeSprite fromObject(Object obj) {
        return (ShapeSprite) obj;
    }

    @Override
    public void onStateChange(int code, boolean apply, Sprite track) {
        // Code 6 carries the alpha. With apply the value comes from track; otherwise the current
        // alpha is written into track.
        if (code == 6) {
            if (apply) {
                this.setAlpha((short) track.getInt());
            } else {
                track.setInt(this.alpha);
            }
        } else {
            super.onStateChange(code, apply, track);
        }
    }

    @Override
    public void readState(SaveReader reader) {
        // Fields follow the base state in the order image, flags byte, alpha byte.
        super.readState(reader);
        this.shapeData = ImageData.cast(reader.readValue((byte) -21, true, false));
        // Bit 0 sets tileX and bit 1 sets tileY. alpha is read unsigned, so 0..255.
        byte flags = reader.readByteValue();
        this.tileX = (flags & 1) != 0;
        this.tileY = (flags & 2) != 0;
        this.alpha = (short) ByteUtils.unsignedByte(reader.readByteValue());
    }
}
