/*
 * Opens a StreamSegments archive named name when constructed and reads its offset table;
 * openRecord creates SaveReader objects tagged with this reader and a record id.
 */
package unnamed;

public final class ResourceReader {
    public NullTermString name;
    public StreamSegments archive;
    public int[] offsets;

    public ResourceReader(NullTermString name) {
        super();
        this.offsets = null;
        this.name = new NullTermString(name);
        this.open();
    }

    private static byte formatVersion() {
        return 0;
    }

    private void readOffsets() {
        SaveReader reader = new SaveReader();
        reader.source = this.archive;
        // Skips two leading ints before the short entry count.
        reader.readIntValueRaw();
        reader.readIntValueRaw();
        short count = reader.readShortValue();
        // Allocates count + 1 slots but fills only count, so the last slot stays 0.
        this.offsets = new int[count + 1];

        for(int i = 0; i < count; ++i) {
            this.offsets[i] = reader.readIntValueRaw();
        }

    }

    private void ensureLoaded() {
        // formatVersion always returns 0, so the offset table is always read.
        if(formatVersion() == 0) {
            this.readOffsets();
        }

    }

    public final SaveReader openRecord(int key) {
        SaveReader reader = new SaveReader();
        reader.owner = this;
        reader.recordId = (short)key;
        return reader;
    }

    public final void open() {
        // Opens only while archive is null, so repeated calls reuse the first archive.
        if(this.archive == null) {
            this.archive = new StreamSegments(this.name);
            this.ensureLoaded();
        }

    }
}
