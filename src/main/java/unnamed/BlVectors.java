/*
 * Static helpers over raw Vectors holding SaveReader objects, created empty with a growth step of
 * 32.
 */
package unnamed;

import java.util.Vector;

public final class BlVectors {
    public static Vector create() {
        return createSized(0, 32);
    }

    private static Vector createSized(int capacity, int increment) {
        return new Vector<>(capacity, increment);
    }

    public static SaveReader getAt(int index, Vector v) {
        return (SaveReader) v.elementAt(index);
    }

    /**
     * Removes only the first element equal to reader; an absent reader leaves the vector
     * unchanged.
     */
    public static void remove(SaveReader reader, Vector v) {
        v.removeElement(reader);
    }

    public static boolean isEmpty(Vector v) {
        return v.isEmpty();
    }

    public static void add(SaveReader reader, Vector v) {
        v.addElement(reader);
    }
}
