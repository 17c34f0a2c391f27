package unnamed;

/**
 * Subclasses measure and draw text and give the line height and the leading. cast throws
 * ClassCastException for any other object.
 */
public abstract class Behavior {
    abstract public int measureChar(SpriteSet sprites, byte input, boolean first, boolean last, boolean lastExtent);

    abstract public int measureText(SpriteSet sprites, NullTermString text, int offset, int length, boolean lastExtent, boolean first);

    abstract public void drawText(SpriteSet sprites, Sprite2 target, NullTermString text, short x, short y, int offset, int length, short alpha);

    abstract public byte getLineHeight();

    abstract public byte getLeading();
    public final static Behavior cast(final Object obj) {
        return (Behavior)obj;
    }
}
