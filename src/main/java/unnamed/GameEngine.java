/*
 * Acts as the root of the display tree and turns raw key codes into logical slots. It tracks which
 * key holds each slot and sends presses, releases and hold repeats up from topScreen. Pausing and
 * resuming both go through setPaused: a pause records the size and drops held keys, and a resume
 * reports a size change if the size differs. resize updates the screen holder, the widget extent
 * and the view buffer together. Focus changes go through pushScreen, which walks the old and new
 * top widgets up to their common ancestor. Static helpers reach the instance through AppContext
 * and also read config values, build version text and translate character codes.
 */
package unnamed;

import android.content.res.AssetManager;
import ca.lanredex.flight.tetris.FlAndroidApp;

import java.io.InputStream;
import java.util.Properties;

/**
 * Tracks key codes 0 to 122 in keyMap and keyState; the constructor registers this as both engine
 * and pendingWidget in AppContext.
 */
public class GameEngine extends DisplayGroup {
  public boolean pauseKeysOn;
  public boolean hintsVisible;
  public boolean debugOverlay;
  public byte menuMode;
  /**
   * Key code of the latest press that is still held, or 0 when none is; updateHold sends repeats
   * for it.
   */
  public int heldKey;
  public boolean repeatKeys;
  /**
   * Each element holds the key code currently pressed for a logical slot, or 0 when the element is
   * free; handleKey indexes it by keyMap of the resolved slot.
   */
  public short[] keyState;
  /**
   * Hold timer for heldKey, counted in updateHold's delta units; Integer.MAX_VALUE marks a press
   * that has not been timed yet.
   */
  public int idleTicks;
  public boolean interactive;
  public TimedAnimator timeline;
  public boolean exiting;
  public NavigableScreen activeScreen;
  /**
   * Width and height captured by saveState when pausing, compared again by restoreState.
   */
  public short[] savedState;
  public boolean paused;
  public boolean sensorWasOn;
  /**
   * Widget that receives key events, the engine itself until pushScreen installs another.
   */
  public Widget topScreen;
  /**
   * Indexed by key code. A non-zero entry is the slot that key stands for, and 0 means the key
   * stands for itself.
   */
  public short[] keyMap;

  public GameEngine() {
    keyMap = new short[123];
    keyState = new short[123];
    heldKey = 0;
    repeatKeys = true;
    menuMode = 0;
    nowMillis();
    interactive = true;
    savedState = ShortPair.create();
    timeline = new TimedAnimator();
    // getInstance reads this field, so the static helpers reach only the engine built most
    // recently.
    AppContext.current().engine = this;
    topScreen = this;
    short[] bounds = CurrentScreenHolder.getBounds();
    this.setBounds(Rects.getLeft(bounds), Rects.getTop(bounds), Rects.getWidth(bounds),
        Rects.getHeight(bounds));
    AppContext.current().pendingWidget = this;
    // Keys 22, 23 and 27 share slot 6, and keys 119, 20 and 26 share slot 5, so each group acts as
    // one logical key.
    this.setKeySlot(22, 6);
    this.setKeySlot(23, 6);
    this.setKeySlot(119, 5);
    this.setKeySlot(20, 5);
    this.setKeySlot(26, 5);
    this.setKeySlot(27, 6);
  }

  public static void quit() {
    // dismissScreen runs first so the active screen receives its -110 event before the activity
    // finishes.
    dismissScreen();
    finishActivity();
  }

  public void onStateChanged() {
  }

  public final void pauseGame() {
    // Repeated pauses are ignored. Through setPaused, the pause also releases held keys, records
    // the size and runs onTick.
    if (!paused) {
      invalidate();
      setPaused(true);
      // Remembered so resumeGame only restarts the sensor if it was listening when paused.
      sensorWasOn = Screen.getInstance().listening;
      Screen.getInstance().stopSensor();
    }
  }

  public final void resumeGame() {
    if (paused) {
      refreshClock();
      invalidate();
      setPaused(false);
      SlotTracker.getInstance().reset();
      if (sensorWasOn) {
        Screen.getInstance().startSensor();
      }
    }
  }

  public void onTick() {
  }

  public final void setKeySlot(int key, int slot) {
    // Held keys are dropped first, so no press recorded under the old mapping is left waiting for
    // a release.
    this.clearKeyState();
    this.keyMap[key] = (short) slot;
  }

