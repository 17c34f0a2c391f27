package unnamed;

/**
 * A level screen run by `phase`: 1 while its layer loads, 2 to 4 as `update` builds it and starts
 * timers, 5 once the targets are reached, 6 while closing, 7 after the close is posted, 8 after
 * `exit`.
 */
public class GameLevel extends NavigableScreen {
  public int scrambleTime;
  public boolean restartPending;
  /**
   * Set when the level kind is 10
   */
  public boolean isTutorial;
  public Widget menuList;
  public DisplayGroup holder;
  public ToggleWidget rightArrow;
  public ToggleWidget leftArrow;
  public ToggleWidget[] softKeys = new ToggleWidget[2];
  public WrappedText[] softKeyLabels = new WrappedText[2];
  public ChargeState boardState = getGame().getBoardState();
  public TimedAnimator outroTimer;
  public TimedAnimator ticker;
  public TimedAnimator introTimer;
  public CellRangeMap bonusEffect;
  public SaveReader resources;
  /**
   * The last command passed to {@link #handleCommand(int)}
   */
  public int pendingCommand;
  public int startCommand = 0;
  public byte phase = 0;
  public byte kind;

  /**
   * `isTutorial` is fixed here from `kind`; soft keys and their labels stay null until
   * `setupSoftKeys` runs.
   */
  public GameLevel(byte kind) {
    this.kind = kind;
    this.pendingCommand = 0;
    this.isTutorial = this.kind == 10;
    setSize(getGame().getSize());
    for (int i = 0; i < 2; i++) {
      softKeys[i] = null;
      softKeyLabels[i] = null;
    }
  }

  public static boolean isDisabled() {
    return false;
  }

  public static boolean isBlocked() {
    return false;
  }

  public static boolean alwaysFalse() {
    return false;
  }

  public static boolean quitApp() {
    GameEngine.quit();
    return false;
  }

  public static boolean isReady() {
    return true;
  }

  /**
   * Whether the app runs in demo mode
   * 
   * @return true if demo mode is enabled
   */
  public static boolean isDemoMode() {
    return App.isDemoMode();
  }

  /**
   * Sets the frame of the sprite that is the first child of the given
   * {@link ToggleWidget}: 3 when not enabled, 1 when pressed, otherwise 0 or 2
   * depending on whether it is selected.
   * 
   * @param toggle
   *          the ToggleWidget whose sprite is updated
   * @param selected
   *          picks frame 0 over frame 2 when not pressed
   * @param enabled
   *          false shows frame 3
   * @param pressed
   *          true shows frame 1 when enabled
   */
  public static void applyFrame(ToggleWidget toggle, boolean selected, boolean enabled, boolean pressed) {
    // A selected, enabled, unpressed toggle shows frame 0.
    int i = 0;
    AnimatedSprite sprite = (AnimatedSprite) toggle.getChildAt(0);
    if (enabled) {
      if (selected) {
        sprite.setFrameIndex(pressed ? 1 : i);
      } else {
        sprite.setFrameIndex(pressed ? 1 : 2);
      }
      return;
    }
    sprite.setFrameIndex(3);
  }

  public static App getGame() {
    return App.getInstance();
  }

  /**
   * Key 1 is pressed and then released, as a tap on the left arrow; tapKeyTwo does the same with
   * key 2.
   */
  public static void tapKeyOne() {
    getGame().handleKey(1, false);
    getGame().handleKey(1, true);
  }

  public static void tapKeyTwo() {
    getGame().handleKey(2, false);
    getGame().handleKey(2, true);
  }

  /**
   * Keys 20 and 26 both drive `softKeys[0]` in `onKeyEvent`.
   */
  public static boolean isLeftSoftKey(int key) {
    return key == 26 || key == 20;
  }

  public final boolean running() {
    return hasTimer() && !getGame().inputHeld;
  }

  public void onStart() {
    invalidate();
  }

  public boolean playable() {
    return kind != 10;
  }

  public final void requestRestart() {
    this.restartPending = true;
  }

  public int getRebuildCommand() {
    return 0;
  }

  /**
   * The `addRef` here is balanced by `removeRef` in `exit`; `update` waits for
   * `resources.isDone()` before building anything.
   */
  public final void beginLoading() {
    this.phase = 1;
    this.resources = TileManager.instance().getLayer(this.kind);
    TileManager.instance().addRef(this.kind);
    register();
  }

