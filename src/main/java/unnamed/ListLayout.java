package unnamed;

public final class ListLayout {
  /**
   * Hides the item at the given index and moves the items after it up by the
   * gap between that item and the next one.
   * 
   * <p>
   * If the hidden item was selected, the first active item after it is
   * selected, or else the nearest active item before it.
   * </p>
   * 
   * @param menu
   *          the list holding the item
   * @param i
   *          the index of the item to hide
   */
  public static void shiftItems(ListMenu2 menu, int i) {
    int count = menu.itemCount;
    ToggleWidget toggle = menu.getToggleItem(i);
    // Hiding the last item moves nothing, since there is no following gap.
    short y = (short) (i == count - 1 ? 1 : 0);
    short s = y == 0 ? (short) (menu.getToggleItem(i + 1).y - toggle.y) : 0;
    for (int i2 = i + 1; i2 < count; i2++) {
      Widget item = menu.getToggleItem(i2);
      item.setPosition(item.x, (short) (item.y - s));
    }
    boolean found = false;
    // The selection moves only if the hidden item was selected. It goes to the first active item
    // after it, otherwise the nearest active one before; if none is active, it stays.
    if (menu.selectedIndex == i) {
      for (int i3 = i + 1; i3 < count; i3++) {
        if (menu.getToggleItem(i3).active) {
          menu.setSelectedIndex(i3);
          found = true;
          break;
        }
      }
      if (!found) {
        int i4 = i - 1;
        while (true) {
          if (i4 >= 0) {
            if (menu.getToggleItem(i4).active) {
              menu.setSelectedIndex(i4);
              break;
            }
            i4--;
          } else {
            break;
          }
        }
      }
    }
    toggle.setVisible(false);
    toggle.setActive(false);
  }
}
