package unnamed;

public final class Difficulty {

    public short locale = 0;
    public short savedLocale = 0;

    public Difficulty() {
        setLocale((short) 0);
    }

    public static Difficulty getCurrent() {
        return App.getInstance().preferences;
    }

    public static boolean isValid(short locale) {
        return (indexOf(locale) >= 0);
    }

    /**
     * Index 0-4 maps to locales 5, 6, 7, 9 and 11; -1 gives 0 and any other index gives 1.
     */
    private static short localeFromIndex(int index) {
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
     * Any locale outside the five listed, including 0 and 1, gives -1.
     */
    private static int indexOf(short locale) {
        for (int i = 0; i < 5; ++i) {
            if (locale == localeFromIndex(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A locale of 0 is replaced by systemLocale; locale and savedLocale are always set together.
     */
    private void setLocale(short locale) {
        this.locale = (this.savedLocale
                      = (short) ((locale == 0
                                  ? systemLocale()
                                  : locale)));
    }

    /**
     * Locale codes 0, 1 and 2 fall back to the default 6; any other code becomes the locale itself.
     */
    private static short systemLocale() {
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
        select(localeFromIndex(index));
    }

    /**
     * A stored index of -1 maps to 0 and changes nothing; any other index outside 0-4 loads locale
     * 1.
     */
    public final void load(BufferStream bs) {
        short loaded	= localeFromIndex(bs.readByte());
        if (0 != loaded) {
            setLocale((short) (loaded));
            TileManager.instance().reloadState();
        }
    }

    /**
     * A locale outside the table is written as -1.
     */
    public final void save(BufferStream bs) {
        byte idx	= (byte) indexOf(this.locale);
        bs.writeByte(idx);
    }

    /**
     * An invalid locale is stored as 1 and false returned; the choice is committed at once only
     * while savedLocale is itself invalid.
     */
    public final boolean select(short locale) {
        boolean valid	= Difficulty.isValid(locale);
        this.locale	= ((short) (!valid ? 1 : locale));

        if (!Difficulty.isValid(this.savedLocale)) {
            commit();
        }

        return valid;
    }

    public final int getIndex() {
        return indexOf(locale);
    }

    public final void commit() {
        savedLocale = this.locale;
        App.getInstance().updateAndRefresh();
        TileManager.instance().reloadState();
    }

    /**
     * Pending means the selection differs from the committed locale, ignoring an unset savedLocale
     * of 0.
     */
    public final boolean isPending() {
        return (this.savedLocale != 0
                && savedLocale != this.locale);
    }
}
