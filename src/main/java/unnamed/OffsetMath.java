package unnamed;

public final class OffsetMath {
    /**
     * Direction 0 gives 0, and 1 gives half the difference (10 and 4 give 3). Any other value
     * gives the full difference.
     */
    public static short computeOffset(byte direction, short current, short target) {
        short result = 0;
        if(direction != 0) {
            result = (short)(current - target);
            if(direction == 1) {
                result = (short)(result >> 1);
            }
        }

        return result;
    }
}