  public void loadLayers() {
    // The `getValue(-1)` reads here and in `setupSoftKeys` start from readIndex 0: holder first,
    // then the menu list, then soft key 0 and soft key 1. Keep that order.
    this.resources.readIndex = 0;
    this.holder = DisplayGroup.cast(this.resources.getValue(-1));
    if (hasSoftKeys()) {
      setupSoftKeys();
    }
    if (hasTimer()) {
      this.introTimer = TimedAnimator.cast(this.resources.getValue(6));
      this.outroTimer = TimedAnimator.cast(this.resources.getValue(7));
      this.bonusEffect = CellRangeMap.cast(this.resources.getValue(8));
      // Rewinds the bonus timer to 0 and applies it with `advance(0, 0)`; a timer already at 0 is
      // left alone.
      if (this.outroTimer.elapsed != 0) {
        this.outroTimer.elapsed = 0;
        this.outroTimer.update(0, 0);
      }
    }
    // Kind 4 never gets a ticker, and `elapsedReached` and `startTimers` accept a null ticker.
    if (!isSplash()) {
      this.ticker = new TimedAnimator();
    }
    this.holder.setParent(this);
    getGame().setMenuVisible(true);
    setVisible(true);
    finishTransition();
  }

  public void exit() {
    getGame().updateAndRefresh();
    // Kind 19 keeps `pendingCommand` because `handleCommand` calls `exit` before `postCommand`,
    // which hands `pendingCommand` to the app.
    if (kind != 19) {
      this.pendingCommand = 0;
    }
    // Timers are only touched while the holder is still attached to this level. Phase 4 finishes
    // and stops the intro timers, phase 6 stops the close timer and the entry effect is stopped.
    if (this.holder != null && this.holder.parent == this) {
      this.holder.setParent(null);
      if (this.phase == 4) {
        finishIntro();
      }
      if (this.phase == 6) {
        stopOutro();
      }
      if (bonusEffect != null) {
        bonusEffect.unregister();
      }
    }
    if (this.ticker != null) {
      this.ticker = null;
    }
    this.holder = null;
    this.menuList = null;
    for (int i = 0; i < 2; i++) {
      this.softKeys[i] = null;
      this.softKeyLabels[i] = null;
    }
    TileManager tiles = TileManager.instance();
    // The layer is released only when no other level still holds a reference to this kind.
    tiles.removeRef(this.kind);
    if (!tiles.hasRefs(this.kind)) {
      tiles.releaseIfUnused(this.kind);
      tiles.onChange(this.kind);
    }
    this.resources = null;
    unregister();
  }

  public void checkIntro() {
    // Only kind 20 without the app flag shows soft key 0, with text from resource 24 and command
    // 48.
    if (kind == 20 && !getGame().hasFlag()) {
      setSoftKey(0, NullTermString.from(this.resources.getValue(24)), 48);
    }
  }

  public final void setupSoftKeys() {
    this.menuList = Widget.cast(this.resources.getValue(-1));
    for (int i = 0; i < 2; i++) {
      this.softKeys[i] = ToggleWidget.cast(this.resources.getValue(-1));
      this.softKeyLabels[i] = (WrappedText) this.softKeys[i].getChildAt(0);
    }
    // Soft keys span the full width at the bottom; labels are inset by 3 on each side. Example: a
    // 240x320 screen with soft key height 20 puts the soft keys at y 300 and the labels at x 3,
    // width 234.
    short rawWidth = (short) GameAccess.getLayout().getScreenWidth();
    short rawHeight = (short) GameAccess.getLayout().getScreenHeight();
    short keyHeight = this.softKeys[0].height;
    short y = (short) (rawHeight - keyHeight);
    short textWidth = (short) (rawWidth - 6);
    byte[] aligns = new byte[2];
    boolean[] flips = new boolean[2];
    aligns[0] = 0;
    flips[0] = false;
    aligns[1] = 2;
    flips[1] = false;

    for (int i2 = 0; i2 < 2; i2++) {
      boolean flipped = flips[i2];
      byte align = aligns[i2];
      int i3 = 3;
      short top = y;
      if (flipped) {
        i3 = -3;
        top = 0;
      }
      this.softKeys[i2].setBounds((short) 0, top, rawWidth, keyHeight);
      this.softKeyLabels[i2].setBounds((short) 3, (short) i3, textWidth, keyHeight);
      this.softKeyLabels[i2].setAlignment(align);
    }
    App.getInstance().updateSound(true);
    this.softKeys[0].setVisible(true);
    this.softKeys[1].setVisible(true);
  }

  public final void focusMenuList() {
    if (this.menuList != null) {
      this.menuList.requestFocus();
    }
  }

  public final void postCommand() {
    App app = getGame();
    // A pending restart is handled before `pendingCommand` is handed to the app.
    if (this.restartPending) {
      app.markPending();
      this.restartPending = false;
    }
    app.handleCommand(this.pendingCommand);
  }