  public final void resize(int width, int height, boolean notify) {
    this.resize(width, height, notify, true);
  }

  /**
   * Does nothing when the size already matches. onStateChanged is skipped while paused, because
   * unpausing calls restoreState, which reports a size change itself.
   */
  public final void resize(int width, int height, boolean notify, boolean updateOffsets) {
    short[] size = ShortPair.clonePair(this.getSize());
    if (width != ShortPair.getX(size) || height != ShortPair.getY(size)) {
      // The renderer keeps its current z component and takes only the new width and height.
      int[] rendererSize = Vector3Utils
          .newVector(width, height, Vector3Utils.getZ(CurrentScreenHolder.getInstance().size));
      int[] offsets = Vector3Utils.copyVector(CurrentScreenHolder.getSize());
      if (updateOffsets) {
        Vector3Utils.setX(width, offsets);
        Vector3Utils.setY(height, offsets);
      }

      // The screen holder, this widget's extent and the view's back buffer are all set to the same
      // width and height.
      CurrentScreenHolder.create(rendererSize);
      this.setExtent((short) width, (short) height);
      FlAndroidApp.instance.gameView.createBuffer(width, height);
      if (notify && !this.paused) {
        this.onStateChanged();
      }
    }
  }

  public final void clearKeyState() {
    ByteUtils.fillShorts(this.keyState, 0, 123);
    this.heldKey = 0;
  }

  public final boolean isInteractive() {
    return this.interactive || this.hintsVisible;
  }

  /**
   * Undoes lockKeys: identity entries go back to 0, while the slot entries set in the constructor
   * stay.
   */
  public final void unlockKeys() {
    this.clearKeyState();

    for (int key = 0; key < 123; ++key) {
      if (this.keyMap[key] == key) {
        this.keyMap[key] = 0;
      }
    }
  }

  /**
   * Gives every unmapped key an identity entry, which changes where handleKey keeps state. While
   * unlocked, keyMap[slot] is 0 for every key, so all keys share keyState[0] and only one can be
   * held at a time. Once locked, key 50 uses keyState[50] and keys 22 and 23 share keyState[6].
   */
  public final void lockKeys() {
    this.clearKeyState();

    for (int key = 0; key < 123; ++key) {
      if (this.keyMap[key] == 0) {
        this.keyMap[key] = (short) key;
      }
    }

  }

  public final void releaseAllKeys() {
    // Each recorded key code is replayed as a release; free elements hold 0, which handleKey
    // returns on at once.
    for (int slot = 0; slot < 123; ++slot) {
      this.handleKey(this.keyState[slot], true);
    }

  }

  public final void saveState() {
    // Keys are released before the size is recorded, so no held key carries over into the
    // pause.
    this.flushPending();
    short[] saved = this.savedState;
    ShortPair.copyPair(this.getSize(), saved);
    this.onTick();
  }

  public final void restoreState() {
    // Compares with the size saved at pause, so onStateChanged fires only when the size changed
    // while paused.
    if (!this
        .hasSize(ShortPair.getX(this.savedState), ShortPair.getY(this.savedState))) {
      this.onStateChanged();
    }
  }

  public final boolean hasSize(int width, int height) {
    short[] size = ShortPair.clonePair(this.getSize());
    return ShortPair.getX(size) == width && ShortPair.getY(size) == height;
  }

  public final void flushPending() {
    // Keys are released before pending widget state is reset, so the release events are still
    // dispatched.
    this.releaseAllKeys();
    Widget.resetPending();
  }

  public final boolean isMenuOpen() {
    return this.menuMode != 0;
  }

  public static GameEngine getInstance() {
    return AppContext.current().engine;
  }

  public static NullTermString buildVersionText() {
    NullTermString version = buildVersion();
    return new NullTermString(version);
  }

  public static void dismissScreen() {
    GameEngine engine = getInstance();
    // The exiting flag lets the -110 notice go out only once, however often quit is called.
    if (!engine.exiting) {
      Widget screen = engine.activeScreen;
      if (screen != null) {
        screen.dispatchUp(screen, -110, -1);
      }
      engine.exiting = true;
    }

  }

  public static NullTermString newEmptyBuffer() {
    return new NullTermString();
  }

