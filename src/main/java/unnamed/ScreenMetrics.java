/*
 * Supplies one fixed set of layout values by overriding each LayoutConstants getter with a
 * literal. The class has no fields and its getters take no arguments, so every call returns the
 * same value. Callers that read through LayoutConstants get these numbers whenever the instance in
 * use is a ScreenMetrics; the screen is 480 wide and 295 high.
 */
package unnamed;

public final class ScreenMetrics extends LayoutConstants {
    @Override // unnamed.LayoutConstants
    public final int getParamA() {
        return 318;
    }

    @Override // unnamed.LayoutConstants
    public final int getScreenHeight() {
        return 295;
    }

    @Override // unnamed.LayoutConstants
    public final int getScreenWidth() {
        return 480;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamD() {
        return 22;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamE() {
        return 66;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamF() {
        return 154;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamG() {
        return 88;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamH() {
        // Same value as getParamD.
        return 22;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamI() {
        return 228;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamJ() {
        return 138;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamK() {
        return 1400;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamL() {
        // getParamL and getParamM both return 1550 but are separate overrides, so each must be
        // changed on its own if the two are to stay equal.
        return 1550;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamM() {
        return 1550;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamN() {
        // getParamN, getParamO and getParamAa all return 6.
        return 6;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamO() {
        return 6;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamP() {
        return 38;
    }

    @Override // unnamed.LayoutConstants
    public final int getClockRate() {
        return 18022400;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamQ() {
        return 110;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamR() {
        // Same value as getParamP.
        return 38;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamS() {
        return 11;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamT() {
        return 144179;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamU() {
        return 33;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamV() {
        // Same value as getParamS.
        return 11;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamW() {
        return 132;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamX() {
        return 44;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamY() {
        return 720896;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamZ() {
        return 55;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamAa() {
        return 6;
    }

    @Override // unnamed.LayoutConstants
    public final int getParamAb() {
        return 12;
    }
}