  public final void layoutSelectedItem() {
    ListMenu2 menu = (ListMenu2) this.menuList;
    // -1 means no selection, so there is no item to lay out.
    if (menu.selectedIndex != -1) {
      ((ListMenu) menu.getToggleItem(menu.selectedIndex)
          .getChildAt(1)).layoutItems();
    }
  }

  public final int getSelectedCommand() {
    ListMenu2 menu = (ListMenu2) this.menuList;
    // Needs a selected menu item; `selectedIndex` is used without a -1 check.
    return menu.getToggleItem(menu.selectedIndex).mode;
  }

  public final void applySelectedMode() {
    ChargeState field = this.boardState;
    int modeIndex;
    // Ids 62, 63 and 64 map to entries 0, 1 and 2, matching the same cases in `onCommand`; any
    // other id maps to 3.
    switch (getSelectedCommand()) {
    case 62:
      modeIndex = 0;
      break;
    case 63:
      modeIndex = 1;
      break;
    case 64:
      modeIndex = 2;
      break;
    default:
      modeIndex = 3;
      break;
    }
    field.setPhase(modeIndex);
  }

  /**
   * Closes the level if it was started.
   * 
   * @return false.
   */
  public final boolean closeIfStarted() {
    // Only phases 1 to 7 exit, and phase 8 afterwards makes repeated calls do nothing.
    if (this.phase >= 1 && this.phase < 8) {
      exit();
      this.phase = 8;
    }
    return false;
  }

  public final boolean isBigLevel() {
    return this.kind == 23 || this.kind == 27 || this.kind == 21
        || this.kind == 22;
  }

  public final boolean hasSoftKeys() {
    return !isSplash() && this.kind != 10;
  }

  public final boolean canScrambleText() {
    return this.kind != 19 && !isSplash() && this.kind != 10;
  }

  public final boolean isSplash() {
    return this.kind == 4;
  }

  public final TetrisGame getGameEntry(byte index) {
    return boardState.getGame(index);
  }

  /**
   * Sets up the level's widgets for its kind.
   */
  public void setupLevel() {
    App app = getGame();
    if (this.kind != 10) {
      app.setupViews(false);
    }
    if (this.kind == 11) {
      WrappedText screen = WrappedText.cast(this.resources.getValue(9));
      NullTermString text = new NullTermString(GameEngine.buildVersionText());
      ClockText.toUpper(text);
      screen.setTextBuffer(new NullTermString(text));
      DisplayGroup group = DisplayGroup.cast(this.resources.getValue(11));
      short[] create = Rects.create();
      short countChildren = group.countChildren();
      short sh = 0;
      for (int i = 0; i < countChildren; i++) {
        Widget child = group.getChildAt(i);
        Rects.copyInto(child.getBounds(), create);
        Rects.moveBy(0, (short) (sh - Rects.getTop(create)), create);
        sh = Rects.getBottom(create);
        child.setBoundsFrom(create);
      }
    } else if (this.kind == 24) {
      this.leftArrow = ToggleWidget.cast(this.resources.getValue(16));
      this.rightArrow = ToggleWidget.cast(this.resources.getValue(15));
      for (int i = 0; i < 6; i++) {
        showStep(i);
      }
      // Selecting index 0 first lets `shiftItems` move the selection off a hidden first item.
      ListMenu2.fromObject(this.resources.getValue(1)).setSelectedIndex(0);

    } else if (this.kind == 12) {
      this.leftArrow = ToggleWidget.cast(this.resources.getValue(10));
      this.rightArrow = ToggleWidget.cast(this.resources.getValue(9));

    } else if (this.kind == 13) {
      ListMenu.fromObject(this.resources.getValue(1)).layoutItems();
    } else if (this.kind == 21) {
      selectNextPhaseItem(this.kind == 21);
    } else if (this.kind == 25) {
      this.leftArrow = ToggleWidget.cast(this.resources.getValue(19));
      this.rightArrow = ToggleWidget.cast(this.resources.getValue(18));
      int h = this.boardState.phase;
      WrappedText label = WrappedText.cast(this.resources.getValue(10));
      int i2 = 11;
      // Panel phase 1 reads resource 12, phase 2 reads 13, and every other phase reads 11.
      switch (h) {
      case 0:
        break;
      case 1:
        i2 = 12;
        break;
      case 2:
        i2 = 13;
        break;
      default:
        i2 = 11;
        break;
      }
      label.setTextBuffer(new NullTermString(NullTermString.from(this.resources.getValue(i2))));
      layoutSelectedItem();
    } else if (this.kind == 22) {
      ListMenu2 menu = ListMenu2.fromObject(this.resources.getValue(1));
      OptionSelector options = MainScreen.getCurrent();
      // The selection is set before the hiding loop so `shiftItems` can move it if the selected
      // item is hidden.
      menu.setSelectedIndex(0);
      for (int i3 = 3; i3 >= 0; i3--) {
        if (!options.isOptionEnabled(options.nextMode((byte) i3))) {
          ListLayout.shiftItems(menu, i3);
        }
      }
    }
    app.interactive = isReady();
    boolean scramble = false;
    if (hasTimer()) {
      if (isBigLevel()) {
        placeItems();
      }
      this.introTimer.elapsed = 0;
      this.introTimer.update(0, 0);
    }
    if (canScrambleText() && running()) {
      scramble = true;
    }
    boolean useDefault = false;
    if (scramble) {
      IntList scrambleTimes = IntList
          .cast(TileManager.instance().getLayer((byte) 2).getValue(11));
      // Kinds up to 19 use 400. Higher kinds index the time list by `kind - 19`, so kind 21 reads
      // entry 2.
      int timeIndex = this.kind - 19;
      ComponentLoader font = App.createFont();
      if (timeIndex <= 0) {
        useDefault = true;
      }
      if (useDefault) {
        this.scrambleTime = 400;
      } else {
        this.scrambleTime = scrambleTimes.get(timeIndex);

        // `canScrambleText` excludes kinds 4 and 10, so the menu list from `setupSoftKeys` and
        // the ticker both exist here.
        int count = ((ListMenu2) this.menuList).getCount();
        for (int index = 0; index < count; index++) {
          DisplayGroup item = ((ListMenu2) this.menuList).getToggleItem(index);
          WrappedText itemText = (WrappedText) item.getChildAt(0);
          if (itemText instanceof WrappedText) {
            byte layer = item.layer;
            this.ticker.addChild(new ScrollIndicator(itemText, font, this.scrambleTime));
            // Items on layers 3, 4, 9, 10 and 18 get no scrambler for their sub-selection.
            if (item.countChildren() > 1 && layer != 3 && layer != 4
                && layer != 9 && layer != 10 && layer != 18
                && item.getChildAt(1) instanceof ListMenu2) {
              int selected = ((ListMenu2) item.getChildAt(1)).selectedIndex;
              if (selected >= 0) {
                WrappedText subText = (WrappedText) ((ListMenu2) item.getChildAt(1))
                    .getToggleItem(selected).getChildAt(0);
                this.ticker.addChild(new ScrollIndicator(subText, font, this.scrambleTime));
              }
            }
          }
        }
      }
      WrappedText titleText = WrappedText.cast(this.resources.getValue(5));
      // The title's scrambler always uses 400, whatever `scrambleTime` is.
      this.ticker.addChild(new ScrollIndicator(titleText, font, 400));
    }
  }

