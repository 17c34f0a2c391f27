/*
 * A DisplayGroup that remembers a base rectangle and, on state code 103, grows from that base by a
 * rect taken from the track, while all other codes go to DisplayGroup.
 */
package unnamed;

public final class StoredBounds extends DisplayGroup {

    /**
     * Base rectangle, filled by saveBounds and read only by the code-103 apply path.
     */
    public short savedHeight = 0;
    public short savedWidth = 0;
    public short savedY = 0;
    public short savedX = 0;

    public StoredBounds() {
        this.clipEnabled = true;
    }

    public final void saveBounds() {
        this.savedX = this.x;
        this.savedY = this.y;
        this.savedWidth = this.width;
        this.savedHeight = this.height;
    }

    @Override
    public final void onStateChange(int code, boolean apply, Sprite track) {
        if (code == 103) {
            if (apply) {
                short[] rect = track.getRect();
                short left = Rects.getLeft(rect);
                short top = Rects.getTop(rect);
                short width = Rects.getWidth(rect);
                short height = Rects.getHeight(rect);
                // Example: saved bounds (10, 20, 100, 50) and a rect with left 5, top 5, width 10,
                // height 10 give position (15, 25), extent (105, 55) and offset (5, 5).
                setPosition((short) (savedX + left), (short) (savedY + top));
                setExtent((short) (width + (savedWidth - left)),
                        (short) (height + (savedHeight - top)));
                setOffset(left, top);
            } else {
                // Without apply, this reports an empty rect and takes the current bounds as the
                // new base.
                track.setRect((short) 0, (short) 0, (short) 0, (short) 0);
                saveBounds();
            }
        } else {
            super.onStateChange(code, apply, track);
        }
    }
}
