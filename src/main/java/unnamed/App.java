/*
 * App is the engine's root object. It builds its helpers, turns numeric commands into screens on a
 * stack, and spreads start-up across frames. The constructor makes the key forwarder, tile
 * manager, difficulty and main screen, and attaches the background views. update moves stage from
 * 0 to 1 to 2, running initGame once; it then builds the menu once layer 36 has loaded and runs
 * any requested save before the engine's own update. handleCommand is the navigation entry: it
 * commits pending settings, may put a kind-10 GameLevel in front, handles a pending reset, and
 * then pops the top screen or pushes one built by createScreenFor.
 */
package unnamed;

public final class App
        extends GameEngine {
    /**
     * Null until initComponents runs on the second update; updateAndRefresh checks for that.
     */
    public SoundController sound;
    /**
     * Set by markPending and acted on by the next handleCommand, which clears it through sendReset
     * or its scene-switch branch.
     */
    public boolean needsReset;
    public ShapeSprite boardSprite;
    /**
     * Set by requestSave and used by the next update, so several requests in one frame give a
     * single save.
     */
    public boolean saveRequested;
    /**
     * Set when a main-screen change was automatic. Cleared by a command that brings no pending
     * changes while the current level is not kind 10.
     */
    public boolean inputHeld;
    /**
     * Built by loadMenu once layer 36 has loaded. While null, refreshSession sets firstLaunch and
     * setMenuVisible does nothing.
     */
    public DisplayGroup menu;
    public FlowController saveFlow;
    /**
     * 0 and 1 are the two start-up frames; 2 stays from then on.
     */
    public int stage = 0;
    /**
     * 1 after command 55 and 0 after command 16 or clearFlag; hasFlag reads it.
     */
    public byte holdFlag = 0;
    public boolean firstLaunch = true;
    public KeyForwarder keyForwarder;
    public TileManager tileManager;
    public Difficulty preferences;
    public MainScreen mainScreen;
    public ModuleList modules;

    public App() {
        new ClockText();
        this.keyForwarder = new KeyForwarder();
        this.tileManager = new TileManager();
        this.preferences = new Difficulty();
        this.mainScreen = new MainScreen();
        this.register();
        this.setKeySlot(20, 0);
        this.setKeySlot(26, 0);
        // modules must exist before initComponents, which reads the key bindings and settings from
        // it.
        this.modules = new ModuleList();
        // This runs while firstLaunch is still true, so the background is attached here and the
        // flag is cleared.
        this.setupViews(true);
    }

    public static boolean isDemoMode() {
        return false;
    }

    private void sendReset() {
        // The kind -23 BonusLevel is pushed directly. It gets neither the startCommand nor the
        // TileManager mode that handleCommand sets on the screens it pushes.
        this.popAllScreens();
        BonusLevel bonusLevel = new BonusLevel((byte) -23);
        bonusLevel.setParent(this);
        NavigableScreen.pushScreen(bonusLevel);
        this.needsReset = false;
    }

    public static void releaseSlots() {
        // Layers 6 and 5 are released only if unused; resetBoardState releases layer 6 alone.
        TileManager.instance().releaseIfUnused((byte) 6);
        TileManager.instance().releaseIfUnused((byte) 5);
    }

    public static ComponentLoader createFont() {
        return ComponentLoader.cast(TileManager.instance().getLayerLoaded((byte) 0, false).getValue(2));
    }

    private static boolean popsScreen(int command) {
        // For these commands handleCommand pops the top screen instead of building a new one.
        return command == 1 || command == 21 || command == 35 || command == 31;
    }

    private byte resultKindForPhase() {
        byte kind;
        // Phases 0, 1 and 2 map to codes 13, 14 and 15; any other phase gives -1.
        switch (this.getBoardState().phase) {
            case 0: {
                kind = 13;
                break;
            }
            case 1: {
                kind = 14;
                break;
            }
            case 2: {
                kind = 15;
                break;
            }
            default: {
                kind = -1;
                break;
            }
        }
        return kind;
    }

    /**
     * Some commands chain: 55 builds the screen for 54, 43 for 16, 48 for 18, and 32 for 42 or 16.
     * A command with no case returns null, and handleCommand then pushes nothing.
     */
    private NavigableScreen createScreenFor(int arg) {
        NavigableScreen screen = null;
        ChargeState boardState = this.getBoardState();
        switch (arg) {
            case 51: {
                // Command 51 refreshes the board state and then resetBoardState drains the stack,
                // so the PlayScreen becomes the only screen once handleCommand pushes it.
                boardState.refresh();
                this.resetBoardState();
                screen = new PlayScreen((byte) 19);
                break;
            }
            case 55: {
                boardState.dispatchPhase();
                // Example: command 55 dispatches the phase and gets its kind-17 GameScreen from
                // the case for 54.
                screen = this.createScreenFor(54);
                // This is set after the nested call and is cleared again only by command 16.
                this.holdFlag = 1;
                break;
            }
            case 43: {
                // The current phase is marked enabled first. Going through 16 then clears holdFlag
                // and empties the stack before the PlayScreen is made.
                boardState.markEnabled(boardState.phase);
                boardState.refresh();
                screen = this.createScreenFor(16);
                break;
            }
            case 32: {
                boardState.dispatchPhase();
                if (this.isInIdleState()) {
                    // In mode 2 with the current phase already set the board is not idle, so 32
                    // refreshes and goes through 16 to a PlayScreen instead.
                    screen = this.createScreenFor(42);
                    break;
                }
                boardState.refresh();
                screen = this.createScreenFor(16);
                break;
            }
            case 26:
            case 71: {
                // 26 and 71 build the same dialog except for the third argument, 28 for command 26
                // and 29 for command 71.
                screen = new DialogScreen((byte) 28, 27, arg == 26 ? 28 : 29, 19, 4, 18, 1, true, 1, 6, 1);
                break;
            }
            case 18: {
                screen = new SettingsMenu((byte) 26, false);
                break;
            }
            case 20: {
                screen = new BonusLevel((byte) 12);
                break;
            }
            case 61: {
                screen = new SlotLevel((byte) 20);
                break;
            }
            case 27: {
                screen = new DialogScreen((byte) 28, 30, 31, 21, 0, 20, 6, false, 0, 0, 0);
                break;
            }
            case 54: {
                screen = new GameScreen((byte) 17);
                break;
            }
            case 29:
            case 36: {
                screen = new BonusLevel((byte) 21);
                break;
            }
            case 30: {
                screen = new BonusLevel((byte) 22);
                break;
            }
            case 3: {
                // applyPhase runs before the stack is drained, and the kind-23 BonusLevel becomes
                // the only screen. This is the same kind that handleCommand's reset branch builds.
                boardState.applyPhase();
                this.popAllScreens();
                screen = new BonusLevel((byte) 23);
                break;
            }
            case 22: {
                screen = new BonusLevel((byte) 27);
                break;
            }
            case 33: {
                screen = new DialogScreen((byte) 28, 32, 33, 19, 4, 18, 1, true, 1, 35, 0);
                break;
            }
            case 25: {
                screen = new DialogScreen((byte) 28, 25, 26, 19, 4, 18, 1, true, 1, 3, 1);
                break;
            }
            case 47: {
                screen = new SettingsMenu((byte) 26, true);
                break;
            }
            case 23: {
                screen = new GameScreen2((byte) 4);
                break;
            }
            case 40: {
                // The kind follows the board phase: phase 1 gives a ResultScreen of kind 14, and a
                // phase past 2 gives kind -1.
                screen = new ResultScreen(this.resultKindForPhase());
                break;
            }
            case 42: {
                screen = new BonusLevel((byte) 25);
                break;
            }
            case 16: {
                // 16 is the only command that clears holdFlag. Like 51, it also stops effects and
                // empties the stack.
                this.clearFlag();
                this.resetBoardState();
                screen = new PlayScreen((byte) 19);
                break;
            }
            case 48: {
                // sendReset drains the stack and pushes its kind -23 BonusLevel itself. The
                // SettingsMenu from 18 is returned for handleCommand to push on top of it.
                this.sendReset();
                screen = this.createScreenFor(18);
                break;
            }
            case 50: {
                screen = new DialogScreen((byte) 28, 34, 35, 19, 4, 21, 0, true, 3, 51, 1);
                break;
            }
            case 19: {
                screen = new GameLevel((byte) 11);
                break;
            }
            case 17: {
                // As the last case it needs no break; any command without a case leaves screen
                // null.
                screen = new GameLevel((byte) 24);
            }
        }
        return screen;
    }

    private boolean isInIdleState() {
        ChargeState cs = this.getBoardState();
        byte mode = cs.mode;
        // && binds tighter than ||, so idle means mode 0, or mode 2 while the current phase is
        // unfinished.
        return mode == 0 || mode == 2 && !cs.isSet(cs.phase);
    }

    private void resetBoardState() {
        // Needs sound, so it works only after initGame has run initComponents.
        this.sound.stopSfx();
        this.popAllScreens();
        TileManager.instance().releaseIfUnused((byte) 6);
    }

    public static void finishAnimator(TimedAnimator animator) {
        finishAnimatorAt(animator, 0);
    }

    public static void finishAnimatorAt(TimedAnimator animator, int time) {
        // elapsed is set before the single update so that it runs at this time; reset follows.
        animator.elapsed = time;
        animator.update(0, 0);
        animator.reset();
    }

    public static void swapViews(Widget old, Widget newView) {
        // This is read before old is detached and moved.
        Widget nextSibling = old.next;
        // newView joins old's parent before old leaves it, then moves before old's former next
        // sibling. When old was last, newView stays where setParent put it.
        newView.setParent(old.parent);
        old.setParent(null);
        // newView takes old's place and position; old is left detached at 0,0.
        newView.setPosition(old.x, old.y);
        old.setPosition((short) 0, (short) 0);
        if (nextSibling != null) {
            newView.moveBefore(nextSibling);
        }
    }

    public static App getInstance() {
        return (App) GameEngine.getInstance();
    }

    /**
     * Scrambles target in place through a 32-entry cycle of the layer 2 table, keeping spaces. It
     * then keeps the drawn width within the wider of source's width and minWidth. source must be
     * at least as long as target.
     */
    public static void mixCharacters(NullTermString target, NullTermString source, int salt, ComponentLoader loader, int minWidth) {
        // The limit is measured on source, the text before scrambling.
        int width = loader.textWidth(source);
        if (width <= minWidth) {
            width = minWidth;
        }
        NullTermString table = NullTermString.from(TileManager.instance().getLayerLoaded((byte) 2, false).getValue(10));
        int len = target.length();
        for (int i = 0; i < len; ++i) {
            byte ch = target.getByte(i);
            // Each other byte is replaced by the table byte salt places further on in the 32-entry
            // cycle.
            if (ch == 32) continue;
            // + binds tighter than &, so the index wraps into 0..31: index 30 with salt 5 gives 35
            // & 31 = 3.
            target.setByte(i, table.getByte(table.indexOf(ch) + salt & 31));
        }
        // Because 997 is prime, stepping by 997 modulo len reaches every position when len is not
        // a multiple of 997. Once every byte is restored, the width is at most width, which ends
        // the loop.
        if (loader.textWidth(target) > width) {
            // The first restored position is (salt + 997) % len: with salt 5 and len 12, 1002 % 12
            // = 6.
            int pos = salt;
            // put source characters back until the text fits again
            do {
                pos += 997;
                pos %= len;
                // One byte per turn is copied back from source, so the loop restores the fewest
                // bytes this stepping order allows.
                target.setByte(pos, source.getByte(pos));
            } while (loader.textWidth(target) > width);
            // Then len pair swaps follow, skipping any pair with a space, so spaces stay where
            // they were.
            for (int j = 0; j < len; ++j) {
                pos += 997;
                pos %= len;
                // The partner is salt places on: with len 12, salt 5 and pos 6 it is 11. When salt
                // is a multiple of len the partner is pos itself and nothing changes.
                int other = (pos + salt) % len;
                byte a = target.getByte(pos);
                byte b = target.getByte(other);
                if (a == 32 || b == 32) continue;
                target.setByte(pos, b);
                target.setByte(other, a);
            }
        }
    }

    public static void activateAnimator(TimedAnimator animator) {
        activateAnimatorAt(animator, 0);
    }

    public static void activateAnimatorAt(TimedAnimator animator, int time) {
        // Unlike finishAnimatorAt, start comes first and there is no reset, so the animator keeps
        // running from time.
        animator.start();
        animator.elapsed = time;
        animator.update(0, 0);
    }

    /**
     * Overlap on an axis is the smaller right edge minus the larger left edge, and both axes must
     * be positive. Rectangles that only touch do not count: x 0 width 10 against x 10 gives 10 -
     * 10 = 0.
     */
    public static boolean rectsOverlap(Sprite2 one, short x, short y, short w, short h) {
        short ax = one.getLocalX();
        short ay = one.getLocalY();
        // Right and bottom edges are added in int; only the differences are cast back to short.
        int aMaxX = one.getWidth() + ax;
        int bMaxX = x + w;
        int aMaxY = one.getHeight() + ay;
        int bMaxY = y + h;
        short dx = (short) ((aMaxX < bMaxX ? aMaxX : bMaxX) - (ax > x ? ax : x));
        // The y overlap is computed only when the x overlap is positive.
        return dx > 0 && (short) ((aMaxY < bMaxY ? aMaxY : bMaxY) - (ay > y ? ay : y)) > 0;
    }

    private static byte readKind(NavigableScreen screen) {
        // The cast throws ClassCastException for any screen that is not a GameLevel.
        return ((GameLevel) screen).kind;
    }

    public static TimedAnimator loadAnimator(SaveReader reader, int key) {
        TimedAnimator animator = TimedAnimator.cast(reader.getValue(key));
        // The animator is registered on the timeline, updated once at its current elapsed time and
        // reset. This matches finishAnimator except that elapsed is left as read.
        animator.register();
        animator.update(0, 0);
        animator.reset();
        return animator;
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

    public final GameLevel getCurrentLevel() {
        return (GameLevel) this.activeScreen;
    }

    public final void clearFlag() {
        this.holdFlag = 0;
    }

    public final ChargeState getBoardState() {
        // Module 1 is read as a ChargeState; modules 0 and 2 are read as Settings and
        // Schedule.
        return (ChargeState) this.modules.getModule(1);
    }

    public final SoundController getSound() {
        return this.sound;
    }

    public final void markPending() {
        this.needsReset = true;
    }

    public final byte getModeCode() {
        // musicTrack 0 gives 7; any other track gives 8.
        return this.getSettings().musicTrack == 0 ? (byte) 7 : 8;
    }

    public final boolean hasFlag() {
        return this.holdFlag != 0;
    }

    public final void updateAndRefresh() {
        SoundController sound = this.sound;
        if (sound != null) {
            sound.stopSfx();
        }
        // Effects stop before refreshSession recomputes firstLaunch and the visibility of the menu
        // and level.
        this.refreshSession();
    }

    public final Settings getSettings() {
        return (Settings) this.modules.getModule(0);
    }

    public final void loadMenu() {
        SaveReader reader = TileManager.getActiveLayer();
        this.menu = DisplayGroup.cast(reader.getValue(0));
        this.menu.setParent(this);
        this.menu.sendToBack();
        this.boardSprite = ShapeSprite.fromObject(reader.getValue(2));
        reader.getValue(3);
    }

    private void refreshSession() {
        // firstLaunch is recomputed here. It is true while the menu is missing or its
        // size differs from the screen. In that case the menu is hidden, along with a
        // playing level other than kind 10.
        this.firstLaunch = this.menu == null || this.menu.width != GameAccess.getLayout().getScreenWidth() || this.menu.height != GameAccess.getLayout().getScreenHeight();
        this.setMenuVisible(!this.firstLaunch);
        GameLevel current = this.getCurrentLevel();
        // Kind-10 levels, which handleCommand puts in front for pending changes, keep their own
        // visibility.
        if (current != null && current.isPlaying() && current.kind != 10) {
            current.setVisible(!this.firstLaunch);
        }
    }

    @Override
    public final void onStateChanged() {
        MainScreen.getCurrent().reset();
    }

    private void popAllScreens() {
        // popScreen clears activeScreen only when it pops the bottom screen, so this loop runs
        // until the whole stack is gone.
        while (this.activeScreen != null) {
            NavigableScreen.popScreen(28);
        }
    }

    private void save() {
        // Whether saveFlow is idle afterwards is ignored here.
        this.startSave();
    }

    private boolean startSave() {
        this.saveFlow.startSave();
        return this.saveFlow.isIdle();
    }

    private boolean startLoad() {
        this.saveFlow.startLoad();
        return this.saveFlow.isIdle();
    }

    public final void requestSave() {
        this.saveRequested = true;
    }

    @Override
    public final void onTick() {
        GameLevel current = this.getCurrentLevel();
        if (current != null) {
            // With no current level this does nothing; refresh reaches here too.
            current.onStart();
        }
    }

    private void initGame() {
        this.initComponents();
        // saveFlow is created in initComponents, so this must come after it.
        this.startLoad();
        // Requests the menu's layer; update polls isLoaded for layer 36 and builds the menu once
        // it arrives.
        TileManager.instance().getLayer((byte) 36);
        // The random seed comes from the clock, so each launch differs.
        MathUtil.setSeed(GameEngine.nowMillis());
        VibrationManager.getInstance().setEnabled(true);
        Difficulty preferences = Difficulty.getCurrent();
        // A stored level that is not valid falls back to the default before the first level
        // starts.
        if (!Difficulty.isValid(preferences.locale)) {
            preferences.select(Difficulty.getDefault());
        }
        // Runs last, after the preferences have been checked, so command 23 sees a valid locale.
        this.startLevel();
    }

    private void initComponents() {
        this.sound = new SoundController();
        this.saveFlow = new FlowController();
        this.keyForwarder.keyMap = this.getKeyBindings();
        // Settings are applied after sound and saveFlow exist.
        this.getSettings().apply();
    }

    private Schedule getKeyBindings() {
        return (Schedule) this.modules.getModule(2);
    }

    private void startLevel() {
        // Command 23 normally leads to GameScreen2. Pending setting changes turn it into a kind-10
        // GameLevel instead.
        this.handleCommand(23);
    }

    public final void forwardKey(int key, boolean released) {
        this.keyForwarder.adjust(key, released);
    }

    public final void setKeysEnabled(boolean enabled) {
        if (!enabled) {
            // Disabling clears held keys first so none stay pressed; enabling keeps the current
            // state.
            this.keyForwarder.clearAll();
        }
        this.keyForwarder.setActive(enabled);
    }

    public final void releaseKeys() {
        this.keyForwarder.clearAll();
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
        // kind stays -1 when no level is current.
        if (this.getCurrentLevel() != null) {
            kind = this.getCurrentLevel().kind;
        }
        // Only a current kind-23 level sets needsAd.
        boolean needsAd = kind == 23;
        this.requestFocus();
        boolean settingsChanged = false;
        Difficulty settings = Difficulty.getCurrent();
        if (settings.isPending()) {
            settings.commit();
            settingsChanged = true;
        }
        OptionSelector store = MainScreen.getCurrent();
        boolean mainChanged = false;
        // A changed store always counts as a settings change, but mainChanged is true only when
        // the store is also automatic.
        if (store.isChanged()) {
            mainChanged = store.isAutomatic();
            settingsChanged = true;
        }
        store.refresh();
        boolean switchScene = popsScreen(command);
        if (needsAd && mainChanged) {
            // markPending sets needsReset, which is read below, so the reset happens in this same
            // call.
            this.markPending();
        }
        if (settingsChanged && (switchScene && !needsAd || mainChanged)) {
            // Example: command 1 from a level of kind other than 23, with a pending difficulty,
            // marks the current level as tutorial before it is popped or covered.
            this.getCurrentLevel().isTutorial = true;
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
        // A pending reset clears the stack. For scene-switch commands a kind-23 BonusLevel
        // replaces the pop; otherwise sendReset pushes its own screen and normal handling
        // continues.
        if (reset) {
            if (switchScene) {
                this.popAllScreens();
                newScene = new BonusLevel((byte) 23);
                this.needsReset = false;
            } else {
                this.sendReset();
            }
        }
        // With settings changed, a scene-switch command does not pop here; the kind-10 level
        // carries the command instead.
        if (switchScene && !settingsChanged) {
            // After a reset the stack was drained, so there is nothing left to pop.
            if (!reset) {
                NavigableScreen.popScreen(0);
            }
        } else if (newScene == null) {
            // Only reached with no pending changes and no reset scene, so the command alone picks
            // the screen.
            newScene = this.createScreenFor(command);
        }
        if (newScene != null) {
            ((GameLevel) newScene).startCommand = command;
            // The TileManager mode takes the new screen's kind before the screen is parented and
            // pushed.
            TileManager.instance().setMode(App.readKind(newScene));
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
        if (this.menu == null && TileManager.instance().isLoaded((byte) 36)) {
            this.loadMenu();
        }
        if (this.saveRequested) {
            this.save();
            // The flag is cleared after save returns, so a request made during the save is
            // dropped.
            this.saveRequested = false;
        }
        // The engine's own update runs last, after start-up, menu loading and saving.
        super.update(x, y);
    }

    public final void updateSound(boolean enabled) {
        if (this.boardSprite != null) {
            // A resolveMode of 2 hides the board sprite whatever enabled is.
            boolean shouldPlay = MainScreen.getCurrent().resolveMode() != 2 && enabled;
            this.boardSprite.setVisible(shouldPlay);
        }
    }

    public final void setupViews(boolean enable) {
        SaveReader loaded = TileManager.instance().getLayerLoaded((byte) 34, false);
        Widget overlay = DisplayGroup.cast(loaded.getValue(0));
        Widget background = ScaledSprite.cast(loaded.getValue(2));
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
            // The overlay is attached on every enable, while the background is attached only on
            // the first one.
            overlay.setParent(this);
        } else {
            overlay.setParent(null);
            background.setParent(null);
        }
    }

    public final void setMenuVisible(boolean visible) {
        if (this.menu != null) {
            this.menu.setVisible(visible);
        }
    }
}
