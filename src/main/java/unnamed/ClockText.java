package unnamed;

public final class ClockText
{
    public static NullTermString textBuffer;
    
    public ClockText() {
        initText();
    }
    
    /**
     * Formats milliseconds as zero-padded mm:ss and drops partial seconds. For example, 125999
     * gives "02:05", and minutes above 99 take more digits. Callers pass non-negative values.
     */
    public static NullTermString formatTime(final int n) {
        final int minutes = n / 60000;
        final int seconds = (n - 60000 * minutes) / 1000;
        final NullTermString nullTermString = new NullTermString();
        if (minutes < 10) {
            nullTermString.concat(new NullTermString(0));
        }
        nullTermString.concat(new NullTermString(minutes));
        nullTermString.concat(ByteStrings.toBytes(":"));
        if (seconds < 10) {
            nullTermString.concat(new NullTermString(0));
        }
        nullTermString.concat(new NullTermString(seconds));
        return nullTermString;
    }
    
    private static void initText() {
        setupStrings();
    }
    
    /**
     * Only ASCII a..z are changed. Other bytes are left as they are.
     */
    public static void toUpper(final NullTermString nullTermString) {
        for (int length = nullTermString.length(), i = 0; i < length; ++i) {
            final byte ch = nullTermString.getByte(i);
            if (ch >= 97 && ch <= 122) {
                nullTermString.setByte(i, (byte)(ch - 32));
            }
        }
    }
    
    /**
     * Text wider than n is cut down while the trailing "." is kept. Each step deletes the
     * character just before the dot.
     */
    public static void truncateText(final NullTermString nullTermString, final int n, final ComponentLoader componentLoader) {
        if (componentLoader.textWidth(nullTermString) > n) {
            trimTrailingSpaces(nullTermString);
            // If only spaces were left, the shared single-space buffer is appended instead.
            if (nullTermString.isEmpty()) {
                nullTermString.concat(emptyText());
                return;
            }
            nullTermString.concat(ByteStrings.toBytes("."));
            for (int drawAll = componentLoader.textWidth(nullTermString); drawAll > n; drawAll = componentLoader.textWidth(nullTermString)) {
                nullTermString.deleteAt(nullTermString.length() - 2);
            }
        }
    }
    
    private static NullTermString emptyText() {
        return getTextBuffer();
    }
    
    /**
     * Removes trailing spaces only. A string of spaces becomes empty.
     */
    public static void trimTrailingSpaces(final NullTermString nullTermString) {
        int n;
        for (int length = nullTermString.length(); length > 0 && nullTermString.getByte(length - 1) == 32; n = length, --length, nullTermString.deleteAt(n - 1)) {}
    }
    
    private static void setupStrings() {
        new NullTermString();
        ByteStrings.toBuffer("\r");
        ByteStrings.toBuffer("%S");
        ClockText.textBuffer = ByteStrings.toBuffer(" ");
        ByteStrings.toBuffer("0");
    }
    
    /**
     * Holds the single-space buffer only after a ClockText has been constructed. Before that it is
     * null.
     */
    private static NullTermString getTextBuffer() {
        return ClockText.textBuffer;
    }
}
