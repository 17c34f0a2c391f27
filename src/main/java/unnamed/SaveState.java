/*
 * Holds an Outbox; load skips one leading int, then reads a fresh Outbox from the reader.
 */
package unnamed;

public final class SaveState {
    public Outbox state = new Outbox();

    public final static SaveState cast(final Object obj) {
        return (SaveState)obj;
    }
    public final void load(SaveReader reader) {
        reader.readIntValueRaw();
        this.state = new Outbox();
        this.state.readFrom(reader);
    }

}
