/*
 * A container widget that keeps its children in a singly linked list from firstChild to lastChild,
 * chained through each widget's next field. Drawing goes from head to tail, so later children
 * paint over earlier ones. Hit testing goes from tail to head, so the topmost child wins. offsetX
 * and offsetY scroll the content: children are drawn and hit-tested in coordinates shifted by the
 * group's position minus its offset, and clipEnabled limits drawing to the visible area.
 * findPrevious is a linear scan, and removal, reordering and hit testing all depend on it.
 */
package unnamed;

public class DisplayGroup extends Widget {
    public short offsetX;
    public short offsetY;
    public byte layer;
    public Widget firstChild;
    public Widget lastChild;
    public boolean clipEnabled;

    public DisplayGroup() {
        this.layer = -1;
    }

    public DisplayGroup(DisplayGroup parent) {
        this.layer = -1;
        this.setParent(parent);
    }

    public static DisplayGroup cast(Object object) {
        return (DisplayGroup)object;
    }

    public final void setLayer(int layer) {
        this.layer = (byte)layer;
    }

    @Override
    public void readState(SaveReader saveReader) {
        super.readState(saveReader);
        this.offsetX = saveReader.readShortValue();
        this.offsetY = saveReader.readShortValue();
        this.clipEnabled = saveReader.readBoolean();
        this.layer = saveReader.readByteValue();
        short count = saveReader.readShortValue();
        for (int i = 0; i < count; ++i) {
            Widget.cast(saveReader.readValue((byte)-59, true, false)).setParent(this);
        }
    }

    /**
     * Invisible children are skipped, but the walk still follows their next links.
     */
    public final void drawChildren(Sprite2 sprite2) {
        Widget child = this.firstChild;
        while (child != null) {
            if (child.visible) {
                child.render(sprite2);
            }
            child = child.next;
        }
    }

    /**
     * Moves an existing child to the head, where it is drawn first. With zero or one child the two
     * ends are equal, so nothing happens, not even an add.
     */
    public final void moveToFirst(Widget widget) {
        if (this.lastChild != this.firstChild) {
            this.removeChild(widget);
            // If widget was the tail, removeChild has already moved lastChild to its predecessor,
            // so only the head needs relinking.
            widget.next = this.firstChild;
            this.firstChild = widget;
        }
    }

    /**
     * Puts widget directly before anchor. The previous node is looked up after removal, so
     * widget itself cannot be returned.
     */
    public final void moveChild(Widget widget, Widget anchor) {
        if (this.lastChild != this.firstChild && widget != anchor) {
            this.removeChild(widget);
            Widget previous = this.findPrevious(anchor);
            // lastChild needs no update here because anchor stays after widget.
            widget.next = anchor;
            if (previous != null) {
                previous.next = widget;
            } else {
                this.firstChild = widget;
            }
        }
    }

    /**
     * Scrolls by the delta from computeOffset, which brings widget into the visible area or aligns
     * it when it is too large to fit.
     */
    public final void alignWith(Widget widget, boolean alignBottomRightInsteadOfTopLeft) {
        short[] offset = ShortPair.create();
        this.computeOffset(offset, widget, alignBottomRightInsteadOfTopLeft);
        this.shift(ShortPair.getX(offset), ShortPair.getY(offset));
    }

    public final void shift(short dx, short dy) {
        this.offsetX += dx;
        this.offsetY += dy;
        // Invalidates the group so the scrolled content is redrawn.
        super.invalidate();
    }

    @Override
    public final void onAttachChanged(boolean attached) {
        // Children are notified before the group reports code -122 upward, with 1 for attached and
        // 0 for detached.
        super.onAttachChanged(attached);
        Widget widget = this.firstChild;
        while (widget != null) {
            widget.onAttachChanged(attached);
            widget = widget.next;
        }
        this.dispatchUp(this, -122, attached ? 1 : 0);
    }

    /**
     * Writes into offsetOut the scroll delta that would bring widget into view. If widget is not a
     * descendant of this group, the result is (0,0). A widget that fits keeps the part of the view
     * it is already in. For example, with view width 100, offsetX 0 and a widget at x 90 of width
     * 20, dx is 90 and the overflow is 10, so dx becomes 10. At x -5 the dx stays -5, which
     * scrolls left.
     */
    public final void computeOffset(short[] offsetOut, Widget widget, boolean alignBottomRightInsteadOfTopLeft) {
        DisplayGroup parent = widget.parent;
        int parentY = 0;
        int parentX = 0;
        // Adds each ancestor's position minus its scroll offset, converting widget coordinates
        // into this group's visible coordinates.
        while (parent != null && parent != this) {
            parentX += parent.x - parent.offsetX;
            parentY += parent.y - parent.offsetY;
            parent = parent.parent;
        }
        if (parent == null) {
            ShortPair.setX((short)0, offsetOut);
            ShortPair.setY((short)0, offsetOut);
        } else {
            int dx = widget.x + parentX - this.offsetX;
            int dy = parentY + widget.y - this.offsetY;
            int overflowX = widget.width + dx - this.width;
            int overflowY = widget.height + dy - this.height;
            // A widget larger than the view cannot fit, so it aligns its left or top edge (dx
            // kept), or its right or bottom edge when the flag asks for it.
            boolean wider = widget.width > this.width;
            boolean taller = widget.height > this.height;
            if (wider) {
                if (alignBottomRightInsteadOfTopLeft) {
                    dx = overflowX;
                }
            } else {
                if (dx >= 0) {
                    dx = 0;
                }
                if (overflowX > 0) {
                    dx = overflowX;
                }
            }
            if (taller) {
                if (alignBottomRightInsteadOfTopLeft) {
                    dy = overflowY;
                }
            } else {
                if (dy >= 0) {
                    dy = 0;
                }
                if (overflowY > 0) {
                    dy = overflowY;
                }
            }
            ShortPair.setX((short)dx, offsetOut);
            ShortPair.setY((short)dy, offsetOut);
        }
    }

