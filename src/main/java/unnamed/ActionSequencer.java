/*
 * Loads and saves a fixed set of byte buffers as one record in a named RecordStream, run as a
 * state machine stepped by update. setup sizes the buffers, then startRead, startWrite or save
 * choose a first state and step it at once; later update calls poll the stream until it is loaded,
 * read or write the record, close it and wait for it to unload before returning to state 0. status
 * is 4 while a run is in progress and 3 after success, while 1 and 2 mark a missing file or a bad
 * or out-of-date record.
 */
package unnamed;

public final class ActionSequencer extends Component {
    public int counter;
    public NullTermString fileName;
    public BufferStream[] items = null;
    public RecordStream stream;
    public int itemCount;
    public short state = 0;
    public short status = 6;
    public int version;

    /**
     * Hands out buffer i with index 1, where returnItem sets index 0.
     */
    public final BufferStream takeItem(int i) {
        this.items[i].setIndex((short) 1);
        return this.items[i];
    }

    public final void startRead() {
        this.clearFlags();
        this.state = 1;
        this.status = 4;
        this.restartUpdate();
    }

    public final void setup(NullTermString name, int[] sizes, int n, int version) {
        this.fileName = new NullTermString(name);
        this.itemCount = (byte) n;
        this.version = version;
        this.items = new BufferStream[n];
        for (int i = 0; i < n; ++i) {
            this.items[i] = new BufferStream();
            this.items[i].allocate(sizes[i]);
        }
    }

    public final BufferStream returnItem(int i) {
        this.items[i].setIndex((short) 0);
        return this.items[i];
    }

    public final void save() {
        // With nothing dirty no stream is opened and the run counts as done at once; with no items
        // this path is always taken.
        if (hasDirtyItem()) {
            this.status = 4;
            this.state = 4;
            this.openStream((byte) 1);
            this.restartUpdate();
        } else {
            this.status = 3;
        }
    }

    public final void closeStream() {
        if (this.stream != null) {
            this.stream.close();
        }
    }

    public final void startWrite() {
        this.clearFlags();
        this.state = 2;
        this.status = 4;
        this.restartUpdate();
    }

    // Advances the read/write state machine by one step.
    @Override
    public final void update(int x, int y) {
        // The checks run in this fixed order, so a state set by one step is handled later in the
        // same call when it comes after: a read can go 1, 3, 8, 6, 0 and a write 2, 4, 7, 6, 0 in
        // one call if the stream reports loaded at once.
        if (this.state == 1) {
            this.beginRead();
        }
        if (this.state == 2) {
            this.beginWrite();
        }
        if (this.state == 3) {
            this.awaitReadReady();
        }
        if (this.state == 8) {
            this.readRecord();
        }
        if (this.state == 4) {
            this.awaitWriteReady();
        }
        if (this.state == 7) {
            this.writeRecord();
        }
        if (this.state == 6) {
            this.releaseStream();
        }
        if (this.state == 0) {
            this.unregister();
        }
    }

    private void openStream(byte mode) {
        this.stream = new RecordStream(this.fileName, mode, this.totalSize());
    }

    private boolean hasDirtyItem() {
        boolean bl = false;
        for (int i = 0; i < this.itemCount; ++i) {
            if (!this.items[i].dirty) continue;
            bl = true;
            break;
        }
        return bl;
    }

    private int readCounter() {
        return this.stream.readInt();
    }

    private void writeCounter() {
        // Pre-increments, so each saved record carries one more than the counter last read or
        // written.
        this.stream.writeInt(++this.counter);
    }

    private int readVersion() {
        return this.stream.readInt();
    }

    private void writeVersion() {
        this.stream.writeInt(this.version);
    }

    private void readItems() {
        int i = 0;
        while (i < this.itemCount) {
            this.items[i].readFrom(this.stream);
            ++i;
        }
    }

    private void writeItems() {
        for (int i = 0; i < this.itemCount; ++i) {
            this.items[i].writeTo(this.stream);
        }
    }

    private void beginRead() {
        // A missing record ends the run with status 1 without opening a stream.
        if (RecordStream.canOpen(this.fileName)) {
            this.state = 3;
            this.openStream((byte) 0);
        } else {
            this.status = 1;
            this.state = 0;
        }
    }

    private void beginWrite() {
        this.state = 4;
        this.openStream((byte) 1);
    }

    private void writeRecord() {
        // This must match the read order in readRecord: version, counter, items.
        this.writeVersion();
        this.writeCounter();
        this.writeItems();
        this.stream.close();
        this.state = 6;
    }

    private void readRecord() {
        if (this.stream.valid) {
            int n = this.readVersion();
            // The counter is taken even when the version differs, so the next write continues
            // numbering from the stored value.
            this.counter = this.readCounter();
            if (n == this.version) {
                this.readItems();
            } else {
                // The buffers are left unread and their flags cleared, and status 2 survives
                // releaseStream.
                this.clearFlags();
                this.status = 2;
            }
        } else {
            this.clearFlags();
            this.status = 2;
        }
        this.stream.close();
        this.state = 6;
    }

    private void awaitReadReady() {
        if (this.stream.isLoaded()) {
            this.state = 8;
        }
    }

    private void awaitWriteReady() {
        if (this.stream.isLoaded()) {
            this.state = 7;
        }
    }

    private void releaseStream() {
        // Only a run still at status 4 becomes 3, so statuses 1 and 2 stay visible.
        if (!this.stream.isLoaded()) {
            if (this.status == 4) {
                this.status = 3;
            }
            this.stream = null;
            this.state = 0;
        }
    }

    // Header of two ints plus the capacity of every item.
    private int totalSize() {
        // For example, capacities 100 and 20 give 8 + 100 + 20 = 128 bytes.
        int n = 8;
        for (int i = 0; i < this.itemCount; ++i) {
            n += this.items[i].capacity();
        }
        return n;
    }

    private void restartUpdate() {
        // startRead, startWrite and save call this so the new state takes its first step at once.
        this.update(0, 0);
    }

    private void clearFlags() {
        for (int i = 0; i < this.itemCount; ++i) {
            this.items[i].setFlag(false);
        }
    }
}
