package unnamed;

/**
 * Per-context tracker of the widget under each held point. There is a single slot, and the public
 * methods use slot 0.
 */
public final class SlotTracker {
    public short[][] keys;
    public Widget[] slots;
    public boolean enabled;

    // Packs both coordinates (14 bits each) and the slot index into one int
    private static int packKey(short[] coords, byte slot) {
        // x = 3, y = 5, slot 0 gives (3 << 18) | (5 << 4) = 786512. slot must stay below 16 and
        // coordinates within 0..16383 to round-trip through unpackKey.
        return (ShortPair.getX(coords) << 18) | (ShortPair.getY(coords) << 4) | (slot << 0);
    }

    /**
     * Created lazily and stored in the current AppContext.
     */
    public static SlotTracker getInstance() {
        AppContext context = AppContext.current();
        if (context.slotTracker == null) {
            context.slotTracker = new SlotTracker();
        }
        return context.slotTracker;
    }

    public static short[] unpackKey(int key) {
        short[] coords = ShortPair.of((short) ((key >> 18) & 16383), (short) ((key >> 4) & 16383));
        return coords;
    }

    private static short[] normalize(short[] coords) {
        return coords;
    }

    /**
     * Acts only when the point moved. If the widget under it changed, the old one gets -115 before
     * the slot is replaced. The widget now under the point gets -116 on every move. refreshClock
     * runs even when disabled.
     */
    private void update(short[] coords, byte slot) {
        if (this.enabled) {
            short[] pendingKey = normalize(coords);
            if (!ShortPair.equalsPair(pendingKey, this.keys[slot])) {
                Widget widget = GameEngine.getInstance().hitTest(ShortPair.getX(pendingKey), ShortPair.getY(pendingKey));
                ShortPair.copyPair(pendingKey, this.keys[slot]);
                Widget oldWidget = this.slots[slot];
                int packedKey = packKey(pendingKey, slot);
                if (widget != oldWidget) {
                    if (oldWidget != null) {
                        oldWidget.dispatchUp(null, -115, packedKey);
                    }
                    this.slots[slot] = widget;
                }
                if (widget != null) {
                    widget.dispatchUp(null, -116, packedKey);
                }
            }
        }
        GameEngine.refreshClock();
    }

    /**
     * Sends -118 to the held widget, if any, and empties the slot.
     */
    private void detach(short[] coords, byte slot) {
        if (this.enabled) {
            short[] pendingKey = normalize(coords);
            Widget pendingWidget = this.slots[slot];
            if (pendingWidget != null) {
                pendingWidget.dispatchUp(null, -118, packKey(pendingKey, slot));
                this.slots[slot] = null;
            }
        }
        GameEngine.refreshClock();
    }

    /**
     * Records the point and sends -117 to the widget found under it, if any.
     */
    private void attach(short[] coords, byte slot) {
        if (this.enabled) {
            short[] pendingKey = normalize(coords);
            ShortPair.copyPair(pendingKey, this.keys[slot]);
            this.slots[slot] = GameEngine.getInstance().hitTest(ShortPair.getX(pendingKey), ShortPair.getY(pendingKey));
            if (this.slots[slot] != null) {
                this.slots[slot].dispatchUp(null, -117, packKey(pendingKey, slot));
            }
        }
        GameEngine.refreshClock();
    }

    public SlotTracker() {
        this.slots = new Widget[1];
        this.keys = ShortPair.createArray(1);
        for (int i = 0; i < 1; i++) {
            this.slots[i] = null;
        }
    }

    /**
     * enabled is cleared first, so attach, update and detach do nothing until activate.
     */
    public final void deactivate() {
        this.enabled = false;
        short[] pendingKey = ShortPair.of((short) -1, (short) -1);
        for (int i = 0; i < 1; i++) {
            if (this.slots[i] != null) {
                this.slots[i].dispatchUp(null, -114, packKey(pendingKey, (byte) i));
            }
            this.slots[i] = null;
        }
    }

    public final void activate() {
        this.enabled = true;
    }

    public final void reset() {
        deactivate();
        activate();
    }

    public final void attach(short[] coords) {
        attach(coords, (byte) 0);
    }

    public final void update(short[] coords) {
        update(coords, (byte) 0);
    }

    public final void detach(short[] coords) {
        detach(coords, (byte) 0);
    }
}