    /**
     * Walks index links without bounds checks, so index must be below countChildren.
     */
    public final Widget getChildAt(int index) {
        int n = 0;
        Widget widget = this.firstChild;
        while (n < index) {
            widget = widget.next;
            ++n;
        }
        return widget;
    }

    public void dispose() {
    }

    @Override
    public final void render(Sprite2 sprite2) {
        // Children are drawn in content coordinates: the group's position minus its scroll offset
        // becomes the translation.
        short x = (short)(this.x - this.offsetX);
        short y = (short)(this.y - this.offsetY);
        sprite2.translate(x, y);
        if (this.clipEnabled) {
            short clipX = sprite2.getLocalX();
            short clipY = sprite2.getLocalY();
            short clipWidth = sprite2.getWidth();
            short clipHeight = sprite2.getHeight();
            short offsetX = this.offsetX;
            short offsetY = this.offsetY;
            // Intersects the current clip, in local coordinates, with the visible content
            // rectangle from the offset to the offset plus the size. For example, clip 0..200
            // against offset 50 and width 100 gives left 50, right 150 and width 100.
            int clipRight = clipX + clipWidth;
            int contentRight = this.width + offsetX;
            int clipBottom = clipY + clipHeight;
            int contentBottom = this.height + offsetY;
            if (clipX > offsetX) {
                offsetX = clipX;
            }
            if (clipY > offsetY) {
                offsetY = clipY;
            }
            short width = (short)((clipRight < contentRight ? clipRight : contentRight) - offsetX);
            short height = (short)((clipBottom < contentBottom ? clipBottom : contentBottom) - offsetY);
            // When the intersection is empty, the children are not drawn at all. Otherwise the old
            // clip is restored afterwards so siblings are not affected.
            if (width > 0 && height > 0) {
                sprite2.setRelativeBounds(offsetX, offsetY, width, height);
                this.drawChildren(sprite2);
                sprite2.setRelativeBounds(clipX, clipY, clipWidth, clipHeight);
            }
        } else {
            this.drawChildren(sprite2);
        }
        // Undoes the translation so sprite2 is left as the group found it.
        sprite2.translate((short)(-x), (short)(-y));
    }

    public final void moveToLast(Widget widget) {
        if (this.lastChild != this.firstChild) {
            this.removeChild(widget);
            this.addLast(widget);
        }
    }

    /**
     * Scrolls the content back to its origin, as before the group is shown again.
     */
    public final void reset() {
        this.setOffset((short) 0, (short) 0);
    }

    /**
     * Absolute scroll position, unlike shift, which adds to the current offsets.
     */
    public final void setOffset(short offsetX, short offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        super.invalidate();
    }

    @Override
    public final Widget hitTest(short x, short y) {
        // Points outside the group, or on an invisible group, never reach the children.
        if (!this.visible || !this.containsPoint(x, y)) {
            return null;
        }
        // Converts the point into content coordinates, matching the translation used by render.
        short localX = (short)(x - this.x + this.offsetX);
        short localY = (short)(y - this.y + this.offsetY);
        // Goes from tail to head, the reverse of the drawing order. Each step calls findPrevious,
        // so the walk costs quadratic time in the child count.
        Widget widget = this.lastChild;
        while (widget != null) {
            Widget hit = widget.hitTest(localX, localY);
            if (hit != null) {
                return hit;
            }
            widget = this.findPrevious(widget);
        }
        // No child was hit, so the group itself is tested as a plain widget.
        return super.hitTest(x, y);
    }

    public final short countChildren() {
        int n = 0;
        Widget widget = this.firstChild;
        while (widget != null) {
            ++n;
            widget = widget.next;
            n = (short)n;
        }
        return (short)n;
    }

    /**
     * Clears next so the widget ends the list even if it was linked elsewhere before.
     */
    public final void addLast(Widget widget) {
        Widget lastChild = this.lastChild;
        widget.next = null;
        if (lastChild != null) {
            lastChild.next = widget;
        } else {
            this.firstChild = widget;
        }
        this.lastChild = widget;
        widget.invalidate();
    }

    /**
     * Unlinks widget and moves firstChild or lastChild when widget sits at that end. Its next link
     * is cleared and it is invalidated.
     */
    public final void removeChild(Widget widget) {
        Widget next = widget.next;
        Widget previous = this.findPrevious(widget);
        if (next == null) {
            this.lastChild = previous;
        }
        if (previous != null) {
            previous.next = next;
        } else {
            this.firstChild = next;
        }
        widget.next = null;
        widget.invalidate();
    }

    /**
     * Returns null when widget is the head.
     */
    public final Widget findPrevious(Widget widget) {
        Widget previous = null;
        Widget current = this.firstChild;
        while (current != null && widget != current) {
            previous = current;
            current = current.next;
        }
        return previous;
    }
}
