package unnamed;

public final class Outbox {

    public NullTermString buffer;

    public Outbox() {
        this.buffer = new NullTermString();
        new String();
    }

    public final void send(SaveReader message) {
        buffer.readFrom(message);
        NullTermString wrapper = GameEngine.newEmptyBuffer();
        // The buffer is prepended to an empty message, and the result is read back into it.
        NullTermString result = wrapper.prepend(buffer);
        buffer.assign(result);
    }

}
