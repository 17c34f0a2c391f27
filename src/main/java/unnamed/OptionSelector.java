/*
 * Holds a five-valued option mode in which 4 means automatic; resolveMode turns 4 into
 * defaultMode, or into 0 when canSelect is false. commit compares the mode with the last committed
 * state, the resolved savedMode and wasAutomatic. It calls apply, flushRoot and requestSave only
 * when the automatic flag flips or a non-automatic resolved mode changes, and saveState then
 * records the new state. While automatic, a resolved mode whose normalized value differs is
 * handled on each update. That path may rebuild the screen and keeps the selector registered only
 * while the difference lasts.
 */
package unnamed;

public abstract class OptionSelector extends Component {
  public byte mode;
  public byte savedMode;
  public boolean wasAutomatic;
  public boolean registered;
  /**
   * Indexed by options 0 to 4 and filled from isAllowed by loadOptions.
   */
  public boolean[] optionEnabled = new boolean[5];

  public static int toInt(byte value) {
    return value;
  }

  public static byte normalize(byte value) {
    // Collapses modes into two groups: 0 and 2 give 0, and any other value gives 1.
    return value != 0 && value != 2 ? (byte) 1 : (byte) 0;
  }

  public static App getRoot() {
    return App.getInstance();
  }

  public static void flushRoot() {
    getRoot().updateAndRefresh();
  }

  public final void applyFrom(BufferStream stream) {
    this.setMode(stream.readByte());
  }

  public final void commit(boolean notify) {
    boolean automatic = this.mode == 4;
    boolean automaticChanged;
    if (this.wasAutomatic != automatic) {
      automaticChanged = true;
    } else {
      automaticChanged = false;
    }

    byte resolved = this.resolveMode();
    byte saved = this.savedMode;
    boolean resolvedChanged;
    if (resolved != saved) {
      resolvedChanged = true;
    } else {
      resolvedChanged = false;
    }

    // When the mode was automatic and still is, a changed resolved mode is not applied here;
    // updateActive and checkRebuild handle that case.
    if (automaticChanged || !this.wasAutomatic && resolvedChanged) {
      this.apply(this.mode);
      if (this.isChanged()) {
        flushRoot();
      }

      if (notify) {
        getRoot().requestSave();
      }
    }

    this.saveState();
  }

  public abstract boolean isAllowed(byte option);

  public abstract void apply(byte option);

  public final void writeTo(BufferStream stream) {
    stream.writeByte(this.mode);
  }

  public abstract boolean canSelect();

  public abstract byte defaultMode();

  public void reset() {
    TileManager.instance().reloadState();
    flushRoot();
    this.updateState();
  }

  @Override
  public final void update(int time, int delta) {
    this.updateState();
  }

  public final boolean isOptionEnabled(byte option) {
    return this.optionEnabled[option];
  }

  public final byte firstEnabled() {
    // Gives 4 when option 4 is enabled or no option is; otherwise the lowest enabled option.
    if (!this.optionEnabled[4]) {
      for (int i = 0; i < 5; ++i) {
        byte option = (byte) i;
        if (this.optionEnabled[i]) {
          return option;
        }
      }
    }

    return 4;
  }

  public final byte nextMode(byte offset) {
    byte next;
    if (offset == 3) {
      next = 4;
    } else {
      // Example: resolved mode 3 with offset 0 gives 0, and resolved 1 with offset 1 gives 3.
      next = (byte) ((this.resolveMode() + offset + 1) % 4);
    }

    return next;
  }

  public final void refresh() {
    this.commit(true);
  }

  public final void setMode(byte newMode) {
    this.mode = newMode;
    this.commit(false);
  }

  public final byte getEffectiveMode() {
    return normalize(this.resolveMode());
  }

  public final void setSavedMode(byte newSavedMode) {
    // Tile state is reloaded only on an actual change.
    if (this.savedMode != newSavedMode) {
      this.savedMode = newSavedMode;
      TileManager.instance().reloadState();
    }

  }

  public final byte resolveMode() {
    byte resolved = this.mode;
    if (resolved == 4) {
      if (this.canSelect()) {
        resolved = this.defaultMode();
      } else {
        resolved = 0;
      }
    }

    return resolved;
  }

  public final boolean hasTwoOptions() {
    int enabledCount = 0;

    for (int i = 0; i < 5; ++i) {
      // Counting stops at the second enabled option.
      if (this.isOptionEnabled((byte) i) && ++enabledCount >= 2) {
        return true;
      }
    }

    return false;
  }

  public final boolean isChanged() {
    boolean changed;
    if (this.mode == this.savedMode) {
      changed = false;
    } else {
      // Example: savedMode 1 and mode 4 resolving to 3 both normalize to 1, so no change is
      // reported.
      changed = this.getEffectiveMode() != normalize(this.savedMode);
    }

    return changed;
  }

  public final boolean isAutomatic() {
    return this.mode == 4;
  }

  public final void updateState() {
    this.checkRebuild();
    this.updateActive();
  }

  public final void loadOptions() {
    this.registered = false;
    // wasAutomatic is forced true so the following commit applies any initial mode other than 4.
    this.wasAutomatic = true;

    for (int i = 0; i < 5; ++i) {
      this.optionEnabled[i] = this.isAllowed((byte) i);
    }

    byte initial = this.firstEnabled();
    // Any first choice other than 4 is replaced by defaultMode, so the selector starts automatic
    // only when option 4 is enabled or none is.
    if (initial != 4) {
      initial = this.defaultMode();
    }

    this.mode = initial;
    this.setMode(initial);
  }

  public final void saveState() {
    boolean automatic;
    if (this.mode == 4) {
      automatic = true;
    } else {
      automatic = false;
    }

    this.setSavedMode(this.resolveMode());
    this.wasAutomatic = automatic;
  }

  public final void updateActive() {
    boolean shouldBeActive;
    if (this.isChanged() && this.isAutomatic()) {
      shouldBeActive = true;
    } else {
      shouldBeActive = false;
    }

    // registered mirrors the register and unregister calls, so each call is made once per change.
    if (shouldBeActive != this.registered) {
      if (shouldBeActive) {
        this.register();
      } else {
        this.unregister();
      }

      this.registered = shouldBeActive;
    }

  }

  public final void checkRebuild() {
    if (this.isChanged() && this.isAutomatic() && !getRoot().isActiveNow()) {
      this.rebuildScreen();
    }

  }

  public final void rebuildScreen() {
    App root = getRoot();
    GameLevel level = root.getCurrentLevel();
    int command = level.pendingCommand;
    // level.startCommand is used when pendingCommand is 0. A non-zero extra goes to the level
    // instead of the root.
    if (command == 0) {
      command = level.startCommand;
    }

    int extra = level.getRebuildCommand();
    if (extra != 0) {
      level.onCommand(extra);
    } else {
      root.handleCommand(command);
    }

  }
}
