package unnamed;

public final class Outbox {

    public NullTermString fileName;

    public Outbox() {
        this.fileName = new NullTermString();
    }

    public final void readFrom(SaveReader reader) {
        fileName.readFrom(reader);
        NullTermString empty = GameEngine.newEmptyBuffer();
        // The name is appended to an empty string, and the copy is read back into it.
        NullTermString result = empty.withSuffix(fileName);
        fileName.assign(result);
    }

}
