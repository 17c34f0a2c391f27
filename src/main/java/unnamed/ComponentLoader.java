package unnamed;

public final class ComponentLoader {
    public SpriteSet frames;
    public Behavior behavior;

    private int measureChar(byte letter, boolean useGlyphCache, boolean useAdvanceWidth, boolean clip) {
        return this.behavior.measureChar(this.frames, letter, useGlyphCache, useAdvanceWidth, clip);
    }

    private int measureRange(NullTermString text, int start, int end) {
        return this.rangeWidth(text, start, end, true);
    }

    /**
     * An end of 0 yields width 0 without asking the metrics to measure.
     */
    private int measureText(NullTermString text, int start, int end, boolean useGlyphCache, boolean clip) {
        int xres;
        if (end == 0) {
            xres = 0;
        } else {
            xres = this.behavior.measureText(this.frames, text, start, end, useGlyphCache, clip);
        }
        return xres;
    }

    public static ComponentLoader cast(Object value) {
        return (ComponentLoader)value;
    }

    /**
     * Returns the metrics' line height.
     */
    public final int getLineHeight() {
        return this.behavior.getLineHeight();
    }

    public final int charWidth(byte letter, boolean useGlyphCache, boolean useAdvanceWidth) {
        return this.measureChar(letter, useGlyphCache, useAdvanceWidth, true);
    }

    public final int textWidth(NullTermString text) {
        return this.measureRange(text, 0, text.length());
    }

    public final int rangeWidth(NullTermString text, int start, int end, boolean clip) {
        return this.measureText(text, start, end, clip, true);
    }

    /**
     * The metrics are read before the sprite set.
     */
    public final void load(SaveReader saveReader) {
        this.behavior = Behavior.cast(saveReader.readValue((byte)-90, true, false));
        this.frames = SpriteSet.cast(saveReader.readValue((byte)8, true, false));
        // For glyph metrics the sprite set shares the glyphBounds array as its bounds before the
        // table is built over every frame.
        if (this.behavior instanceof GlyphMetrics) {
            this.frames.bounds = ((GlyphMetrics)this.behavior).glyphBounds;
            short[] offsets = this.frames.bounds;
            int count = this.frames.getCount();
            ((GlyphMetrics)this.behavior).buildTable(offsets, count);
        }
    }

    public final void render(Sprite2 sprite2, NullTermString text, short x, short y, int start, int end, short align) {
        this.behavior.drawText(this.frames, sprite2, text, x, y, start, end, align);
    }

    /**
     * Returns the metrics' leading.
     */
    public final byte getLeading() {
        return this.behavior.getLeading();
    }
}
