/*
 * Decodes image records from a SaveReader into an Android Bitmap, either straight from pixel or
 * color arrays or from a PNG byte stream that is rebuilt or encoded in memory and handed to
 * BitmapDrawable. readFrom drives everything: the raw flag picks between direct pixel data
 * (buildBitmap, or buildBitmapFromData when a palette value follows) and reassembly of stored PNG
 * chunks (loadBitmap). Indexed data goes through encodePng, which writes a palette PNG of
 * uncompressed deflate blocks, plus a transparency chunk when loadWithColorKey finds a matching
 * entry. Whichever loader runs last sets bitmap, width and height.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayInputStream;

public class PngBitmap extends ImageData {
    public Bitmap bitmap;

    public PngBitmap() {
        setTypeIndex(35072);
    }

    /**
     * Returns the position just past the bytes read, so calls can nest and each returned offset
     * becomes the next write position.
     */
    public static int readBytes(SaveReader reader, int count, byte[] buffer, int offset) {
        reader.read(buffer, offset, count);
        return offset + count;
    }

    @Override
    public final Bitmap toBitmap() {
        return this.bitmap;
    }

    /**
     * Fields are read strictly in stream order, and the tint, the color key and the tag-11 values
     * appear only when earlier flags say so; reordering any read desynchronises the rest of the
     * record.
     */
    public void readFrom(SaveReader reader) {
        this.raw = reader.readBoolean();
        this.hasTint = reader.readBoolean();

        if (this.hasTint) {
            ShortTriple.readFrom(reader, this.tint);
        }

        if (this.raw) {
            this.width = reader.readShortValue();
            this.height = reader.readShortValue();
            this.flags = reader.readIntValueRaw();

            if (hasColorKey()) {
                ShortTriple.readFrom(reader, this.colorKey);
            }

            // Type 51456 stores height*rowSize bytes as ints, hence the division by 4; other types
            // keep them as bytes.
            if (getTypeIndex() == 51456) {
                int wordCount = this.height * getRowSize() / 4;
                this.palette = reader.readIntsValue(wordCount);
            } else {
                int length = this.height * getRowSize();
                this.pixels = reader.readBytesValue(length);
            }

            // When a tag-11 value follows, the pixels are palette indices and get encoded as PNG;
            // otherwise buildBitmap turns pixel bytes into colors directly.
            PixelBuffer pixelBuffer = PixelBuffer.cast(reader.readValue((byte) 11, false, false));
            if (pixelBuffer != null) {
                if (this.raw) {
                    buildBitmapFromData(this.width, this.height, this.pixels, pixelBuffer.data);
                }
            } else if (this.raw) {
                buildBitmap(this.width, this.height);
            }

            // Pixels are dropped after decoding unless keepsPixels asks to retain them.
            if (!keepsPixels()) {
                this.pixels = null;
            }
        }

        if (!this.raw) {
            // Rebuilds the PNG file from the chunk data stored in the archive
            int pngLength = reader.readIntValueRaw();

            int paletteCount = reader.readShortValue();
            int extraLength = reader.readShortValue();
            boolean keepPixels = reader.readBoolean();

            // Base size 33 matches the fixed offset where loadBitmap writes later; a palette adds
            // three bytes per entry plus 12 bytes of chunk length, type and CRC, so 16 entries
            // give 60 and size 93.
            int size = 33;
            int paletteSize = paletteCount * 3;

            if (paletteCount > 0) {
                paletteSize += 12;
                size = paletteSize + 33;
            }

            if (extraLength > 0) {
                size += extraLength + 12;
                // The extra block's data and its 4 following bytes are read separately below, so
                // they are taken out of the remaining length.
                pngLength -= extraLength + 4;
            }

            byte[] buffer = new byte[size + (pngLength + 4 - 21 + 10 + 4)];

            // The paletteSize gap left after the first 17 bytes is filled later by loadBitmap,
            // which writes from offset 33 and copies the tag-11 data from offset 41.
            int cursor = paletteSize + readBytes(reader, 17, buffer, ByteStrings.writeUtf16("", buffer, 0));

            if (extraLength > 0) {
                // Writes the extra length as four big-endian bytes; only the low 16 bits can be
                // nonzero because it came from a short. Four bytes more than that length are then
                // read.
                buffer[cursor++] = 0;
                buffer[cursor++] = 0;
                buffer[cursor++] = (byte) (extraLength >>> 8);
                buffer[cursor] = (byte) extraLength;
                extraLength += 4;
                cursor = readBytes(reader, extraLength, buffer, ByteStrings.writeUtf16("", buffer, cursor + 1));
            }

            // Reads 4 bytes, then the remaining pngLength - 21 bytes, each write position taken
            // from the previous call's return.
            ByteStrings.writeUtf16("", buffer,
                    readBytes(reader, pngLength - 21, buffer,
                            ByteStrings.writeUtf16("", buffer, readBytes(reader, 4, buffer, cursor))));

            byte[] pixelData = PixelBuffer.cast(reader.readValue((byte) 11, false, false)).data;
            loadBitmap(buffer, pixelData);
            // The tag-11 data was spliced into the gap by loadBitmap; keepPixels decides whether
            // the rebuilt PNG bytes stay in pixels.
            this.pixels = keepPixels ? buffer : null;
        }
    }

    /**
     * Copies only the header fields and the color key; pixels, palette, tint and bitmap are left
     * untouched.
     */
    public final void copyFrom(ImageData source) {
        this.raw = source.raw;
        this.width = source.width;
        this.height = source.height;
        this.flags = source.flags;

        short[] destination = this.colorKey;
        ShortTriple.copyTriple(source.colorKey, destination);
    }

    public final void copyFromWithPalette(ImageData source, PixelBuffer palette) {
        // loadBitmap writes into its first argument, so source.pixels is modified in place before
        // this object clears its own pixels.
        loadBitmap(source.pixels, palette.data);
        this.pixels = null;
    }

    public final void buildBitmap(short width, short height) {
        int typeIndex = getTypeIndex();
        // Conversion runs only when no palette exists yet, pixels are present and BitUtils.hasFlag
        // is false for the type; otherwise the existing palette array is used as is.
        if (this.palette == null && this.pixels != null && !BitUtils.hasFlag(typeIndex)) {
            this.palette = new int[this.pixels.length / BitUtils.bytesPerPixel(typeIndex)];
            if (typeIndex == 49920) {
                // Type 49920 stores one alpha byte per pixel over a fixed RGB, white (0xFFFFFF)
                // unless the tint gives A<<16 | B<<8 | C; alpha 0x80 on white yields 0x80FFFFFF.
                int color = 16777215;
                if (this.hasTint) {
                    short[] triple = this.tint;
                    color = (ShortTriple.getB(triple) << 8) | (ShortTriple.getA(triple) << 16) | ShortTriple.getC(triple);
                }

                for (int i = 0; i < this.pixels.length; i++) {
                    this.palette[i] = color | ((this.pixels[i] & 255) << 24);
                }
            } else if (typeIndex == 50304) {
                // Expands 4-bit-per-channel pixels to 8-bit ARGB
                for (int i = 0; i < this.pixels.length; i++) {
                    int low = this.pixels[i] & 255;
                    // i advances twice per pass, so i/2 with an odd i lands on the right slot:
                    // bytes 2 and 3 fill palette[1].
                    int high = this.pixels[++i] & 255;
                    int word = (short) ((high << 8) | low);
                    // Each nibble moves into the high half of its own output byte, so word 0xF00F
                    // becomes 0xF00000F0. The short cast sign-extends, but the masks keep only
                    // bits 0 to 15.
                    this.palette[i / 2] = ((word & 15) << 4)
                            + ((word & 3840) << 12)
                            + ((word & 61440) << 16)
                            + ((word & 240) << 8);
                }
            }
        }

        // Type 50304 uses ARGB_4444; every other type uses ARGB_8888.
        if (typeIndex == 50304) {
            this.bitmap = Bitmap.createBitmap(this.palette, width, height, Bitmap.Config.ARGB_4444);
        } else {
            this.bitmap = Bitmap.createBitmap(this.palette, width, height, Bitmap.Config.ARGB_8888);
        }
    }

    public final void buildBitmapFromData(short width, short height, byte[] data, byte[] palette) {
        if (hasColorKey()) {
            loadWithColorKey(data, palette, width, height, this.colorKey);
        } else {
            loadWithSize(data, palette, width, height);
        }
    }

    public final void loadBitmap(byte[] output, byte[] palette) {
        // The length stored big-endian at offsets 33 to 36 leaves out the last four bytes of the
        // array copied in from offset 41, so output must hold at least 41 + palette.length bytes.
        int length = palette.length - 4;
        output[33] = 0;
        output[34] = 0;
        output[35] = (byte) (length >>> 8);
        output[36] = (byte) length;
        ByteStrings.writeUtf16("", output, 37);
        System.arraycopy(palette, 0, output, 41, palette.length);

        this.bitmap = new BitmapDrawable(new ByteArrayInputStream(output, 0, output.length)).getBitmap();
        // Size comes from the decoded PNG, overwriting any width and height read from the record.
        this.width = (short) this.bitmap.getWidth();
        this.height = (short) this.bitmap.getHeight();
    }

    public final void loadWithSize(byte[] pixels, byte[] palette, short width, short height) {
        loadWithTransparentIndex(pixels, palette, width, height, -1);
    }

    public final void loadWithTransparentIndex(byte[] pixels, byte[] palette, short width, short height, int transparentIndex) {
        byte[] png = encodePng(pixels, palette, width, height, transparentIndex);
        ByteArrayInputStream stream = new ByteArrayInputStream(png, 0, png.length);
        this.bitmap = new BitmapDrawable(stream).getBitmap();
        this.width = width;
        this.height = height;
    }

    public final void loadWithColorKey(byte[] indices, byte[] paletteBytes, short width, short height, short[] color) {
        int paletteLength = paletteBytes.length / 3;
        int transparentIndex = -1;

        // Finds the first palette entry whose three bytes equal the color key. A partial trailing
        // entry is ignored, and with no match the index stays -1, so encodePng writes no
        // transparency chunk.
        for (int i = 0; i < paletteLength; i++) {
            if ((paletteBytes[i * 3] & 255) == ShortTriple.getA(color)
                    && (paletteBytes[i * 3 + 1] & 255) == ShortTriple.getB(color)
                    && (paletteBytes[i * 3 + 2] & 255) == ShortTriple.getC(color)) {
                transparentIndex = i;
                break;
            }
        }

        loadWithTransparentIndex(indices, paletteBytes, width, height, transparentIndex);
    }

    // Builds an indexed PNG whose image data is a zlib stream of stored deflate blocks
    public final byte[] encodePng(byte[] pixels, byte[] palette, short width, short height, int transparentIndex) {
        // Each row gets a filter byte, giving width*height + height raw bytes, cut into stored
        // blocks of at most 252 with 5 header bytes each; a 10x10 image has 110 raw bytes and
        // (110+251)/252 = 1 block.
        int blockCount = (width * height + height + 251) / 252;
        int size = palette.length + 75 + width * height + height + blockCount * 5;
        int paletteEntries = palette.length / 3;

        byte[] png = new byte[transparentIndex != -1 ? size + (paletteEntries + 12) : size];
        int cursor = ByteStrings.writeUtf16("", png, 0);

        png[11] = 13;
        cursor = ByteUtils.writeInt(height, png, ByteUtils.writeInt(width, png, cursor));
        // In the PNG header these are bit depth 8 and color type 3, palette-indexed.
        png[cursor++] = 8;
        png[cursor] = 3;
        cursor += 1 + 3;

        int crc32 = (int) ByteUtils.crc32(png, 12, cursor - 12);
        int paletteStart = ByteUtils.writeInt(palette.length, png, ByteUtils.writeInt(crc32, png, cursor));
        cursor = ByteStrings.writeUtf16("", png, paletteStart);
        System.arraycopy(palette, 0, png, cursor, palette.length);
        cursor += palette.length;

        crc32 = (int) ByteUtils.crc32(png, paletteStart, cursor - paletteStart);
        cursor = ByteUtils.writeInt(crc32, png, cursor);

        // The transparency chunk gives every palette entry alpha 255 except transparentIndex,
        // which gets 0.
        if (transparentIndex != -1) {
            int chunkStart = ByteUtils.writeInt(paletteEntries, png, cursor);
            int alphaStart = ByteStrings.writeUtf16("", png, chunkStart);

            for (int i = 0; i < paletteEntries; i++) {
                png[alphaStart + i] = (byte) 255;
            }

            png[alphaStart + transparentIndex] = 0;
            int end = paletteEntries + alphaStart;
            crc32 = (int) ByteUtils.crc32(png, chunkStart, end - chunkStart);
            cursor = ByteUtils.writeInt(crc32, png, end);
        }

        // The chunk length covers the 2-byte zlib header, every block header, the raw data and the
        // 4-byte Adler-32.
        int idatSize = blockCount * 5 + (width * height + 2 + 4 + height);
        int idatStart = ByteUtils.writeInt(idatSize, png, cursor);
        cursor = ByteStrings.writeUtf16("", png, idatStart);

        // Zlib header 0x18 0x19: 0x1819 = 6169 is a multiple of 31, as zlib requires.
        png[cursor++] = 24;
        png[cursor++] = 25;

        byte[] raw = new byte[(width + 1) * height];
        int rawIndex = 0;

        for (int y = 0; y < height; y++) {
            // Filter type 0, none, before each row.
            raw[rawIndex++] = 0;
            System.arraycopy(pixels, y * width, raw, rawIndex, width);
            rawIndex += width;
        }

        int offset = 0;
        boolean finalBlock = false;
        int blockSize = 252;

        while (rawIndex - offset > 0) {
            // Only the last block can be shorter than 252, and only it carries the final-block
            // bit.
            if (rawIndex - offset <= 252) {
                finalBlock = true;
                blockSize = rawIndex - offset;
            }

            png[cursor++] = (byte) (finalBlock ? 1 : 0);
            // Stored-block LEN and its complement NLEN, little-endian; blockSize is below 256, so
            // the high bytes are 0 and 0xFF, and 252 gives FC 00 03 FF.
            png[cursor++] = (byte) blockSize;
            png[cursor++] = 0;
            png[cursor++] = (byte) (255 - blockSize);
            png[cursor++] = -1;

            System.arraycopy(raw, offset, png, cursor, blockSize);
            offset += blockSize;
            cursor += blockSize;
        }

        // Adler-32 checksum of the uncompressed data
        int a = 1;
        int b = 0;

        for (int value : raw) {
            a = (a + (value & 255)) % 65521;
            b = (b + a) % 65521;
        }

        // Zlib stores the Adler-32 big-endian with b before a.
        png[cursor++] = (byte) ((b & 65280) >> 8);
        png[cursor++] = (byte) (b & 255);
        png[cursor++] = (byte) ((a & 65280) >> 8);
        png[cursor++] = (byte) (a & 255);

        // The CRC covers everything after the length field up to the checksum and is appended
        // after it.
        crc32 = (int) ByteUtils.crc32(png, idatStart, cursor - idatStart);
        ByteStrings.writeUtf16("",
                png, ByteUtils.writeInt(crc32, png, cursor) + 2);

        return png;
    }
}
