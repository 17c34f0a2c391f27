package unnamed;

public abstract class Widget extends Component {

    public short width;
    public short height;
    public Widget next;
    public DisplayGroup parent;
    public short x;
    public short y;
    public boolean visible = true;
    public boolean enabled = true;

    public static Widget cast(Object o) {
        return (Widget) o;
    }

    public Widget self() {
        return this;
    }

    public static void resetPending() {
        AppContext.current().pendingWidget = AppContext.current().engine;
    }

    @Override
    public void onStateChange(int code, boolean active, Sprite sprite) {
        boolean handled = false;

        short x = 0;
        short y = 0;

        if (active) {
            // Only codes 1 to 3 take a point from the sprite. It is read before the switch so each
            // case uses the same values.
            if (code == 1 || code == 2 || code == 3) {
                x = sprite.getX();
                y = sprite.getY();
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
                // This resizes about the current centre. Example: x 10, width 40, new width 20
                // gives x 10 + 20 - 10 = 20, so the centre stays at 30. Odd sizes lose a pixel to
                // the shifts.
                setBounds(
                    (short)(this.x + (this.width >> 1) - (x >> 1)),
                    (short)(this.y + (this.height >> 1) - (y >> 1)),
                    x,
                    y
                );
                handled = true;
                break;

            case 4: {
                short[] rect = sprite.getVertices();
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
                setVisible(sprite.isOdd());
                handled = true;
                break;
            }
        } else {
            switch (code) {
            case 1:
                sprite.setPosition(this.x, this.y);
                handled = true;
                break;

            case 2:
            case 3:
                sprite.setPosition(this.width, this.height);
                handled = true;
                break;

            case 4:
                sprite.setBounds(this.x, this.y, this.width, this.height);
                handled = true;
                break;

            case 5:
                sprite.setBit(this.visible);
                handled = true;
                break;
            }
        }

        // Codes not matched in the active branch, or not matched in the inactive branch, fall
        // through to the base class.
        if (!handled) {
            super.onStateChange(code, active, sprite);
        }
    }

    public final void setParent(DisplayGroup newParent) {
        DisplayGroup old = parent;
        if (old != null) {
            // This runs before removal, so isAttached still sees the old chain and onHide(false)
            // can clear the top screen.
            refreshFocus(false);
            old.removeChild(this);
        }
        parent = newParent;
        if (newParent != null) {
            newParent.addLast(this);
            boolean focused = true;
            refreshFocus(focused);
        }
    }

    public void readState(SaveReader saveReader) {
        // The field order is fixed: x, y, width, height, then a flag byte.
        x = saveReader.readShortValue();
        y = saveReader.readShortValue();
        width = saveReader.readShortValue();
        height = saveReader.readShortValue();
        byte flags = saveReader.readByteValue();
        // Bit 0 is visible and bit 1 is enabled. Other bits are ignored.
        this.visible = (flags & 1) != 0;
        this.enabled = (flags & 2) != 0;
    }

    // Walks up the parent chain until some widget handles the event.
    public final void dispatchUp(Widget widget, int code, int value) {
        Widget current = this;
        while (true) {
            // At each level the child hook is tried before the widget's own handler.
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
        // Invalidating both before and after the change marks the old area and the new area for
        // redraw.
        invalidate();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        onBoundsChanged();
        invalidate();
    }

    public void onHide(boolean show) {
        if (!show) {
            GameEngine gm = GameEngine.getInstance();
            // Only a hide clears the top screen, and only when this widget is that screen.
            if (gm.topScreen == this) {
                gm.clearTop();
            }
        }
    }

    public final void setSize(short[] flatShorts2d) {
        setExtent(
            ShortPair.getX(flatShorts2d),
            ShortPair.getY(flatShorts2d)
        );
    }

    public abstract void render(Renderer s2);

    public final void setFlag(boolean flag) {
        int one = flag ? 1 : 0;
        // The code -128 carries the flag as 1 or 0 up the parent chain.
        dispatchUp(this, -128, one);
    }

    public final void setBoundsFrom(short[] flatShorts) {
        setBounds(
            Rects.getLeft(flatShorts),
            Rects.getTop(flatShorts),
            Rects.getWidth(flatShorts),
            Rects.getHeight(flatShorts)
        );
    }

    public boolean handleChildEvent(Widget widget, int code, int value) {
        boolean focus = false;
        return focus;
    }

    public Widget hitTest(short x, short y) {
        boolean focus = containsPoint(x, y);
        Widget result = null;
        if (!isEnabled()) {
            if (visible) {
                if (focus) {
                    return this;
                }

            }

        }
        return result;
    }

    public final void setVisible(boolean visible) {
        // An unchanged value skips the callback and the redraw.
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
        gm.pushScreen(this);
    }

    public final void refreshFocus(boolean handled) {
        // Detached widgets get no redraw and no onHide call.
        if (isAttached()) {
            invalidate();
            onHide(handled);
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
        return isDescendantOf(gm.topScreen);
    }

    /**
     * This walks up from root, not from this. It is true when this is root or an ancestor of root.
     * A null root gives false.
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

    public final int depth() {
        // This widget itself is counted, so a widget with no parent has depth 1.
        int depth = 0;
        Widget widget = this;
        do {
            depth++;
            widget = widget.parent;
        } while (widget != null);
        return depth;
    }

    public final void addChild(Widget child) {
        // This needs a parent and throws NullPointerException without one.
        DisplayGroup root = this.parent;
        root.moveChild(this, child);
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
        short y2 = 0;
        DisplayGroup parent2 = this.parent;
        if (parent2 != null) {
            // The parent's offset is subtracted on each level. Example: y 5, parent absolute 100,
            // offsetY 20 gives 85.
            y2 = (short) (this.y + parent2.getAbsoluteY() - parent2.offsetY);
        } else {
            y2 = this.y;
        }
        return y2;
    }

    public final short getAbsoluteX() {
        short xColour = 0;
        DisplayGroup parent2 = this.parent;
        if (parent2 != null) {
            xColour = (short) (this.x + parent2.getAbsoluteX() - parent2.offsetX);
        } else {
            xColour = this.x;
        }
        return xColour;
    }

    public final short getBottom() {
        // This is the last row inside the widget, not one past it. Example: y 10, height 5 gives
        // 14. A height of 0 gives y - 1.
        int hw = this.y + this.height;
        hw--;
        return (short) hw;
    }

    public final short getRight() {
        int hw = this.x + this.width;
        hw--;
        return (short) hw;
    }

    public final void sendToBack() {
        // sendToBack and bringToFront both need a non-null parent.
        this.parent.appendChild(this);
        invalidate();
    }

    public final void bringToFront() {
        this.parent.insertChild(this);
        invalidate();
    }

    public final boolean isAttached() {
        Widget current = this;
        DisplayGroup parent;
        do {
            parent = current.parent;
            if (parent == null) {
                // This is true only if the topmost ancestor is the GameEngine instance itself.
                return current == GameEngine.getInstance();
            }
            current = parent;
        } while (true);
    }

    public final void invalidate() {
        Renderer current = RendererHolder.getInstance();
        current.updateClip(this);
    }

    public final boolean isEnabled() {
        return enabled;
    }

}
