/*
 * Scrolls the children of a target DisplayGroup sideways when their combined span is wider than
 * the target. setTarget saves every child's bounds and shifts the children so the leftmost starts
 * at 0. It registers for updates only when the span overflows. update waits delay milliseconds,
 * then moves the children left one pixel per 30 ms. When every child has passed the left edge, it
 * moves them back to the right. Changing or clearing the target restores the saved bounds.
 */
package unnamed;

public final class ScrollTracker extends Component {
    public DisplayGroup target;
    public short[][] savedBounds = null;
    public boolean scrolling;
    public int delay;
    public int elapsed;

    public ScrollTracker(int delay) {
        super();
        this.delay = delay;

    }

    private static void shiftTarget(DisplayGroup target, short dx, short dy) {
        short childCount = target.countChildren();

        for(int i = 0; i < childCount; ++i) {
            Widget child = target.getChildAt(i);
            short[] bounds = Rects.copy(child.getBounds());
            Rects.moveBy(dx, dy, bounds);
            child.setBoundsFrom(bounds);
        }

    }

    /**
     * Returns the largest getRight minus the smallest getLeft over all children, or 0 when there
     * are none.
     */
    private static short computeRange(DisplayGroup target) {
        short childCount = target.countChildren();
        short left = 0;
        short max = 0;

        for(int i = 0; i < childCount; ++i) {
            Widget child = target.getChildAt(i);
            short[] bounds = Rects.copy(child.getBounds());
            short childX = Rects.getLeft(bounds);
            short childY = Rects.getRight(bounds);
            if(i == 0 || childX < left) {
                left = childX;
            }

            if(i == 0 || childY > max) {
                max = childY;
            }
        }

        return (short)(max - left);
    }

    public final void setTarget(DisplayGroup target) {
        // Timers reset on every call, including when the same target is passed again.
        this.scrolling = false;
        this.elapsed = 0;
        if(this.target == null) {
            if(target == null) {
                return;
            }
        } else {
            if(target == this.target) {
                return;
            }

            // Saved bounds are restored by index, so the old target's child count must not have
            // changed since they were saved.
            for(int i = 0; i < this.target.countChildren(); ++i) {
                Widget child = this.target.getChildAt(i);
                short[] bounds = this.savedBounds[i];
                child.setBoundsFrom(bounds);
            }

            this.savedBounds = null;
            this.target = null;
            if(target == null) {
                this.unregister();
                return;
            }
        }

        short stretchWidth = target.countChildren();
        this.savedBounds = Rects.createArray(stretchWidth);
        short min = 0;

        for(int i = 0; i < stretchWidth; ++i) {
            Widget child = target.getChildAt(i);
            short[] bounds = child.getBounds();
            // Every child's bounds are saved, even when the span fits and no scrolling happens.
            Rects.copyInto(bounds, this.savedBounds[i]);
            short childX = Rects.getLeft(bounds);
            if(i == 0 || childX < min) {
                min = childX;
            }
        }

        stretchWidth = computeRange(target);
        if(stretchWidth > target.width) {
            // Moves the leftmost child to x 0; a leftmost child at 12 shifts everything by -12.
            short offset = (short)(-min);
            shiftTarget(target, offset, (short) 0);
            this.register();
        } else {
            this.unregister();
        }

        this.target = target;
    }

    @Override
    public final void update(int time, int delta) {
        byte scrollStep = 30;
        this.elapsed += delta;
        if(!this.scrolling) {
            if(this.elapsed >= this.delay) {
                this.elapsed = 0;
                this.scrolling = true;
            }
        } else {
            short col = 0;

            // Each full 30 ms is one pixel left and the remainder carries over. An elapsed time of
            // 75 moves 2 pixels and keeps 15.
            while(this.elapsed >= scrollStep) {
                --col;
                this.elapsed = (short)(this.elapsed - scrollStep);
            }

            shiftTarget(this.target, col, (short) 0);
            short max = (short) -1;
            short childCount = this.target.countChildren();

            for(int i = 0; i < childCount; ++i) {
                Widget child = this.target.getChildAt(i);
                short[] bounds = Rects.copy(child.getBounds());
                short childY = Rects.getRight(bounds);
                if(childY > max) {
                    max = childY;
                }
            }

            // When every right edge is below 0, the group jumps right by width + 5 + span. A width
            // of 100 and a span of 150 give 255.
            if(max < 0) {
                col = (short)this.target.width;
                col = (short)(col + 5);
                short range = computeRange(this.target);
                col = (short)(col + range);
                shiftTarget(this.target, col, (short) 0);
            }
        }

    }
}
