/*
 * A growable int array with a separate logical size. setSize grows the storage when needed, while
 * get and set index the backing array directly, bounded by its capacity, not by size. read
 * replaces the contents with a size and that many ints from a SaveReader.
 */
package unnamed;

public final class IntList {
    public int size;
    public int[] elements = null;
    public int growth;

    public IntList() {
        this.growth = 32;
    }

    public IntList(int initialCapacity, int growthIncrement) {
        this.growth = growthIncrement;
        if (initialCapacity != 0) {
            this.elements = new int[initialCapacity];
        }
    }

    public static IntList cast(Object object) {
        return (IntList)object;
    }

    private void readFrom(SaveReader reader) {
        this.size = reader.readIntValueRaw();
        this.elements = reader.readIntsValue(this.size);
    }

    private void ensureCapacity(int requiredCapacity) {
        int length = this.length();
        if (length < requiredCapacity) {
            // Grows by at least growth. With capacity 32 and growth 32, a need of 40 gives 64,
            // while a need of 100 (68 short) gives exactly 100.
            int newLength = requiredCapacity - length < this.growth ? length + this.growth : requiredCapacity;
            int[] grown = new int[newLength];
            // Only the first size entries are copied into the new array. Slots past size start at
            // zero.
            for (int i = 0; i < this.size; ++i) {
                grown[i] = this.elements[i];
            }
            this.elements = grown;
        }
    }

    public final int length() {
        return this.elements == null ? 0 : this.elements.length;
    }

    public final void setSize(int size) {
        this.ensureCapacity(size);
        this.size = size;
    }

    public final void set(int value, int index) {
        this.elements[index] = value;
    }

    public final void read(SaveReader saveReader) {
        this.readFrom(saveReader);
    }

    public final int get(int index) {
        return this.elements[index];
    }
}
