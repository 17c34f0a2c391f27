package unnamed;

/**
 * This class keeps fixed layout values behind getters that can be overridden. Each of the five
 * portrait subclasses overrides every getter with the value returned here, so editing a value here
 * alone changes nothing for their instances; the landscape ones return their own values.
 */
public class LayoutConstants {
    public int getParamA() {
        return 162;
    }

    public int getScreenHeight() {
        return 455;
    }

    public int getScreenWidth() {
        return 320;
    }

    public int getParamD() {
        return 30;
    }

    public int getParamE() {
        return 89;
    }

    public int getParamF() {
        return 210;
    }

    public int getParamG() {
        return 120;
    }

    public int getParamH() {
        return 30;
    }

    public int getParamI() {
        return 148;
    }

    public int getParamJ() {
        return 218;
    }

    public int getParamK() {
        return 1960;
    }

    public int getParamL() {
        return 2110;
    }

    public int getParamM() {
        return 2110;
    }

    public int getParamN() {
        return 8;
    }

    public int getParamO() {
        return 8;
    }

    public int getParamP() {
        return 52;
    }

    /**
     * This follows the same scheme as the other getters, and the subclasses return an identical
     * value.
     */
    public int getClockRate() {
        return 24576000;
    }

    public int getParamQ() {
        return 150;
    }

    public int getParamR() {
        return 52;
    }

    public int getParamS() {
        return 15;
    }

    public int getParamT() {
        return 196608;
    }

    public int getParamU() {
        return 45;
    }

    public int getParamV() {
        return 15;
    }

    public int getParamW() {
        return 180;
    }

    public int getParamX() {
        return 60;
    }

    public int getParamY() {
        return 983040;
    }

    public int getParamZ() {
        return 75;
    }

    public int getParamAa() {
        return 8;
    }

    public int getParamAb() {
        return 16;
    }
}
