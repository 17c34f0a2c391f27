package unnamed;

/**
 * Subclasses supply both evaluate overloads, render and the two byte tags. cast throws
 * ClassCastException for any other object.
 */
public abstract class Behavior {
    abstract public int evaluate(SpriteSet sprites, byte input, boolean ctrl, boolean held, boolean phase);

    abstract public int evaluate(SpriteSet sprites, NullTermString name, int startIdx, int default_value, boolean top_score_mode, boolean draw_indicator);

    abstract public void render(SpriteSet sprites, Sprite2 ptr, NullTermString name, short cursor_x, short cursor_y, int color_main, int color_dim, short layout_flag);

    abstract public byte getType();

    abstract public byte getKind();
    public final static Behavior cast(final Object obj) {
        return (Behavior)obj;
    }
}
