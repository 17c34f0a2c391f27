package unnamed;

public class FlagSetting extends OptionSelector {
    public byte value;
    public boolean enabledFlag;

    public FlagSetting() {
        this.value = (byte) 4;
        this.enabledFlag = true;
    }

    @Override
    public final boolean isAllowed(final byte newMode) {
        // Only mode 4 is accepted.
        return newMode == 4;
    }

    @Override
    public final void apply(final byte mode) {
        this.value = mode;
    }

    @Override
    public final boolean canSelect() {
        return this.value == 4;
    }

    @Override
    public final byte defaultMode() {
        if (canSelect()) {
            // While value is 4, the mode follows enabledFlag: 0 if set, 1 if not.
            return enabledFlag ? (byte) 0 : (byte) 1;
        }
        return value;
    }

    @Override
    public final void reset() {
        // Set from the engine width before super.reset runs.
        this.enabledFlag = GameEngine.getInstance().width == 320;
        super.reset();
    }
}
