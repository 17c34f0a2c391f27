/*
 * Overrides every LayoutConstants getter with a constant integer, so the class holds no state and
 * each call returns the same number. Its values match AltLayoutConfig getter for getter.
 */
package unnamed;

/**
 * Final, so callers that hold a LayoutConstants reference get exactly these values.
 */
public final class DefaultLayoutConfig extends LayoutConstants {
	@Override
	public final int getParamA() {
		return 318;
	}

	/**
	 * Screen height 295 and width 480 are returned as plain ints, with no scaling applied here.
	 */
	@Override
	public final int getScreenHeight() {
		return 295;
	}

	@Override
	public final int getScreenWidth() {
		return 480;
	}

	@Override
	public final int getParamD() {
		return 22;
	}

	@Override
	public final int getParamE() {
		return 66;
	}

	@Override
	public final int getParamF() {
		return 154;
	}

	@Override
	public final int getParamG() {
		return 88;
	}

	@Override
	public final int getParamH() {
		return 22;
	}

	@Override
	public final int getParamI() {
		return 228;
	}

	@Override
	public final int getParamJ() {
		return 138;
	}

	/**
	 * getParamK returns 1400, while getParamL and getParamM both return 1550.
	 */
	@Override
	public final int getParamK() {
		return 1400;
	}

	@Override
	public final int getParamL() {
		return 1550;
	}

	@Override
	public final int getParamM() {
		return 1550;
	}

	@Override
	public final int getParamN() {
		return 6;
	}

	@Override
	public final int getParamO() {
		return 6;
	}

	@Override
	public final int getParamP() {
		return 38;
	}

	@Override
	public final int getClockRate() {
		return 18022400;
	}

	@Override
	public final int getParamQ() {
		return 110;
	}

	@Override
	public final int getParamR() {
		return 38;
	}

	@Override
	public final int getParamS() {
		return 11;
	}

	@Override
	public final int getParamT() {
		return 144179;
	}

	@Override
	public final int getParamU() {
		return 33;
	}

	@Override
	public final int getParamV() {
		return 11;
	}

	@Override
	public final int getParamW() {
		return 132;
	}

	@Override
	public final int getParamX() {
		return 44;
	}

	/**
	 * Like getParamT and getClockRate, this returns a large constant that still fits easily in an
	 * int.
	 */
	@Override
	public final int getParamY() {
		return 720896;
	}

	@Override
	public final int getParamZ() {
		return 55;
	}

	@Override
	public final int getParamAa() {
		return 6;
	}

	@Override
	public final int getParamAb() {
		return 12;
	}
}
