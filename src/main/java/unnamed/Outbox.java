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
        // The buffer is appended to an empty string, and the copy is read back into it.
        NullTermString result = wrapper.withSuffix(buffer);
        buffer.assign(result);
    }

}
