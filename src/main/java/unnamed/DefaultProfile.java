/*
 * Returns 29 fixed integers through the LayoutConstants getters, one array slot per getter, from a
 * private static table shared by all instances; the values equal AltProfile's entry for entry.
 */
package unnamed;

public final class DefaultProfile extends LayoutConstants {

    /**
     * Each getter reads a fixed index, so this order must follow the getters: getScreenHeight
     * reads index 1, getScreenWidth index 2 and getClockRate index 16.
     */
    private static final int[] VALUES = {
        162, 455, 320, 30, 89, 210, 120, 30,
        148, 218, 1960, 2110, 2110, 8, 8, 52,
        24576000, 150, 52, 15, 196608, 45, 15, 180,
        60, 983040, 75, 8, 16
    };

    @Override
    public final int getParamA() { return VALUES[0]; }

    @Override
    public final int getScreenHeight() { return VALUES[1]; }

    @Override
    public final int getScreenWidth() { return VALUES[2]; }

    @Override
    public final int getParamD() { return VALUES[3]; }

    @Override
    public final int getParamE() { return VALUES[4]; }

    /**
     * Board compares a drop distance with getParamH, then getParamG, then getParamF, which here
     * hold 30, 120 and 210, so each later threshold is larger.
     */
    @Override
    public final int getParamF() { return VALUES[5]; }

    @Override
    public final int getParamG() { return VALUES[6]; }

    @Override
    public final int getParamH() { return VALUES[7]; }

    @Override
    public final int getParamI() { return VALUES[8]; }

    @Override
    public final int getParamJ() { return VALUES[9]; }

    @Override
    public final int getParamK() { return VALUES[10]; }

    @Override
    public final int getParamL() { return VALUES[11]; }

    @Override
    public final int getParamM() { return VALUES[12]; }

    @Override
    public final int getParamN() { return VALUES[13]; }

    @Override
    public final int getParamO() { return VALUES[14]; }

    @Override
    public final int getParamP() { return VALUES[15]; }

    @Override
    public final int getClockRate() { return VALUES[16]; }

    @Override
    public final int getParamQ() { return VALUES[17]; }

    @Override
    public final int getParamR() { return VALUES[18]; }

    @Override
    public final int getParamS() { return VALUES[19]; }

    @Override
    public final int getParamT() { return VALUES[20]; }

    @Override
    public final int getParamU() { return VALUES[21]; }

    @Override
    public final int getParamV() { return VALUES[22]; }

    @Override
    public final int getParamW() { return VALUES[23]; }

    @Override
    public final int getParamX() { return VALUES[24]; }

    @Override
    public final int getParamY() { return VALUES[25]; }

    @Override
    public final int getParamZ() { return VALUES[26]; }

    @Override
    public final int getParamAa() { return VALUES[27]; }

    /**
     * Last slot, index 28, so VALUES must keep at least 29 entries.
     */
    @Override
    public final int getParamAb() { return VALUES[28]; }
}
