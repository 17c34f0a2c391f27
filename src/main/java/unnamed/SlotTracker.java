/*
 * Routes pointer events for one slot to the Widget that GameEngine.hitTest finds under the point.
 * A press stores that widget. A move to a new point tells a widget it leaves with -115 and sends
 * -116 to the widget under the point. A release sends -118, deactivate sends -114, and each
 * carries the point and slot packed by packPoint. One tracker is kept per AppContext.
 */
package unnamed;

public final class SlotTracker {
    /**
     * These hold the last point and the tracked widget for each slot, with null when nothing is
     * under the pointer. Both arrays hold one slot, and the public methods always use slot 0.
     */
    public short[][] points;
    public Widget[] widgets;
    public boolean enabled;

    // Packs both coordinates (14 bits each) and the slot index into one int
    private static int packPoint(short[] coords, byte slot) {
        // x = 3, y = 5, slot 0 gives (3 << 18) | (5 << 4) = 786512. slot must stay below 16 and
        // coordinates within 0..16383 to round-trip through unpackPoint.
        return (ShortPair.getX(coords) << 18) | (ShortPair.getY(coords) << 4) | (slot << 0);
    }

    /**
     * Creates the tracker lazily and stores it in the current AppContext, so later calls in that
     * context return the same instance.
     */
    public static SlotTracker getInstance() {
        AppContext context = AppContext.current();
        if (context.touchTracker == null) {
            context.touchTracker = new SlotTracker();
        }
        return context.touchTracker;
    }

    /**
     * Reverses packPoint's coordinate fields: 786512 gives x 3 and y 5, and the slot bits are
     * dropped.
     */
    public static short[] unpackPoint(int packed) {
        return ShortPair.of((short) ((packed >> 18) & 16383), (short) ((packed >> 4) & 16383));
    }

    private static short[] normalize(short[] coords) {
        return coords;
    }

    private void move(short[] coords, byte slot) {
        if (this.enabled) {
            short[] point = normalize(coords);
            if (!ShortPair.equalsPair(point, this.points[slot])) {
                Widget widget = GameEngine.getInstance().hitTest(ShortPair.getX(point), ShortPair.getY(point));
                ShortPair.copyPair(point, this.points[slot]);
                Widget oldWidget = this.widgets[slot];
                int packedPoint = packPoint(point, slot);
                // A change of widget sends -115 to the one being left before the new one is
                // stored. The widget under the point, new or not, then gets -116.
                if (widget != oldWidget) {
                    if (oldWidget != null) {
                        oldWidget.dispatchUp(null, -115, packedPoint);
                    }
                    this.widgets[slot] = widget;
                }
                if (widget != null) {
                    widget.dispatchUp(null, -116, packedPoint);
                }
            }
        }
        // Runs on every event path, even while disabled or when the point is unchanged.
        GameEngine.refreshClock();
    }

    private void release(short[] coords, byte slot) {
        if (this.enabled) {
            short[] point = normalize(coords);
            // Release uses the widget tracked since the press or the last move instead of
            // hit-testing again, and it does not update the stored point.
            Widget widget = this.widgets[slot];
            if (widget != null) {
                widget.dispatchUp(null, -118, packPoint(point, slot));
                this.widgets[slot] = null;
            }
        }
        GameEngine.refreshClock();
    }

    private void press(short[] coords, byte slot) {
        if (this.enabled) {
            short[] point = normalize(coords);
            ShortPair.copyPair(point, this.points[slot]);
            // Any widget already tracked in the slot is replaced without being notified.
            this.widgets[slot] = GameEngine.getInstance().hitTest(ShortPair.getX(point), ShortPair.getY(point));
            if (this.widgets[slot] != null) {
                this.widgets[slot].dispatchUp(null, -117, packPoint(point, slot));
            }
        }
        GameEngine.refreshClock();
    }

    public SlotTracker() {
        this.widgets = new Widget[1];
        this.points = ShortPair.createArray(1);
        for (int i = 0; i < 1; i++) {
            this.widgets[i] = null;
        }
    }

    /**
     * enabled is cleared first, so press, move and release do nothing until activate.
     */
    public final void deactivate() {
        this.enabled = false;
        short[] point = ShortPair.of((short) -1, (short) -1);
        for (int i = 0; i < 1; i++) {
            if (this.widgets[i] != null) {
                // Each tracked widget is told with -114 and the point (-1, -1), then dropped.
                this.widgets[i].dispatchUp(null, -114, packPoint(point, (byte) i));
            }
            this.widgets[i] = null;
        }
    }

    public final void activate() {
        this.enabled = true;
    }

    /**
     * Drops every tracked widget with -114, then turns event handling back on.
     */
    public final void reset() {
        deactivate();
        activate();
    }

    public final void press(short[] coords) {
        press(coords, (byte) 0);
    }

    public final void move(short[] coords) {
        move(coords, (byte) 0);
    }

    public final void release(short[] coords) {
        release(coords, (byte) 0);
    }
}
