package unnamed;

public final class ComponentLoader {
    public SpriteSet frames;
    public Behavior sprite;

    private int drawFrame(byte letter, boolean useGlyphCache, boolean useAdvanceWidth, boolean clip) {
        return this.sprite.measureChar(this.frames, letter, useGlyphCache, useAdvanceWidth, clip);
    }

    private int drawRegion(NullTermString text, int start, int end) {
        return this.drawPart(text, start, end, true);
    }

    /**
     * An end of 0 yields width 0 without asking the behavior to measure.
     */
    private int drawRegionInternal(NullTermString text, int start, int end, boolean useGlyphCache, boolean clip) {
        int xres;
        if (end == 0) {
            xres = 0;
        } else {
            xres = this.sprite.measureText(this.frames, text, start, end, useGlyphCache, clip);
        }
        return xres;
    }

    public static ComponentLoader cast(Object value) {
        return (ComponentLoader)value;
    }

    /**
     * Returns the behavior's spacing, not a count of frames.
     */
    public final int getCount() {
        return this.sprite.getSpacing();
    }

    public final int draw(byte letter, boolean useGlyphCache, boolean useAdvanceWidth) {
        return this.drawFrame(letter, useGlyphCache, useAdvanceWidth, true);
    }

    public final int drawAll(NullTermString text) {
        return this.drawRegion(text, 0, text.length());
    }

    public final int drawPart(NullTermString text, int start, int end, boolean clip) {
        return this.drawRegionInternal(text, start, end, clip, true);
    }

    /**
     * The behavior is read before the sprite set.
     */
    public final void load(SaveReader saveReader) {
        this.sprite = Behavior.cast(saveReader.readValue((byte)-90, true, false));
        this.frames = SpriteSet.cast(saveReader.readValue((byte)8, true, false));
        // For glyph metrics the sprite set shares the widths array as its bounds before the table
        // is built over every frame.
        if (this.sprite instanceof GlyphMetrics) {
            this.frames.bounds = ((GlyphMetrics)this.sprite).widths;
            short[] offsets = this.frames.bounds;
            int count = this.frames.getCount();
            ((GlyphMetrics)this.sprite).buildTable(offsets, count);
        }
    }

    public final void render(Renderer sprite2, NullTermString text, short x, short y, int start, int end, short align) {
        this.sprite.drawText(this.frames, sprite2, text, x, y, start, end, align);
    }

    /**
     * Returns the behavior's line height.
     */
    public final byte getFlags() {
        return this.sprite.getLineHeight();
    }
}