  /**
   * Sets the text and active properties of a soft key, then sets the command for
   * that soft key.
   * 
   * @param index
   *          the index of the soft key to set the properties of
   * @param text
   *          the text to set as the soft key's text buffer
   * @param command
   *          the command to set for the soft key
   */
  public final void setSoftKey(int index, NullTermString text, int command) {
    NullTermString buffer = new NullTermString();
    boolean active = true;
    // A command of 0 or a null text leaves the soft key inactive with an empty caption.
    if (command == 0 || text == null) {
      active = false;
    }
    if (active) {
      buffer.assign(text);
    }
    this.softKeyLabels[index].setTextBuffer(buffer);
    this.softKeys[index].setActive(active);
    // The command is stored as the toggle's byte mode, so values above 127 wrap.
    this.softKeys[index].mode = (byte) command;
  }

  /**
   * Applies one of the formats of layer 0 to the provided {@link WrappedText}.
   * 
   * @param screen
   *          the {@link WrappedText} object to apply the format to
   * @param highlighted
   *          selects format 2
   * @param alternate
   *          selects format 4 when not highlighted; otherwise format 1 is used
   */
  public final void setFormatFor(WrappedText screen, boolean highlighted, boolean alternate) {
    SaveReader layer = TileManager.instance().getLayer((byte) 0);
    screen.setFormat(highlighted ? ComponentLoader
        .cast(layer.getValue(2)) : alternate ? ComponentLoader.cast(layer.getValue(4))
            : ComponentLoader.cast(layer.getValue(1)));
  }

