/*
 * A scrolling list of item widgets shown through an owner DisplayGroup. The list moves the owner's
 * offset instead of the items. readState loads arrows, owner, flags and items, then calls
 * layoutItems, which centres or aligns the items and calls refresh. handleEvent turns arrow
 * presses and direction keys into moveBy steps. moveSelection finds the next item past the owner's
 * edge with computeOffset, scrolls to it, updates the arrows and reports -106 upward. The two
 * arrows are shown, hidden, made active and highlighted together from the offsets of the first and
 * last visible items.
 */
package unnamed;

public class ListMenu extends DisplayGroup {
    /**
     * Only the first itemCount slots hold items. The array has itemCapacity slots, so itemCount
     * must not exceed itemCapacity.
     */
    public Widget[] items;
    public int itemCount;
    public int itemCapacity;
    /**
     * True uses y offsets and key codes 1 and 2; false uses x offsets and codes 3 and 4.
     */
    public boolean vertical = true;
    public boolean centerItems;
    /**
     * Set while a key event holds an arrow pressed; while it is set, -125 codes 1 and 2 do not
     * scroll.
     */
    public boolean pointerHeld;
    /**
     * upArrow is tied to direction 1 and downArrow to -1. Only upArrow is checked for null, so
     * both must be set or both null.
     */
    public ToggleWidget upArrow;
    public ToggleWidget downArrow;
    /**
     * The group whose offset is scrolled; an item counts as visible only if owner is under the
     * item's parent.
     */
    public DisplayGroup owner;

    public static ListMenu fromObject(Object obj) {
        return (ListMenu)obj;
    }

    /**
     * Arrows are shown when the first or last visible item has a nonzero offset on either axis.
     * With no items, both arrows are hidden.
     */
    public final void updateArrows() {
        if(this.upArrow != null) {
            boolean show = false;
            if(this.itemCount > 0) {
                short[] offset = ShortPair.create();
                Widget first = this.findFirstVisible();
                // The first item is measured with flag false and the last with true, the same
                // flags layoutArrows uses.
                this.owner.computeOffset(offset, first, false);
                short offsetX = ShortPair.getX(offset);
                short offsetY = ShortPair.getY(offset);
                boolean firstAtX = false;
                boolean firstAtY = false;
                if(offsetX == 0) {
                    firstAtX = true;
                }

                if(offsetY == 0) {
                    firstAtY = true;
                }

                Widget last = this.findLastVisible();
                this.owner.computeOffset(offset, last, true);
                offsetX = ShortPair.getX(offset);
                offsetY = ShortPair.getY(offset);
                boolean lastAtX = false;
                boolean lastAtY = false;
                if(offsetX == 0) {
                    lastAtX = true;
                }

                if(offsetY == 0) {
                    lastAtY = true;
                }

                if(!firstAtX || !firstAtY || !lastAtX || !lastAtY) {
                    show = true;
                }
            }

            this.upArrow.setVisible(show);
            this.downArrow.setVisible(show);
        }

    }

    public final Widget findFirstVisible() {
        // Falls back to items[0] when no item passes the test, so callers need itemCount above 0.
        Widget first = this.items[0];
        Widget[] items = this.items;
        int i = 0;

        while(true) {
            if(i >= this.itemCount) {
                return first;
            }

            Widget item = items[i];
            // Needs both the item's own visible flag and owner lying under the item's parent.
            if(item.visible && this.owner.isDescendantOf(item.parent)) {
                first = item;
                break;
            }

            ++i;
        }

        return first;
    }

    public final Widget findLastVisible() {
        // With itemCount 0 the index is -1 and the access throws; every caller here first checks
        // itemCount > 0 or is only reached behind such a check.
        Widget last = this.items[this.itemCount - 1];
        Widget[] items = this.items;
        int i = this.itemCount - 1;

        while(true) {
            if(i < 0) {
                return last;
            }

            Widget item = items[i];
            if(item.visible && this.owner.isDescendantOf(item.parent)) {
                last = item;
                break;
            }

            --i;
        }

        return last;
    }

    /**
     * Extent from the first visible item's top to the last one's bottom. For example, first at 10
     * and last at 90 with height 20 gives 100.
     */
    public final short getContentHeight() {
        Widget last = this.findLastVisible();
        short lastY = last.getAbsoluteY();
        lastY = (short)(lastY + last.height);
        short firstY = this.findFirstVisible().getAbsoluteY();
        return (short)(lastY - firstY);
    }

    /**
     * Horizontal twin of getContentHeight: first at x 5 and last at x 80 with width 30 give 105.
     */
    public final short getContentWidth() {
        Widget last = this.findLastVisible();
        short lastX = last.getAbsoluteX();
        lastX = (short)(lastX + last.width);
        short firstX = this.findFirstVisible().getAbsoluteX();
        return (short)(lastX - firstX);
    }

