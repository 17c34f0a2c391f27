/*
 * A list menu of ToggleWidgets that keeps one selected index, where -1 means none. setSelection is
 * the one place that moves the highlight, aligns the owner with the item, updates the arrows and
 * records savedIndex. Keyboard steps go through moveSelection, which may change only selectedIndex
 * and apply it later. Key matches go through acceptsKey, and -124 events through handleEvent.
 * self() hands focus to the selected item, so the engine's top screen becomes that item.
 */
package unnamed;

public final class ListMenu2 extends ListMenu {
  public int selectedIndex;
  public boolean wrapAround;
  public boolean confirmOnSelect;
  /**
   * Index last applied by setSelection; an applied move restores it first so that the highlighted
   * item loses its highlight.
   */
  public int savedIndex;
  public boolean skipDisabled;

  public ListMenu2() {
    this.selectedIndex = -1;
    this.savedIndex = -1;
    this.skipDisabled = true;
    this.vertical = false;
  }

  private void selectItem(int index, boolean focus, boolean highlight) {
    this.setSelection(index, focus, highlight, true);
  }

  /**
   * index must be a valid item index; -1 would fail the array access. The previous item is
   * unhighlighted only when it differs from the new one.
   */
  private void setSelection(int index, boolean focus, boolean highlight, boolean notify) {
    int previous = this.selectedIndex;
    this.selectedIndex = index;
    if (previous >= 0 && previous != index) {
      ToggleWidget previousItem = (ToggleWidget) this.items[previous];
      previousItem.setHighlight(false);
    }

    ToggleWidget item = (ToggleWidget) this.items[index];
    this.owner.alignWith(item, false);
    item.updateHover(true, highlight, notify);
    this.layoutArrows();
    if (focus) {
      item.requestFocus();
    }

    this.savedIndex = this.selectedIndex;
  }

  public static ListMenu2 fromObject(Object value) {
    return (ListMenu2) value;
  }

  public final int getCount() {
    return this.itemCount;
  }

  public final void insertItem(int index, ToggleWidget item) {
    super.setItem(index, item);
    // Replacing the item in the selected slot highlights the new item so the selection stays
    // visible.
    if (this.selectedIndex == index) {
      ToggleWidget selected = (ToggleWidget) this.items[this.selectedIndex];
      selected.setHighlight(true);
    }

  }

  public final void selectAt(int index, boolean focus) {
    this.selectItem(index, focus, false);
  }

  @Override
  public final void readState(SaveReader reader) {
    super.readState(reader);
    int initialIndex = 0;
    // When supported, the index is applied only after the three flags are read, so layoutArrows
    // sees the loaded wrap setting. Otherwise the index is stored with no visual update.
    if (SaveReader.isSupported()) {
      initialIndex = reader.readIntValueRaw();
    } else {
      this.selectedIndex = reader.readIntValueRaw();
    }

    this.skipDisabled = reader.readBoolean();
    this.wrapAround = reader.readBoolean();
    this.confirmOnSelect = reader.readBoolean();
    if (SaveReader.isSupported() && initialIndex >= 0) {
      this.setSelectedIndex(initialIndex);
    }

  }

  @Override
  public final boolean acceptsKey(int event, int key) {
    for (int index = 0; index < this.itemCount; ++index) {
      ToggleWidget item = (ToggleWidget) this.items[index];
      // The first item whose state equals the key wins; disabled items match only when
      // skipDisabled is false. Event -121 clears the pressed state, and any other event sets it.
      if ((item.active || !this.skipDisabled) && key == item.state) {
        this.setSelection(index, true, true, true);
        item.setPressedState(event != -121);
        return true;
      }
    }

    return false;
  }

  @Override
  public final void moveSelection(int step, boolean apply) {
    int start = this.selectedIndex;
    int count = this.itemCount;
    boolean wrap = this.wrapAround;
    boolean skip = this.skipDisabled;
    int index = start;

    // Example with 5 items, selection 4, step 1 and no wrap: next is 5 and index wraps to 0, which
    // differs from next, so index falls back to 4. With wrap on, it goes on from 0, skipping
    // inactive items, and stops if it returns to the start.
    do {
      int next = index + step;
      if (next < 0) {
        index = count - 1;
      } else {
        index = next;
      }

      if (index >= count) {
        index = 0;
      }

      if (wrap) {
        if (index == start) {
          break;
        }
      } else if (index != next) {
        // Reached an end without wrapping: stay on the last reachable item.
        index = next - step;
        if (skip && !((ToggleWidget) this.items[index]).active) {
          index = this.selectedIndex;
        }

        break;
      }
    } while (skip && !((ToggleWidget) this.items[index]).active);

    // Without apply only selectedIndex moves; savedIndex still marks the highlighted item, and the
    // next applied move restores it before highlighting.
    if (apply) {
      if (this.savedIndex != this.selectedIndex) {
        this.selectedIndex = this.savedIndex;
      }

      this.setSelection(index, true, true, false);
    } else {
      this.selectedIndex = index;
    }
  }

  public final ToggleWidget getToggleItem(int index) {
    return (ToggleWidget) super.getItem(index);
  }

  @Override
  public final boolean handleEvent(Widget source, int event, int param) {
    if (-124 == event) {
      for (int index = 0; index < this.itemCount; ++index) {
        if (this.getToggleItem(index).isDescendantOf(source)) {
          this.selectAt(index, this.confirmOnSelect);
          this.dispatchUp(this, -106, param);
          // Setting index to itemCount ends the loop after the first item that contains the
          // source.
          index = this.itemCount;
        }
      }
    }

    return super.handleEvent(source, event, param);
  }

  public final void setSelectedIndex(int index) {
    this.selectAt(index, false);
  }

  @Override
  public final Widget self() {
    // Goes through the selected item's own self(), so selections inside nested items resolve to
    // the innermost widget.
    return this.selectedIndex == -1 ? this : this.getItem(this.selectedIndex).self();
  }

  @Override
  public final void moveBy(int step) {
    this.moveSelection(step, true);
  }

  @Override
  public final void layoutArrows() {
    if (this.upArrow != null) {
      if (!this.wrapAround) {
        int selected = this.selectedIndex;
        int last = this.itemCount - 1;
        int firstActive = -1;
        int lastActive = -1;

        for (int i = 0; i < this.itemCount; ++i) {
          if (firstActive == -1 && ((ToggleWidget) this.items[i]).active) {
            firstActive = i;
          }

          if (lastActive == -1 && ((ToggleWidget) this.items[last - i]).active) {
            lastActive = last - i;
          }

          // Stop once both ends have been found.
          if ((firstActive | lastActive) != -1) {
            break;
          }
        }

        this.upArrow.setActive(selected < lastActive);
        this.downArrow.setActive(selected > firstActive);
      } else {
        this.upArrow.setActive(true);
        this.downArrow.setActive(true);
      }

    }
  }
}
