package unnamed;

/**
 * Drives a save/restore flow over an {@link ActionSequencer} session, advancing the state
 * machine in {@link #update(int, int)}.
 *
 * <p>A flow begins when {@link #startLoad()} or {@link #startSave()} sets the mode and
 * puts the controller in state {@code 1}.
 *
 * <p>States ({@link #state}):
 * <ul>
 *   <li>{@code 0} - idle.</li>
 *   <li>{@code 1} - if there is no session, or its {@code phase} is 5, start an opener over
 *       {@code "app.bin"} and go to {@code 2}; otherwise go to the mode's state
 *       ({@link #stateForMode()}).</li>
 *   <li>{@code 2} - {@link #attachSession()}: wait for the opener to produce a session, then
 *       go to the mode's state.</li>
 *   <li>{@code 3} - {@link #load()}: apply mode {@code 0} to the session, then go idle.</li>
 *   <li>{@code 4} - {@link #save()}: if the session's {@code phase} is non-zero, apply mode
 *       {@code 1}, start the session and go to {@code 5}; otherwise go idle.</li>
 *   <li>{@code 5} - {@link #checkDone()}: wait until the session's {@code phase} is 3, then
 *       go idle.</li>
 * </ul>
 */
public final class FlowController extends Component {
    /** Current session; dropped by {@link #openSaveFile} before a new opener is started. */
    public ActionSequencer session;
    /** Pending opener; its result becomes the session in state 2. */
    public Sequencer opener;

    /** 0 = idle; otherwise the flow requested by {@link #startLoad} (1) or {@link #startSave} (2). */
    public short mode = 0;
    /** State machine position; see class doc for the transition table. */
    public short state = 0;

    /**
     * Runs the three view modules, the main screen's option selector and the current
     * difficulty settings over slot 0 of the session.
     *
     * <p>Mode {@code 0} takes the slot through {@code returnItem} and does nothing unless its
     * flag is set. Any other mode takes it through {@code takeItem} and sets its flag afterwards.
     */
    private void applyMode(short mode) {
        // Mode 0 uses returnItem with readFrom, applyFrom and load, while other modes use takeItem
        // with writeTo (modules and screen) and save. Both directions visit the parts in the same
        // order, so they see the same slot layout.
        ActionSequencer session = this.session;
        ModuleList modules = getGame().modules;
        int slotID = 0;
        boolean direction = (mode == 0);
        BufferStream buffer = (direction ? session.returnItem(slotID) : session.takeItem(slotID));
        boolean flag = !direction;
        // Mode 0 skips the slot unless a non-zero mode has set its flag, so an unfilled slot never
        // reaches the modules.
        if (!direction || buffer.flagValue) {
            // Null modules among the first three are skipped in both directions.
            for (int i = 0; i < 3; i++) {
                StateCodec module = modules.getModule(i);
                if (module != null) {
                    if (direction) {
                        module.readFrom(buffer);
                    } else {
                        module.writeTo(buffer);
                    }
                }
            }
            OptionSelector screen2 = MainScreen.getCurrent();
            if (direction) {
                screen2.applyFrom(buffer);
            } else {
                screen2.writeTo(buffer);
            }
            Difficulty settings = Difficulty.getCurrent();
            if (direction) {
                settings.load(buffer);
            } else {
                settings.save(buffer);
            }
            // The flag is set only after every part has been written, which marks the slot as
            // complete.
            if (flag) {
                buffer.setFlag(true);
            }
        }
    }

    private void startMode(short mode) {
        this.mode = (short)mode;
        this.state = (short)1;
        // This runs the first tick at once, so state 1 and any states it chains into happen inside
        // the start call.
        this.restart();
    }

    private void openSaveFile() {
        if (session != null) {
            // The old session's stream is closed before the reference is dropped.
            session.closeStream();
            session = null;
        }
        NullTermString path = GameEngine.getFilesPathBuffer().withSuffix(ByteStrings.toBytes("/app.bin"));
        int[] labels = {8487};
        opener = new Sequencer();
        opener.start(path, labels, 1, 253963);
    }

    /**
     * This gives the next state for the mode: mode 1 goes to 3 and mode 2 goes to 4. Any other
     * mode gives 6, which update has no block for.
     */
    private short stateForMode() {
        short value;
        if (mode == 1) {
            value = (short)3;
        }
        else if (mode == 2) {
            value = (short)4;
        }
        else {
            value = (short)6;
        }
        return value;
    }

    private void restart() {
        this.update(0, 0);
    }

    private static App getGame() {
        return App.getInstance();
    }

    private void checkState() {
        if ((session == null) || (session.status == 5)) {
            openSaveFile();
            state = (short)2;
        }
        else {
            state = stateForMode();
        }
    }

    private void attachSession() {
        // next() yields null while the opener is pending, so the state stays 2 and is tried again
        // each tick.
        session = opener.next();
        if (session != null) {
            state = stateForMode();
            opener = null;
        }
    }

    private void load() {
        applyMode((short)0);
        clearState();
    }

    private void save() {
        ActionSequencer action = session;
        // A session in phase 0 is left untouched and the flow ends.
        if (action.status != 0) {
            applyMode((short)1);
            action.save();
            state = (short)5;
        }
        else {
            clearState();
        }
    }

    private void checkDone() {
        if (session.status == 3) {
            clearState();
        }
    }

    private void clearState() {
        mode = (short)0;
        state = (short)0;
    }

    /** Begin flow 1 unless it is already the current mode. */
    public final void startLoad() {
        // A different mode restarts the flow at state 1, even while another flow is running.
        if (mode != 1) {
            startMode((short)1);
        }
    }

    /** Begin flow 2 unless it is already the current mode. */
    public final void startSave() {
        if (mode != 2) {
            startMode((short)2);
        }
    }

    /** @return true iff this controller is idle ({@code mode == 0}). */
    public final boolean isIdle() {
        return this.mode == 0;
    }

    /**
     * One tick of the flow. Each {@code if} block runs if the current {@link #state} matches
     * its constant; several can run in a single tick when an earlier block moves the state to
     * a later one (e.g. state 1 into state 2).
     */
    @Override
    public final void update(int extra, int dt) {
        // The checks run in ascending order so one tick can chain 1 to 2, then to 3 or 4, and 4 to
        // 5.
        if (state == 1) {
            checkState();
        }
        if (state == 2) {
            attachSession();
        }
        if (state == 3) {
            load();
        }
        if (state == 4) {
            save();
        }
        if (state == 5) {
            checkDone();
        }
    }
}