    public final void setItem(int index, Widget item) {
        this.items[index] = item;
    }

    @Override
    public void readState(SaveReader reader) {
        // Values are read in a fixed order: arrows, owner, the two flags, the counts, then each
        // item. The stored data must follow the same order.
        super.readState(reader);
        this.upArrow = ToggleWidget.cast(reader.readValue((byte) 20, true, false));
        this.downArrow = ToggleWidget.cast(reader.readValue((byte) 20, true, false));
        this.owner = DisplayGroup.cast(reader.readValue((byte) 2, true, false));
        this.vertical = reader.readBoolean();
        this.centerItems = reader.readBoolean();
        this.itemCount = reader.readIntValueRaw();
        this.itemCapacity = reader.readIntValueRaw();
        // Sized by itemCapacity, just read, so the loop below fits only if itemCount does not
        // exceed it.
        this.items = this.createItemArray();

        for(int i = 0; i < this.itemCount; ++i) {
            Widget item = Widget.cast(reader.readValue((byte) -59, true, false));
            this.items[i] = item;
        }

        // Layout runs here only when SaveReader.isSupported() returns true.
        if(SaveReader.isSupported()) {
            this.layoutItems();
        }

    }

    /**
     * Returning false lets unhandled direction events in handleEvent fall through to the
     * superclass; an override returning true consumes them.
     */
    public boolean acceptsKey(int event, int key) {
        return false;
    }

    /**
     * Direction 1 scans forward for the first visible item with a positive offset on the list's
     * axis. Any other direction scans backward for the last visible item with a negative offset.
     */
    public void moveSelection(int direction, boolean respectOrder) {
        int newSelected = -1;
        short[] offset = ShortPair.create();
        Widget[] items = this.items;
        if(direction == 1) {
            for(int i = 0; i < this.itemCount; ++i) {
                this.owner.computeOffset(offset, items[i], true);
                if((this.vertical && ShortPair.getY(offset) > 0 || !this.vertical && ShortPair.getX(offset) > 0) && items[i].visible) {
                    newSelected = i;
                    break;
                }
            }
        } else {
            for(int i = this.itemCount - 1; i >= 0; --i) {
                this.owner.computeOffset(offset, items[i], false);
                if((this.vertical && ShortPair.getY(offset) < 0 || !this.vertical && ShortPair.getX(offset) < 0) && items[i].visible) {
                    newSelected = i;
                    break;
                }
            }
        }

        // When no item qualifies, nothing scrolls and no -106 event is sent.
        if(newSelected >= 0) {
            if(items[newSelected] instanceof WrappedText) {
                // A text item scrolls the owner vertically by one line height times direction. For
                // example, line height 19 and direction -1 shift it by -19.
                short lineCount = (short)(((WrappedText)items[newSelected]).getLineHeight() * direction);
                this.owner.shift((short) 0, lineCount);
            } else {
                // Other items are aligned by the owner, which is told whether the move was
                // forward.
                this.owner.alignWith(items[newSelected], direction == 1);
            }

            this.layoutArrows();
            // A completed step reports -106 with payload 0; the arrow-release paths in handleEvent
            // send payload 1 instead.
            this.dispatchUp(this, -106, 0);
        }

    }

    @Override
    public boolean handleEvent(Widget source, int event, int code) {
        boolean handled;
        byte centerKey = (byte)3;
        if(event == -109) {
            this.layoutItems();
            handled = true;
        } else if(event == -128) {
            this.setArrowsEnabled(code);
            handled = false;
        } else {
            byte upDown = 1;
            byte downDown = 2;
            byte moveLeft = 3;
            byte moveRight = 4;
            byte min = 0;
            if(event == -125) {
                boolean onUpArrow = false;
                boolean onDownArrow = false;
                // An arrow counts as hit when it lies under the event's source widget.
                if(this.upArrow != null && this.upArrow.isDescendantOf(source)) {
                    onUpArrow = true;
                }

                if(this.downArrow != null && this.downArrow.isDescendantOf(source)) {
                    onDownArrow = true;
                }

                // Code 0 or 3 on an arrow reports -106 with 1. Code 1 or 2 scrolls unless an
                // arrow key is held.
                if((min == code || centerKey == code) && (onUpArrow || onDownArrow)) {
                    this.dispatchUp(this, -106, 1);
                } else if((upDown == code || downDown == code) && !this.pointerHeld) {
                    if(onUpArrow) {
                        this.moveBy(1);
                    } else if(onDownArrow) {
                        this.moveBy(-1);
                    }
                }
            } else if(event == -121 || event == -120 || event == -119) {
                // Vertical lists use codes 1 and 2, and horizontal lists use 3 and 4. Other
                // codes fall through to acceptsKey and the superclass.
                int dir = 0;
                if(this.vertical) {
                    if(code == upDown) {
                        dir = -1;
                    } else if(code == downDown) {
                        dir = 1;
                    }
                } else if(code == moveLeft) {
                    dir = -1;
                } else if(code == moveRight) {
                    dir = 1;
                }

                if(dir != 0) {
                    // On an empty list a recognised direction is consumed with no effect.
                    if(this.itemCount <= 0) {
                        return true;
                    }

                    if(this.upArrow != null) {
                        // Direction 1 presses upArrow and -1 presses downArrow. In a vertical
                        // list, code 2 gives direction 1.
                        ToggleWidget arrow = dir == 1 ? this.upArrow : this.downArrow;
                        boolean pressed = false;
                        // -121 releases the arrow and the other two events press it. Only -119
                        // moves the selection.
                        if(-121 != event) {
                            pressed = true;
                        }

                        // -120 and -119 hold the arrow pressed and -121 releases it; pointerHeld
                        // mirrors that state.
                        this.pointerHeld = pressed;
                        arrow.setPressedState(pressed);
                    } else if(-121 == event) {
                        // With no arrows, a release reports -106 with payload 1 directly.
                        this.dispatchUp(this, -106, 1);
                    }

                    if(event == -119) {
                        this.moveBy(dir);
                    }

                    return true;
                }

                if(this.acceptsKey(event, code)) {
                    return true;
                }
            }

            // -125 events always reach the superclass after the arrow handling above, as do key
            // events with no direction that acceptsKey rejects.
            handled = super.handleEvent(source, event, code);
        }

        return handled;
    }