  /**
   * Positions the sprite of resource 15 next to the label of the given
   * {@link ToggleWidget}.
   * 
   * @param toggle
   *          the {@link ToggleWidget} whose label the sprite is aligned with.
   */
  public final void alignLabel(ToggleWidget toggle) {
    Widget sprite = AnimatedSprite
        .fromObject(this.resources.getValue(15));
    DisplayGroup group = DisplayGroup
        .cast(this.resources.getValue(16));
    WrappedText screen = (WrappedText) toggle.getChildAt(0);
    // x is the caption centre minus half the text width minus 13. Example: absoluteX 20, width 200
    // and text width 60 give 20 + 100 - 30 - 13 = 77.
    sprite.setPosition((short) ((short) (screen.getAbsoluteX() + (screen.width / 2))
        - (short) screen.font.textWidth(screen.textBuffer) / 2 - (7 + 6)),
        (short) (ShortPair.getY(toggle.getPosition()) + 4 - group.offsetY));
  }

  public final void applyToChildren(ToggleWidget toggle, boolean visible, boolean highlighted) {
    DisplayGroup group = (DisplayGroup) ((ListMenu2) toggle.getChildAt(1))
        .getChildAt(2);
    applyState(toggle, visible, highlighted, toggle.layer);
    for (int i = 0; i < group.countChildren(); i++) {
      ToggleWidget child = (ToggleWidget) group.getChildAt(i);
      applyState(child, visible, highlighted, child.layer);
    }
  }

  public final void applyState(ToggleWidget toggle, boolean visible, boolean highlighted, int layer) {
    boolean flag = true;
    // Layer 11 keeps its visibility.
    if (layer != 11) {
      toggle.setVisible(visible);
    }
    if (visible) {
      if (layer == 1 || layer == 19 || layer == 8 || layer == 18 || layer == 7 || layer == 0
          || layer == 9) {
        // Only layer 8 uses the alternate format.
        setFormatFor((WrappedText) toggle.getChildAt(0), highlighted, layer != 8 ? false : flag);
      }
      if (highlighted && isBigLevel() && (layer == 0 || layer == 18)) {
        alignLabel(toggle);
      }
      if (layer == 4 && highlighted) {
        AnimatedSprite.fromObject(this.resources.getValue(15)).setVisible(false);
      }
    }
  }

  public boolean onKeyEvent(int key, boolean released) {
    boolean off = false;
    switch (key) {
    case 6:
      if (this.softKeys[1] != null && this.softKeys[1].active) {
        // The pressed state is true on key press and false on key release. Keys 6, 20 and 26 are
        // reported as handled even when the soft key is inactive or null.
        this.softKeys[1].setPressedState(!released ? true : off);
        return true;
      }
      break;

    case 20:

    case 26:
      if (this.softKeys[0] != null && this.softKeys[0].active
          && isLeftSoftKey(key)) {
        this.softKeys[0].setPressedState(!released ? true : off);
        return true;
      }
      break;

    default:
      return false;
    }
    return true;
  }

  public boolean accepts(Widget widget, int code) {
    return false;
  }

  public boolean checkInside(Widget widget, short[] point) {
    return checkInside(widget, point, 0, 0, 0, 0);
  }

  /**
   * Margins are `top` above, `bottom` below, `left` and `right`. A widget at (10, 50) sized 100x20
   * with `top` and `bottom` of 20 accepts y from 30 to 90.
   */
  public boolean checkInside(Widget widget, short[] point, int top, int bottom, int left, int right) {
    if (widget != null) {
      short[] copy = Rects.copy(widget.getBounds());
      return Rects.containsPoint((short) (widget.getAbsoluteX() - left),
          (short) (widget.getAbsoluteY() - top),
          (short) (Rects.getWidth(copy) + left + right),
          (short) (Rects.getHeight(copy) + top + bottom), ShortPair.getX(point),
          ShortPair.getY(point));
    }
    return false;
  }

  public final void startTimers() {
    if (playable()) {
      this.introTimer.register();
    }
    if (this.ticker != null) {
      this.ticker.register();
    }
  }

  public final boolean elapsedReached() {
    // Both the ticker target and the health limit must be met; a missing ticker or a level without
    // a timer counts as met.
    return ((ticker == null) || (ticker.elapsed >= scrambleTime))
        && ((!hasTimer())
            || (introTimer.elapsed >= GameAccess.getLayout().getParamK()));
  }

  public final void finishIntro() {
    if (playable()) {
      // The intro timers jump to their end, are applied once and leave the timeline.
      this.introTimer.elapsed = GameAccess.getLayout().getParamL();
      this.introTimer.update(0, 0);
      this.introTimer.unregister();
    }
    if (ticker != null) {
      this.ticker.update(0, 1600);
      this.ticker.unregister();
    }
  }

  public final void startOutro() {
    if (isBigLevel()) {
      layoutItems();
    }
    this.outroTimer.register();
  }

