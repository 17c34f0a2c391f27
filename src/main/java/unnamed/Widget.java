/*
 * Base for positioned, parent-linked UI elements holding a short rectangle, a visibility flag and
 * a hit-transparency flag. The bounds setters invalidate before and after changing fields, with
 * onBoundsChanged between, so both the old and the new area get redrawn. onStateChange reads or
 * writes these properties through a Sprite track by numeric code and passes unknown codes to
 * Component. Events climb the parent chain through dispatchUp; a widget counts as attached when
 * its chain ends at the GameEngine instance, and as focused when it lies on the parent chain of
 * the engine's top screen.
 */
package unnamed;

public abstract class Widget extends Component {

    public short width;
    public short height;
    public Widget next;
    /**
     * Set only by setParent and null for a root; the upward walks in isAttached, depth, dispatchUp
     * and the absolute-coordinate getters follow it.
     */
    public DisplayGroup parent;
    public short x;
    public short y;
    public boolean visible = true;
    /**
     * Both flags start true, so a fresh widget is never returned by hitTest until hitTransparent
     * is cleared, for example by readState.
     */
    public boolean hitTransparent = true;

    public static Widget cast(Object o) {
        return (Widget) o;
    }

    public Widget self() {
        return this;
    }

    public static void resetPending() {
        // Points the current context's pending widget back at its engine.
        AppContext.current().pendingWidget = AppContext.current().engine;
    }

    @Override
    public void onStateChange(int code, boolean apply, Sprite track) {
        boolean handled = false;

        short x = 0;
        short y = 0;

        if (apply) {
            // Only codes 1 to 3 take a point from the track. It is read before the switch so each
            // case uses the same values.
            if (code == 1 || code == 2 || code == 3) {
                x = track.getX();
                y = track.getY();
            }

            switch (code) {
            case 1:
                setPosition(x, y);
                handled = true;
                break;

            case 2:
                setExtent(x, y);
                handled = true;
                break;

            case 3:
                // Resizes around the current center: with x 10, y 10, width 40, height 20 and a
                // new size of 20 by 10, the new origin is (20, 15), keeping the center at (30,
                // 20).
                setBounds(
                    (short)(this.x + (this.width >> 1) - (x >> 1)),
                    (short)(this.y + (this.height >> 1) - (y >> 1)),
                    x,
                    y
                );
                handled = true;
                break;

            case 4: {
                short[] rect = track.getRect();
                setBounds(
                    Rects.getLeft(rect),
                    Rects.getTop(rect),
                    Rects.getWidth(rect),
                    Rects.getHeight(rect)
                );
                handled = true;
                break;
            }

            case 5:
                setVisible(track.getBoolean());
                handled = true;
                break;
            }
        } else {
            switch (code) {
            case 1:
                track.setPosition(this.x, this.y);
                handled = true;
                break;

            case 2:
            case 3:
                // Codes 2 and 3 both report the size, since code 3 only differs when applying.
                track.setPosition(this.width, this.height);
                handled = true;
                break;

            case 4:
                track.setRect(this.x, this.y, this.width, this.height);
                handled = true;
                break;

            case 5:
                track.setBoolean(this.visible);
                handled = true;
                break;
            }
        }

        // Codes not matched in the apply branch, or not matched in the other branch, fall
        // through to the base class.
        if (!handled) {
            super.onStateChange(code, apply, track);
        }
    }

    public final void setParent(DisplayGroup newParent) {
        DisplayGroup old = parent;
        if (old != null) {
            // This runs before removal, so isAttached still sees the old chain and
            // onAttachChanged(false) can clear the top screen.
            notifyAttached(false);
            old.removeChild(this);
        }
        parent = newParent;
        if (newParent != null) {
            // The widget joins the end of the new parent's children, and the attach notice comes
            // after linking so isAttached sees the new chain; a null newParent leaves the widget
            // detached.
            newParent.addLast(this);
            notifyAttached(true);
        }
    }

    public void readState(SaveReader saveReader) {
        // Four shorts and then one flag byte are read in this fixed order, which must match how
        // the state was written.
        x = saveReader.readShortValue();
        y = saveReader.readShortValue();
        width = saveReader.readShortValue();
        height = saveReader.readShortValue();
        byte flags = saveReader.readByteValue();
        // Bit 0 is visible and bit 1 is hitTransparent. Other bits are ignored.
        this.visible = (flags & 1) != 0;
        this.hitTransparent = (flags & 2) != 0;
    }

    // Walks up the parent chain until some widget handles the event.
    public final void dispatchUp(Widget widget, int code, int value) {
        // At each level handleChildEvent is asked before handleEvent; the first true stops the
        // walk, and the original widget argument is passed unchanged to every level.
        Widget current = this;
        while (true) {
            if (current.handleChildEvent(widget, code, value)) {
                break;
            }

            if (current.handleEvent(widget, code, value)) {
                break;
            }

            current = current.parent;

            if (current == null) {
                break;
            }
        }
    }

    public final void setBounds(short x, short y, short width, short height) {
        // The first invalidate covers the old area and the second the new one.
        invalidate();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        onBoundsChanged();
        invalidate();
    }

    public void onAttachChanged(boolean attached) {
        if (!attached) {
            GameEngine gm = GameEngine.getInstance();
            // Only a detach clears the top screen, and only when this widget is that screen.
            if (gm.topScreen == this) {
                gm.clearTop();
            }
        }
    }

