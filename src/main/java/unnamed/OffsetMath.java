package unnamed;

public final class OffsetMath {
    /**
     * Alignment 0 gives 0, and 1 gives half the difference (10 and 4 give 3). Any other value
     * gives the full difference.
     */
    public static short computeOffset(byte align, short width, short contentWidth) {
        short result = 0;
        if(align != 0) {
            result = (short)(width - contentWidth);
            if(align == 1) {
                result = (short)(result >> 1);
            }
        }

        return result;
    }
}
