package unnamed;

/**
 * Draws an image with an alpha of 0..255. With both flags clear it is drawn clipped at the widget
 * size; otherwise it is tiled across the widget.
 */
public class ShapeSprite
        extends Widget {
    public boolean disabled;
    public boolean visible2;
    public ImageData shapeData;
    public short alpha = 255;

    public final void setShape(ImageData shape) {
        this.shapeData = shape;
        // Only the clipped mode takes its size from the image; tiled mode keeps the widget's own
        // size.
        if (this.shapeData != null && !this.visible2 && !this.disabled) {
            this.setExtent(this.shapeData.width, this.shapeData.height);
        }
    }

    public final void setAlpha(short alpha2) {
        // Invalidates only on a real change.
        if (this.alpha != alpha2) {
            this.alpha = alpha2;
            this.invalidate();
        }
    }

    @Override
    public void render(Renderer g) {
        ImageData image = this.shapeData;
        // An alpha of 0 draws nothing.
        if (image != null && this.alpha != 0) {
            if (!this.visible2 && !this.disabled) {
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
    public void onStateChange(int key, boolean expand, Sprite s) {
        // Key 6 carries the alpha. expand applies the value from s; otherwise the current alpha is
        // written into s.
        if (key == 6) {
            if (expand) {
                this.setAlpha((short) s.getIndex());
            } else {
                s.setX(this.alpha);
            }
        } else {
            super.onStateChange(key, expand, s);
        }
    }

    @Override
    public void readState(SaveReader reader) {
        super.readState(reader);
        this.shapeData = ImageData.cast(reader.readValue((byte) -21, true, false));
        // Bit 0 sets visible2 and bit 1 sets disabled. alpha is read unsigned, so 0..255.
        byte flags = reader.readByteValue();
        this.visible2 = (flags & 1) != 0;
        this.disabled = (flags & 2) != 0;
        this.alpha = (short) ByteUtils.unsignedByte(reader.readByteValue());
    }
}
