/*
 * Holds bitmap font metrics read from a SaveReader and uses them to measure and draw byte strings
 * glyph by glyph through a SpriteSet. buildTable fills a lookup table from sprite tile data:
 * element 0 is the first character code, element 1 the count, and the glyph indexes follow.
 * lookupGlyph reads that table to turn a character into a glyph. mapChar first turns line breaks
 * and control codes into 0, some spaces into 32 and a final soft hyphen into '-'. measureChar and
 * drawGlyph apply the same advance rule, so a measured width equals the pen movement when the same
 * glyphs are drawn.
 */
package unnamed;

public final class GlyphMetrics extends Behavior {

    public Behavior load(SaveReader saveReader) {
        // The stream order is glyph bounds, then the table size, then the flags, and the table
        // stays zeroed until buildTable runs.
        this.glyphBounds = ShortArrayUtil.castToShortArray(saveReader.readValue((byte) 7, false, false));
        this.table = new short[saveReader.readIntValueRaw()];
        this.flags = saveReader.readBytesValue((byte) 3);
        return this;
    }

    /**
     * Tiles are 8 shorts each, with the character code in element 7. The code range comes from the
     * first and last tiles, so it is right only when they hold the lowest and highest codes. The
     * check on table[1] makes the build run once. For example, tiles with codes 65, 66 and 68 give
     * table[0]=65, table[1]=4 and table[2..5] = 0, 1, -1, 2.
     */
    public void buildTable(short[] tileData, int numTiles) {
        if (this.table[1] == 0) {
            int codeIndex = 7;
            int highCode = tileData[((numTiles - 1) << 3) + codeIndex] & 0xFF;
            int lowCode = tileData[codeIndex] & 0xFF;
            // Gaps get -1, which lookupGlyph masks with 0xFF to 255, the EMPTY_GLYPH value.
            for (int i = lowCode; i <= highCode; ++i) {
                this.table[2 + i - lowCode] = -1;
            }
            for (int ii = 0; ii < numTiles; ++ii) {
                this.table[2 + (tileData[(ii << 3) + codeIndex] & 0xFF) - lowCode] = (short) ii;
            }
            this.table[0] = (short) lowCode;
            this.table[1] = (short) (highCode - lowCode + 1);
        }
    }

    /**
     * Element 6 is the width. Element 4 is added except on the first glyph, matching drawGlyph.
     * For the last glyph with lastExtent set, element 2 replaces the width.
     */
    public int measureChar(SpriteSet spriteSet, byte b, boolean first, boolean last, boolean lastExtent) {
        // Bounds come from the sprite set, not from glyphBounds, 8 shorts per glyph.
        short[] sa = spriteSet.bounds;
        byte c = this.mapChar(b, last);
        int glyph = this.lookupGlyph(c);
        int width = 0;
        if (glyph != EMPTY_GLYPH) {
            int boundsOff = glyph << 3;
            int w = last && lastExtent ? (int) sa[2 + boundsOff] : (int) sa[6 + boundsOff];
            if (!first) {
                width = w + sa[4 + boundsOff];
            } else {
                width = w;
            }
        }
        return width;
    }

    public void drawText(SpriteSet spriteSet, Sprite2 sprite2, NullTermString nts, short x, short y, int offset,
                         int length, short alpha) {
        if (length != 0) {
            // A length of 0 draws nothing, and a negative length means up to the end of the
            // string.
            if (length < 0) {
                length = nts.length() - offset;
            }
            boolean first = true;
            // last marks the last character, where a soft hyphen is drawn as '-'. Characters that
            // map to 0 are skipped.
            boolean last = length == 1;
            short penX = x;
            for (int ii = 0; ii < length; ++ii) {
                byte current = nts.getByte(ii + offset);
                byte c = this.mapChar(current, last);
                if (c != 0) {
                    int glyph = this.lookupGlyph(c);
                    if (glyph != EMPTY_GLYPH) {
                        penX = this.drawGlyph(spriteSet, sprite2, glyph, penX, y, first, alpha);
                        first = false;
                    }
                }
                if (last) {
                    break;
                }
                // last turns true once ii reaches length-2, so the next character is the final
                // one. For length 3 it becomes true after ii=1, and ii=2 is drawn as last before
                // the break.
                last = ii == ((length - 1) - 1);
            }
        }
    }

    public int measureText(SpriteSet spriteSet, NullTermString nts, int offset, int length, boolean lastExtent, boolean first) {
        if (length < 0) {
            length = nts.length() - offset;
        }
        int width = 0;
        if (length > 0) {
            // trailing line breaks and characters without a glyph are not measured
            byte currentChar;
            // Trailing bytes that are -1, 10 or without a glyph are trimmed. They are looked up
            // unmapped here, so "AB\n" is measured as length 2, and a string made only of such
            // bytes gives width 0.
            do {
                currentChar = nts.getByte(offset + length - 1);
            } while ((currentChar == -1 || currentChar == 10 || this.lookupGlyph(currentChar) == EMPTY_GLYPH) && --length > 0);
            for (int ii = 0; ii < length; ++ii, first = false) {
                byte current = nts.getByte(offset + ii);
                // The first flag passed in applies only to index 0, and the last kept character
                // gets the lastExtent width.
                int result = this.measureChar(spriteSet, current, first, ii >= (length - 1), lastExtent);
                width += result;
            }
        }
        return width;
    }

    public byte getLineHeight() {return this.flags[1];}

    public byte getLeading() {return this.flags[2];}

    private byte mapChar(byte chr, boolean last) {
        int value = chr & 0xFF;
        // A 0 result makes drawText skip the character, and measureChar finds no glyph for it
        // unless the table covers code 0.
        if ((value == 10) || (value == 13) || (value == 31) || (value == 0x1D) || (value == 255)) {
            return 0;
        }
        if ((value == 160) || (value == 30)) {
            return 32;
        }
        if (value == 173) {
            if (last) {
                return 45;
            } else {
                return 0;
            }
        }
        return chr;
    }

    private int lookupGlyph(byte c) {
        int start = this.table[0] & 0xFF;
        int len = this.table[1] & 0xFF;
        // The masked code is never negative, so glyph is negative only for codes below the table
        // start.
        int glyph = (short) ((c & 0xFF) - start);
        if (glyph >= 0) {
            if (glyph < len) {
                glyph = (int) (0xFF & this.table[glyph + 2]);
            } else {
                glyph = EMPTY_GLYPH;
            }
        } else {
            glyph = EMPTY_GLYPH;
        }
        return glyph;
    }

    private short drawGlyph(SpriteSet spriteSet, Sprite2 sprite2, int glyph, short x, short y, boolean first, short alpha) {
        short[] sa = spriteSet.bounds;
        int boundsOff = glyph << 3;
        int width = sa[6 + boundsOff];
        int offsetX = sa[4 + boundsOff];
        int dx = x;
        // The first glyph is shifted left by its offset and the pen then moves by width plus
        // offset. With x=10, width 6 and offset 1, a first glyph moves the pen to 16, and any
        // later glyph moves it to 17, matching measureChar.
        if (first) {
            dx -= offsetX;
        }
        spriteSet.drawFrame(glyph, sprite2, (short) dx, y, (short) width, sa[7 + boundsOff], alpha, false, false);
        return (short) (dx + width + offsetX);
    }

    /**
     * Glyph index 255 therefore cannot name a real glyph.
     */
    private static final int EMPTY_GLYPH = 255;
    public short[] glyphBounds;
    public short[] table = null;
    public byte[] flags = null;

}