  public final void placeItems() {
    ListMenu2 menu = ListMenu2.fromObject(this.resources.getValue(1));
    short[] sh = AdaptiveFilter.asShortArray(this.resources.getValue(9));
    WrappedText screen = (WrappedText) menu.getToggleItem(menu.selectedIndex)
        .getChildAt(0);
    int[] offset = { -(short) (screen.getAbsoluteX() - 13), 0 };
    AdaptiveFilter.updateSlot(0, (short) GameAccess.getLayout().getParamM(), offset, sh);
  }

  public final void layoutItems() {
    ListMenu2 menu = ListMenu2.fromObject(this.resources.getValue(1));
    DisplayGroup group = DisplayGroup
        .cast(this.resources.getValue(16));
    ToggleWidget toggle = menu.getToggleItem(menu.selectedIndex);
    WrappedText screen = (WrappedText) toggle.getChildAt(0);
    // The width is the text width plus 13. With a 240-wide screen and text width 87 the box is 100
    // wide at x 120 - 50 - 6 = 64.
    short measureText = (short) ((screen.font.textWidth(screen.textBuffer))
        + (7 + 6));
    short h = group.offsetY;
    short groupY = group.y;
    short s = (short) (((GameAccess.getLayout().getScreenWidth() / 2) - (measureText / 2)) - 6);
    short y = (short) (toggle.y - (short) (h - groupY));
    short w2 = toggle.height;
    menu.setOffset(s, y);
    menu.setExtent(measureText, w2);
    menu.setPosition((short) (menu.x + s), (short) (y + menu.y));
    short[][] sArr = new short[4][0];
    sArr[0] = AdaptiveFilter.asShortArray(this.resources.getValue(10));
    sArr[1] = AdaptiveFilter.asShortArray(this.resources.getValue(11));
    sArr[2] = AdaptiveFilter.asShortArray(this.resources.getValue(12));
    sArr[3] = AdaptiveFilter.asShortArray(this.resources.getValue(13));
    Sprite.cast(this.resources.getValue(14)).attach(toggle, 1);
    int[][] iArr = new int[2][0];
    iArr[0] = new int[] { measureText, 0 };
    iArr[1] = new int[] { -measureText, 0 };
    // Slots alternate between moving right and left by the box width, each over 250.
    AdaptiveFilter.updateSlot(1, (short) 250, iArr[0], sArr[0]);
    AdaptiveFilter.updateSlot(1, (short) 250, iArr[1], sArr[1]);
    AdaptiveFilter.updateSlot(1, (short) 250, iArr[0], sArr[2]);
    AdaptiveFilter.updateSlot(1, (short) 250, iArr[1], sArr[3]);
  }

  public final boolean isClosed() {
    // Non-playable levels count as closed at once; the others wait until the bonus timer reaches
    // 550.
    return !playable() || outroTimer.elapsed >= 550;
  }

  public final void stopOutro() {
    if (playable()) {
      this.outroTimer.unregister();
    }
  }

  public final boolean isLoaded() {
    return this.phase == 3;
  }

  public final void finishLevel() {
    if (this.kind == 10) {
      TileManager.instance().resetAll();
      onCommand(this.pendingCommand);
    }
  }

  public final TetrisGame getDefaultGameEntry() {
    return getGameEntry((byte) 0);
  }

  /**
   * Called when a child widget is released; nothing is handled here.
   * 
   * @param widget
   *          the child widget that was released
   * @param i
   *          the release code
   * @return false
   */
  public boolean handleChildRelease(Widget widget, int code) {
    return false;
  }

  @Override
  public boolean handleEvent(Widget widget, int event, int arg) {
    boolean handled;
    // In demo mode every event is reported as handled and nothing is dispatched.
    if (isDemoMode()) {
      handled = true;
    } else if (event != -121 && event != -119 && event != -120 || this.phase == 5) {
      if (event == -127 || event == -126 || event == -128 || event == -125 || event == -122) {
        // Button visuals are updated before the event is dispatched.
        updateButtonLook(widget, event, arg);
      }
      SlotTracker.getInstance();
      short[] point = ShortPair
          .clonePair(SlotTracker.unpackPoint(arg));
      boolean isRelease = event == -121;
      // The key state is recorded before `onKeyEvent` sees it.
      if (isRelease || event == -120) {
        getGame().forwardKey(arg, isRelease);
      }
      switch (event) {
      case -128:
        handled = alwaysFalse();
        break;

      case -127:
        handled = handleChildRelease(widget, arg);
        break;

      case -126:
        handled = isBlocked();
        break;

      case -125:
        handled = handleChildAction(widget, arg);
        break;

      case -122:
        handled = onBack(widget, arg);
        break;

      case -121:
        handled = onKeyEvent(arg, true);
        break;

      case -120:
        handled = onKeyEvent(arg, false);
        break;

      case -119:
        handled = isDisabled();
        break;

      case -118:
        onPointerRelease(point);
        handled = true;
        break;

      case -117:
        onPointerPress(point);
        handled = true;
        break;

      case -112:
        handled = handleNavigation(widget, event, arg);
        break;

      case -110:
        handled = closeIfStarted();
        break;

      case -108:
        handled = accepts(widget, arg);
        break;

      case -104:
        handled = quitApp();
        break;

      default:
        handled = super.handleEvent(widget, event, arg);
        break;
      }
    } else {
      handled = false;
    }
    return handled;
  }

