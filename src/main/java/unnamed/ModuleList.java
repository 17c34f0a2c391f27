/*
 * Builds three StateCodec modules in fixed slots, Settings, ChargeState and Schedule, each paired
 * with its own limit value.
 */
package unnamed;

public final class ModuleList {
    public StateCodec[] modules = new StateCodec[3];
    public int[] limits = new int[3];

    /**
     * Clears both arrays before filling them.
     */
    public ModuleList() {
        int j = 0;
        do {

            modules[j] = null;
            limits[j] = 0;
            j++;
        } while (j < 3);


        {
            final Settings settings = new Settings();
            modules[0] = settings;
            limits[0] = 0xf;
        }
        {
            final ChargeState cs = new ChargeState();
            modules[1] = cs;
            limits[1] = 0x6e;
        }
        {
            final Schedule keyBindings = new Schedule();
            modules[2] = keyBindings;
            limits[2] = 0x1ec0;
        }
    }
    /**
     * Only indexes 0 to 2 exist; any other index throws.
     */
    public final StateCodec getModule(int index) {
        return this.modules[index];
    }
}
