package unnamed;

public final class CharFlags {
    public static int classify(final byte input) {
        int c = unsigned(input);
        int flags;

        if (input == ' ' || input == '\u0000' || input == -83 || input == '\u001d' || input == '\t') {
            flags = 14;
        } else {
            if (input == '\n' || input == '\r') {
                flags = 30;
            } else {
                switch (input) {
                    case 31 -> {
                        flags = 32;
                    }
                    case 13 -> {
                        flags = 30;
                    }
                    default -> {
                        if (c <= 47) {
                            flags = 2180;
                        } else if (c <= '9') {
                            flags = 1156;
                        } else if (c <= '@') {
                            flags = 2180;
                        } else if (c <= 'Z') {
                            flags = 644;
                        } else if (c <= '`') {
                            flags = 2180;
                        } else if (c <= 'z') {
                            flags = 644;
                        } else if (c <= 191) {
                            flags = 2180;
                        } else if (c <= 255) {
                            flags = 644;
                        } else {
                            flags = 2180;
                        }
                    }
                }
            }
        }
        return flags;
    }

    private static int unsigned(byte b) {
        return b & 0xFF;
    }

    private static boolean hasBit(int mask, int bit) {
        return (mask & bit) != 0;
    }

    public static boolean isSpace(final int n) {
        return hasBit(n, 2);
    }
    public static boolean allowsBreakAfter(final int n) {
        return hasBit(n, 4);
    }
    public static boolean allowsBreakBefore(final int n) {
        return hasBit(n, 8);
    }
    public static boolean isForcedBreak(final int n) {
        return hasBit(n, 16);
    }
    public static boolean isBreakChar(final int n) {
        return hasBit(n, 32);
    }
}
