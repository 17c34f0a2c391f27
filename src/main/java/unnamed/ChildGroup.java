package unnamed;

/**
 * Draws one linked widget repeatedly, once per recorded offset, up to capacity offsets.
 */
public final class ChildGroup extends Widget {
    public Widget target;
    public int capacity;
    public int used;
    public short[][] offsets = null;

    public ChildGroup() {
        this(4);
    }

    public ChildGroup(int capacity) {
        super();
        this.capacity = capacity;
        this.offsets = ShortPair.createArray(this.capacity);
    }

    /**
     * Only resets the count; old offsets stay and are overwritten by later addOffset calls.
     */
    public final void reset() {
        used = 0;
    }

    // Unlinks the previously set widget and links the new one.
    public final void setTarget(Widget widget) {
        if (target != null) {
            App.swapViews(this, target);
        }
        if (widget != null) {
            App.swapViews(widget, this);
        }
        target = widget;
    }

    @Override
    public final void render(final Sprite2 renderer) {
        // Draw the linked widget once at each recorded offset.
        for (int i = 0; i < used; ++i) {
            final short offsetX = (short) (this.x + ShortPair.getX(this.offsets[i]));
            final short offsetY = (short) (this.y + ShortPair.getY(this.offsets[i]));
            renderer.translate(offsetX, offsetY);
            // target must be set whenever used > 0. The translate is undone after each draw so
            // offsets do not add up.
            this.target.render(renderer);
            renderer.translate((short) -offsetX, (short) -offsetY);
        }
    }

    public final void addOffset(final short[] offset) {
        // Only capacity offsets fit; adding one more before reset throws
        // ArrayIndexOutOfBoundsException.
        ShortPair.copyPair(offset, this.offsets[this.used]);
        this.used++;
    }
}