  public void onPointerRelease(short[] point) {
    if (this.leftArrow != null && this.rightArrow != null) {
      if (checkInside(this.leftArrow, point)) {
        tapKeyOne();
      } else if (checkInside(this.rightArrow, point)) {
        tapKeyTwo();
      }
    }
    // Taps within one soft key height above or below `softKeys[0]` count. The left half presses and
    // releases key 26, and the right half does the same for key 6.
    if (hasSoftKeys() && checkInside(this.softKeys[0], point, this.softKeys[0].height,
        this.softKeys[0].height, 0, 0)) {
      if (ShortPair.getX(point) < GameAccess.getLayout()
          .getScreenWidth() / 2) {
        onKeyEvent(26, false);
        onKeyEvent(26, true);
      } else {
        onKeyEvent(6, false);
        onKeyEvent(6, true);
      }
    }
  }

  public boolean onCommand(int command) {
    switch (command) {
    // Command 35 clears the records, then is recorded like the commands below.
    case 35:
      this.boardState.reset();
      // falls through
    case 1:
    case 3:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
    case 25:
    case 26:
    case 27:
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 36:
    case 37:
    case 38:
    case 40:
    case 42:
    case 43:
    case 47:
    case 48:
    case 50:
    case 51:
    case 54:
    case 55:
    case 61:
    case 71:
    case 77:
    case 78:
    case 104:
    case 105:
    case 108:
    case 117:
      handleCommand(command);
      return true;

    case 4:
      // Reruns with the id of the selected menu item.
      onCommand(getSelectedCommand());
      return true;

    case 5:
      ListMenu2 menu = (ListMenu2) this.menuList;
      ListMenu2 subMenu = (ListMenu2) menu.getToggleItem(menu.selectedIndex)
          .getChildAt(1);
      // Sends -119, then -121, both with code 4, to the sub-menu of the selected item.
      subMenu.dispatchUp(subMenu, -119, 4);
      subMenu.dispatchUp(subMenu, -121, 4);
      return true;

    case 6:
      SlotTracker.getInstance().deactivate();
      GameEngine.quit();
      return true;

    case 57:
      switchPanel(false);
      return true;

    case 58:
      switchPanel(true);
      return true;

    case 62:
      App.getInstance().getBoardState().setPhase(0);
      switchPanel(true);
      return true;

    case 63:
      App.getInstance().getBoardState().setPhase(1);
      switchPanel(true);
      return true;

    case 64:
      App.getInstance().getBoardState().setPhase(2);
      switchPanel(true);
      return true;

    case 111:
      getGame().refresh();
      return true;

    default:
      return false;
    }
  }

  public final boolean onBack(Widget widget, int code) {
    // Code 0 is always consumed, but only a back on this level itself exits it.
    if (code == 0) {
      if (widget == this && this.phase >= 1 && this.phase < 8) {
        exit();
        this.phase = 8;
      }

      return true;
    }
    return false;
  }

  /**
   * Records the given command and moves the level towards closing.
   * 
   * @param level
   *          The command id.
   */
  public void handleCommand(int command) {
    this.pendingCommand = command;
    getGame().updateAndRefresh();
    // Command 31 copies the menu selection into the options mode; the tutorial has no menu.
    if (command == 31 && this.kind != 10) {
      OptionSelector options = MainScreen.getCurrent();
      byte selected = (byte) ((ListMenu2) this.menuList).selectedIndex;
      byte current = options.mode;
      byte next = options.nextMode(selected);
      if (current != next) {
        options.mode = next;
      }
    }
    // Phases 2 to 5 move to closing and wait for `isClosed` in `update`, except kind 19, which
    // exits at once. Phase 1 also exits to drop its layer reference. Phase 6 is already closing
    // and ignores the command; later phases only re-post.
    if (this.phase < 6) {
      if (this.phase == 4) {
        this.finishIntro();
      }
      if (this.phase >= 2) {
        this.phase = 6;
        if (playable()) {
          startOutro();
        }
        if (this.kind == 19) {
          exit();
          this.phase = 8;
          getGame().updateAndRefresh();
          postCommand();
        }
      } else if (this.phase == 1) {
        exit();
        finishTransition();
        this.phase = 8;
        getGame().updateAndRefresh();
        postCommand();
      } else {

        finishTransition();
        this.phase = 8;
        getGame().updateAndRefresh();
        postCommand();
      }
    } else if (this.phase > 6) {
      postCommand();
    }
  }

