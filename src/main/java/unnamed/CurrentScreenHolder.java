/*
 * Holds one static Sprite2 as the current screen target and forwards size, bounds and flush calls
 * to it. create must have produced a renderer before getSize, getBounds or flush are called.
 */
package unnamed;

public final class CurrentScreenHolder {

    public static Sprite2 instance;

    public static Sprite2 getInstance() {
        return instance;
    }

    public static boolean create(int[] size) {
        Sprite2 renderer	= Sprite2.create(size);

        instance	= null;
        instance	= renderer;
        return (instance != null);
    }

    public static boolean tryCreate(int[] size) {
        return CurrentScreenHolder.create(size);
    }

    public static int[] getSize() {
        return size();
    }

    public static void flush() {
        instance.flushRects();
    }

    public static short[] getBounds() {
        return instance.bounds;
    }

    private static int[] size() {
        return instance.size;
    }
}
