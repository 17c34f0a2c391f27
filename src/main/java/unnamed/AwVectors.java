/*
 * Static helpers over raw java.util.Vector instances whose elements are Component objects. Vectors
 * from create start empty and grow 32 slots at a time. refill rebuilds a vector from a SaveReader
 * by reading a count and then that many values, each wrapped with Component.of.
 */
package unnamed;

import java.util.Vector;

public final class AwVectors {
    public static Vector create() {
        return createSized(0, 32);
    }

    private static Vector createSized(int capacity, int increment) {
        return new Vector<>(capacity, increment);
    }

    public static int indexOf(Component component, Vector v) {
        return v.indexOf(component);
    }

    public static int size(Vector v) {
        return v.size();
    }

    public static Component getAt(int index, Vector v) {
        return (Component) v.elementAt(index);
    }

    public static void setAt(Component src, int index, Vector dest) {
        dest.setElementAt(src, index);
    }

    /**
     * If SaveReader.isSupported() is false, the vector keeps its old contents. Otherwise it is
     * cleared and capacity for count elements is reserved once, and the reads then append in
     * stream order.
     */
    public static void refill(SaveReader loader, Vector v) {
        if (!SaveReader.isSupported()) {
            return;
        }
        int count = loader.readIntValueRaw();
        clear(v);
        ensureCapacity(count, v);
        for (int i = 0; i < count; i++) {
            add(Component.of(loader.readValue((byte) -1, true, false)), v);
        }
    }

    public static void setSize(int size, Vector v) {
        v.setSize(size);
    }

    public static void removeAt(int index, Vector v) {
        v.removeElementAt(index);
    }

    public static void add(Component src, Vector v) {
        v.addElement(src);
    }

    private static void clear(Vector v) {
        v.removeAllElements();
    }

    private static void ensureCapacity(int minCapacity, Vector v) {
        v.ensureCapacity(minCapacity);
    }
}
