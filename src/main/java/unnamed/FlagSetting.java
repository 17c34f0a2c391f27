/*
 * Keeps an applied display mode, starting at 4, and a portrait flag. Only option 4 is allowed and
 * selection is possible only while the applied mode is 4.
 */
package unnamed;

public class FlagSetting extends OptionSelector {
    public byte appliedMode;
    public boolean portrait;

    public FlagSetting() {
        this.appliedMode = (byte) 4;
        this.portrait = true;
    }

    @Override
    public final boolean isAllowed(final byte option) {
        return option == 4;
    }

    @Override
    public final void apply(final byte mode) {
        this.appliedMode = mode;
    }

    @Override
    public final boolean canSelect() {
        return this.appliedMode == 4;
    }

    @Override
    public final byte defaultMode() {
        if (canSelect()) {
            // While appliedMode is 4, the mode follows portrait: 0 if set, 1 if not.
            return portrait ? (byte) 0 : (byte) 1;
        }
        return appliedMode;
    }

    @Override
    public final void reset() {
        // Portrait is true only for an engine width of exactly 320. Any other width makes
        // defaultMode return 1 while appliedMode is 4.
        this.portrait = GameEngine.getInstance().width == 320;
        super.reset();
    }
}
