/*
 * Manages a stack of screens linked through parentScreen, with the host's activeScreen as its top.
 * pushScreen and popScreen set menuMode to 2 or 1, suspend the slot tracker and send event -112 to
 * the target screen, which handleEvent maps to finishTransition; that swaps the screen into the
 * display tree, settles activeScreen and resets menuMode to 0.
 */
package unnamed;

public class NavigableScreen
  extends DisplayGroup
{
  public NavigableScreen parentScreen;
  public final void finishTransition()
  {
    GameEngine host = GameEngine.getInstance();
    byte mode = host.menuMode;
    Widget prev;
    
    if (mode == 1) {
      prev = host.activeScreen;
    }
    else {
      prev = parentScreen;
    }
    
    if (prev != null) {
      DisplayGroup parent;
      // The parent is captured before prev is detached below, so an unattached screen takes over
      // prev's place.
      if (this.parent == null) {
        parent = prev.parent;
      }
      else {
        parent = null;
      }
      if (mode == 1) {
        // On a pop, -111 unwinds from the old top down to this screen.
        dispatchUp(prev, -111, -1);
        host.activeScreen = this;
      }
      else if (mode == 2) {
        prev.setParent(null);
      }
      if (parent != null)
        setParent(parent);
    }
    host.clearKeyState();
    requestFocus();
    SlotTracker.getInstance().activate();
    host.menuMode = 0;
  }
  
  @Override
  public boolean handleEvent(Widget caller, int event, int arg) {
    boolean handled = true;
    switch (event) {
    case -113:
      caller.setParent(null);
      break;
    case -110:
      // At the root, -110 makes this screen active and pops it; popScreen finds no parent and
      // clears activeScreen, closing the whole stack.
      if (this.parentScreen != null) {
        forwardMessage(caller, event, arg);
      }
      else {
        GameEngine host = GameEngine.getInstance();
        dispatchUp(host.activeScreen, -111, -1);
        host.activeScreen = this;
        host.menuMode = 0;
        popScreen(-3);
      }
      break;
    case -112:
      finishTransition();
      break;
    case -111: {
        // unwind the stack down to this screen, detaching each screen above it
        NavigableScreen screen = (NavigableScreen)caller;
        // caller must be this screen or lie above it on the parentScreen chain.
        while (screen != this) {
            NavigableScreen child = screen;
            screen = screen.parentScreen;
            child.parentScreen = null;
            screen.dispatchUp(child, -113, -1);
        }
        break;
    }
    default:
      handled = false;
    }
    return handled;
  }
  
  public final void forwardMessage(Widget caller, int event, int arg) {
    setParent(null);
    this.parentScreen.dispatchUp(caller, event, arg);
  }
  
  public static void switchScreen(byte mode, NavigableScreen screen, int mask) {
    GameEngine host = GameEngine.getInstance();
    // Only -2 links the screen above the current top; pops pass other values and leave
    // activeScreen to finishTransition.
    if (mask == -2) {
      screen.parentScreen = host.activeScreen;
      host.activeScreen = screen;
    }
    host.menuMode = mode;
    host.requestFocus();
    SlotTracker.getInstance().deactivate();
    screen.dispatchUp(host.activeScreen, -112, mask);
  }
  
  public static void pushScreen(NavigableScreen screen) {
    switchScreen((byte)2, screen, -2);
  }

  public static void popScreen(int cmd) {
    GameEngine host = GameEngine.getInstance();
    NavigableScreen current = host.activeScreen;
    NavigableScreen previous = current.parentScreen;
    if (previous != null) {
        NavigableScreen.switchScreen((byte) 1, previous, cmd);
    } else {
        host.requestFocus();
        SlotTracker.getInstance().deactivate();
        host.activeScreen = null;
        current.setParent(null);
    }
  }
}