  public static NullTermString getFilesPathBuffer() {
    String path = FlAndroidApp.instance.getFilesDir().getAbsolutePath();
    return ByteStrings.toBytes(path);
  }

  public static NullTermString readConfigProperty(NullTermString key) {
    // An absent key and any failure while opening or loading the asset both give the text NULL.
    // The asset is opened and parsed again on every call.
    String value = "NULL";
    Properties properties = new Properties();

    try {
      String configName = "config.txt";
      AssetManager assets = FlAndroidApp.instance.getAssets();
      InputStream in = assets.open(configName);
      properties.load(in);
      in.close();
      String property = properties.getProperty(ByteStrings.toText(key));
      if (property != null) {
        value = property;
      }
    } catch (Exception ignored) {
      ;
    }

    return ByteStrings.toBytes(value);
  }

  // Walks both widgets up towards their common ancestor, clearing the flag on the
  // old branch and setting it on the new one.
  public static void transitionScreens(Widget from, Widget to, int depthDelta) {
    // Example: from is at depth 3 and to is its grandparent at depth 1, so the delta is -2. From
    // loses focus and the call recurses on its parent with -1. That parent loses focus, its own
    // parent equals to so to gains focus, and the next call has from equal to to and stops. The
    // walk needs depthDelta to be to's depth minus from's, which is what pushScreen passes.
    if (from != to) {
      Widget toRestore = null;

      Widget nextFrom;
      int remaining;
      // From is at least as deep as to, so from loses focus and the walk climbs on its side.
      if (depthDelta <= 0) {
        from.notifyFocus(false);
        DisplayGroup parent = from.parent;
        remaining = depthDelta + 1;
        if (parent == to) {
          to.notifyFocus(true);
        }
        nextFrom = parent;
      } else {
        nextFrom = from;
        remaining = depthDelta;
      }

      Widget nextTo;
      // To is at least as deep, so it climbs too; its focus is given back only after the deeper
      // calls have cleared the old branch.
      if (depthDelta >= 0) {
        toRestore = to;
        nextTo = to.parent;
        remaining = remaining - 1;
      } else {
        nextTo = to;
      }

      transitionScreens(nextFrom, nextTo, remaining);
      if (toRestore != null) {
        toRestore.notifyFocus(true);
      }

    }
  }

  public final void toggleDebugOverlay() {
    this.debugOverlay = !this.debugOverlay;
  }

  public final void toggleHints() {
    this.hintsVisible = !this.hintsVisible;
  }

  public final void togglePauseKeys() {
    this.pauseKeysOn = !this.pauseKeysOn;
  }

  public final boolean handleKey(int keyCode, boolean released) {
    // 0 and 111 to 113 return false, and the toggles act on press only. 24 and 25 change
    // the volume on press and count as handled.
    switch (keyCode) {
      case 0:
        return false;
      case 24:
        if (!released) {
          Brightness.volumeUp();
        }
        break;
      case 25:
        if (!released) {
          Brightness.volumeDown();
        }
        break;
      case 111:
        if (!released) {
          this.toggleHints();
        }

        return false;
      case 112:
        if (!released) {
          this.toggleDebugOverlay();
        }

        return false;
      case 113:
        if (!released) {
          this.togglePauseKeys();
        }

        return false;
      default:
        // Reading the clock here marks key activity; the keyMap entry of the resolved slot then
        // chooses the keyState element.
        refreshClock();
        int slot = this.resolveKey(keyCode);
        short mapped = this.keyMap[slot];
        short current = this.keyState[mapped];
        Widget target = this.topScreen;
        // A release clears the element only if it holds this very code, then sends -121 with the
        // slot. A release of a different code, when repeatKeys is set, releases whichever key
        // holds the element instead.
        if (released) {
          if (current == keyCode) {
            this.keyState[mapped] = 0;
            if (this.heldKey == keyCode) {
              this.heldKey = 0;
            }

            target.dispatchUp(target, -121, slot);
          } else if (this.repeatKeys) {
            this.handleKey(current, true);
          }
        } else if (current != 0) {
          if (mapped != 0 && this.resolveKey(current) == slot) {
            break;
          }

          this.handleKey(current, true);
          if (!this.repeatKeys) {
            this.handleKey(keyCode, false);
          }
        } else {
          // The element is free: record the press, arm the hold timer with the MAX_VALUE marker
          // and send -120. -119 follows only if handling -120 left topScreen unchanged.
          this.keyState[mapped] = (short) keyCode;
          this.heldKey = keyCode;
          this.idleTicks = Integer.MAX_VALUE;
          target.dispatchUp(target, -120, slot);
          if (this.topScreen == target) {
            target.dispatchUp(target, -119, slot);
          }
        }
    }

    return true;
  }

