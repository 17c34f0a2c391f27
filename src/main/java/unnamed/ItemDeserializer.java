/*
 * Restores a bitmap from a SaveReader: image data first, then a tint flag, then either a tint
 * triple or a palette applied to the image.
 */
package unnamed;

public final class ItemDeserializer extends PngBitmap {
    private void applyPalette(ImageData bmp, PixelBuffer palette) {
        copyFromWithPalette(bmp, palette);
    }

    @Override
    public final void readFrom(SaveReader source) {
        ImageData data = ImageData.cast(source.readValue((byte) -21, true, false));
        copyFrom(data);
        hasTint = source.readBoolean();
        if (hasTint) {
            ShortTriple.readFrom(source, tint);
        }
        // Exactly one of tint or palette follows the flag.
        if (!hasTint) {
            PixelBuffer palette = PixelBuffer.cast(source.readValue((byte) 11, false, false));
            applyPalette(data, palette);
        }
    }
}
