/*
 * Hands layout integers to code that takes a LayoutConstants, each getter being a plain final
 * override with no state or computation behind it.
 */
package unnamed;

/**
 * Every getter returns the same literal as LayoutConstants and the other portrait layouts. The
 * overrides are final, so a new value must be written here explicitly for this class to see it.
 */
public final class CompactLayoutConstants extends LayoutConstants {
    @Override
    public final int getParamA() {
        return 162;
    }

    @Override
    public final int getScreenHeight() {
        return 455;
    }

    @Override
    public final int getScreenWidth() {
        return 320;
    }

    @Override
    public final int getParamD() {
        // getParamD and getParamH both return 30 but from separate literals, so changing one does
        // not move the other.
        return 30;
    }

    @Override
    public final int getParamE() {
        return 89;
    }

    @Override
    public final int getParamF() {
        return 210;
    }

    @Override
    public final int getParamG() {
        return 120;
    }

    @Override
    public final int getParamH() {
        return 30;
    }

    @Override
    public final int getParamI() {
        return 148;
    }

    @Override
    public final int getParamJ() {
        return 218;
    }

    @Override
    public final int getParamK() {
        // getParamK, getParamL and getParamM run 1960, 2110, 2110; the last two are equal yet
        // independent.
        return 1960;
    }

    @Override
    public final int getParamL() {
        return 2110;
    }

    @Override
    public final int getParamM() {
        return 2110;
    }

    @Override
    public final int getParamN() {
        return 8;
    }

    @Override
    public final int getParamO() {
        return 8;
    }

    @Override
    public final int getParamP() {
        // getParamP and getParamR share 52, and getParamS and getParamV share 15, each as its own
        // literal.
        return 52;
    }

    @Override
    public final int getClockRate() {
        // A caller multiplying this by another large value must widen to long first, since
        // 24576000 times 100 already exceeds the int range.
        return 24576000;
    }

    @Override
    public final int getParamQ() {
        return 150;
    }

    @Override
    public final int getParamR() {
        return 52;
    }

    @Override
    public final int getParamS() {
        return 15;
    }

    @Override
    public final int getParamT() {
        return 196608;
    }

    @Override
    public final int getParamU() {
        return 45;
    }

    @Override
    public final int getParamV() {
        return 15;
    }

    @Override
    public final int getParamW() {
        return 180;
    }

    @Override
    public final int getParamX() {
        return 60;
    }

    @Override
    public final int getParamY() {
        return 983040;
    }

    @Override
    public final int getParamZ() {
        return 75;
    }

    @Override
    public final int getParamAa() {
        // getParamAa returns 8 and getParamAb 16, twice as much; that ratio holds only while both
        // literals are edited together.
        return 8;
    }

    @Override
    public final int getParamAb() {
        return 16;
    }
}