  /**
   * Example with delta 16: a fresh press sets the timer to -350 without adding delta. After 32
   * more calls the timer reaches -350 + 512 = 162, passes 150 and sends -119. It then resets to 0
   * and repeats each time it climbs above 150 again. The timeline update runs whether or not a key
   * is held.
   */
  public final void updateHold(int time, int delta) {
    int key = this.heldKey;
    int ticks = this.idleTicks;
    if (key != 0) {
      if (ticks == Integer.MAX_VALUE) {
        ticks = -350;
      } else {
        int next = ticks + delta;
        ticks = next;
        if (next > 150) {
          this.topScreen.dispatchUp(this.topScreen, -119, this.resolveKey(key));
          ticks = 0;
        }
      }
    }

    this.idleTicks = ticks;
    this.timeline.update(time, delta);
  }

  public final int resolveKey(int key) {
    // A key with no slot entry resolves to its own code.
    return this.keyMap[key] != 0 ? this.keyMap[key] : key;
  }

  public final void resize(int width, int height) {
    this.resize(width, height, true);
  }

  @Override
  public void update(int time, int delta) {
  }

  /**
   * Called while the top screen is being hidden, before it leaves its parent: focus goes back to
   * the engine root, and the hidden branch loses its flag on the way.
   */
  public final void clearTop() {
    this.pushScreen(this);
  }

  public final void pushScreen(Widget screen) {
    // self() lets a widget hand focus to an inner widget, such as a menu's selected item.
    screen = screen.self();
    Widget previous = this.topScreen;
    this.topScreen = screen;
    // topScreen is replaced before the walk, so widgets reacting to focus already see the new top.
    int depth = screen.depth();
    transitionScreens(previous, screen, depth - previous.depth());
  }

  public final void setPaused(boolean paused) {
    // Only real changes run saveState or restoreState, so repeated pause or resume requests do
    // nothing.
    if (this.paused != paused) {
      this.paused = paused;
      if (paused) {
        this.saveState();
      } else {
        this.restoreState();
      }
    }
  }

  public static void finishActivity() {
    FlAndroidApp.instance.finishApp();
  }

  public static void refreshClock() {
    nowMillis();
  }

  public static TimedAnimator getTimeline() {
    return getInstance().timeline;
  }

  public static int nowMillis() {
    // The millisecond count is truncated to int, so it wraps and can be negative.
    return (int) System.currentTimeMillis();
  }

  public static byte getVersionMajor() {
    return 4;
  }

  public static byte getVersionMinor() {
    return 34;
  }

  public static short getVersionBuild() {
    return 6;
  }

  /**
   * Major, minor and build are joined by dots, here 4.34.6.
   */
  public static NullTermString buildVersion() {
    NullTermString separator = new NullTermString(ByteStrings.toBytes("."));
    NullTermString result = new NullTermString(getVersionMajor());
    result.concat(separator);
    result.concat(new NullTermString(getVersionMinor()));
    result.concat(separator);
    result.concat(new NullTermString(getVersionBuild()));
    return result;
  }