  public void onPointerPress(short[] point) {
  }

  public final boolean handleChildAction(Widget widget, int code) {
    // Only codes 0 and 3 trigger the toggle's command.
    if (code == 0 || code == 3) {
      onCommand(((ToggleWidget) widget).mode);
      return true;
    }
    return false;
  }

  public final boolean handleNavigation(Widget widget, int event, int code) {
    // Code 28 or a kind below -1 ends the level; such a kind is turned positive afterwards.
    if (code != 28 && this.kind >= -1) {
      if (isTutorial && code == 0 && this.parentScreen != null) {
        forwardMessage(widget, event, code);
      } else {
        getGame().setupViews(true);
        beginLoading();
      }
    } else {
      finishTransition();
      this.phase = 8;
      getGame().updateAndRefresh();
      if (this.kind < -1) {
        this.kind = (byte) -this.kind;
      }
    }
    return true;
  }

  public final void showStep(int step) {
    // Each step reads resource `step + 9`, so steps 0 to 5 use resources 9 to 14. Step 5 is passed
    // to `ClockText.formatTime` after multiplying by 1000.
    WrappedText screen = WrappedText.cast(this.resources.getValue(step + 9));
    int threshold = this.boardState.getRecord(step);
    NullTermString text;
    if (step == 5) {
      NullTermString time = new NullTermString(ClockText.formatTime(threshold * 1000));
      text = new NullTermString(time);
    } else {
      text = new NullTermString(threshold);
    }
    screen.setTextBuffer(text);
  }

  @Override
  public void update(int time, int delta) {
    // Each call advances at most one step. The layers are built once the resources finish loading,
    // then phase 2 becomes 3 and phase 3 becomes 4 on later calls.
    if (this.holder == null && this.resources != null
        && this.resources.isLoaded()) {
      this.phase = 2;
      loadLayers();
      setupLevel();
      if (hasSoftKeys()) {
        checkIntro();
      }
    } else if (this.phase == 2) {
      this.phase = 3;
    } else if (isLoaded()) {
      this.phase = 4;
      if (hasTimer()) {
        this.bonusEffect.register();
      }
      startTimers();
      if (!this.running()) {
        finishIntro();
      }
    }
    // Timers are reset again when the targets are reached, before the tutorial finish in
    // `finishLevel`.
    if (this.phase == 4 && elapsedReached()) {
      finishIntro();
      focusMenuList();
      this.phase = 5;
      finishLevel();
    }
    if (this.phase == 6 && isClosed()) {
      stopOutro();
      this.phase = 7;
      postCommand();
    }
  }

  /**
   * Selects the board state's next-phase entry of the menu list, or clears the
   * selection.
   * 
   * @param select
   *          Whether to select the entry.
   */
  public final void selectNextPhaseItem(boolean select) {
    ((ListMenu2) this.menuList).setSelectedIndex(select ? boardState.nextPhase : -1);
  }

  public final boolean updateButtonLook(Widget widget, int event, int code) {
    if (widget instanceof ListMenu2) {
      ListMenu2 menu = (ListMenu2) widget;
      // A layer 12 menu returns to its first item on code 1 unless the event is a back.
      if (menu.layer == 12 && event != -122 && code == 1) {
        menu.setSelectedIndex(0);
        return false;
      }
    } else if (widget instanceof ToggleWidget) {
      ToggleWidget toggle = (ToggleWidget) widget;
      boolean hovered = toggle.hovered;
      boolean active = toggle.active;
      boolean pressed = toggle.pressed;
      byte layer = toggle.layer;
      switch (layer) {
      case 0:
      case 1:
      case 4:
      case 11:
      case 19:
        applyState(toggle, active, hovered, layer);
        return true;

      case 3:
        layoutSelectedItem();
        return true;

      case 5:
        applyFrame(toggle, false, active, pressed);
        return true;

      case 6:
        applyFrame(toggle, hovered, active, pressed);
        return true;

      case 7:
      case 18:
        applyToChildren(toggle, active, hovered);
        return true;

      default:
        return false;
      }
    }
    return false;
  }

  public final void switchPanel(boolean apply) {
    if (apply) {
      applySelectedMode();
      onCommand(61);
      return;
    }
    onCommand(1);
  }

  public final boolean isPlaying() {
    // Phases 2 to 6.
    return this.phase >= 2 && this.phase < 7;
  }

  public final boolean hasTimer() {
    return playable() && !isSplash();
  }
}
