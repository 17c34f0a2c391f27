/*
 * Builds and edits byte-string text for display. formatTime turns a millisecond count into
 * zero-padded minutes and seconds. toUpper and trimTrailingSpaces rewrite a buffer in place, and
 * truncateText shortens text to a pixel width measured by the given font. The shared spaceText is
 * only assigned when a ClockText is constructed, and truncateText hands it out when trimming
 * leaves nothing.
 */
package unnamed;

public final class ClockText
{
    public static NullTermString spaceText;
    
    public ClockText() {
        initText();
    }
    
    /**
     * Whole minutes come first, and the leftover milliseconds give whole seconds, so 125999 gives
     * 2 and 5, shown as "02:05". Minutes are not capped, so 6000000 gives "100:00".
     */
    public static NullTermString formatTime(final int millis) {
        final int minutes = millis / 60000;
        final int seconds = (millis - 60000 * minutes) / 1000;
        final NullTermString text = new NullTermString();
        if (minutes < 10) {
            text.concat(new NullTermString(0));
        }
        text.concat(new NullTermString(minutes));
        text.concat(ByteStrings.toBytes(":"));
        if (seconds < 10) {
            text.concat(new NullTermString(0));
        }
        text.concat(new NullTermString(seconds));
        return text;
    }
    
    private static void initText() {
        setupStrings();
    }
    
    public static void toUpper(final NullTermString text) {
        for (int length = text.length(), i = 0; i < length; ++i) {
            final byte ch = text.getByte(i);
            // Only ASCII a to z change, so 'a' (97) becomes 'A' (65) and every other byte is left
            // as it is.
            if (ch >= 97 && ch <= 122) {
                text.setByte(i, (byte)(ch - 32));
            }
        }
    }
    
    /**
     * Text wider than maxWidth is cut down while the trailing "." is kept. Each step deletes the
     * character just before the dot.
     */
    public static void truncateText(final NullTermString text, final int maxWidth, final ComponentLoader font) {
        if (font.textWidth(text) > maxWidth) {
            trimTrailingSpaces(text);
            // If only spaces were left, the text becomes the shared space text instead of a lone
            // dot.
            if (text.isEmpty()) {
                text.concat(emptyText());
                return;
            }
            text.concat(ByteStrings.toBytes("."));
            for (int textWidth = font.textWidth(text); textWidth > maxWidth; textWidth = font.textWidth(text)) {
                text.deleteAt(text.length() - 2);
            }
        }
    }
    
    private static NullTermString emptyText() {
        return getSpaceText();
    }
    
    public static void trimTrailingSpaces(final NullTermString text) {
        int n;
        for (int length = text.length(); length > 0 && text.getByte(length - 1) == 32; n = length, --length, text.deleteAt(n - 1)) {}
    }
    
    private static void setupStrings() {
        new NullTermString();
        ByteStrings.toBuffer("\r");
        ByteStrings.toBuffer("%S");
        ClockText.spaceText = ByteStrings.toBuffer(" ");
        ByteStrings.toBuffer("0");
    }
    
    private static NullTermString getSpaceText() {
        return ClockText.spaceText;
    }
}
