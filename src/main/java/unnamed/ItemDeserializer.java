package unnamed;

public final class ItemDeserializer extends PngBitmap {
    private void applyItem(ImageData bmp, PixelBuffer palette) {
        copyFromWithPalette(bmp, palette);
    }

    @Override
    public final void readFrom(SaveReader source) {
        ImageData data = ImageData.cast(source.readValue((byte) -21, true, false));
        copyFrom(data);
        premultiplied = source.readBoolean();
        if (premultiplied) {
            ShortTriple.readFrom(source, coordsC);
        }
        if (!premultiplied) {
            PixelBuffer palette = PixelBuffer.cast(source.readValue((byte) 11, false, false));
            applyItem(data, palette);
        }
    }
}
