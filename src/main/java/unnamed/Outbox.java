package unnamed;

public final class Outbox {

    public NullTermString buffer;

    public Outbox() {
        this.buffer = new NullTermString();
        new String();
    }

    public final void send(Message message) {
        buffer.readFrom(message);
        Message wrapper = GameEngine.newEmptyBuffer();
        // The buffer is prepended to an empty message, and the result is read back into it.
        Message result = wrapper.prepend(buffer);
        buffer.readFrom(result);
    }

}
