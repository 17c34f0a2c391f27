package unnamed;

public final class GameScreen3
        extends GameEngine {
    public SoundController resourceLoader;
    public boolean needsReset;
    public ShapeSprite boardSprite;
    public boolean exitRequested;
    public boolean inputHeld;
    public DisplayGroup controller;
    public FlowController keyInput;
    public int stage = 0;
    public byte holdFlag = 0;
    public boolean firstLaunch = true;
    public KeyForwarder ui;
    public TileManager engine;
    public Language preferences;
    public DisplaySetting audio;
    public ModuleList viewStack;

    public GameScreen3() {
        new TextUtil();
        this.ui = new KeyForwarder();
        this.engine = new TileManager();
        this.preferences = new Language();
        this.audio = new DisplaySetting();
        this.register();
        this.setKeySlot(20, 0);
        this.setKeySlot(26, 0);
        this.viewStack = new ModuleList();
        // This runs while firstLaunch is still true, so the background is attached here and the
        // flag is cleared.
        this.setupViews(true);
    }

    public static boolean isDemoMode() {
        return false;
    }

    private void sendReset() {
        this.drainPending();
        MenuScreen bonusLevel = new MenuScreen((byte) -23);
        bonusLevel.setParent(this);
        NavigableScreen.pushScreen(bonusLevel);
        this.needsReset = false;
    }

    public static void releaseSlots() {
        TileManager.instance().releaseIfUnused((byte) 6);
        TileManager.instance().releaseIfUnused((byte) 5);
    }

    public static ComponentLoader createFont() {
        return ComponentLoader.cast(TileManager.instance().getLayerLoaded((byte) 0, false).getValue(2));
    }

    private static boolean handleSpecialInput(int n) {
        // For these commands handleCommand pops the top screen instead of building a new one.
        return n == 1 || n == 21 || n == 35 || n == 31;
    }

    private byte mapTypeToCode() {
        byte by;
        // Phases 0, 1 and 2 map to codes 13, 14 and 15; any other phase gives -1.
        switch (this.getBoardState().phase) {
            case 0: {
                by = 13;
                break;
            }
            case 1: {
                by = 14;
                break;
            }
            case 2: {
                by = 15;
                break;
            }
            default: {
                by = -1;
                break;
            }
        }
        return by;
    }

    /**
     * Some commands chain: 55 builds the screen for 54, 43 for 16, 48 for 18, and 32 for 42 or 16.
     * A command with no case returns null, and handleCommand then pushes nothing.
     */
    private NavigableScreen createStateFor(int arg) {
        NavigableScreen newState = null;
        ChargeState boardState = this.getBoardState();
        switch (arg) {
            case 51: {
                boardState.refresh();
                this.resetBoardState();
                newState = new PlayScreen((byte) 19);
                break;
            }
            case 55: {
                boardState.dispatchPhase();
                newState = this.createStateFor(54);
                // This is set after the nested call and is cleared again only by command 16.
                this.holdFlag = 1;
                break;
            }
            case 43: {
                boardState.markEnabled(boardState.phase);
                boardState.refresh();
                newState = this.createStateFor(16);
                break;
            }
            case 32: {
                boardState.dispatchPhase();
                if (this.isInIdleState()) {
                    newState = this.createStateFor(42);
                    break;
                }
                boardState.refresh();
                newState = this.createStateFor(16);
                break;
            }
            case 26:
            case 71: {
                newState = new DialogScreen((byte) 28, 27, arg == 26 ? 28 : 29, 19, 4, 18, 1, true, 1, 6, 1);
                break;
            }
            case 18: {
                newState = new SettingsMenu((byte) 26, false);
                break;
            }
            case 20: {
                newState = new MenuScreen((byte) 12);
                break;
            }
            case 61: {
                newState = new SlotLevel((byte) 20);
                break;
            }
            case 27: {
                newState = new DialogScreen((byte) 28, 30, 31, 21, 0, 20, 6, false, 0, 0, 0);
                break;
            }
            case 54: {
                newState = new GetReadyScreen((byte) 17);
                break;
            }
            case 29:
            case 36: {
                newState = new MenuScreen((byte) 21);
                break;
            }
            case 30: {
                newState = new MenuScreen((byte) 22);
                break;
            }
            case 3: {
                boardState.applyPhase();
                this.drainPending();
                newState = new MenuScreen((byte) 23);
                break;
            }
            case 22: {
                newState = new MenuScreen((byte) 27);
                break;
            }
            case 33: {
                newState = new DialogScreen((byte) 28, 32, 33, 19, 4, 18, 1, true, 1, 35, 0);
                break;
            }
            case 25: {
                newState = new DialogScreen((byte) 28, 25, 26, 19, 4, 18, 1, true, 1, 3, 1);
                break;
            }
            case 47: {
                newState = new SettingsMenu((byte) 26, true);
                break;
            }
            case 23: {
                newState = new SplashScreen((byte) 4);
                break;
            }
            case 40: {
                newState = new ResultScreen(this.mapTypeToCode());
                break;
            }
            case 42: {
                newState = new MenuScreen((byte) 25);
                break;
            }
            case 16: {
                this.clearFlag();
                this.resetBoardState();
                newState = new PlayScreen((byte) 19);
                break;
            }
            case 48: {
                this.sendReset();
                newState = this.createStateFor(18);
                break;
            }
            case 50: {
                newState = new DialogScreen((byte) 28, 34, 35, 19, 4, 21, 0, true, 3, 51, 1);
                break;
            }
            case 19: {
                newState = new GameLevel((byte) 11);
                break;
            }
            case 17: {
                newState = new GameLevel((byte) 24);
            }
        }
        return newState;
    }

    private boolean isInIdleState() {
        ChargeState cs = this.getBoardState();
        byte mode = cs.mode;
        // && binds tighter than ||, so idle means mode 0, or mode 2 while the current phase is
        // unfinished.
        boolean bl = mode == 0 || mode == 2 && !cs.isSet(cs.phase);
        return bl;
    }

    private void resetBoardState() {
        this.resourceLoader.stopSfx();
        this.drainPending();
        TileManager.instance().releaseIfUnused((byte) 6);
    }

    public static void finishPiece(TimedAnimator piece) {
        finishPieceAt(piece, 0);
    }

    public static void finishPieceAt(TimedAnimator piece, int x) {
        // elapsed is set before the single update so that it runs at this time; reset follows.
        piece.elapsed = x;
        piece.update(0, 0);
        piece.reset();
    }

    public static void swapViews(Widget old, Widget newView) {
        // This is read before old is detached and moved.
        Widget nextSibling = old.next;
        newView.setParent(old.parent);
        old.setParent(null);
        // newView takes old's place and position; old is left detached at 0,0.
        newView.setPosition(old.x, old.y);
        old.setPosition((short) 0, (short) 0);
        if (nextSibling != null) {
            newView.addChild(nextSibling);
        }
    }

    public static GameScreen3 getInstance2() {
        return (GameScreen3) GameEngine.getInstance();
    }

    /**
     * Scrambles target in place through a 32-entry cycle of the layer 2 table, keeping spaces. It
     * then keeps the drawn width within the wider of source's width and minWidth. source must be
     * at least as long as target.
     */
    public static void mixCharacters(NullTermString target, NullTermString source, int salt, ComponentLoader loader, int minWidth) {
        int width = loader.drawAll(source);
        if (width <= minWidth) {
            width = minWidth;
        }
        NullTermString table = NullTermString.from(TileManager.instance().getLayerLoaded((byte) 2, false).getValue(10));
        int len = target.length();
        for (int i = 0; i < len; ++i) {
            byte ch = target.getByte(i);
            if (ch == 32) continue;
            // + binds tighter than &, so the index wraps into 0..31: index 30 with salt 5 gives 35
            // & 31 = 3.
            target.setByte(i, table.getByte(table.indexOf(ch) + salt & 31));
        }
        // Because 997 is prime, stepping by 997 modulo len reaches every position when len is not
        // a multiple of 997. Once every byte is restored, the width is at most width, which ends
        // the loop.
        if (loader.drawAll(target) > width) {
            int pos = salt;
            // put source characters back until the text fits again
            do {
                pos += 997;
                pos %= len;
                target.setByte(pos, source.getByte(pos));
            } while (loader.drawAll(target) > width);
            // Then len pair swaps follow, skipping any pair with a space, so spaces stay where
            // they were.
            for (int j = 0; j < len; ++j) {
                pos += 997;
                pos %= len;
                int other = (pos + salt) % len;
                byte a = target.getByte(pos);
                byte b = target.getByte(other);
                if (a == 32 || b == 32) continue;
                target.setByte(pos, b);
                target.setByte(other, a);
            }
        }
    }

    public static void activatePiece(TimedAnimator piece) {
        activatePieceAt(piece, 0);
    }

    public static void activatePieceAt(TimedAnimator piece, int x) {
        piece.clearDirty();
        piece.elapsed = x;
        piece.update(0, 0);
    }

    /**
     * Overlap on an axis is the smaller right edge minus the larger left edge, and both axes must
     * be positive. Rectangles that only touch do not count: x 0 width 10 against x 10 gives 10 -
     * 10 = 0.
     */
    public static boolean rectsOverlap(Sprite2 one, short x, short y, short w, short h) {
        short ax = one.getLocalX();
        short ay = one.getLocalY();
        int aMaxX = one.getWidth() + ax;
        int bMaxX = x + w;
        int aMaxY = one.getHeight() + ay;
        int bMaxY = y + h;
        short dx = (short) ((aMaxX < bMaxX ? aMaxX : bMaxX) - (ax > x ? ax : x));
        boolean bl = dx > 0 && (short) ((aMaxY < bMaxY ? aMaxY : bMaxY) - (ay > y ? ay : y)) > 0;
        return bl;
    }

    private static byte readKind(NavigableScreen screen) {
        return ((GameLevel) screen).kind;
    }

    public static TimedAnimator loadPiece(SaveReader reader, int key) {
        TimedAnimator piece = TimedAnimator.cast(reader.getValue(key));
        piece.register();
        piece.update(0, 0);
        piece.reset();
        return piece;
    }

    public static byte getSceneCode() {
        return 35;
    }

    public final void refresh() {
        this.onTick();
    }

    public final boolean isActiveNow() {
        return super.isMenuOpen();
    }

    public final GameLevel getCurrentPiece() {
        return (GameLevel) this.activeScreen;
    }

    public final void clearFlag() {
        this.holdFlag = 0;
    }

    public final ChargeState getBoardState() {
        // viewStack module 1 is read as a ChargeState; modules 0 and 2 are read as Settings and
        // Schedule.
        return (ChargeState) this.viewStack.getModule(1);
    }

    public final SoundController getLoader() {
        return this.resourceLoader;
    }

    public final void markPending() {
        this.needsReset = true;
    }

    public final byte getModeCode() {
        byte f = this.getEngineView().musicTrack == 0 ? (byte) 7 : 8;
        return f;
    }

    public final boolean hasFlag() {
        boolean bl = this.holdFlag != 0;
        return bl;
    }

    public final void updateAndRefresh() {
        SoundController loader = this.resourceLoader;
        if (loader != null) {
            loader.stopSfx();
        }
        this.refreshSession();
    }

    public final Settings getEngineView() {
        return (Settings) this.viewStack.getModule(0);
    }

    public final void loadMenu() {
        SaveReader reader = TileManager.getActiveLayer();
        this.controller = DisplayGroup.cast3(reader.getValue(0));
        this.controller.setParent(this);
        this.controller.bringToFront();
        this.boardSprite = ShapeSprite.fromObject(reader.getValue(2));
        reader.getValue(3);
    }

    private void refreshSession() {
        // firstLaunch is recomputed here. It is true while the menu controller is missing or its
        // size differs from the screen. In that case the controller is hidden, along with a
        // playing level other than kind 10.
        boolean bl = this.controller == null || this.controller.width != GameAccess.getLayout().getScreenWidth() || this.controller.height != GameAccess.getLayout().getScreenHeight();
        this.firstLaunch = bl;
        this.setControllerActive(!this.firstLaunch);
        GameLevel current = this.getCurrentPiece();
        if (current != null && current.isPlaying() && current.kind != 10) {
            current.setVisible(!this.firstLaunch);
        }
    }

    @Override
    public final void onStateChanged() {
        DisplaySetting.getCurrent().reset();
    }

    private void drainPending() {
        // popScreen clears activeScreen only when it pops the bottom screen, so this loop runs
        // until the whole stack is gone.
        while (this.activeScreen != null) {
            NavigableScreen.popScreen(28);
        }
    }

    private void pollInput() {
        this.beginInputPoll();
    }

    private boolean beginInputPoll() {
        this.keyInput.startPaused();
        return this.keyInput.isIdle();
    }

    private boolean endInputPoll() {
        this.keyInput.startPlaying();
        return this.keyInput.isIdle();
    }

    public final void requestExit() {
        this.exitRequested = true;
    }

    @Override
    public final void onTick() {
        GameLevel current = this.getCurrentPiece();
        if (current != null) {
            current.onStart();
        }
    }

    private void initGame() {
        this.initComponents();
        // keyInput is created in initComponents, so this must come after it.
        this.endInputPoll();
        TileManager.instance().getLayer((byte) 36);
        MathUtil.setSeed(GameEngine.nowMillis());
        VibrationManager.getInstance().setEnabled(true);
        Language preferences = Language.getCurrent();
        // A stored level that is not valid falls back to the default before the first level
        // starts.
        if (!Language.isValid(preferences.locale)) {
            preferences.select(Language.getDefault());
        }
        this.startLevel();
    }

    private void initComponents() {
        this.resourceLoader = new SoundController();
        this.keyInput = new FlowController();
        this.ui.keyMap = this.getOverlay();
        this.getEngineView().apply();
    }

    private Schedule getOverlay() {
        return (Schedule) this.viewStack.getModule(2);
    }

    private void startLevel() {
        // Command 23 normally leads to SplashScreen. Pending setting changes turn it into a kind-10
        // GameLevel instead.
        this.handleCommand(23);
    }

    public final void setUiFlag(int key, boolean value) {
        this.ui.adjust(key, value);
    }

    public final void setUiEnabled(boolean enabled) {
        if (!enabled) {
            this.ui.clearAll();
        }
        this.ui.setActive(enabled);
    }

    public final void clearUi() {
        this.ui.clearAll();
    }

    @Override
    public final boolean handleChildEvent(Widget child, int event, int arg) {
        return super.handleChildEvent(child, event, arg);
    }

    public final void handleCommand(int command) {
        // Commands are dropped while a menu is open.
        if (this.isMenuOpen()) {
            return;
        }
        byte kind = -1;
        if (this.getCurrentPiece() != null) {
            kind = this.getCurrentPiece().kind;
        }
        boolean needsAd = kind == 23;
        this.requestFocus();
        boolean settingsChanged = false;
        Language settings = Language.getCurrent();
        if (settings.isPending()) {
            settings.commit();
            settingsChanged = true;
        }
        OptionSelector store = DisplaySetting.getCurrent();
        boolean mainChanged = false;
        if (store.isChanged()) {
            mainChanged = store.isAutomatic();
            settingsChanged = true;
        }
        store.refresh();
        boolean switchScene = handleSpecialInput(command);
        if (needsAd && mainChanged) {
            this.markPending();
        }
        if (settingsChanged && (switchScene && !needsAd || mainChanged)) {
            this.getCurrentPiece().isTutorial = true;
        }
        NavigableScreen newScene = null;
        // Pending changes put a kind-10 GameLevel in front. The original command travels in its
        // pendingCommand, and its startCommand becomes 0.
        if (settingsChanged) {
            if (mainChanged) {
                this.inputHeld = true;
            }
            newScene = new GameLevel((byte) 10);
            ((GameLevel) newScene).pendingCommand = command;
            command = 0;
        }
        if (kind != 10 && !settingsChanged) {
            this.inputHeld = false;
        }
        boolean reset = this.needsReset;
        // A pending reset clears the stack. For scene-switch commands a kind-23 MenuScreen
        // replaces the pop; otherwise sendReset pushes its own screen and normal handling
        // continues.
        if (reset) {
            if (switchScene) {
                this.drainPending();
                newScene = new MenuScreen((byte) 23);
                this.needsReset = false;
            } else {
                this.sendReset();
            }
        }
        if (switchScene && !settingsChanged) {
            // After a reset the stack was drained, so there is nothing left to pop.
            if (!reset) {
                NavigableScreen.popScreen(0);
            }
        } else if (newScene == null) {
            newScene = this.createStateFor(command);
        }
        if (newScene != null) {
            ((GameLevel) newScene).startCommand = command;
            TileManager.instance().setMode(GameScreen3.readKind(newScene));
            newScene.setParent(this);
            NavigableScreen.pushScreen(newScene);
        }
    }

    @Override
    public final void update(int x, int y) {
        // The first tick only advances the stage, and initGame runs on the second. Stage 2 then
        // stays for good.
        if (this.stage == 0) {
            this.stage = 1;
        } else if (this.stage == 1) {
            this.initGame();
            this.stage = 2;
        }
        // The menu is built once, after layer 36 (requested in initGame) has loaded.
        if (this.controller == null && TileManager.instance().isLoaded((byte) 36)) {
            this.loadMenu();
        }
        if (this.exitRequested) {
            this.pollInput();
            this.exitRequested = false;
        }
        super.update(x, y);
    }

    public final void updateSound(boolean enabled) {
        if (this.boardSprite != null) {
            boolean shouldPlay = DisplaySetting.getCurrent().resolveMode() != 2 && enabled;
            this.boardSprite.setVisible(shouldPlay);
        }
    }

    public final void setupViews(boolean enable) {
        SaveReader loaded = TileManager.instance().getLayerLoaded((byte) 34, false);
        Widget overlay = DisplayGroup.cast3(loaded.getValue(0));
        Widget background = ScaledSprite.cast4(loaded.getValue(2));
        // Enabling attaches the background only while firstLaunch is set, then clears it.
        // Disabling detaches both views.
        if (enable) {
            Widget wid = Widget.cast(loaded.getValue(1));
            wid.setPosition((short) GameAccess.getLayout().getParamI(), (short) GameAccess.getLayout().getParamJ());
            background.setBounds((short) 0, (short) 0, (short) GameAccess.getLayout().getScreenWidth(), (short) GameAccess.getLayout().getScreenHeight());
            if (this.firstLaunch) {
                background.setParent(this);
                this.firstLaunch = false;
            }
            overlay.setParent(this);
        } else {
            overlay.setParent(null);
            background.setParent(null);
        }
    }

    public final void setControllerActive(boolean selected) {
        if (this.controller != null) {
            this.controller.setVisible(selected);
        }
    }
}
