package unnamed;

/**
 * Subclasses supply both evaluate overloads, render and the two byte tags. cast throws
 * ClassCastException for any other object.
 */
public abstract class Behavior {
    abstract public int measureChar(SpriteSet sprites, byte input, boolean ctrl, boolean held, boolean phase);

    abstract public int measureText(SpriteSet sprites, NullTermString name, int startIdx, int default_value, boolean top_score_mode, boolean draw_indicator);

    abstract public void drawText(SpriteSet sprites, Renderer ptr, NullTermString name, short cursor_x, short cursor_y, int color_main, int color_dim, short layout_flag);

    abstract public byte getSpacing();

    abstract public byte getLineHeight();
    public final static Behavior cast(final Object obj) {
        return (Behavior)obj;
    }
}
