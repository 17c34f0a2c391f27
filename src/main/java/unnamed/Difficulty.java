package unnamed;

public final class Difficulty {

    public short level = 0;
    public short savedLevel = 0;

    public Difficulty() {
        setLevel((short) 0);
    }

    public static Difficulty getCurrentSettings() {
        return App.getInstance().preferences;
    }

    public static boolean isValid(short d) {
        return (indexOf(d) >= 0);
    }

    /**
     * Index 0-4 maps to levels 5, 6, 7, 9 and 11; -1 gives 0 and any other index gives 1.
     */
    private static short levelFromIndex(int index) {
        return ((short) (index == -1
                         ? 0
                         : (index == 0
                            ? 5
                            : (index == 1
                               ? 6
                               : (index == 2
                                  ? 7
                                  : (index == 3
                                     ? 9
                                     : (index == 4
                                        ? 11
                                        : 1)))))));
    }

    /**
     * Any level outside the five listed, including 0 and 1, gives -1.
     */
    private static int indexOf(short diff) {
        for (int i = 0; i < 5; ++i) {
            if (diff == levelFromIndex(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A level of 0 is replaced by randomLevel; level and savedLevel are always set together.
     */
    private void setLevel(short level) {
        this.level = (this.savedLevel
                      = (short) ((level == 0
                                  ? randomLevel()
                                  : level)));
    }

    /**
     * Locale codes 0, 1 and 2 fall back to the default 6; any other code becomes the level itself.
     */
    private static short randomLevel() {
        short current = LocaleResolver.getLocale();
        current = ((short) ((current == 2
                             || current == 0
                             || current == 1)
                            ? Difficulty.getDefault()
                            : (short) (current)));

        return current;
    }

    public static short getDefault() {
        return 6;
    }

    public final void setIndex(int index) {
        select(levelFromIndex(index));
    }

    /**
     * A stored index of -1 maps to 0 and changes nothing; any other index outside 0-4 loads level
     * 1.
     */
    public final void load(BufferStream bs) {
        short nl	= levelFromIndex(bs.readByte());
        if (0 != nl) {
            setLevel((short) (nl));
            TileManager.instance().reloadState();
        }
    }

    /**
     * A level outside the table is written as -1.
     */
    public final void save(BufferStream bs) {
        byte idx	= (byte) indexOf(this.level);
        bs.writeByte(idx);
    }

    /**
     * An invalid level is stored as 1 and false returned; the choice is committed at once only
     * while savedLevel is itself invalid.
     */
    public final boolean select(short d) {
        boolean valid	= Difficulty.isValid(d);
        this.level	= ((short) (!valid ? 1 : d));

        if (!Difficulty.isValid(this.savedLevel)) {
            commit();
        }

        return valid;
    }

    public final int getIndex() {
        return indexOf(level);
    }

    public final void commit() {
        savedLevel = this.level;
        App.getInstance().updateAndRefresh();
        TileManager.instance().reloadState();
    }

    /**
     * Pending means the selection differs from the committed level, ignoring an unset savedLevel
     * of 0.
     */
    public final boolean isPending() {
        return (this.savedLevel != 0
                && savedLevel != this.level);
    }
}
