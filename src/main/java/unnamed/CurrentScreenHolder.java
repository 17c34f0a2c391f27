package unnamed;

public final class CurrentScreenHolder {

    public static Sprite2 instance;

    public static Sprite2 getInstance() {
        return instance;
    }

    /**
     * Returns false when create yields null, and the holder then has no instance.
     */
    public static boolean loadState(int[] srcData) {
        Sprite2 ls	= Sprite2.create(srcData);

        instance	= null;
        instance	= ls;
        return (instance != null);
    }

    public static boolean tryLoad(int[] a) {
        return CurrentScreenHolder.loadState(a);
    }

    public static int[] getOffsets() {
        return getIndices();
    }

    /**
     * Needs a prior successful load, since instance starts null.
     */
    public static void flush() {
        instance.flushRects();
    }

    public static short[] getCells() {
        return instance.bounds;
    }

    private static int[] getIndices() {
        return instance.sourceData;
    }
}