    /**
     * Always passes respectOrder true to moveSelection.
     */
    public void moveBy(int direction) {
        this.moveSelection(direction, true);
    }

    public final void refresh() {
        // Visibility is decided first, then layoutArrows sets which arrow is active.
        this.updateArrows();
        this.layoutArrows();
    }

    public final Widget getItem(int index) {
        return this.items[index];
    }

    public final Widget[] createItemArray() {
        return new Widget[this.itemCapacity];
    }

    public final void setArrowsEnabled(int param) {
        boolean enabled = false;
        if(this.upArrow != null) {
            if(param != 0) {
                enabled = true;
            }

            this.upArrow.setHighlight(enabled);
            this.downArrow.setHighlight(enabled);
        }

    }

    /**
     * Only y offsets are checked, even when vertical is false. downArrow becomes active when the
     * first visible item's offset is negative, and upArrow when the last one's is positive.
     */
    public void layoutArrows() {
        if(this.upArrow != null && this.itemCount > 0) {
            short[] offset = ShortPair.create();
            Widget first = this.findFirstVisible();
            this.owner.computeOffset(offset, first, false);
            boolean canUp = false;
            short offsetY = ShortPair.getY(offset);
            if(offsetY < 0) {
                canUp = true;
            }

            this.downArrow.setActive(canUp);
            Widget last = this.findLastVisible();
            this.owner.computeOffset(offset, last, true);
            boolean canDown = false;
            offsetY = ShortPair.getY(offset);
            if(offsetY > 0) {
                canDown = true;
            }

            this.upArrow.setActive(canDown);
        }

    }

    public final void layoutItems() {
        if(this.itemCount > 0) {
            Widget first = this.findFirstVisible();
            Widget last = this.findLastVisible();
            DisplayGroup owner = this.owner;
            boolean overflows = false;
            // The items overflow when their extent along the list's axis exceeds the owner's
            // height or width.
            if(this.vertical) {
                short contentHeight = this.getContentHeight();
                if(contentHeight > owner.height) {
                    overflows = true;
                }
            } else {
                short contentWidth = this.getContentWidth();
                if(contentWidth > owner.width) {
                    overflows = true;
                }
            }

            // The axis not being laid out keeps the owner's current offset.
            short offsetX = owner.offsetX;
            short offsetY = owner.offsetY;
            // When centerItems is set and the items do not exceed the owner, they are centred. For
            // example, first.y 0, owner height 100 and last bottom 60 give offsetY -20. Otherwise
            // the owner aligns to the first item.
            if(this.centerItems && !overflows) {
                // Center the items inside the owner
                if(this.vertical) {
                    // Integer division truncates toward zero: a free space of 41 gives offsetY
                    // -20.
                    offsetY = (short)(-(owner.height - last.getBottom() - first.y) / 2);
                } else {
                    offsetX = (short)(-(owner.width - last.getRight() - first.x) / 2);
                }
            } else if(this.vertical) {
                // Overflowing or uncentred lists align the owner's offset to the first visible
                // item's position.
                offsetY = first.y;
            } else {
                offsetX = first.x;
            }

            owner.setOffset(offsetX, offsetY);
        }

        // Runs even with no items, and then updateArrows hides both arrows.
        this.refresh();
    }
}
