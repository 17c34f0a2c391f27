package unnamed;

public final class ItemDeserializer extends PngBitmap {
    private void applyItem(ImageData bmp, PixelBuffer palette) {
        copyFromWithPalette(bmp, palette);
    }

    @Override
    public final void readFrom(SaveReader source) {
        ImageData data = ImageData.cast(source.readValue((byte) -21, true, false));
        copyFrom(data);
        useTriple = source.readBoolean();
        if (useTriple) {
            ShortTriple.readFrom(source, shortValues);
        }
        if (!useTriple) {
            PixelBuffer palette = PixelBuffer.cast(source.readValue((byte) 11, false, false));
            applyItem(data, palette);
        }
    }
}
