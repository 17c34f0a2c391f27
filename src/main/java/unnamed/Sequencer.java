package unnamed;

public final class Sequencer {

    public ActionSequencer current;
    public short state = 0;

    private ActionSequencer finish(ActionSequencer session) {
        this.current = null;
        // State 3 is terminal. After that, advance returns null and the session is handed out only
        // once.
        this.state = 3;
        return session;
    }

    private ActionSequencer advance() {
        ActionSequencer session = this.current;
        // The first call resets the session before the phase is checked.
        if (this.state == 0) {
            session.reset();
            this.state = 1;
        }
        if (this.state == 1) {
            short phase = session.status;
            // Phase 4 keeps waiting. Phase 1 gets halted, and it finishes only if halting moved
            // the phase off 1.
            if (phase != 4) {
                if (phase == 1) {
                    session.halt();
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

    public final void start(NullTermString text, int[] data, int first, int second) {
        this.current = new ActionSequencer();
        this.current.setup(text, data, first, second);
    }
}
