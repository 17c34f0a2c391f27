package unnamed;

/**
 * Draws one linked widget repeatedly, once per recorded offset, up to capacity offsets.
 */
public final class ChildGroup extends Widget {
    public Widget parent2;
    public int capacity;
    public int used;
    public short[][] rows = null;

    public ChildGroup() {
        this(4);
    }

    public ChildGroup(int capacity) {
        super();
        this.capacity = capacity;
        this.rows = ShortPair.createArray(this.capacity);
    }

    /**
     * Only resets the count; old rows stay and are overwritten by later addRow calls.
     */
    public final void reset() {
        used = 0;
    }

    // Unlinks the previously set widget and links the new one.
    public final void setTarget(Widget p) {
        if (parent2 != null) {
            App.swapViews(this, parent2);
        }
        if (p != null) {
            App.swapViews(p, this);
        }
        parent2 = p;
    }

    @Override
    public final void render(final Renderer renderer) {
        // Draw the linked widget once at each recorded offset.
        for (int i = 0; i < used; ++i) {
            final short offsetX = (short) (this.x + ShortPair.getX(this.rows[i]));
            final short offsetY = (short) (this.y + ShortPair.getY(this.rows[i]));
            renderer.translate(offsetX, offsetY);
            // parent2 must be set whenever used > 0. The translate is undone after each draw so
            // offsets do not add up.
            this.parent2.render(renderer);
            renderer.translate((short) -offsetX, (short) -offsetY);
        }
    }

    public final void addOffset(final short[] row) {
        // Only capacity rows fit; adding one more before reset throws
        // ArrayIndexOutOfBoundsException.
        ShortPair.copyPair(row, this.rows[this.used]);
        this.used++;
    }
}