  // Translates a character code into a key code; unlisted codes give 0.
  public static int mapKeyCode(int keyCode) {
    // Starts at 80 so that codes 9 and 32 both keep it.
    int mapped = 80;
    // 48 to 57 give 7 to 16, 65 to 90 give 54 to 79 and 97 to 122 give 28 to 53; 96 and every code
    // above 126 fall to the default.
    switch (keyCode) {
      case 8:
        mapped = 23;
        break;
      case 9:
      case 32:
        break;
      case 33:
        mapped = 81;
        break;
      case 34:
        mapped = 82;
        break;
      case 35:
        mapped = 18;
        break;
      case 36:
        mapped = 83;
        break;
      case 37:
        mapped = 84;
        break;
      case 38:
        mapped = 85;
        break;
      case 39:
        mapped = 86;
        break;
      case 40:
        mapped = 87;
        break;
      case 41:
        mapped = 88;
        break;
      case 42:
        mapped = 17;
        break;
      case 43:
        mapped = 89;
        break;
      case 44:
        mapped = 90;
        break;
      case 45:
        mapped = 91;
        break;
      case 46:
        mapped = 92;
        break;
      case 47:
        mapped = 93;
        break;
      case 48:
        mapped = 7;
        break;
      case 49:
        mapped = 8;
        break;
      case 50:
        mapped = 9;
        break;
      case 51:
        mapped = 10;
        break;
      case 52:
        mapped = 11;
        break;
      case 53:
        mapped = 12;
        break;
      case 54:
        mapped = 13;
        break;
      case 55:
        mapped = 14;
        break;
      case 56:
        mapped = 15;
        break;
      case 57:
        mapped = 16;
        break;
      case 58:
        mapped = 94;
        break;
      case 59:
        mapped = 95;
        break;
      case 60:
        mapped = 96;
        break;
      case 61:
        mapped = 97;
        break;
      case 62:
        mapped = 98;
        break;
      case 63:
        mapped = 99;
        break;
      case 64:
        mapped = 100;
        break;
      case 65:
        mapped = 54;
        break;
      case 66:
        mapped = 55;
        break;
      case 67:
        mapped = 56;
        break;
      case 68:
        mapped = 57;
        break;
      case 69:
        mapped = 58;
        break;
      case 70:
        mapped = 59;
        break;
      case 71:
        mapped = 60;
        break;
      case 72:
        mapped = 61;
        break;
      case 73:
        mapped = 62;
        break;
      case 74:
        mapped = 63;
        break;
      case 75:
        mapped = 64;
        break;
      case 76:
        mapped = 65;
        break;
      case 77:
        mapped = 66;
        break;
      case 78:
        mapped = 67;
        break;
      case 79:
        mapped = 68;
        break;
      case 80:
        mapped = 69;
        break;
      case 81:
        mapped = 70;
        break;
      case 82:
        mapped = 71;
        break;
      case 83:
        mapped = 72;
        break;
      case 84:
        mapped = 73;
        break;
      case 85:
        mapped = 74;
        break;
      case 86:
        mapped = 75;
        break;
      case 87:
        mapped = 76;
        break;
      case 88:
        mapped = 77;
        break;
      case 89:
        mapped = 78;
        break;
      case 90:
        mapped = 79;
        break;
      case 91:
        mapped = 101;
        break;
      case 92:
        mapped = 102;
        break;
      case 93:
        mapped = 103;
        break;
      case 94:
        mapped = 104;
        break;
      case 95:
        mapped = 105;
        break;
      case 97:
        mapped = 28;
        break;
      case 98:
        mapped = 29;
        break;
      case 99:
        mapped = 30;
        break;
      case 100:
        mapped = 31;
        break;
      case 101:
        mapped = 32;
        break;
      case 102:
        mapped = 33;
        break;
      case 103:
        mapped = 34;
        break;
      case 104:
        mapped = 35;
        break;
      case 105:
        mapped = 36;
        break;
      case 106:
        mapped = 37;
        break;
      case 107:
        mapped = 38;
        break;
      case 108:
        mapped = 39;
        break;
      case 109:
        mapped = 40;
        break;
      case 110:
        mapped = 41;
        break;
      case 111:
        mapped = 42;
        break;
      case 112:
        mapped = 43;
        break;
      case 113:
        mapped = 44;
        break;
      case 114:
        mapped = 45;
        break;
      case 115:
        mapped = 46;
        break;
      case 116:
        mapped = 47;
        break;
      case 117:
        mapped = 48;
        break;
      case 118:
        mapped = 49;
        break;
      case 119:
        mapped = 50;
        break;
      case 120:
        mapped = 51;
        break;
      case 121:
        mapped = 52;
        break;
      case 122:
        mapped = 53;
        break;
      case 123:
        mapped = 106;
        break;
      case 124:
        mapped = 107;
        break;
      case 125:
        mapped = 108;
        break;
      case 126:
        mapped = 109;
        break;
      default:
        mapped = 0;
    }

    return mapped;
  }
}
