package unnamed;

import java.util.Vector;

/**
 * Vector helpers for SaveReader elements; vectors start empty and grow by 32 slots. getAt casts,
 * so a non-SaveReader element fails there, and remove drops only the first equal element.
 */
public final class BlVectors {
    public static Vector create() {
        return createSized(0, 32);
    }

    private static Vector createSized(int capacity, int increment) {
        Vector vector = new Vector<>(capacity, increment);
        return vector;
    }

    public static SaveReader getAt(int index, Vector v) {
        SaveReader occurrenceData = (SaveReader) v.elementAt(index);
        return occurrenceData;
    }

    public static void remove(SaveReader occurrenceData, Vector v) {
        v.removeElement(occurrenceData);
    }

    public static boolean isEmpty(Vector v) {
        return v.isEmpty();
    }

    public static void add(SaveReader occurrenceData, Vector v) {
        v.addElement(occurrenceData);
    }
}