    public final void setSize(short[] size) {
        setExtent(
            ShortPair.getX(size),
            ShortPair.getY(size)
        );
    }

    /**
     * Each concrete widget draws itself onto the given Sprite2.
     */
    public abstract void render(Sprite2 s2);

    public final void notifyFocus(boolean focused) {
        // The code -128 carries the focus as 1 or 0 up the parent chain.
        dispatchUp(this, -128, focused ? 1 : 0);
    }

    public final void setBoundsFrom(short[] rect) {
        setBounds(
            Rects.getLeft(rect),
            Rects.getTop(rect),
            Rects.getWidth(rect),
            Rects.getHeight(rect)
        );
    }

    public boolean handleChildEvent(Widget widget, int code, int value) {
        return false;
    }

    /**
     * The point is compared against x and y as stored, so it must be in the same space as this
     * widget's own position; children are not searched here.
     */
    public Widget hitTest(short x, short y) {
        boolean inside = containsPoint(x, y);
        if (!isHitTransparent()) {
            if (visible) {
                if (inside) {
                    return this;
                }

            }

        }
        return null;
    }

    /**
     * Setting the same value is a no-op, so no callback or redraw happens.
     */
    public final void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            onVisibilityChanged();
            invalidate();
        }
    }

    public boolean handleEvent(Widget widget, int code, int value) {
        return false;
    }

    public final void requestFocus() {
        GameEngine gm = GameEngine.getInstance();
        // Pushing this widget onto the engine makes it the candidate top screen that hasFocus
        // checks against.
        gm.pushScreen(this);
    }

    public final void notifyAttached(boolean attached) {
        // Detached widgets get no redraw and no onAttachChanged call.
        if (isAttached()) {
            invalidate();
            onAttachChanged(attached);
        }
    }

    public final void setPosition(short x, short y) {
        invalidate();
        this.x = x;
        this.y = y;
        onBoundsChanged();
        invalidate();
    }

    public final void setExtent(short width, short height) {
        invalidate();
        this.width = width;
        this.height = height;
        onBoundsChanged();
        invalidate();
    }

    public final boolean hasFocus() {
        GameEngine gm = GameEngine.getInstance();
        // True when this widget is the top screen or one of its ancestors; a null top screen gives
        // false.
        return isDescendantOf(gm.topScreen);
    }

    /**
     * Climbs from root, not from this, so the result is true when this is root itself or one of
     * root's ancestors; a null root gives false.
     */
    public final boolean isDescendantOf(Widget root) {
        Widget current = root;
        boolean found = false;
        while (current != null) {
            if (current == this) {
                found = true;
                break;
            }
            current = current.parent;
        }
        return found;
    }

    public final boolean containsPoint(short x, short y) {
        return Rects.containsPoint(this.x, this.y, this.width, this.height, x, y);
    }

    /**
     * Counts this widget too, so a root gives 1 and its child 2.
     */
    public final int depth() {
        int depth = 0;
        Widget widget = this;
        do {
            depth++;
            widget = widget.parent;
        } while (widget != null);
        return depth;
    }

    public final void moveBefore(Widget sibling) {
        DisplayGroup group = this.parent;
        // Needs a non-null parent; the reordering itself is left to DisplayGroup.moveChild.
        group.moveChild(this, sibling);
        invalidate();
    }

    public void onVisibilityChanged() {
    }

    public void onBoundsChanged() {
    }

    public final short[] getPosition() {
        return ShortPair.of(this.x, this.y);
    }

    public final short[] getSize() {
        return ShortPair.of(this.width, this.height);
    }

    public final short[] getBounds() {
        return Rects.of(this.x, this.y, this.width, this.height);
    }

    public final short getAbsoluteY() {
        short absoluteY = 0;
        DisplayGroup group = this.parent;
        if (group != null) {
            // Recursive: with a parent at absolute y 50 and offsetY 10, a child at y 5 gets 45.
            // Sums beyond the short range wrap when cast.
            absoluteY = (short) (this.y + group.getAbsoluteY() - group.offsetY);
        } else {
            absoluteY = this.y;
        }
        return absoluteY;
    }

    public final short getAbsoluteX() {
        short absoluteX = 0;
        DisplayGroup group = this.parent;
        if (group != null) {
            absoluteX = (short) (this.x + group.getAbsoluteX() - group.offsetX);
        } else {
            absoluteX = this.x;
        }
        return absoluteX;
    }

    public final short getBottom() {
        // Last covered row, inclusive: y 10 with height 5 gives 14, and a height of 0 gives y - 1.
        int bottom = this.y + this.height;
        bottom--;
        return (short) bottom;
    }

    public final short getRight() {
        int right = this.x + this.width;
        right--;
        return (short) right;
    }

    public final void bringToFront() {
        // bringToFront and sendToBack both need a non-null parent.
        this.parent.moveToLast(this);
        invalidate();
    }

    public final void sendToBack() {
        this.parent.moveToFirst(this);
        invalidate();
    }

    public final boolean isAttached() {
        Widget current = this;
        DisplayGroup parent;
        do {
            parent = current.parent;
            if (parent == null) {
                // The root must be the engine instance itself, compared by identity.
                return current == GameEngine.getInstance();
            }
            current = parent;
        } while (true);
    }

    public final void invalidate() {
        // The widget is handed to the current screen's updateClip, which receives the widget
        // itself.
        Sprite2 current = CurrentScreenHolder.getInstance();
        current.updateClip(this);
    }

    public final boolean isHitTransparent() {
        return hitTransparent;
    }

}
