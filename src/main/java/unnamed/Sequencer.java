package unnamed;

public final class Sequencer {

    public ActionSequencer session;
    public short state = 0;

    private ActionSequencer finish(ActionSequencer session) {
        this.session = null;
        // State 3 is terminal. After that, advance returns null and the session is handed out only
        // once.
        this.state = 3;
        return session;
    }

    private ActionSequencer advance() {
        ActionSequencer session = this.session;
        // The first call starts reading the session before the phase is checked.
        if (this.state == 0) {
            session.startRead();
            this.state = 1;
        }
        if (this.state == 1) {
            short phase = session.status;
            // Phase 4 keeps waiting. Phase 1 (no file) starts a write, and it finishes only if that
            // moved the phase off 1.
            if (phase != 4) {
                if (phase == 1) {
                    session.startWrite();
                    phase = session.status;
                }
                if (phase != 1) {
                    return finish(session);
                }
            }
        }
        return null;
    }

    public final ActionSequencer next() {
        return advance();
    }

    public final void start(NullTermString fileName, int[] sizes, int count, int version) {
        this.session = new ActionSequencer();
        this.session.setup(fileName, sizes, count, version);
    }
}
